/*
 * Inflates the panel_channel_browser layout and holds the channel cover views placed in its
 * channel_container, so covers appear in the order they are added.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info.Channel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.Menu.Panel.Item.ChannelCoverView;
import ru.dalviza.sotalcloud.R;

public class ChannelBrowserView extends BaseLayoutView {

    @NonNull private final ViewGroup channelContainer;
    private final List<ChannelCoverView> coverList = new ArrayList<>();

    public ChannelBrowserView(@NonNull Context context) {
        super(context, R.layout.panel_channel_browser);

        channelContainer = (ViewGroup) findViewById(R.id.channel_container);
    }

    public void addCover(@NonNull ChannelCoverView cover) {
        channelContainer.addView(cover);

        coverList.add(cover);
    }

    /**
     * Shows the border only on the cover that is the same object as selectCover; a view never
     * added here clears every border.
     */
    public void selectCover(@NonNull ChannelCoverView selectCover) {
        for (ChannelCoverView cover : coverList) {
            cover.setBorderVisibility(cover == selectCover);
        }
    }
}
