/*
 * Info panel for a scheduled show: sets its type label to the fixed text "SHOW" and hides the
 * control panel's favourite button.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.dalviza.sotalcloud.Menu.Assets.Schedule;

public class ShowInfoPanel extends ItemInfoPanel {

    public ShowInfoPanel(@NonNull Context context, @NonNull Schedule show) {
        super(context, show);

        view.setType("SHOW");
        controlPanel.hideFavoriteButton();
    }
}
