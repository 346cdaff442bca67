/*
 * Implements the right side of the top bar, which shows either a search icon or a text button,
 * never both. TopBar switches between them through the two show methods. The search icon always
 * opens the search module, while the text button runs a listener supplied by the caller. The
 * Center key clicks whichever of the two is visible.
 */
package ru.dalviza.sotalcloud.Menu.TopBar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleDelegate;
import ru.dalviza.sotalcloud.Menu.Fabric.ModuleType;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;

@SuppressWarnings("WeakerAccess")
public class TopBarRightButton extends VisualElement {
    @NonNull
    private final ColorImageView searchButton;
    @NonNull
    private final TextView textButton;

    public TopBarRightButton(@NonNull Context context, @NonNull View view) {
        super(context, view);

        searchButton = view.findViewById(R.id.search_button);
        textButton = view.findViewById(R.id.right_label);

        // The search action is attached once here, so showing the search button again later needs
        // no new listener.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.addModule(ModuleType.Search, ModuleDelegate.StackType.Stack);
            }
        });
    }

    @Override
    protected void updateViewStyle() {
        super.updateViewStyle();

        // The text button uses the top bar's title label styling, but is recolored in the active
        // color like the search icon.
        style.topBar.updateTitleLabel(context, textButton);
        textButton.setTextColor(style.general.activeColor());
        searchButton.setColor(style.general.activeColor());
    }

    //Search Button
    void showAdditionalSearchButton() {
        // Hides the text button so that the two buttons stay exclusive.
        textButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
    }

    //Text Button
    void showAdditionalButton(String title, View.OnClickListener listener) {
        textButton.setVisibility(View.VISIBLE);
        textButton.setText(title);
        // Replaces any earlier listener, so each call fully redefines what the text button does.
        textButton.setOnClickListener(listener);
        searchButton.setVisibility(View.GONE);
    }

    //Selection
    @Override
    public void enableTVSelection() {
        super.enableTVSelection();
        // Here the highlight is set on the whole container view passed to the constructor, not on
        // either button.
        view.setBackground(RemoteDeviceService.selectionBackground(style));
    }

    @Override
    public void disableTVSelection() {
        super.disableTVSelection();
        view.setBackground(null);
    }

    @Override
    public boolean handleRemoteKey(@NonNull RemoteDeviceService.Key key, int keyCode, KeyEvent event) {
        switch (key) {
            case Center:
                // Both visibilities are checked separately. The show methods keep at most one
                // visible, so only one click runs. Center is reported as handled even if neither
                // button is visible.
                if (searchButton.getVisibility() == View.VISIBLE)
                    searchButton.callOnClick();
                if (textButton.getVisibility() == View.VISIBLE)
                    textButton.callOnClick();
                return true;
        }

        return false;
    }
}
