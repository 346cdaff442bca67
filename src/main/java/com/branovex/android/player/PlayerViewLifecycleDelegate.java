package com.branovex.android.player;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.WindowManager;

import com.branovex.android.adverts.AdSession;
import com.branovex.android.subtitles.SubtitlesStyle;

/**
 * {@link PlayerViewLifecycleDelegate} makes it easy to manage {@link PlayerController} for an Activity.
 *
 * <p>
 * Call the following from the {@link Activity} lifecycle methods:
 *
 * <ul>
 *    <li>In {@link Activity#onStart()}       use {@link PlayerViewLifecycleDelegate#start(Activity)} </li>
 *    <li>In {@link Activity#onResume()}      use {@link PlayerViewLifecycleDelegate#resume()} </li>
 *    <li>In {@link Activity#onPause()}       use {@link PlayerViewLifecycleDelegate#releasePlayer(boolean)} with param true </li>
 *    <li>In {@link Activity#onStop()}        use {@link PlayerViewLifecycleDelegate#releasePlayer(boolean)} with param false </li>
 * </ul>
 */
@SuppressWarnings("WeakerAccess")
public class PlayerViewLifecycleDelegate {

    /**
     * Keeps one saved player state between releasePlayer and resume for the IPlayerView it was
     * built with.
     */
    private static final String TAG = "PlayerLifecycle";

    private boolean released;
    private final @NonNull
    IPlayerView playerView;
    private @Nullable
    Bundle savedState;

    /**
     * Stored when calling {@link PlayerViewLifecycleDelegate#releasePlayer(boolean)}. Currently we do
     * not persist this across sessions.
     */
    @Nullable SubtitlesStyle subtitlesStyle;

    public PlayerViewLifecycleDelegate(@NonNull IPlayerView playerView) {
        // The NonNull annotation is not enforced at runtime, so the check is done here.
        if(playerView == null) {
            throw new NullPointerException("NULL player view not permitted!");
        }
        this.playerView = playerView;
    }

    public void start(@NonNull Activity activity) {
        Log.i(TAG, "Start");
        // Clears the released flag so the next releasePlayer call runs again.
        released = false;
        acquireScreensaverLock(activity);
    }

    public void resume() {
        Log.i(TAG, "Resume");
        released = false;
        // Playback is reopened only if state was saved and the controller is not playing in the
        // background. In the background case the state is kept for a later resume.
        if (savedState != null) {
            final PlayerController controller = playerView.getPlayerController();
            if (!controller.isBackgrounded()) {
                controller.setSubtitlesStyle(subtitlesStyle);
                try {
                    controller.open(savedState);
                } catch (Exception e) {
                    Log.e(TAG, "Unable to resume playback: " + e.getMessage(), e);
                } finally {
                    // Cleared even when opening fails, so a failed state is not retried on every
                    // resume.
                    savedState = null;
                }
            }

            if(controller.getAdController() != null) {
                AdSession session = controller.getAdController().getAdSession();
                if(session != null) {
                    session.lifecycleResume();
                }
            }
        }
    }

    /**
     *
     * The player state is always saved. When set to false the player controller is also destroyed and reset.
     *
     * @param background true if the player is running in background
     */
    public void releasePlayer(boolean background) {
        // After a non-background release, further calls do nothing until start or resume.
        if (released) {
            return;
        }
        Log.i(TAG, "Release [background playback: " + background + "]");
        released = !background;
        savePlayerState();

        if(!background) {
            // getPlayerController creates a controller if none is attached, so state is saved and
            // destroy is called even then.
            if(playerView.getPlayerController().getAdController() != null) {
                AdSession session = playerView.getPlayerController().getAdController().getAdSession();
                if(session != null) {
                    session.lifecyclePause();
                }
            }

            playerView.getPlayerController().destroy();
            playerView.setPlayerController(null);
        }
    }

    @NonNull
    private PlayerController savePlayerState() {
        Log.i(TAG, "Saving player state");
        final Bundle data = new Bundle();
        final PlayerController player = playerView.getPlayerController();

        // The earlier saved state is kept when saveState reports nothing to save. The subtitle
        // style is always captured.
        if(player.saveState(data)) {
            this.savedState = data;
        }

        subtitlesStyle = player.getSubtitlesStyle();

        return player;
    }

    private void acquireScreensaverLock(Activity activity) {
        // The flag is never cleared here. It stays in effect for as long as the window is shown.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
