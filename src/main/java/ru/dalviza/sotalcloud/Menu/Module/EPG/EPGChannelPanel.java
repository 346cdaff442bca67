/*
 * Abstract vertical list of channel covers for the program guide. setChannelList rebuilds the
 * children, the cover list and the views from scratch, in list order. The covers form the
 * selection list, and Up/Down keys move the selection through them. Each selection change passes
 * the selected cover's top and bottom to showVerticalRange, which subclasses implement.
 */
package ru.dalviza.sotalcloud.Menu.Module.EPG;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Panel.Item.ChannelCover;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

abstract public class EPGChannelPanel extends VisualElement<EPGChannelPanelView> {
    /**
     * Filled in the same order as the container's views, so selection entry i and entry i of
     * itemViewList refer to the same cover.
     */
    private final List<VisualElement> coverList = new ArrayList<>();

    abstract void showVerticalRange(int top, int bottom);

    protected EPGChannelPanel(@NonNull Context context) {
        super(context, new EPGChannelPanelView(context));
    }

    public void setChannelList(@NonNull List<Channel> channelList) {
        // Children, covers and views are all cleared before the rebuild, so repeated calls do not
        // pile up covers, and an empty list leaves the panel empty.
        removeAllChildren();
        coverList.clear();
        view.removeAllChannelViews();

        for (int i = 0; i < channelList.size(); i++) {
            Channel channel = channelList.get(i);
            ChannelCover cover = ChannelCover.createEPGCover(context, channel);
            addChild(cover);
            view.addChannelView(cover.view);
            coverList.add(cover);
        }
    }

    @NonNull
    public List<View> itemViewList() {
        return view.itemViewList();
    }

    @Override
    @Nullable
    protected List<? extends VisualElement> selectionList() {
        return coverList;
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int keyCode, KeyEvent event) {
        if (super.handleRemoteKey(key, keyCode, event)) return true;

        switch (key) {
            case Up:
                return selectPrevious();
            case Down:
                return selectNext();
        }

        return false;
    }

    @Override
    protected void changeTVSelection(@Nullable VisualElement element) {
        super.changeTVSelection(element);
        // getTop and getBottom are relative to the cover's parent. Clearing the selection with
        // null reports no range.
        if (element != null) showVerticalRange(element.view.getTop(), element.view.getBottom());
    }
}
