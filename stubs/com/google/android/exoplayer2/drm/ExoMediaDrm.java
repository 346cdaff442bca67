// Stand-in for ExoPlayer 2.6.1 (not served by any registry): a platform DRM, its events and requests.
package com.google.android.exoplayer2.drm;

import android.media.MediaDrm;

/**
 * ExoPlayer's interface also declares the DRM calls, such as openSession; this one declares none.
 */
public interface ExoMediaDrm<T extends ExoMediaCrypto> {

    int EVENT_PROVISION_REQUIRED = MediaDrm.EVENT_PROVISION_REQUIRED;
    int EVENT_KEY_REQUIRED = MediaDrm.EVENT_KEY_REQUIRED;
    int EVENT_KEY_EXPIRED = MediaDrm.EVENT_KEY_EXPIRED;
    int KEY_TYPE_STREAMING = MediaDrm.KEY_TYPE_STREAMING;
    int KEY_TYPE_OFFLINE = MediaDrm.KEY_TYPE_OFFLINE;

    interface OnEventListener<T extends ExoMediaCrypto> {
        void onEvent(ExoMediaDrm<? extends T> mediaDrm, byte[] sessionId, int event, int extra, byte[] data);
    }

    interface KeyRequest {
        byte[] getData();
    }

    interface ProvisionRequest {
        byte[] getData();

        String getDefaultUrl();
    }
}
