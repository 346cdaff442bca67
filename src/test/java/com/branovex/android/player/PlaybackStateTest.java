/*
 * Checks how PlaybackState.create derives a numeric format from a bundle that holds only
 * INTENT_URL, and that an explicit INTENT_CONTENT_TYPE takes precedence. As asserted, a .mpd URL
 * gives 0, a .m3u8 URL gives 1 even with a query string, an .ism/Manifest path gives 2 and an .mp4
 * file gives 3. An .ism manifest path ending in a format=mpd or format=m3u8 suffix follows the
 * suffix, giving 0 or 1.
 */
package com.branovex.android.player;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackStateTest {

    /**
     * The bundle carries only the URL key, so any format must come from the URL itself.
     */
    private static PlaybackState open(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_URL", url);
        return PlaybackState.create(bundle);
    }

    @Test
    public void formatIsGuessedFromTheUrl() {
        assertEquals(0, open("http://cdn.example/vod/movie.mpd").format);
        assertEquals(1, open("http://cdn.example/live/ch1/index.m3u8?token=1").format);
        assertEquals(2, open("http://cdn.example/ss/movie.ism/Manifest").format);
        assertEquals(3, open("http://cdn.example/files/clip.mp4").format);
        assertEquals(0, open("http://cdn.example/azure/movie.ism/manifest(format=mpd-time-csf)").format);
        assertEquals(1, open("http://cdn.example/azure/movie.ism/manifest(format=m3u8-aapl)").format);
    }

    @Test
    public void unknownFormatIsRefused() {
        try {
            // An .avi URL matches none of the known formats, so create throws; the test accepts
            // only an IllegalArgumentException whose message has the given prefix.
            open("http://cdn.example/files/clip.avi");
            fail("a state was built for an unknown format");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to determine the content format"));
        }
    }

    @Test
    public void explicitFormatIsKept() {
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_URL", "http://cdn.example/files/clip.avi");
        // With content type 3 set, the same .avi URL that fails above yields a state whose format
        // is 3.
        bundle.putInt("INTENT_CONTENT_TYPE", 3);
        assertEquals(3, PlaybackState.create(bundle).format);
    }
}
