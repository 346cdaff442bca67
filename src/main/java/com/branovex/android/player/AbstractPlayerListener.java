/*
 * Gives empty bodies for the PlayerListener callbacks below, so a subclass can override only the
 * player events it needs. The class is abstract, so it must be subclassed before use.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;

import com.branovex.android.player.exceptions.BranovexPlayerException;

public abstract class AbstractPlayerListener implements PlayerListener {
    @Override
    public void onStateChanged(@NonNull final PlayerController.State state) {

    }

    @Override
    public void onError(@NonNull final BranovexPlayerException error) {

    }

    @Override
    public void onPlaybackPositionChanged(long timeMs) {

    }

    @Override
    public void onSeekTo(long seekTimeMs) {

    }

    @Override
    public void onSeekRangeChanged(long start, long end) {

    }

    @Override
    public void onDurationChanged(long durationMs) {

    }

    @Override
    public void onPlayerModelChanged() {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {

    }

    /**
     * Left empty, so display changes and the changedViews flag are ignored unless a subclass
     * overrides this.
     */
    @Override
    public void onDisplayChanged(DisplayInfo oldDisplayInfo, boolean changedViews) {

    }
}
