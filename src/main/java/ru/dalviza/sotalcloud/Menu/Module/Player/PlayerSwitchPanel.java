/*
 * Shows a pair of previous and next buttons over the player, each showing either a text title or a
 * network-loaded icon, and forwards taps to an optional delegate. The layout's child views must
 * exist before init() is called, because init() looks them up by id, wires the click listeners and
 * starts with both buttons hidden. After that, callers show or hide each side on its own. Each
 * show method makes its button visible and switches between label and icon, so only one of the two
 * is shown.
 */
package ru.dalviza.sotalcloud.Menu.Module.Player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Assets.Resource;
import ru.dalviza.sotalcloud.Menu.Base.BaseView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.View.NetImageView;

public class PlayerSwitchPanel extends BaseView {
    /**
     * Optional receiver of button taps. While it is null, clicks are ignored, so it can be set or
     * cleared at any time after init().
     */
    public @Nullable Delegate delegate;
    private TextView previousAssetLabel;
    private View previousAssetButton;
    private NetImageView previousAssetIcon;
    private TextView nextAssetLabel;
    private View nextAssetButton;
    private NetImageView nextAssetIcon;

    public PlayerSwitchPanel(Context context) {
        this(context, null);
    }

    public PlayerSwitchPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerSwitchPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run after the children with these ids are inflated, because every show and hide method
     * below uses the fields filled here.
     */
    public void init() {
        previousAssetButton = findViewById(R.id.previous_asset_button);
        previousAssetLabel = (TextView) findViewById(R.id.previous_asset_title);
        previousAssetIcon = (NetImageView) findViewById(R.id.previous_asset_icon);
        nextAssetButton = findViewById(R.id.next_asset_button);
        nextAssetLabel = (TextView) findViewById(R.id.next_asset_title);
        nextAssetIcon = (NetImageView) findViewById(R.id.next_asset_icon);
        previousAssetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delegate is read when the click happens rather than captured here, so a
                // later assignment takes effect without calling init() again.
                if (delegate != null) {
                    delegate.moveToPreviousAsset();
                }
            }
        });
        nextAssetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.moveToNextAsset();
                }
            }
        });
        // Both sides start hidden until the owner reports which neighbouring assets exist.
        hidePreviousAssetButton();
        hideNextAssetButton();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no layout space.
     */
    public void hidePreviousAssetButton() {
        previousAssetButton.setVisibility(GONE);
    }

    /**
     * Text mode shows the label and hides the icon, so a previously shown icon is replaced by the
     * title.
     */
    public void showPreviousAssetTitle(String title) {
        previousAssetButton.setVisibility(VISIBLE);
        previousAssetLabel.setVisibility(VISIBLE);
        previousAssetLabel.setText(title);
        previousAssetIcon.setVisibility(GONE);
    }

    /**
     * Icon mode mirrors showPreviousAssetTitle. The label is hidden but keeps whatever text it
     * last had.
     */
    public void showPreviousAssetResource(Resource resource) {
        previousAssetButton.setVisibility(VISIBLE);
        previousAssetLabel.setVisibility(GONE);
        previousAssetIcon.setVisibility(VISIBLE);
        previousAssetIcon.setResource(resource);
    }

    public void hideNextAssetButton() {
        nextAssetButton.setVisibility(GONE);
    }

    /**
     * Same pattern as the previous side, applied to the next button.
     */
    public void showNextAssetTitle(String title) {
        nextAssetButton.setVisibility(VISIBLE);
        nextAssetLabel.setVisibility(VISIBLE);
        nextAssetLabel.setText(title);
        nextAssetIcon.setVisibility(GONE);
    }

    public void showNextAssetResource(Resource resource) {
        nextAssetButton.setVisibility(VISIBLE);
        nextAssetLabel.setVisibility(GONE);
        nextAssetIcon.setVisibility(VISIBLE);
        nextAssetIcon.setResource(resource);
    }


    /**
     * Implemented by the owner to move playback to the neighbouring asset when a button is tapped.
     */
    public interface Delegate {
        void moveToPreviousAsset();
        void moveToNextAsset();
    }
}
