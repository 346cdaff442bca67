/*
 * Carries the content facts an analytics session reports and moves them between processes as a
 * Parcel. writeToParcel and the Parcel constructor must handle the fields in the same order: live
 * as an int, assetId, viewerId, durationSeconds, then extra. CREATOR rebuilds an instance by
 * calling that constructor.
 */
package com.branovex.analytics;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * What analytics sessions report about the content. Provider specific options go into extra.
 */
public class AnalyticsMetaData implements Parcelable {

    public static final Creator<AnalyticsMetaData> CREATOR = new Creator<AnalyticsMetaData>() {
        @Override
        public AnalyticsMetaData createFromParcel(Parcel in) {
            return new AnalyticsMetaData(in);
        }

        @Override
        public AnalyticsMetaData[] newArray(int size) {
            return new AnalyticsMetaData[size];
        }
    };

    public boolean live;
    @NonNull
    public String assetId;
    @Nullable
    public String viewerId;
    /**
     * 0 when unknown.
     */
    public long durationSeconds;
    @NonNull
    public Bundle extra = new Bundle();

    public AnalyticsMetaData(boolean live, @NonNull String assetId) {
        this.live = live;
        this.assetId = assetId;
    }

    protected AnalyticsMetaData(Parcel in) {
        // Any nonzero int reads as true, which matches writeToParcel writing 1 or 0.
        live = in.readInt() != 0;
        assetId = in.readString();
        viewerId = in.readString();
        durationSeconds = in.readLong();
        // The class's own loader is passed so that Parcelable values inside the bundle of classes
        // it can load can be rebuilt.
        extra = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing the order or types written here requires the same change in the Parcel
        // constructor, or every later field is read misaligned.
        dest.writeInt(live ? 1 : 0);
        dest.writeString(assetId);
        dest.writeString(viewerId);
        dest.writeLong(durationSeconds);
        dest.writeBundle(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
