package com.branovex.android.drm;

/**
 * Learns when licence keys were loaded for the playing content.
 */
public interface DrmEventListener {
    void onLicenseKeysLoaded();
}
