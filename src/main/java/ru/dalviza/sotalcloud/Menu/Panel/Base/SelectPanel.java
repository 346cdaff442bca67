/*
 * Panel element whose view is a SelectPanelView and whose only visible change is a selection
 * background while TV selection is on.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Base;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class SelectPanel extends VisualElement<SelectPanelView> {

    //-----
    // MARK: - Init and Destroy
    //-----

    public SelectPanel(@NonNull Context context) {
        super(context, new SelectPanelView(context));
    }

    //-----
    // MARK: - Visual
    //-----

    @Override
    public void enableTVSelection() {
        super.enableTVSelection();
        // The base call runs first, then a background built from the current style marks the
        // panel; disabling sets it back to null.
        view.setBackground(RemoteDeviceService.selectionBackground(style));
    }

    @Override
    public void disableTVSelection() {
        super.disableTVSelection();
        view.setBackground(null);
    }
}
