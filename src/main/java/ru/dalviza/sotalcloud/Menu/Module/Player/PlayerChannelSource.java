/*
 * Plays live channels chosen through a channel browser that also serves as the panel handed to
 * PlayerSource. The browser reports previous, active and next channels through its delegate. This
 * class stores the neighbours, mirrors them on the switch panel and plays the active one. Moving
 * to a neighbour asks the browser to activate it, and this class starts playback only in
 * changeActiveChannel.
 */
package ru.dalviza.sotalcloud.Menu.Module.Player;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Module.Info.Channel.ChannelBrowserBasedOnAdapterScrooll;

public class PlayerChannelSource extends PlayerSource implements ChannelBrowserBasedOnAdapterScrooll.Delegate {
    /**
     * Last channel passed to playAsset. It is null at start, so the first reported channel always
     * plays.
     */
    Channel currentActiveChannel = null;

    @NonNull private final ChannelBrowserBasedOnAdapterScrooll browser;

    @Nullable private Channel previousChannel;
    @Nullable private Channel nextChannel;

    @NonNull
    public static PlayerChannelSource create(@NonNull Context context, @NonNull final Channel channel) {
        final ChannelBrowserBasedOnAdapterScrooll browser = new ChannelBrowserBasedOnAdapterScrooll(context);
        return new PlayerChannelSource(browser, channel);
    }

    private PlayerChannelSource(@NonNull ChannelBrowserBasedOnAdapterScrooll browser, @NonNull final Channel channel) {
        super(browser);
        this.browser = browser;
        this.browser.delegate = this;
        // The first channel is set 100 ms later on the current thread's looper, after the
        // constructor has returned and the delegate is set. The Handler needs a looper on the
        // constructing thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayerChannelSource.this.browser.setActiveChannel(channel);
            }
        }, 100);
    }

    //region ChannelBrowserBasedOnAdapterScrooll.Delegate

    @Override
    public void changePreviousChannel(@Nullable Channel channel) {
        previousChannel = channel;
        // The neighbour is stored even without a switch panel, so moving still works and only the
        // button update is skipped.
        if (switchPanel == null) return;
        if (channel == null) switchPanel.hidePreviousAssetButton();
        else switchPanel.showPreviousAssetResource(channel.resourceStore.getPoster());
    }

    @Override
    public void changeActiveChannel(@NonNull Channel channel) {
        // Compared by reference, so a repeated report of the same object does not restart
        // playback.
        if (currentActiveChannel == channel) return;
        currentActiveChannel = channel;
        playAsset(channel);
    }

    @Override
    public void changeNextChannel(@Nullable Channel channel) {
        nextChannel = channel;
        // Same as the previous channel: the neighbour is stored first, and only the button update
        // depends on the panel.
        if (switchPanel == null) return;
        if (channel == null) switchPanel.hideNextAssetButton();
        else switchPanel.showNextAssetResource(channel.resourceStore.getPoster());
    }

    //endregion

    //region PlayerSource

    @Override
    public void moveToPreviousAsset() {
        // Does nothing when the browser last reported no previous channel, for example at the
        // start of the list.
        if (previousChannel != null) browser.setActiveChannel(previousChannel);
    }

    @Override
    public void moveToNextAsset() {
        if (nextChannel != null) browser.setActiveChannel(nextChannel);
    }

    //endregion
}
