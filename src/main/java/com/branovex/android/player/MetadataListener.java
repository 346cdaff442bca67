package com.branovex.android.player;

import android.support.annotation.NonNull;

import com.google.android.exoplayer2.metadata.Metadata;

/**
 * Receives the timed metadata (e.g. ID3 of HLS streams) of the playing content.
 */
public interface MetadataListener {
    void onMetadata(@NonNull Metadata metadata);
}
