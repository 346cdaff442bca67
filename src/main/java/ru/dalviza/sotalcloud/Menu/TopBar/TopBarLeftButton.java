/*
 * Implements the left button of the top bar, whose click action is swapped between opening the
 * main menu and going back to the previous module. TopBar picks the mode. The TV selection
 * highlight is drawn on a separate container view, and the Center key triggers the same action as
 * a tap.
 */
package ru.dalviza.sotalcloud.Menu.TopBar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleDelegate;
import ru.dalviza.sotalcloud.Menu.Fabric.ModuleType;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class TopBarLeftButton extends VisualElement {
    @NonNull
    private final View selectionView;

    public TopBarLeftButton(@NonNull Context context, @NonNull View view, @NonNull View selectionView) {
        super(context, view);
        // The highlight goes on this container rather than on the button view, so the whole area
        // looks selected.
        this.selectionView = selectionView;
    }

    void setDefaultMode() {
        // Each mode call replaces the click listener, so only the most recently set mode is
        // active. Until a mode is set, the view has no listener from this class.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.backToPreviousModule();
            }
        });
    }

    void setRootMode() {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Root mode opens the main menu module on the main-menu stack instead of going
                // back.
                delegate.addModule(ModuleType.MainMenu, ModuleDelegate.StackType.MainMenu);
            }
        });
    }

    //Selection
    @Override
    public void enableTVSelection() {
        super.enableTVSelection();
        selectionView.setBackground(RemoteDeviceService.selectionBackground(style));
    }

    @Override
    public void disableTVSelection() {
        super.disableTVSelection();
        // Clearing the background removes the highlight set when selection was enabled.
        selectionView.setBackground(null);
    }

    @Override
    public boolean handleRemoteKey(@NonNull RemoteDeviceService.Key key, int keyCode, KeyEvent event) {
        switch (key) {
            case Center:
                // Center reuses the current click listener, so the remote follows whichever mode
                // is set. All other keys return false so the parent can handle them.
                view.callOnClick();
                return true;
        }

        return false;
    }
}
