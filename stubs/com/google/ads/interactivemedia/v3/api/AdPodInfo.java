// Stand-in for Google IMA SDK (not served by any registry): the ad break an ad belongs to (0: pre-roll, -1: post-roll).
package com.google.ads.interactivemedia.v3.api;

public class AdPodInfo {

    private final int podIndex;

    AdPodInfo(int podIndex) {
        this.podIndex = podIndex;
    }

    public int getPodIndex() {
        return podIndex;
    }
}
