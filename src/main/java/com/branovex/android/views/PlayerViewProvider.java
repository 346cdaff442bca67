package com.branovex.android.views;

import android.support.annotation.Nullable;

import com.branovex.android.player.IPlayerView;

/**
 * Implemented by an Activity that shows a player, so that views inside it (such as the player
 * controls) can find the player view.
 */
public interface PlayerViewProvider {

    @Nullable
    IPlayerView getPlayerView();
}
