package com.branovex.android.player.exceptions;

import android.support.annotation.NonNull;

import com.branovex.android.SdkConsts;

/**
 * Warning that every track of a media type was filtered out by the track selector. Its cause
 * message is "FilterException", the marker apps use to recognise it.
 */
public class FilterException extends BranovexPlayerException {

    private FilterException(@NonNull String message) {
        super(1, 9, message, null, "FilterException");
    }

    @NonNull
    public static FilterException create(int trackType, int filterReason, @NonNull String message) {
        return new FilterException("All " + SdkConsts.mediaTypeToString(trackType) + " tracks filtered (" + filterReason + "): " + message);
    }
}
