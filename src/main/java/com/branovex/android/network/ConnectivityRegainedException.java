package com.branovex.android.network;

import android.support.annotation.NonNull;

import java.io.IOException;

/**
 * A load failed while the device was offline and the connection is back: the load is retried and
 * the failure is not reported.
 */
public class ConnectivityRegainedException extends IOException {

    public ConnectivityRegainedException(@NonNull IOException cause) {
        super("Connectivity regained after: " + cause.getMessage(), cause);
    }
}
