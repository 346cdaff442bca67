package com.branovex.android.drm;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A licence from the DRMtoday service: url is its environment (e.g. "https://lic.drmtoday.com"),
 * the ids and the merchant identify the user's session and the asset.
 */
public class DrmTodayConfiguration extends DrmConfiguration {

    public static final Creator<DrmTodayConfiguration> CREATOR = new Creator<DrmTodayConfiguration>() {
        @Override
        public DrmTodayConfiguration createFromParcel(Parcel in) {
            return new DrmTodayConfiguration(in);
        }

        @Override
        public DrmTodayConfiguration[] newArray(int size) {
            return new DrmTodayConfiguration[size];
        }
    };

    @Nullable
    public final String requestId;
    @Nullable
    public final String assetId;
    @Nullable
    public final String variantId;
    @NonNull
    public final String userId;
    @NonNull
    public final String sessionId;
    @NonNull
    public final String merchant;
    @Nullable
    public final String authToken;
    /**
     * The DRM system of the audio tracks, which may differ from that of the video.
     */
    @NonNull
    public final Drm audioDrm;

    protected DrmTodayConfiguration(Parcel in) {
        super(in);
        requestId = in.readString();
        assetId = in.readString();
        variantId = in.readString();
        userId = in.readString();
        sessionId = in.readString();
        merchant = in.readString();
        authToken = in.readString();
        audioDrm = Drm.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(requestId);
        dest.writeString(assetId);
        dest.writeString(variantId);
        dest.writeString(userId);
        dest.writeString(sessionId);
        dest.writeString(merchant);
        dest.writeString(authToken);
        dest.writeInt(audioDrm.ordinal());
    }
}
