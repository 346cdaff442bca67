// Stand-in for Google IMA SDK (not served by any registry): an ad load or playback error.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {

    AdError(String message) {
        super(message);
    }
}
