package com.branovex.android.drm;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;

/**
 * A DRM session manager that the PlayerController can also ask to fetch licences ahead of
 * playback, and closes when its player is released.
 */
public interface DrmLicenseManager<T extends ExoMediaCrypto> extends DrmSessionManager<T> {

    /**
     * Loads the licences for the given init data and blocks until they are there.
     */
    void load(@Nullable DrmInitData videoInitData, @Nullable DrmInitData audioInitData) throws Exception;

    void close();
}
