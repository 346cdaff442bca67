package com.branovex.android.drm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A failed request to the DRMtoday licence service. Codes: 3 licence key not found, 4 licence
 * request failed, 5 provisioning failed.
 */
public class DrmTodayException extends Exception {

    private final int code;

    public DrmTodayException(@NonNull String message, int code) {
        this(message, code, null);
    }

    public DrmTodayException(@NonNull String message, int code, @Nullable Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
