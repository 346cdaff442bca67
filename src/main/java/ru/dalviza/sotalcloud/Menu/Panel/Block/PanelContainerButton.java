/*
 * Makes the header button of a panel container selectable with a remote. It counts as active only
 * while its text is non-empty, shows the shared selection background while selected, and turns the
 * Center key into a click.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Block;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class PanelContainerButton extends VisualElement {
    protected PanelContainerButton(@NonNull Context context, @NonNull View view) {
        super(context, view);
    }

    boolean isActive() {
        // The view is assumed to be a TextView; an empty label makes the button drop out of the
        // container's selection list.
        TextView button = (TextView) view;
        return !button.getText().toString().isEmpty();
    }

    @Override
    public void enableTVSelection() {
        super.enableTVSelection();
        view.setBackground(RemoteDeviceService.selectionBackground(style));
    }

    @Override
    public void disableTVSelection() {
        super.disableTVSelection();
        view.setBackground(null);
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int keyID, KeyEvent event) {
        // Every other key returns false, so the container can move the selection.
        if (key == RemoteDeviceService.Key.Center) {
            view.callOnClick();
            return true;
        }

        return false;
    }
}
