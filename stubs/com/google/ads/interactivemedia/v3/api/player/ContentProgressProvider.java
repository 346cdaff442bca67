// Stand-in for Google IMA SDK (not served by any registry): the app reports content progress through it.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
