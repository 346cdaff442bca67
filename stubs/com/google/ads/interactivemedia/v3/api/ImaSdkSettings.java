// Stand-in for Google IMA SDK (not served by any registry): the settings an AdsLoader is made with.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {

    private String language = "en";

    public void setLanguage(String language) {
        this.language = language;
    }
}
