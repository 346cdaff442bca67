/*
 * Drives a horizontal list of video assets from a TV remote. The constructor waits for the asset
 * list, copies it into dataList and hands it to the view, while selectedItemNum tracks the focused
 * index. enableTVSelection marks the panel selected and focuses item 0 the first time. Left and
 * Right move the index only when updateSelectionInView finds a laid-out item at the new position,
 * then ask the view to scroll. Any other key, or any key while the panel is not selected, goes to
 * the base Panel handling.
 */
package ru.dalviza.sotalcloud.Menu.Panel.ItemPanel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleDelegate;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItem;
import ru.dalviza.sotalcloud.Menu.Panel.Panel;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class ManualScrollPanelAdaptive extends Panel<ManualScrollPanelAdaptiveView> {
    private boolean isSelected = false;
    /**
     * -1 means no item has been focused yet; enableTVSelection turns it into 0 on the first
     * selection.
     */
    public int selectedItemNum = -1;
    public ArrayList<BaseVideoAsset> dataList;

    public <T extends BaseVideoAsset> ManualScrollPanelAdaptive(@NonNull Context context, Single<List<T>> itemListSingle, OnClickItemListener onClickItemListener) {
        super(context, new ManualScrollPanelAdaptiveView(context, onClickItemListener));

        // Each emission replaces dataList with a fresh copy of the list. Both subscribe callbacks
        // are empty, so a failed load leaves dataList null and the view without data.
        itemListSingle.map((Function<List<T>, List<T>>) newItemList -> {
            dataList = new ArrayList<>();
            dataList.addAll(newItemList);
            view.setData(dataList);
            return newItemList;
        }).toCompletable().subscribe(() -> {
        }, throwable -> {
        });

    }

    public void setIndexOfBorderVisible(int indexOfBorderVisible) {
        this.view.setIndexOfBorderVisible(indexOfBorderVisible);
    }

    public int getIndexOfBorderVisible() {
        return this.view.getIndexOfBorderVisible();
    }

    @Override
    public void setDelegate(@Nullable ModuleDelegate delegate) {
        // The panel falls back to ModuleDelegate.nullObject, but the view receives the argument
        // exactly as passed, null included.
        this.delegate = (delegate != null) ? delegate : ModuleDelegate.nullObject;
        view.setModuleDelegeate(delegate);
    }

    protected void updateViewStyle() {
        super.updateViewStyle();
    }

    public interface OnClickItemListener {
        void onItemClickedIndex(int index);
    }

    /**
     * Returns false when newValue is negative or its row is not currently laid out, and callers
     * then leave selectedItemNum unchanged.
     */
    public boolean updateSelectionInView(int newValue) {
        PanelItem pane = view.getItemPaneByNum(newValue);
        if (pane == null) {
            return false;
        }

        changeTVSelection(pane);
        pane.enableTVSelection();
        return true;
    }

    @Override
    public void enableTVSelection() {
        super.enableTVSelection();

        isSelected = true;
        if (selectedItemNum == -1) {
            selectedItemNum = 0;
            updateSelectionInView(selectedItemNum);

        }
    }

    @Override
    public void disableTVSelection() {
        super.disableTVSelection();
        isSelected = false;
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int state, KeyEvent event) {
        if (isSelected) {
            if (key == RemoteDeviceService.Key.Left) {
                // Example: at index 3, Left focuses item 2 and smooth-scrolls to position 1,
                // keeping one item visible before the focus. A negative target is clamped to 0 by
                // the view.
                if (updateSelectionInView(selectedItemNum - 1)) {
                    selectedItemNum--;
                    view.scrollToPosition(selectedItemNum - 1);
                }
                // Left and Right are consumed whether or not the focus moved, so they never reach
                // the base handler while the panel is selected.
                return true;
            }

            if (key == RemoteDeviceService.Key.Right) {
                if (updateSelectionInView(selectedItemNum + 1)) {
                    selectedItemNum++;
                    // Scrolling right starts only past index 2. Moving from 2 to 3 scrolls to
                    // position 4, so the next item comes into view.
                    if (selectedItemNum > 2) {
                        view.scrollToPosition(selectedItemNum + 1);
                    }
                }
                return true;
            }
        }

        boolean ret = super.handleRemoteKey(key, state, event);

        // getLeafSelection in this class always returns null, so this scroll call is skipped here.
        VisualElement leafSel = getLeafSelection();
        if (leafSel != null) view.scrollToView(leafSel.view);

        return ret;
    }

    @Nullable
    protected VisualElement getLeafSelection() {
        return null;
    }
}
