/*
 * Scroll panel whose item container padding comes from the block and stripe styles. After every
 * remote key it scrolls so the deepest selected element is visible.
 */
package ru.dalviza.sotalcloud.Menu.Panel.ItemPanel;

import android.content.Context;
import android.view.KeyEvent;

import io.reactivex.Single;

import java.util.List;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItem;
import ru.dalviza.sotalcloud.Utility.Data.Inset;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class ManualScrollPanel extends ScrollPanel {

    public ManualScrollPanel(Context context, Single<List<PanelItem>> loadRequest) {
        super(context, loadRequest);
    }

    @Override
    protected void updateViewStyle() {
        super.updateViewStyle();

        // Horizontal padding comes from the block margins and vertical padding from the stripe
        // margins.
        view.itemContainer().setPadding(new Inset(
                style.block.leftMargin(), style.stripe.topMargin(),
                style.block.rightMargin(), style.stripe.bottomMargin()));
    }

    /**
     * Scroll
     */

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key remoteKey, int keyCode, KeyEvent event) {
        // The parent's result is returned unchanged; the scroll below runs whether or not the key
        // was handled.
        boolean shouldUpdateScroll = super.handleRemoteKey(remoteKey, keyCode, event);

        VisualElement leafSelectedItem = getLeafSelection();
        if (leafSelectedItem != null) {
            view.scrollToView(leafSelectedItem.view);
        }

        return shouldUpdateScroll;
    }
}
