package com.branovex.android.utils;

import android.support.annotation.Nullable;

import com.branovex.android.SdkConsts;
import com.branovex.android.drm.DrmConfiguration;

/**
 * Rules of the track selection.
 */
public class SelectorUtils {

    private SelectorUtils() {
    }

    /**
     * Whether the HD filter (SdkConsts.ALLOW_HD_* flags) lets HD renditions play: never with
     * ALLOW_HD_NEVER; clear content needs ALLOW_HD_CLEAR_CONTENT; protected content needs the
     * flag of the device's DRM security level.
     */
    public static boolean isHdPlaybackEnabled(int hdFilter, @Nullable DrmConfiguration drmConfiguration) {
        if ((hdFilter & SdkConsts.ALLOW_HD_NEVER) != 0) {
            return false;
        }
        if (drmConfiguration == null) {
            return (hdFilter & SdkConsts.ALLOW_HD_CLEAR_CONTENT) != 0;
        }
        switch (drmConfiguration.getSecurityLevel()) {
            case SECURE_MEDIA_PATH:
                return (hdFilter & SdkConsts.ALLOW_HD_DRM_SECURE_MEDIA_PATH) != 0;
            case ROOT_OF_TRUST:
                return (hdFilter & SdkConsts.ALLOW_HD_DRM_ROOT_OF_TRUST) != 0;
            default:
                return (hdFilter & SdkConsts.ALLOW_HD_DRM_SOFTWARE) != 0;
        }
    }
}
