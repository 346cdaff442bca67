/*
 * Shows an asset's cover image with overlay icons and switches them between five states: play,
 * unavailable, purchase, record and cancel-record. Each state setter shows exactly one icon and
 * hides the other four and the error text, so setErrorText must follow setAssetUnavailable to show
 * a message. Owners attach click actions through the set...Action methods. handleTap lets a remote
 * trigger the visible button, and setSelection draws the TV selection highlight.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Resource;
import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;
import ru.dalviza.sotalcloud.Utility.View.NetImageView;

public class PlayerCoverView extends BaseLayoutView {

    @NonNull
    public  final NetImageView coverView;
    @NonNull
    private final ColorImageView playButton;
    @NonNull
    private final ColorImageView unavailableButton;
    @NonNull
    private final TextView unavailable_error_text;
    @NonNull
    private final ColorImageView purchaseButton;
    @NonNull
    private final ColorImageView recordButton;
    @NonNull
    private final ColorImageView cancelRecordButton;

    public PlayerCoverView(Context context) {
        super(context, R.layout.asset_cover_view);

        coverView = (NetImageView) findViewById(R.id.cover_image);
        // FIT_CENTER together with adjustViewBounds keeps the image's aspect ratio and lets the
        // view's bounds follow the image.
        coverView.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        coverView.imageView.setAdjustViewBounds(true);
        playButton = (ColorImageView) findViewById(R.id.play_icon);
        unavailableButton = (ColorImageView) findViewById(R.id.unavailable_icon);
        unavailable_error_text = (TextView) findViewById(R.id.unavailable_error_text);
        purchaseButton = (ColorImageView) findViewById(R.id.purchase_icon);
        recordButton = (ColorImageView) findViewById(R.id.record_button);
        cancelRecordButton = (ColorImageView) findViewById(R.id.cancel_record_button);
    }

    @Override
    protected void updateStyle() {
        super.updateStyle();
        // The black background fills any area the fitted image leaves uncovered.
        setBackgroundColor(Color.BLACK);
        // All five icons share the play-icon size and the active colour, so state switches do not
        // change the overlay's size.
        ViewService.changeViewSize(playButton, style.itemInfo.itemPlayIconSize());
        playButton.setColor(style.general.activeColor());
        ViewService.changeViewSize(unavailableButton, style.itemInfo.itemPlayIconSize());
        unavailableButton.setColor(style.general.activeColor());
        ViewService.changeViewSize(purchaseButton, style.itemInfo.itemPlayIconSize());
        purchaseButton.setColor(style.general.activeColor());
        ViewService.changeViewSize(recordButton, style.itemInfo.itemPlayIconSize());
        recordButton.setColor(style.general.activeColor());
        ViewService.changeViewSize(cancelRecordButton, style.itemInfo.itemPlayIconSize());
        cancelRecordButton.setColor(style.general.activeColor());
    }

    //region Current State

    public void updateCover(@NonNull BaseVideoAsset asset){
        // The cover always comes from the asset's "poster_blueprint" resource.
        Resource poster = asset.resourceStore.getByCategory("poster_blueprint");
        coverView.setLink(poster.getLinkAsIS());
    }

    public void setAssetAvailable(){
        playButton.setVisibility(View.VISIBLE);
        unavailableButton.setVisibility(View.GONE);
        purchaseButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        cancelRecordButton.setVisibility(View.GONE);
        // Each state setter hides the error text, so text set earlier by setErrorText disappears
        // at the next state change.
        unavailable_error_text.setVisibility(GONE);
    }

    public void setAssetUnavailable(){
        playButton.setVisibility(View.GONE);
        unavailableButton.setVisibility(View.VISIBLE);
        purchaseButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        cancelRecordButton.setVisibility(View.GONE);
        unavailable_error_text.setVisibility(GONE);
    }

    public void setErrorText(String errorText){
        // The raw message is turned into localized text by LocaleService before it is shown.
        unavailable_error_text.setText(LocaleService.getErrorText(context, errorText));
        unavailable_error_text.setVisibility(VISIBLE);
    }

    public void setPurchaseRequired(){
        playButton.setVisibility(View.GONE);
        unavailableButton.setVisibility(View.GONE);
        purchaseButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.GONE);
        cancelRecordButton.setVisibility(View.GONE);
        unavailable_error_text.setVisibility(GONE);
    }

    public void setRecordAvailability(){
        playButton.setVisibility(View.GONE);
        unavailableButton.setVisibility(View.GONE);
        purchaseButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        cancelRecordButton.setVisibility(View.GONE);
        unavailable_error_text.setVisibility(GONE);
    }

    public void setRecordState(){
        playButton.setVisibility(View.GONE);
        unavailableButton.setVisibility(View.GONE);
        purchaseButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        cancelRecordButton.setVisibility(View.VISIBLE);
        unavailable_error_text.setVisibility(GONE);
    }

    //endregion
    //region Actions

    public void setPlayAction(@NonNull final Runnable action){
        // The listener only runs the given Runnable. Calling this again replaces the earlier
        // listener.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
    }

    public void setPurchaseAction(@NonNull final Runnable action){
        purchaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
    }

    public void setRecordAction(@NonNull final Runnable action){
        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
    }

    public void setCancelRecordAction(@NonNull final Runnable action){
        cancelRecordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
    }


    void handleTap(){
        // The unavailable icon is not in this list, so a tap does nothing in that state. The state
        // setters leave at most one of these icons visible, so a tap fires at most one action.
        View[] visibleButtons = new View[]{playButton, purchaseButton, recordButton, cancelRecordButton};
        for (View button : visibleButtons)
            if (button.getVisibility() == View.VISIBLE)
                button.callOnClick();
    }
    //endregion
    //region TVSelectable

    void setSelection(boolean isSelected){
        // Selection shows the style's remote-selection background on the foreground layer, and
        // deselection clears it with null.
        findViewById(R.id.cover_foreground).setBackground(isSelected ? RemoteDeviceService.selectionBackground(style) : null);
    }
    //endregion
}
