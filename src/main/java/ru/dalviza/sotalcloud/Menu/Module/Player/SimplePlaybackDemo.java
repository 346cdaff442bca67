/*
 * Plays the stream described by the activity's start extras in a player view, and hands playback
 * over to a Cast device when a session starts. onCreate opens the player and sets up the route
 * button and session manager. onStart, onResume and onStop drive the player's lifecycle, and the
 * session listener is registered only between onResume and onPause. When a session starts, the
 * current position, duration and live flag go into the extras and casting begins. A remote-client
 * listener then waits for a media session and opens the expanded controls. A resumed session goes
 * straight to those controls, and an ended session closes the activity.
 */
package ru.dalviza.sotalcloud.Menu.Module.Player;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.widget.Toast;

import com.branovex.android.player.PlayerView;
import com.branovex.sdk.googlecast.GoogleCastManager;
import com.branovex.sdk.playerui.PlayerControllerProgressBar;
import com.branovex.sdk.playerui.PlayerControllerView;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import ru.dalviza.sotalcloud.GoogleCast.ExpandedControlsActivity;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.UIUtility;

public class SimplePlaybackDemo extends FragmentActivity {

    private static final String TAG = "SimplePlaybackDemo";

    /**
     * Displays the video and is driven by this activity's lifecycle.
     */
    private PlayerView playerView;

    /**
     * May be absent from the layout, so it is set up only when found.
     */
    private MediaRouteButton mMediaRouteButton;
    private SessionManager mSessionManager;
    private final SessionManagerListener mSessionManagerListener =
            new SessionManagerListenerImpl();
    private final RemoteMediaClient.Listener mRemoteClientListener =
            new RemoteClientListenerImpl();
    private Long remotePosition = null;

    /**
     * Opens the player with the extras bundle the activity was started with.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_playback_demo);
        playerView = (PlayerView) findViewById(R.id.player_view);
        playerView.setFilterTouchesWhenObscured(true);

        // A failed open is logged and shown in a snackbar that stays until dismissed, so the
        // activity remains on screen instead of crashing.
        if (getIntent() != null) {
            try {
                playerView.getPlayerController().open(getIntent().getExtras());
            }catch (Exception e) {
                Log.e(TAG, "Error while opening player: " + e.getMessage(), e);
                Snackbar.make(playerView, "Error while opening player: " + e.getMessage(), Snackbar.LENGTH_INDEFINITE).show();
            }
        }else {
            Snackbar.make(playerView, "No intent specified", Snackbar.LENGTH_INDEFINITE).show();
        }

        mMediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
        // Only when the layout contains the button is it restyled and linked to Cast route
        // selection.
        if (mMediaRouteButton != null) {
            UIUtility.fixMediaRouteButton(this, mMediaRouteButton, "#cccccc");
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mMediaRouteButton);
        }

        // Kept so the listener can be added and removed on resume and pause, and so the current
        // cast session can be looked up later.
        CastContext castContext = CastContext.getSharedInstance(this);
        mSessionManager = castContext.getSessionManager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The player view's lifecycle follows the activity: it starts here, resumes in onResume
        // and is released in onStop.
        playerView.getLifecycleDelegate().start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controls and progress bar are bound on every resume to the player view created in
        // onCreate.
        PlayerControllerView controller = (PlayerControllerView) findViewById(R.id.player_controls);
        controller.bind(playerView);
        controller.setFilterTouchesWhenObscured(true);
        PlayerControllerProgressBar progressBar = (PlayerControllerProgressBar) findViewById(R.id.progress_bar);
        progressBar.setFilterTouchesWhenObscured(true);
        progressBar.bind(playerView.getPlayerController());
        playerView.getLifecycleDelegate().resume();
        // Added here and removed in onPause, so session callbacks arrive only while the activity
        // is in the foreground.
        mSessionManager.addSessionManagerListener(mSessionManagerListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSessionManager.removeSessionManagerListener(mSessionManagerListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released on every stop and started again through onStart when the activity
        // returns.
        playerView.getLifecycleDelegate().releasePlayer(false);
    }

    private class SessionManagerListenerImpl implements SessionManagerListener {
        @Override
        public void onSessionStarting(Session session) {

        }

        // Hands the current stream and position over to the cast device and pauses local playback.
        @Override
        public void onSessionStarted(Session session, String sessionId) {
            // This listener is attached before casting starts, so the status update that later
            // reports a media session can open the expanded controls.
            mSessionManager.getCurrentCastSession().getRemoteMediaClient().addListener(mRemoteClientListener);
            Bundle bundle = getIntent().getExtras();
            // The launch extras are extended with the live position, duration and live flag, so
            // the handover carries where local playback stands.
            bundle.putLong("INTENT_POSITION_TO_PLAY", playerView.getPlayerController().getPosition());
            bundle.putLong("INTENT_STREAM_DURATION", playerView.getPlayerController().getDuration());
            bundle.putBoolean("INTENT_STREAM_LIVE", playerView.getPlayerController().isLive());
            GoogleCastManager.startCasting(bundle, mSessionManager, null);
            // Local playback pauses once the cast request is made, so the stream does not keep
            // playing on the phone while the device plays it.
            playerView.getPlayerController().pause();
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {

        }

        @Override
        public void onSessionEnding(Session session) {

        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            Toast.makeText(SimplePlaybackDemo.this, "Session resumed", Toast.LENGTH_SHORT).show();
            // A resumed session means the device is already playing, so local playback pauses and
            // the expanded controls open right away.
            playerView.getPlayerController().pause();
            switchToExpandedControls();
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {

        }

        @Override
        public void onSessionSuspended(Session session, int reason) {

        }

        @Override
        public void onSessionEnded(Session session, int error) {
            // The session may already be gone when this fires, so each lookup is null-checked
            // before the listener is removed.
            CastSession castSession = mSessionManager.getCurrentCastSession();
            RemoteMediaClient client = castSession != null ? castSession.getRemoteMediaClient() : null;
            if (client != null) {
                client.removeListener(mRemoteClientListener);
            }
            // Ending the cast session closes the player activity.
            finish();
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {

        }
    }

    private class RemoteClientListenerImpl implements RemoteMediaClient.Listener {
        @Override
        public void onSendingRemoteMediaRequest() {

        }

        @Override
        public void onStatusUpdated() {
            CastSession castSession = mSessionManager.getCurrentCastSession();
            // Updates that arrive after the session has gone are ignored.
            if (castSession == null) {
                return;
            }
            RemoteMediaClient client = castSession.getRemoteMediaClient();
            // Once the receiver reports a media session, the expanded controls open and the
            // listener removes itself, so later status updates do not launch them again.
            if (client.hasMediaSession()) {
                switchToExpandedControls();
                client.removeListener(this);
            }
        }

        @Override
        public void onAdBreakStatusUpdated() {

        }

        @Override
        public void onMetadataUpdated() {

        }

        @Override
        public void onQueueStatusUpdated() {

        }

        @Override
        public void onPreloadStatusUpdated() {

        }
    }

    /**
     * Opens the full-screen cast controls on top of this activity, started with request code 0.
     */
    private void switchToExpandedControls() {
        Intent expandedControlsActivity = new Intent(this,
                ExpandedControlsActivity.class);
        startActivityForResult(expandedControlsActivity, 0);
    }

}
