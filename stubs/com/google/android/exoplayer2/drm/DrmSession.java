// Stand-in for ExoPlayer 2.6.1 (not served by any registry): an open DRM session.
package com.google.android.exoplayer2.drm;

import java.util.Map;

public interface DrmSession<T extends ExoMediaCrypto> {

    class DrmSessionException extends Exception {
        public DrmSessionException(Throwable cause) {
            super(cause);
        }
    }

    int getState();

    /**
     * Fork addition: the state for the keys of the given scheme data.
     */
    int getState(byte[] drmSchemeData);

    T getMediaCrypto();

    DrmSessionException getError();

    Map<String, String> queryKeyStatus();

    byte[] getOfflineLicenseKeySetId();
}
