package com.branovex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.nio.charset.Charset;

/**
 * Supplies the player licence key that PlayerController sends when it registers a playback. The
 * key is the application's manifest meta-data "com.branovex.LICENSE_KEY".
 */
public class LicenseLoader {

    static final String META_DATA_LICENSE_KEY = "com.branovex.LICENSE_KEY";

    @NonNull
    private final String licenseKey;

    private LicenseLoader(@NonNull String licenseKey) {
        this.licenseKey = licenseKey;
    }

    /**
     * The loader of the key the application declares, or null when it declares none.
     */
    @Nullable
    public static LicenseLoader fromManifest(@NonNull Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String key = metaData != null ? metaData.getString(META_DATA_LICENSE_KEY) : null;
            return key == null || key.trim().isEmpty() ? null : new LicenseLoader(key.trim());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @NonNull
    public byte[] getLicenseData() throws Exception {
        return licenseKey.getBytes(Charset.forName("UTF-8"));
    }
}
