package com.branovex.android.player;

import com.branovex.android.PlayerSDK;

/**
 * The player and track renderer plugins of the SDK itself, registered by PlayerSDK.init.
 */
public final class BuiltInPlugins {

    private BuiltInPlugins() {
    }

    public static void register() {
        PlayerSDK.register(new DashPlayerPlugin());
        PlayerSDK.register(new HlsPlayerPlugin());
        PlayerSDK.register(new SmoothStreamingPlayerPlugin());
        PlayerSDK.register(new ClearTrackRendererPlugin());
        PlayerSDK.register(new DrmTrackRendererPlugin());
    }
}
