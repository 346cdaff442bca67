/*
 * Casts a player bundle through the Cast framework under Robolectric. A session listener records
 * started sessions, a click on a MediaRouteButton prepared by CastButtonFactory must start exactly
 * one, and that session's RemoteMediaClient serves as the receiver. A bundle with URL, content
 * type, Widevine DRM, one subtitle, start position, duration and live flag goes to
 * GoogleCastManager.startCasting, and the receiver's MediaInfo and status are then checked field
 * by field. Last, getCurrentPlayerState and selectSubtitleTrack must make that subtitle the
 * receiver's only active track.
 */
package com.branovex.sdk.googlecast;

import android.content.Context;
import android.os.Bundle;

import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import android.support.v7.app.MediaRouteButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A tap on the route button connects the stand-in receiver; startCasting then loads it with the
 * media the player's bundle describes.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleCastManagerTest {

    /**
     * These three URLs must come back unchanged, as the content id, the Widevine licence URL and
     * the subtitle track's content id.
     */
    private static final String STREAM = "https://cdn.example/streams/movie/manifest.mpd";
    private static final String LICENCE = "https://licence.example/widevine";
    private static final String SUBTITLES = "https://cdn.example/streams/movie/de.vtt";

    @Test
    public void startCastingLoadsTheReceiverWithTheBundledMedia() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionManager sessions = CastContext.getSharedInstance(context).getSessionManager();
        // Declared final so the anonymous listener can append to it, adding one id per started
        // session.
        final List<String> started = new ArrayList<>();
        sessions.addSessionManagerListener(new SessionManagerListenerAdapter() {
            @Override
            public void onSessionStarted(Session session, String sessionId) {
                started.add(sessionId);
            }
        });
        MediaRouteButton button = new MediaRouteButton(context);
        CastButtonFactory.setUpMediaRouteButton(context, button);
        // The size is asserted right after the click without idling the looper, so the click must
        // start the session synchronously.
        button.performClick();
        assertEquals(1, started.size());
        // The load results below are read from this client, taken from the session the click
        // started.
        RemoteMediaClient receiver = sessions.getCurrentCastSession().getRemoteMediaClient();

        Bundle bundle = new Bundle();
        bundle.putString("INTENT_URL", STREAM);
        // Content type 0, the code PlaybackState gives a .mpd URL, goes with the expected content
        // type application/dash+xml below.
        bundle.putInt("INTENT_CONTENT_TYPE", 0);
        // The licence URL given here reappears in customData under the Widevine system key.
        bundle.putParcelable("INTENT_DRM_CONFIGURATION", new DrmConfiguration(LICENCE, false, Drm.Widevine));
        // Each subtitle is its own bundle, collected in a parcelable list under
        // INTENT_SUBTITLE_BUNDLE_ARRAYLIST.
        Bundle subtitle = new Bundle();
        subtitle.putString("INTENT_SUBTITLE_NAME", "Deutsch");
        subtitle.putString("INTENT_SUBTITLE_LANGUAGE", "de");
        subtitle.putString("INTENT_SUBTITLE_MIME_TYPE", "text/vtt");
        subtitle.putString("INTENT_SUBTITLE_URL", SUBTITLES);
        ArrayList<Bundle> subtitles = new ArrayList<>();
        subtitles.add(subtitle);
        bundle.putParcelableArrayList("INTENT_SUBTITLE_BUNDLE_ARRAYLIST", subtitles);
        // The position check below expects at least 42000 ms on the receiver, a thousandth of the
        // 42000000 put in the bundle.
        bundle.putLong("INTENT_POSITION_TO_PLAY", 42000000L);
        bundle.putLong(GoogleCastManager.INTENT_STREAM_DURATION, 90000000L);
        // Because the stream is not live, the loaded media must have STREAM_TYPE_BUFFERED.
        bundle.putBoolean(GoogleCastManager.INTENT_STREAM_LIVE, false);
        GoogleCastManager.startCasting(bundle, sessions, null);

        MediaInfo media = receiver.getMediaInfo();
        assertEquals(STREAM, media.getContentId());
        assertEquals("application/dash+xml", media.getContentType());
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, media.getStreamType());
        JSONObject customData = media.getCustomData();
        // customData carries a DRM flag and a drm object keyed by the Widevine system name
        // com.widevine.alpha.
        assertTrue(customData.getBoolean("drmProtected"));
        assertEquals(LICENCE, customData.getJSONObject("drm").getString("com.widevine.alpha"));
        // The single bundled subtitle becomes the first MediaTrack, a TYPE_TEXT track with the
        // bundle's language and URL.
        MediaTrack track = media.getMediaTracks().get(0);
        assertEquals(MediaTrack.TYPE_TEXT, track.getType());
        assertEquals("de", track.getLanguage());
        assertEquals(SUBTITLES, track.getContentId());
        // After loading, the receiver must hold a media session, report PLAYER_STATE_PLAYING and
        // be at or past the 42-second start.
        assertTrue(receiver.hasMediaSession());
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, receiver.getPlayerState());
        assertTrue(receiver.getApproximateStreamPosition() >= 42000L);

        // The receiver's tracks can then be chosen from the phone.
        RemotePlayerState state = GoogleCastManager.getCurrentPlayerState(sessions);
        // The state is read from the receiver, so its first subtitle track matches the loaded
        // MediaTrack; selecting it must leave exactly that track id active.
        GoogleCastManager.selectSubtitleTrack(sessions, state, state.getSubtitleTracks().get(0));
        assertArrayEquals(new long[]{track.getId()}, receiver.getMediaStatus().getActiveTrackIds());
    }

    /**
     * Empty implementations of all nine SessionManagerListener callbacks let the test override
     * only onSessionStarted.
     */
    private static class SessionManagerListenerAdapter implements SessionManagerListener<Session> {
        @Override
        public void onSessionStarting(Session session) {
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
        }

        @Override
        public void onSessionEnding(Session session) {
        }

        @Override
        public void onSessionEnded(Session session, int error) {
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
        }
    }
}
