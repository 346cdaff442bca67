// Stand-in for Google IMA SDK (not served by any registry): one linear ad read from the VAST response.
package com.google.ads.interactivemedia.v3.api;

public class Ad {

    final String id;
    final String title;
    final double duration;
    final String mediaUrl;
    final AdPodInfo podInfo;

    Ad(String id, String title, double duration, String mediaUrl, AdPodInfo podInfo) {
        this.id = id;
        this.title = title;
        this.duration = duration;
        this.mediaUrl = mediaUrl;
        this.podInfo = podInfo;
    }

    public String getAdId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** Duration in seconds. */
    public double getDuration() {
        return duration;
    }

    public AdPodInfo getAdPodInfo() {
        return podInfo;
    }
}
