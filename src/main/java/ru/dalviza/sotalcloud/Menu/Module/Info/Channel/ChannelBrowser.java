/*
 * Loads the channel list, turns each channel into a ChannelCover whose view goes into
 * ChannelBrowserView, and keeps one selected channel. Left and Right move the selection through
 * the covers, while Center or a click on a cover reports the selection and its neighbours to the
 * Delegate. coverList and selectChannel are the shared state. Highlighting finds a cover by
 * comparing channels, so it only shows once prepare has built the covers; updateSelection retries
 * on a timer until then.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info.Channel;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Panel.Item.ChannelCover;
import ru.dalviza.sotalcloud.Net.ChannelRequest;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class ChannelBrowser extends VisualElement<ChannelBrowserView> {

    /**
     * Told of the active channel and its neighbours; while null, the selection still moves but
     * nothing is reported.
     */
    @Nullable
    public Delegate delegate;

    /**
     * Covers in the order the channel list arrived; Left/Right steps and the reported neighbours
     * follow this order.
     */
    private final ArrayList<ChannelCover> coverList = new ArrayList<>();
    /**
     * Null until a channel is chosen, and every selection update returns early while it is.
     */
    private Channel selectChannel;

    public ChannelBrowser(@NonNull Context context) {
        super(context, new ChannelBrowserView(context));
    }

    @NonNull
    @Override
    public Completable prepare() {
        // The channel list is requested with no limit, and its covers are built before the base
        // preparation runs.
        return ChannelRequest.load().showLimit(null).getUIRequest().flatMapCompletable(updateChannelList()).andThen(super.prepare());
    }

    private Function<List<Channel>, CompletableSource> updateChannelList() {
        return new Function<List<Channel>, CompletableSource>() {
            @Override
            public CompletableSource apply(@NonNull List<Channel> channels) throws Exception {
                updateChannelContainer(channels);
                return Completable.complete();
            }
        };
    }

    @Override
    public void enableTVSelection() {
        super.enableTVSelection();

        updateSelection(true);
        isSelected = true;
    }

    @Override
    public void disableTVSelection() {
        super.disableTVSelection();

        updateSelection(false);
        isSelected = false;
    }

    @Override
    public void updateChildrenState() {
        for (ChannelCover cover : coverList) {
            cover.view.setActive(true);
        }
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int mode, KeyEvent event) {
        switch (key) {
            case Left:
                // Clear the old highlight before selectChannel changes, since updateSelection
                // finds the cover by its current value.
                updateSelection();
                selectChannel = findChannel(selectChannel, -1);
                updateSelection(true);
                return true;

            case Right:
                updateSelection();
                selectChannel = findChannel(selectChannel, 1);
                updateSelection(true);
                return true;

            case Center:
                updateDelegateInfo();
                return true;

            case Up:
                return false;

            case Down:
                return false;
        }

        return false;
    }

    /**
     * Returns the channel dx places from channel in coverList, or channel itself when it has no
     * cover or the step leaves the list. For covers [A, B, C], C with dx 1 gives index 3, which is
     * not below size 3, so C comes back. channel must be non-null because equals is called on it.
     */
    private Channel findChannel(Channel channel, int dx) {
        ChannelCover coverForReturn = null;
        for(ChannelCover cover : coverList)
        {
            if(channel.equals(cover.channel))
            {
                coverForReturn = cover;
            }
        }
        if(coverForReturn == null)
        {
            return channel;
        }
        int index = coverList.indexOf(coverForReturn);
        if(index + dx >= 0 && (coverList.size() > index + dx))
        {
            return coverList.get(index + dx).channel;
        }
        return channel;
    }

    /**
     * Each cover becomes a child element, is kept in coverList, has its view placed in the
     * container, and makes its channel active when clicked. The closing call puts the cover of any
     * already chosen channel into the unselected state.
     */
    private void updateChannelContainer(List<Channel> channels) {
        for (final Channel channel : channels) {
            ChannelCover cover = ChannelCover.createCover(context, channel);
            addChild(cover);

            coverList.add(cover);

            view.addCover(cover.view);

            cover.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChannelBrowser.this.setActiveChannel(channel);
                }
            });
        }

        updateSelection();
    }

    public void setActiveChannel(@NonNull Channel channel) {
        updateSelection();

        this.selectChannel = channel;
        updateSelection(true);
        updateDelegateInfo();
    }

    private void updateSelection() {
        updateSelection(false);
    }

    private void updateSelection(boolean selection) {
        if (selectChannel == null) {
            return;
        }
        // Covers are not loaded yet, try again later
        if(coverList == null || coverList.size() == 0){
            // The Handler binds to the calling thread's Looper. The retry uses the no-argument
            // form, so it applies the unselected state whatever was asked.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSelection();
                }
            }, 300);
            return;
        }

        // Each cover whose channel equals selectChannel is toggled, so a channel listed twice is
        // highlighted twice.
        for (ChannelCover cover : coverList) {
            if (selectChannel.equals(cover.channel)) {
                if (selection) {
                    cover.enableTVSelection();
                } else {
                    cover.disableTVSelection();
                }
            }
        }
    }

    private void selectNowPlayChannel(Channel channel) {
        for (ChannelCover cover : coverList) {
            if (channel.equals(cover.channel)) {
                view.selectCover(cover.view);
            }
        }
    }

    /**
     * Walks coverList remembering the channel before the current cover: the match reports that
     * channel as previous, and the cover after the match becomes next. For [A, B, C] with B
     * selected, previous is A and next is C; with C selected, next stays null. The previous call
     * only happens when the selection has a cover, and selectChannel must be non-null.
     */
    private void updateDelegateInfo() {
        Channel channelPrevious = null;
        Channel channelNext = null;
        if (delegate == null) {
            return;
        }

        for (ChannelCover cover : coverList) {
            if (selectChannel.equals(cover.channel)) {
                delegate.changePreviousChannel(channelPrevious);
            }
            if (selectChannel.equals(channelPrevious)) {
                channelNext = cover.channel;
            }
            channelPrevious = cover.channel;
        }

        delegate.changeActiveChannel(selectChannel);
        delegate.changeNextChannel(channelNext);
    }

    private void updateScroll() {

    }

    public interface Delegate {
        void changePreviousChannel(@Nullable Channel channel);
        void changeNextChannel(@Nullable Channel channel);
        void changeActiveChannel(@NonNull Channel channel);
    }
    boolean isSelected = false;
}
