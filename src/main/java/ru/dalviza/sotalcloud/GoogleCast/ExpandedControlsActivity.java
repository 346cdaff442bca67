/*
 * Extends the Cast expanded controller with four buttons for video quality, audio track, subtitle
 * track and subtitle style. onCreateOptionsMenu takes the controller's button slots 0 to 3, tints
 * and binds them. A single click listener refreshes playerState from the session before opening
 * the matching dialog, and each dialog sends the choice to the receiver through GoogleCastManager
 * using sessionManager and that snapshot. While the activity is resumed, a session listener
 * returns the last remote playback position as the activity result when the session ends.
 */
package ru.dalviza.sotalcloud.GoogleCast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.sdk.googlecast.GoogleCastManager;
import com.branovex.sdk.googlecast.RemotePlayerState;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import ru.dalviza.sotalcloud.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExpandedControlsActivity extends ExpandedControllerActivity {
    @NotNull private static final String TAG = "ExpandedControlsActivit";
    /**
     * Extra key in the result Intent; it holds the value of getApproximateStreamPosition(), in
     * milliseconds.
     */
    @NotNull public static final String INTENT_RESULT_REMOTE_PLAYER_POSITION = "INTENT_RESULT_REMOTE_PLAYER_POSITION";
    private SessionManager sessionManager;
    /**
     * Snapshot of the remote player, null until a button is clicked. The dialogs read it, and they
     * are only opened from the click listener after it has been refreshed.
     */
    private RemotePlayerState playerState;
    private ImageView videoQualitiesButton;
    private ImageView audioButton;
    private ImageView subtitlesButton;
    private ImageView subtitlesStyleButton;
    private View.OnClickListener buttonListener;
    /**
     * Kept in one field so the same instance is added in onResume() and removed in onPause().
     */
    @NotNull private final SessionManagerListener<Session> sessionManagerListener = new SessionManagerListenerImpl();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume() and onPause() use this manager, so it is fetched before either runs.
        sessionManager = CastContext.getSharedInstance(this).getSessionManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while in the foreground, so a session that ends while this activity is
        // paused sets no result.
        sessionManager.addSessionManagerListener(sessionManagerListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sessionManager.removeSessionManagerListener(sessionManagerListener);
    }

    @Override
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Slots 0 to 3 of the controller's button bar become quality, audio, subtitle and subtitle
        // style. They are set up before the menu is inflated, and again whenever the menu is
        // created.
        videoQualitiesButton = getButtonImageViewAt(0);
        audioButton = getButtonImageViewAt(1);
        subtitlesButton = getButtonImageViewAt(2);
        subtitlesStyleButton = getButtonImageViewAt(3);
        // One listener serves all four buttons and picks the dialog by comparing the clicked view
        // with the stored buttons.
        buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh the remote state before opening any selection dialog
                playerState = GoogleCastManager.getCurrentPlayerState(sessionManager);
                if (view == videoQualitiesButton) {
                    showQualitiesDialog();
                } else if (view == audioButton) {
                    showAudioDialog();
                } else if (view == subtitlesButton) {
                    showSubtitleDialog();
                } else if (view == subtitlesStyleButton) {
                    showSubtitleStyleDialog();
                }
            }
        };
        setUpUIButton(videoQualitiesButton, R.drawable.cl_ic_settings_black_24px, buttonListener);
        setUpUIButton(audioButton, R.drawable.cl_ic_tracks_audio_black_24dp, buttonListener);
        setUpUIButton(subtitlesButton, R.drawable.cl_ic_tracks_subtitle_black_24dp, buttonListener);
        setUpUIButton(subtitlesStyleButton, R.drawable.cl_ic_crop_black_24dp, buttonListener);
        getMenuInflater().inflate(R.menu.menu_expanded_controller, menu);
        // Attaches the cast route button to the media_route_menu_item entry of the menu just
        // inflated.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }

    private void setUpUIButton(ImageView button, int resourceId, View.OnClickListener listener) {
        // Gives a white-tinted icon on a transparent background.
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setImageResource(resourceId);
        button.setColorFilter(Color.WHITE);
        button.setOnClickListener(listener);
        // CustomUIController keeps the button enabled only while the remote player is playing or
        // paused.
        getUIMediaController().bindViewToUIController(button, new CustomUIController(button));
    }

    private void showSubtitleStyleDialog() {
        SubtitleStyleDialog styleDialog = new SubtitleStyleDialog(this);
        styleDialog.setOnDialogSubmitListener(new SubtitleStyleDialog.OnDialogSubmitListener() {
            @Override
            public void onDialogSubmit(SubtitleStyleDialog dialog) {
                // Every value chosen in the dialog goes into the builder. The font family is sent
                // alongside the built style, and the dialog closes only after sending.
                SubtitlesStyle.Builder builder = SubtitlesStyle.Builder.create(ExpandedControlsActivity.this, false);
                builder.backgroundColor(dialog.getBackgroundColor(), true)
                        .foregroundColor(dialog.getForegroundColor(), true)
                        .edgeColor(dialog.getEdgeColor(), true)
                        .windowColor(dialog.getWindowColor(), true)
                        .edgeType(dialog.getEdgeType(), true)
                        .fontScale(dialog.getFontScale());
                String fontFamily = dialog.getFontFamily();
                GoogleCastManager.setSubtitleStyle(sessionManager, builder.get(), fontFamily);
                dialog.dismiss();
            }
        });
        styleDialog.show();
    }

    private void showAudioDialog() {
        final ArrayAdapter<AudioTrack> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        // Index of the current track in the list, or -1 when it is absent, in which case no row
        // starts checked. Adapter rows keep the list's order, so the index matches a row.
        int selectedIndex = playerState.getAudioTracks().indexOf(playerState.getAudioTrack());
        adapter.addAll(playerState.getAudioTracks());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true).setTitle("Audio selection");
        builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Sends the chosen track, reports its language and closes the dialog. playerState
                // is read here, so it is the snapshot from the last button click.
                AudioTrack track = adapter.getItem(which);
                GoogleCastManager.selectAudioTrack(sessionManager, playerState, track);
                Toast.makeText(ExpandedControlsActivity.this, "Selected audio: " + track.getLanguage(), Toast.LENGTH_SHORT).show();
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    private void showQualitiesDialog() {
        final ArrayAdapter<VideoTrackQuality> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        // Same index rule as the audio dialog: -1 when the current quality is not in the list.
        int selectedIndex = playerState.getVideoQualities().indexOf(playerState.getVideoQuality());
        adapter.addAll(playerState.getVideoQualities());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true).setTitle("Quality selection");
        // The Adaptive Bitrate button appears only when a listed quality is current. It passes
        // null as the quality, the case the toast reports as ABR.
        if (selectedIndex != -1) {
            builder.setNeutralButton("Adaptive Bitrate", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    GoogleCastManager.selectVideoQuality(sessionManager, playerState, null);
                    Toast.makeText(ExpandedControlsActivity.this, "ABR enabled", Toast.LENGTH_SHORT).show();
                }
            });
        }
        builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                VideoTrackQuality quality = adapter.getItem(which);
                GoogleCastManager.selectVideoQuality(sessionManager, playerState, quality);
                // The toast shows the chosen quality's bitrate.
                Toast.makeText(ExpandedControlsActivity.this, "Selected video quality: " + quality.getBitrate(), Toast.LENGTH_SHORT).show();
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    private void showSubtitleDialog() {
        final ArrayAdapter<SubtitleTrack> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        int selectedIndex = playerState.getSubtitleTracks().indexOf(playerState.getSubtitleTrack());
        adapter.addAll(playerState.getSubtitleTracks());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true).setTitle("Subtitle selection");
        // Disable subtitles appears only when a listed track is current; it sends null as the
        // track.
        if (selectedIndex != -1) {
            builder.setNeutralButton("Disable subtitles", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    GoogleCastManager.selectSubtitleTrack(sessionManager, playerState, null);
                    Toast.makeText(ExpandedControlsActivity.this, "Disabled subtitles", Toast.LENGTH_SHORT).show();
                }
            });
        }
        builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Sends the chosen subtitle track, reports its language and closes the dialog.
                SubtitleTrack track = adapter.getItem(which);
                GoogleCastManager.selectSubtitleTrack(sessionManager, playerState, track);
                Toast.makeText(ExpandedControlsActivity.this, "Selected subtitle language: " + track.getLanguage(), Toast.LENGTH_SHORT).show();
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    public ExpandedControlsActivity() {
        super();
    }

    /**
     * Only onSessionEnding acts; every other callback is empty.
     */
    private final class SessionManagerListenerImpl implements SessionManagerListener<Session> {

        @Override
        public void onSessionEnded(@NotNull Session session, int error) {
        }

        @Override
        public void onSessionResuming(@NotNull Session session, @NotNull String sessionId) {
        }

        @Override
        public void onSessionResumeFailed(@NotNull Session session, int error) {
        }

        @Override
        public void onSessionSuspended(@NotNull Session session, int reason) {
        }

        @Override
        public void onSessionEnding(@NotNull Session session) {
            // Hand the last remote position back to the caller
            RemoteMediaClient remoteMediaClient = ((CastSession) session).getRemoteMediaClient();
            if (remoteMediaClient != null) {
                // When this activity finishes, the result carries the approximate remote position
                // under INTENT_RESULT_REMOTE_PLAYER_POSITION back to the activity that started it.
                Intent intent = new Intent("RESULT_ACTION");
                intent.putExtra(INTENT_RESULT_REMOTE_PLAYER_POSITION, remoteMediaClient.getApproximateStreamPosition());
                setResult(RESULT_OK, intent);
            }
        }

        @Override
        public void onSessionResumed(@NotNull Session session, boolean wasSuspended) {
        }

        @Override
        public void onSessionStarted(@NotNull Session session, @NotNull String sessionId) {
        }

        @Override
        public void onSessionStarting(@NotNull Session session) {
        }

        @Override
        public void onSessionStartFailed(@NotNull Session session, int error) {
        }

        public SessionManagerListenerImpl() {
            super();
        }
    }
}
