package com.branovex.android.player.exceptions;

import android.support.annotation.NonNull;

/**
 * A failed download of the given source (PlayerController track id, -1 for the manifest).
 */
public class DownloadException extends Exception {

    public DownloadException(int sourceId, @NonNull Exception cause) {
        super("Source " + sourceId + ": " + cause.getMessage(), cause);
    }
}
