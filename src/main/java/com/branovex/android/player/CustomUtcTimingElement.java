package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * A DASH UTCTiming element to use for live streams, e.g. scheme
 * "urn:mpeg:dash:utc:ntp:2018" with value "time.google.com". When override is set it replaces
 * the timing elements of the manifest, otherwise it is used only if the manifest has none.
 */
public class CustomUtcTimingElement implements Parcelable {

    public static final Creator<CustomUtcTimingElement> CREATOR = new Creator<CustomUtcTimingElement>() {
        @Override
        public CustomUtcTimingElement createFromParcel(Parcel in) {
            return new CustomUtcTimingElement(in.readString(), in.readString(), in.readInt() != 0);
        }

        @Override
        public CustomUtcTimingElement[] newArray(int size) {
            return new CustomUtcTimingElement[size];
        }
    };

    @NonNull
    public final String schemeIdUri;
    @NonNull
    public final String value;
    public final boolean override;

    public CustomUtcTimingElement(@NonNull String schemeIdUri, @NonNull String value, boolean override) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.override = override;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(schemeIdUri);
        dest.writeString(value);
        dest.writeInt(override ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "CustomUtcTimingElement{" + schemeIdUri + ", " + value + ", override=" + override + "}";
    }
}
