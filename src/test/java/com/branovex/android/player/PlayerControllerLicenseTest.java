/*
 * Plays a backend stream along the app's own path: a saved login, a bundle built by
 * PlayerInterfaceBranoVex from an asset and a local URL, and a PlayerView's controller that is
 * opened and then played. A Recorder listener collects every state change and the last error,
 * while play() pumps the main looper until an error arrives or 20 seconds pass. Both tests, an HLS
 * live channel and a DASH movie, then share the same assertions on the error and on the order of
 * the recorded states.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.exceptions.BranovexPlayerException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.AppRunner;
import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Module.Player.PlayerInterfaceBranoVex;
import ru.dalviza.sotalcloud.Utility.Data.DataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A stream of the backend stand-in opened as the app opens it (its bundle, a PlayerView's
 * controller, play): the SDK prepares it and, with no licence key in the app, ends the playback
 * with the licence error (type 23) once buffering starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControllerLicenseTest {

    private static int port;

    @BeforeClass
    public static void startBackend() throws Exception {
        port = AppRunner.startBackend();
    }

    /**
     * Records callbacks into plain fields that play() polls between looper idles; only the most
     * recent error is kept.
     */
    private static final class Recorder extends AbstractPlayerListener {
        final List<PlayerController.State> states = new ArrayList<>();
        BranovexPlayerException error;

        @Override
        public void onStateChanged(PlayerController.State state) {
            states.add(state);
        }

        @Override
        public void onError(BranovexPlayerException e) {
            error = e;
        }
    }

    private Recorder play(String path) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The login is saved before the bundle is built and playback starts.
        DataManager.saveData(context, "Login", "user01");
        // An empty anonymous subclass is enough to create a BaseVideoAsset for the bundle.
        BaseVideoAsset asset = new BaseVideoAsset(201, "The Silk Road", null, 2020, 5400) {
        };
        Bundle bundle = PlayerInterfaceBranoVex.createBundleByAsset(context, "http://127.0.0.1:" + port + path, asset);

        PlayerController controller = new PlayerView(context).getPlayerController();
        Recorder recorder = new Recorder();
        // The listener is attached before open and play, so the first states, Preparing among
        // them, are recorded.
        controller.addPlayerListener(recorder);
        controller.open(bundle);
        controller.play();

        // Each pass runs all due main-looper tasks and sleeps 10 ms; on timeout the method returns
        // with a null error, and the assertions then print the states seen.
        long end = System.currentTimeMillis() + 20000;
        while (recorder.error == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return recorder;
    }

    private static void assertLicenceError(Recorder recorder) {
        // This assertion fixes the precondition: PlayerSDK has no licence loader.
        assertNull("the app declares no licence key", PlayerSDK.licenseLoader);
        assertNotNull("no error reported, states " + recorder.states, recorder.error);
        assertEquals(recorder.error.toString(), 23, recorder.error.getType());
        assertEquals(2, recorder.error.getSeverity());
        assertTrue(recorder.error.getCauseMessage(), recorder.error.getCauseMessage().contains("License Loader"));
        // indexOf gives -1 for an absent state, so this holds only if Buffering was recorded and,
        // when Preparing was recorded too, Preparing came earlier.
        assertTrue("states " + recorder.states, recorder.states.indexOf(PlayerController.State.Preparing)
                < recorder.states.indexOf(PlayerController.State.Buffering));
    }

    @Test
    public void hlsChannelEndsWithTheLicenceError() throws Exception {
        // The two paths pick an HLS live channel and a DASH VOD movie from the backend, and both
        // must end with the same error.
        assertLicenceError(play("/streams/live/101/master.m3u8"));
    }

    @Test
    public void dashMovieEndsWithTheLicenceError() throws Exception {
        assertLicenceError(play("/streams/vod/201/manifest.mpd"));
    }
}
