package com.branovex.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * An SDK extension. PlayerSDK.register calls register(), where the plugin registers the
 * player, renderer, view or controller plugins it brings; PlayerSDK.init then calls init() once,
 * off the main thread.
 */
public abstract class Plugin {

    protected void register() {
    }

    public void init(Context context) {
    }

    /**
     * The id reported in the playback registration; the name unless overridden.
     */
    @Nullable
    public String getId() {
        return getName();
    }

    @NonNull
    public String getName() {
        return getClass().getSimpleName();
    }
}
