/*
 * Shows channels in a ManualScrollPanelAdaptive held by this PanelContainer and reports the chosen
 * channel with its neighbours to a Delegate. prepare loads the channel list and builds
 * ChannelCover elements for neighbour lookup. It then builds the scroll panel from a second,
 * favourites-first request. Remote keys other than Center go to that panel, and the panel's border
 * is moved to the chosen channel by matching asset ids.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info.Channel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Panel.Block.PanelContainer;
import ru.dalviza.sotalcloud.Menu.Panel.Item.ChannelCover;
import ru.dalviza.sotalcloud.Menu.Panel.ItemPanel.ManualScrollPanelAdaptive;
import ru.dalviza.sotalcloud.Menu.Panel.Panel;
import ru.dalviza.sotalcloud.Net.ChannelRequest;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class ChannelBrowserBasedOnAdapterScrooll extends PanelContainer {

    /**
     * While null, choosing a channel reports nothing and also leaves the panel border where it is.
     */
    @Nullable
    public Delegate delegate;

    /**
     * Covers from the first request, in its order; neighbours reported to the delegate follow this
     * order, not the panel's favourites-first list.
     */
    private final ArrayList<ChannelCover> coverList = new ArrayList<>();
    private Channel selectChannel;

    public ChannelBrowserBasedOnAdapterScrooll(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public Completable prepare() {
        // coverList is filled before channelsScroolPanel is set, because both happen in that order
        // inside updateChannelList.
        return ChannelRequest.load().showLimit(null).getUIRequest().flatMapCompletable(updateChannelList());
    }

    /**
     * Requests the channel data items favourites first, using the V2 API when AppDecisionConfig
     * says so. It installs the resulting scroll panel as this container's only panel, with no
     * title or button title.
     */
    public void createManualScrollPanel(){
        final Single<List<BaseVideoAsset>> listSingle = ChannelRequest.load().favoriteFirst(true).useV2(AppDecisionConfig.useApiV2InSheduleRequest).buildDataItems("Channel");
        channelsScroolPanel = new ManualScrollPanelAdaptive(context, listSingle, new ManualScrollPanelAdaptive.OnClickItemListener() {
            @Override
            public void onItemClickedIndex(int index) {
                // The index refers to the panel's own dataList; only Channel assets change the
                // selection.
                BaseVideoAsset asset = channelsScroolPanel.dataList.get(index);
                if(asset instanceof Channel)
                {
                    selectChannel = (Channel) asset;
                    updateDelegateInfo();
                }
            }
        });
        List<Panel> panels = new ArrayList<>();
        panels.add(channelsScroolPanel);
        setTitle(null);
        setButtonTitle(null);
        setPanelList(panels);
    }
    /**
     * Null until createManualScrollPanel runs; handleRemoteKey forwards to it without a check, so
     * keys should only arrive after prepare.
     */
    ManualScrollPanelAdaptive channelsScroolPanel;

    private Function<List<Channel>, CompletableSource> updateChannelList() {
        return new Function<List<Channel>, CompletableSource>() {
            @Override
            public CompletableSource apply(@NonNull List<Channel> channels) throws Exception {
                updateChannelContainer(channels);
                createManualScrollPanel();
                return Completable.complete();
            }
        };
    }

    @Override
    public void enableTVSelection() {
        super.enableTVSelection();

        updateSelection(true);
        // Puts the panel border on the chosen channel when the panel shows no border yet.
        recheckFirstSelectionItem();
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

    /**
     * Searches the panel's data by id: the first match gets the border and its index is returned,
     * otherwise -1, also when the panel or its data is missing. For ids [5, 9, 12] and current id
     * 9, the border moves to 1 and 1 is returned.
     */
    int showPlayingChannelInList(BaseVideoAsset current){
        if(channelsScroolPanel != null && channelsScroolPanel.dataList != null) {
            for (int i = 0; i < channelsScroolPanel.dataList.size(); i++) {
                if (channelsScroolPanel.dataList.get(i).id == current.id) {
                    channelsScroolPanel.setIndexOfBorderVisible(i);
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Acts only while the panel shows no border. It finds the chosen channel's index and scrolls
     * so one item precedes it, then 100 ms later on the main thread marks that index as selected.
     * For index 5 the scroll goes to 4; for index 0 it stays at 0.
     */
    void recheckFirstSelectionItem(){
        if(channelsScroolPanel != null && channelsScroolPanel.getIndexOfBorderVisible() == -1){
            final int index = selectChannel != null ? showPlayingChannelInList(selectChannel) : -1;
            channelsScroolPanel.enableTVSelection();
            // Keep one item visible before the selected one
            final int paddingItems = 1;
            channelsScroolPanel.view.scrollToPositionFast(index > 0 ? index - paddingItems :index);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelsScroolPanel.selectedItemNum = index;
                    channelsScroolPanel.updateSelectionInView(index);
                }
            }, 100);

        }

    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int mode, KeyEvent event) {
        switch (key) {
            case Center:
                // The channel comes from the panel's current selection; the key is consumed even
                // when that selection is not a ChannelCover.
                VisualElement element = channelsScroolPanel.getTvSelection();
                if(element instanceof ChannelCover)
                {
                    selectChannel = ((ChannelCover)element).channel;
                    updateDelegateInfo();
                }
                return true;

            default:
                return channelsScroolPanel.handleRemoteKey(key, mode, event);
        }
    }

    /**
     * Same rule as in ChannelBrowser: the channel dx places away in coverList, or channel itself
     * when absent or at an end; channel must be non-null.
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
     * Unlike ChannelBrowser, no cover view is passed to a container here; a click on a cover still
     * makes its channel active.
     */
    private void updateChannelContainer(List<Channel> channels) {
        for (final Channel channel : channels) {
            ChannelCover cover = ChannelCover.createCover(context, channel);
            addChild(cover);

            coverList.add(cover);

            cover.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChannelBrowserBasedOnAdapterScrooll.this.setActiveChannel(channel);
                }
            });
        }

        updateSelection();
    }

    public void setActiveChannel(@NonNull Channel channel) {
        // Deselect under the old value before reassigning, since updateSelection finds the cover
        // by selectChannel.
        updateSelection();

        this.selectChannel = channel;
        updateSelection(true);
        updateDelegateInfo();
    }

    private void updateSelection() {
        updateSelection(false);
    }

    /**
     * selection is final so the retry Runnable can pass it on.
     */
    private void updateSelection(final boolean selection) {
        if (selectChannel == null) {
            return;
        }
        // Covers are not loaded yet, try again later
        if(coverList == null || coverList.size() == 0){
            // Retries every 300 ms until the channels have loaded, keeping the requested state.
            if (channelsScroolPanel != null) {
                // Once the panel exists the covers have already been filled, so an empty list here
                // means no channels came back, and the retry loop stops.
                return;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSelection(selection);
                }
            }, 300);
            return;
        }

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

    /**
     * Reports the neighbours (null at the ends of the list) and the active channel, then moves
     * the panel border to it.
     */
    private void updateDelegateInfo() {
        if(delegate == null){
            return;
        }
        // findChannel hands back selectChannel itself at an end, so the identity checks turn that
        // into null. For [A, B, C] with A chosen, previous is null and next is B.
        Channel previous = findChannel(selectChannel, -1), next = findChannel(selectChannel, 1);
        delegate.changePreviousChannel(previous != selectChannel ? previous : null);
        delegate.changeNextChannel(next != selectChannel ? next : null);
        delegate.changeActiveChannel(selectChannel);
        showPlayingChannelInList(selectChannel);


    }

    public interface Delegate {
        void changePreviousChannel(@Nullable Channel channel);
        void changeNextChannel(@Nullable Channel channel);
        void changeActiveChannel(@NonNull Channel channel);
    }
    boolean isSelected = false;
}
