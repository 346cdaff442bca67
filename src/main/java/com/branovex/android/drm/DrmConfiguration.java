package com.branovex.android.drm;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The licence server and DRM system of protected content. With an offline id the licence is kept
 * in the controller's KeyStore and reused.
 */
public class DrmConfiguration implements Parcelable {

    /**
     * How well the device protects decrypted content: L1 (secure media path), L2 (root of trust)
     * or L3 (software).
     */
    public enum SecurityLevel {
        SECURE_MEDIA_PATH,
        ROOT_OF_TRUST,
        SOFTWARE
    }

    public static final Creator<DrmConfiguration> CREATOR = new Creator<DrmConfiguration>() {
        @Override
        public DrmConfiguration createFromParcel(Parcel in) {
            return new DrmConfiguration(in);
        }

        @Override
        public DrmConfiguration[] newArray(int size) {
            return new DrmConfiguration[size];
        }
    };

    /**
     * The licence server URL.
     */
    @NonNull
    public final String url;
    /**
     * Keys may rotate during playback, so further sessions are opened beside the first one.
     */
    public final boolean keyRotation;
    @NonNull
    public final Drm drm;
    @Nullable
    public String offlineId;

    public DrmConfiguration(@NonNull String url, boolean keyRotation, @NonNull Drm drm) {
        this.url = url;
        this.keyRotation = keyRotation;
        this.drm = drm;
    }

    protected DrmConfiguration(Parcel in) {
        url = in.readString();
        keyRotation = in.readInt() != 0;
        drm = Drm.values()[in.readInt()];
        offlineId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(keyRotation ? 1 : 0);
        dest.writeInt(drm.ordinal());
        dest.writeString(offlineId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The security level this device offers for the configured DRM system.
     */
    @NonNull
    public SecurityLevel getSecurityLevel() {
        return DrmUtils.getSecurityLevel(DrmUtils.selectBestDrm(drm));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + drm + ", url=" + url + ", keyRotation=" + keyRotation + ", offlineId=" + offlineId + "}";
    }
}
