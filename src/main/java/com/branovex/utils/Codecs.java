package com.branovex.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Names for RFC 6381 codec strings, as found in manifests (e.g. "avc1.4d401f", "mp4a.40.2").
 */
public class Codecs {

    /**
     * DTS needs its own renderer plugin; the platform decoders do not play it.
     */
    public static final Collection<String> UNSUPPORTED_AUDIO_CODECS =
            Collections.unmodifiableList(Arrays.asList("dtsc", "dtse", "dtsh", "dtsl"));

    private Codecs() {
    }

    /**
     * Returns a readable name for each codec of the comma separated list, joined with ", ".
     * Unknown codecs keep their string, e.g. "avc1.640028,mp4a.40.2" gives "H.264, AAC".
     */
    @Nullable
    public static String getCodecName(@Nullable String codecs) {
        if (codecs == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String codec : codecs.split("\\s*,\\s*")) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(nameOf(codec.trim()));
        }
        return sb.toString();
    }

    @NonNull
    private static String nameOf(@NonNull String codec) {
        String c = codec.toLowerCase();
        if (c.startsWith("avc1") || c.startsWith("avc3")) {
            return "H.264";
        } else if (c.startsWith("hvc1") || c.startsWith("hev1")) {
            return "H.265";
        } else if (c.startsWith("vp09") || c.startsWith("vp9")) {
            return "VP9";
        } else if (c.equals("mp4a.40.5")) {
            return "HE-AAC";
        } else if (c.equals("mp4a.40.29")) {
            return "HE-AACv2";
        } else if (c.startsWith("mp4a.40") && !c.equals("mp4a.40.34")) {
            return "AAC";
        } else if (c.equals("mp4a.69") || c.equals("mp4a.6b") || c.equals("mp4a.40.34")) {
            return "MP3";
        } else if (c.equals("ac-3")) {
            return "Dolby Digital";
        } else if (c.equals("ec-3")) {
            return "Dolby Digital Plus";
        } else if (c.equals("opus")) {
            return "Opus";
        } else if (UNSUPPORTED_AUDIO_CODECS.contains(c)) {
            return "DTS";
        }
        return codec;
    }
}
