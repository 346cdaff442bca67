// Stand-in for ExoPlayer 2.6.1 (not served by any registry): resolves manifest-relative URLs.
package com.google.android.exoplayer2.util;

import java.net.URI;

public final class UriUtil {

    private UriUtil() {
    }

    /**
     * The reference resolved against the base, or the reference itself when either is not a valid
     * URI.
     */
    public static String resolve(String baseUri, String referenceUri) {
        try {
            return URI.create(baseUri).resolve(referenceUri.trim()).toString();
        } catch (IllegalArgumentException e) {
            return referenceUri;
        }
    }
}
