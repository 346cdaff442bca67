/*
 * Selectable element for the date field. While TV-selected, it shows the selection background on a
 * separate foreground view, and it clears that background on deselection. A Center key the base
 * class leaves unhandled becomes a click on its view.
 */
package ru.dalviza.sotalcloud.Menu.Module.EPG;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class EPGFilterDatePanel extends VisualElement {
    @NonNull
    private final View foreground;

    protected EPGFilterDatePanel(@NonNull Context context, @NonNull View view, @NonNull View foreground) {
        super(context, view);
        this.foreground = foreground;
    }

    @Override
    public void enableTVSelection() {
        super.enableTVSelection();
        // The background is rebuilt from the current style on each selection.
        foreground.setBackground(RemoteDeviceService.selectionBackground(style));
    }

    @Override
    public void disableTVSelection() {
        super.disableTVSelection();
        foreground.setBackground(null);
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int keyCode, KeyEvent event) {
        if (super.handleRemoteKey(key, keyCode, event)) return true;

        switch (key) {
            case Center:
                // callOnClick runs the view's click listener, if one is set, and Center is
                // reported as handled either way.
                view.callOnClick();
                return true;
        }

        return false;
    }
}
