package com.branovex.android.network;

import android.support.annotation.NonNull;

import com.google.android.exoplayer2.upstream.DataSpec;

/**
 * Rewrites the player's requests before they are made, e.g. to add a token to each URL.
 */
public interface RequestModifier {

    /**
     * @param type 0 for manifests, 1 for segments and sideloaded subtitles
     * @return the request to make instead, or the given one
     */
    @NonNull
    DataSpec modify(int type, @NonNull DataSpec dataSpec);
}
