/*
 * Serves a one-ad VAST document from a local HttpServer and checks that an ad request through a
 * PlayerView's AdController plays the pre-roll break and then returns to content. Before each test
 * the server starts on a free loopback port, and after each test it stops; the handler writes that
 * server's base URL into the ad's media file URL. The test registers the IMA plugin, places a
 * PlayerView in a set-up activity, records start and completion events from the AdController
 * listener, and pumps the main looper until two events arrive or 10 seconds pass.
 */
package com.branovex.sdk.ima;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import com.branovex.android.PlayerSDK;
import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdController;
import com.branovex.android.adverts.AdInterface;
import com.branovex.android.player.PlayerView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An ad tag (VAST over HTTP) with one pre-roll: the content's AdController pauses content for the
 * break, shows the ad view, and goes back to content when the ad player is done.
 */
@RunWith(RobolectricTestRunner.class)
public class ImaAdBreakTest {

    /**
     * The %s is filled with the server's base URL on each request, so the MediaFile points back at
     * the same server; the 5-second Duration is what the start event reports as 5.0s.
     */
    private static final String VAST = "<VAST version=\"3.0\"><Ad id=\"preroll-1\"><InLine><AdTitle>Promo</AdTitle>"
            + "<Creatives><Creative><Linear><Duration>00:00:05.000</Duration><MediaFiles>"
            + "<MediaFile type=\"video/mp4\">%s/ad.mp4</MediaFile>"
            + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";

    private HttpServer server;
    private String host;

    @Before
    public void startAdServer() throws IOException {
        // Port 0 lets the system choose a free port, which the next line reads back; a backlog of
        // 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // This base URL is used both for the ad tag and inside the VAST body.
        host = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/vast.xml", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The body is formatted per request and sent with its exact byte length as the
                // response length.
                byte[] body = String.format(VAST, host).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    @After
    public void stopAdServer() {
        // A delay of 0 stops the server at once, so each test gets a fresh server on a new port.
        server.stop(0);
    }

    @Test
    public void preRollPausesAndResumesContent() {
        // The plugin is registered with PlayerSDK before the PlayerView and its controller are
        // built.
        PlayerSDK.register(new ImaPlugin());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerView content = new PlayerView(activity);
        activity.setContentView(content);
        final AdController adController = content.getPlayerController().getAdController();
        final List<String> events = new ArrayList<>();
        adController.addListener(new AdInterface.Listener() {
            @Override
            public void onAdStarted(Ad ad) {
                // One string captures the ad's duration, its position and whether the controller
                // is in the ad view at start; for this VAST that is 5.0s at position 0 inside the
                // ad view.
                events.add("started " + ad.durationSeconds + "s at " + ad.position + (adController.isInAdView() ? " in ad view" : ""));
            }

            @Override
            public void onAdCompleted() {
                events.add("completed");
            }

            @Override
            public void onAdPlaybackPositionChanged(long position) {
            }
        });

        // requestAds must accept the request at once, while the controller must not yet report
        // isLoaded right after it.
        assertTrue(adController.getAdSession().requestAds(new ImaAdRequest(host + "/vast.xml")));
        assertFalse(adController.isLoaded());
        // No player plugin here plays the ad's mp4, so the ad player reports an error; IMA then ends
        // the break and content resumes.
        waitFor(events, 2);
        assertEquals("started 5.0s at 0 in ad view", events.get(0));
        assertEquals("completed", events.get(1));
        // After completion the controller must have left the ad view and report isLoaded.
        assertFalse(adController.isInAdView());
        assertTrue(adController.isLoaded());
    }

    /**
     * Each pass idles the main looper and sleeps 10 ms until the deadline; the final assertion
     * lists the events received, so a timeout shows what did arrive.
     */
    private static void waitFor(List<String> events, int count) {
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
        assertTrue("waited for " + count + " ad events, got " + events, events.size() >= count);
    }
}
