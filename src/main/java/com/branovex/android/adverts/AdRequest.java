package com.branovex.android.adverts;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * A request for ads, kept in a Bundle so it can travel in the playback bundle
 * (INTENT_ADVERTS_DATA). The bundle names the ad provider the request is meant for.
 */
public class AdRequest {

    private static final String KEY_PROVIDER_NAME = "KEY_PROVIDER_NAME";

    @NonNull
    private final Bundle bundle;

    public AdRequest(@NonNull String providerName) {
        this.bundle = new Bundle();
        bundle.putString(KEY_PROVIDER_NAME, providerName);
    }

    public AdRequest(@NonNull Bundle bundle) {
        this.bundle = bundle;
    }

    @NonNull
    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Empty when the bundle names no provider.
     */
    @NonNull
    public String getProviderName() {
        return bundle.getString(KEY_PROVIDER_NAME, "");
    }
}
