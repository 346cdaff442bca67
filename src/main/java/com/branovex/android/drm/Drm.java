package com.branovex.android.drm;

/**
 * The DRM systems the player supports.
 */
public enum Drm {
    Widevine,
    Playready,
    Oma
}
