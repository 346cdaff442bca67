// Stand-in for ExoPlayer 2.6.1 (not served by any registry): the DRM schemes a track is protected with.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.util.Util;

import java.util.Arrays;
import java.util.UUID;

public final class DrmInitData {

    public static final class SchemeData {
        public final UUID uuid;
        public final String mimeType;
        /**
         * The initialization data, e.g. a PSSH box.
         */
        public final byte[] data;

        public SchemeData(UUID uuid, String mimeType, byte[] data) {
            this.uuid = uuid;
            this.mimeType = mimeType;
            this.data = data;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof SchemeData)) {
                return false;
            }
            SchemeData other = (SchemeData) obj;
            return uuid.equals(other.uuid) && Util.areEqual(mimeType, other.mimeType) && Arrays.equals(data, other.data);
        }

        @Override
        public int hashCode() {
            return 31 * uuid.hashCode() + Arrays.hashCode(data);
        }
    }

    /**
     * E.g. "cenc" or "cbcs"; null when the media does not say.
     */
    public final String schemeType;
    private final SchemeData[] schemeDatas;

    public DrmInitData(String schemeType, SchemeData... schemeDatas) {
        this.schemeType = schemeType;
        this.schemeDatas = schemeDatas;
    }

    /**
     * The data for the scheme, or null.
     */
    public SchemeData get(UUID uuid) {
        for (SchemeData schemeData : schemeDatas) {
            if (schemeData.uuid.equals(uuid)) {
                return schemeData;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DrmInitData)) {
            return false;
        }
        DrmInitData other = (DrmInitData) obj;
        return Util.areEqual(schemeType, other.schemeType) && Arrays.equals(schemeDatas, other.schemeDatas);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(schemeDatas);
    }
}
