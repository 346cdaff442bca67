/*
 * Wraps a channel cover view as a tappable panel item that opens either the channel info module or
 * the player. Three factories choose the view type and the instant-play flag. onTap plays the
 * channel directly when either this cover or the channel itself asks for instant play.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Item;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleDelegate;
import ru.dalviza.sotalcloud.Menu.Fabric.ModuleType;

public class ChannelCover extends PanelItem<ChannelCoverView> {
    @NonNull public final Channel channel;
    /**
     * Set only by createInstantPlayCover, before the cover is returned.
     */
    private boolean instantPlay = false;

    private ChannelCover(@NonNull Context context, @NonNull ChannelCoverView view, @NonNull Channel channel) {
        super(context, view);
        this.channel = channel;
    }

    public static ChannelCover createCover(@NonNull Context context, @NonNull Channel channel) {
        ChannelCoverView view = new ChannelCoverView(context);
        view.setChannel(channel);
        return new ChannelCover(context, view, channel);
    }

    public static ChannelCover createInstantPlayCover(@NonNull Context context, @NonNull Channel channel) {
        ChannelCoverView view = new ChannelCoverView(context);
        view.setChannel(channel);

        ChannelCover channelCover = new ChannelCover(context, view, channel);
        channelCover.instantPlay = true;
        return channelCover;
    }

    public static ChannelCover createEPGCover(@NonNull Context context, @NonNull Channel channel) {
        // Same item behavior as createCover, but with the EPG view subclass.
        ChannelCoverView view = new EPGChannelCoverView(context);
        view.setChannel(channel);
        return new ChannelCover(context, view, channel);
    }

    @Override
    public void onTap() {
        // Example: a plain cover of a channel whose own instantPlay is false opens ChannelInfo;
        // the same channel from createInstantPlayCover opens Player.
        if (!instantPlay && !channel.instantPlay) {
            delegate.addModule(ModuleType.ChannelInfo, ModuleDelegate.StackType.Stack, channel);
        } else {
            delegate.addModule(ModuleType.Player, ModuleDelegate.StackType.Stack, channel);
        }
    }

    public void setSelected(boolean selected) {
        view.setBorderVisibility(selected);
    }
}
