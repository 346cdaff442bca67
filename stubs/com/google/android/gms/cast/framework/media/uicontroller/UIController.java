// Stand-in for Google Cast framework for the support library (not served by any registry): a view controller told of each receiver status change.
package com.google.android.gms.cast.framework.media.uicontroller;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public abstract class UIController {

    RemoteMediaClient remoteMediaClient;

    public void onMediaStatusUpdated() {
    }

    protected RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
