// Stand-in for Youbora lib6 (not served by any registry): helpers for the adapters.
package com.npaw.youbora.lib6;

import java.util.Locale;

public class YouboraUtil {

    /** For example (1280, 720, 2500000) gives "1280x720@2.50Mbps". */
    public static String buildRenditionString(int width, int height, double bitrate) {
        String ret = width > 0 && height > 0 ? width + "x" + height : "";
        if (bitrate > 0) {
            ret += (ret.isEmpty() ? "" : "@") + String.format(Locale.US, "%.2fMbps", bitrate / 1e6);
        }
        return ret;
    }
}
