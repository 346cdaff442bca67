/*
 * Adapts a branoVex PlayerView to the PlayerInterface contract used by the player module.
 * createBundleByAsset builds the open bundle with the URL, optional VAST ad request, metadata, a
 * hashed user id and, for .mpd URLs, a Widevine DRM configuration. findPlayerView returns an
 * anonymous AbstactPlayerView that forwards transport, track and lifecycle calls to the view's
 * PlayerController and relays controller events to the module's listener. initControlPanel binds
 * the controller view and progress bar and stores them in fields that stop and the skip and speed
 * actions depend on, so it must run before those are used. When
 * AppDecisionConfig.useSeparatePlayer is set, load hands the URL to a separate activity instead.
 */
package ru.dalviza.sotalcloud.Menu.Module.Player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.DisplayInfo;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.views.SubtitlesViewComponent;
import com.branovex.sdk.ima.ImaAdRequest;
import com.branovex.sdk.playerui.PlayerControllerProgressBar;
import com.branovex.sdk.playerui.PlayerControllerView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.BaseActivity;
import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Net.OperatorInfoRequest;
import ru.dalviza.sotalcloud.Net.RequestUtility;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.DataManager;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;

/**
 * PlayerInterface implementation backed by a branoVex PlayerView, inflated from
 * R.layout.module_player_branovex. initControlPanel binds the controller view and progress bar,
 * and the transport actions stay no-ops until that has happened.
 */
public class PlayerInterfaceBranoVex extends PlayerInterface {

    /**
     * Set by findPlayerView to the same view the returned adapter wraps.
     */
    @NonNull
    private PlayerView player;
    /**
     * Assigned only in initControlPanel; stop dereferences it directly, and the skip, speed,
     * quality and ad actions treat null as "not ready" and do nothing.
     */
    PlayerControllerView playerControllerView;
    /**
     * Kept so stop can remove the exact listener instance that initControlPanel added.
     */
    PlayerControllerView.Listener playerControllerViewListener;

    public PlayerInterfaceBranoVex(Context context){
        super(context, R.layout.module_player_branovex);
    }

    /**
     * Each optional extra is added only when its condition holds, so a plain HLS URL with VAST
     * disabled yields a bundle with just the URL, asset metadata and user id.
     */
    public static Bundle createBundleByAsset(Context context, String url, BaseVideoAsset asset) {

        Bundle bundle = new Bundle();
        bundle.putString("INTENT_URL", url);

        // The ad request is attached only when saved operator info exists, has vast_enabled set
        // and carries a non-empty vast_url; any missing piece skips adverts without error.
        if(OperatorInfoRequest.getSavedOperatorInfo() != null && OperatorInfoRequest.getSavedOperatorInfo().vast_enabled) {

            if(OperatorInfoRequest.getSavedOperatorInfo().vast_url != null
                    && !OperatorInfoRequest.getSavedOperatorInfo().vast_url.isEmpty()) {

                String url_for_vast = OperatorInfoRequest.getSavedOperatorInfo().vast_url;

                ImaAdRequest imaAdRequest = new ImaAdRequest(url_for_vast);
                bundle.putParcelable("INTENT_ADVERTS_DATA", imaAdRequest.getBundle());
            }
        }

        addYoudoraMetaToBandle(context, bundle, asset);
        bundle.putString("INTENT_USER_ID", createUserIdForCastlab(context));

        // A plain substring test, so any URL containing ".mpd", including in a query string, gets
        // the DRM configuration.
        if(url.contains(".mpd")) {
            bundle.putParcelable("INTENT_DRM_CONFIGURATION", new DrmConfiguration(AppDecisionConfig.drmLink, true, Drm.Widevine));
        }
        return bundle;
    }

    /**
     * Hashes the operator name followed by the last two characters of the saved login, e.g.
     * operator "op" and login "user42" hash the string "op42". The login must be at least two
     * characters long, or subSequence throws.
     */
    private static String createUserIdForCastlab(Context context) {

        String login = DataManager.loadData(context, "Login");
        String op_name = RequestUtility.getOperatornameForReports(context);
        return md5(op_name+login.subSequence(login.length()-2, login.length()));
    }

    // Despite the name, returns the lowercase hex SHA-256 digest of the string.
    public static final String md5(final String s) {
        // On a missing SHA-256 provider the trace is printed and the method falls through to
        // return an empty string.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexStringBuilder = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff") instead of a
                // sign-extended int; the loop below left-pads single digits, so 0x0A becomes "0a"
                // and the result is 64 characters long.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexStringBuilder.append(h);
            }
            return hexStringBuilder.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected PlayerInterface.AbstactPlayerView findPlayerView() {

        // The same view is bound again in initControlPanel; both look it up by R.id.player_view,
        // so they operate on one PlayerView.
        PlayerView playerView = (PlayerView)findViewById(R.id.player_view);
        playerView.setFilterTouchesWhenObscured(true);
        // Transparent overlay shown when controls hide; a tap on it brings the control bar back,
        // see setListener.
        FrameLayout stubForClickListen = (FrameLayout)findViewById(R.id.stubForClickListen);
        player = playerView;

        // One-element array so the anonymous class can store the last loaded asset in a captured,
        // effectively final local.
        BaseVideoAsset[] savedAsset = new BaseVideoAsset[1];

        return new PlayerInterface.AbstactPlayerView(){

            PlayerView playerlocal;

            // Skip steps in milliseconds; seekForward and seekBackward multiply them by 1000
            // because they compare against controller positions in microseconds.
            int skip_increase_ms = 10 * 1000;
            int skip_decrease_ms = 10 * 1000;

            long seekRangeStartMs;
            // -1 means no seek range reported yet, so seekForward falls back to the controller's
            // duration as the upper bound.
            long seekRangeEndMs = -1;

            {
                playerlocal = playerView;
            }

            @Override
            public View getView() {
                return playerlocal;
            }

            @Override
            public void play() {
                // A null state means nothing has been opened yet, so play and pause return without
                // touching the controller.
                if(playerlocal.getPlayerController().getPlayerState() == null)
                    return;

                if(playerlocal.getPlayerController().getPlayerState() != PlayerController.State.Playing) {
                    playerlocal.getPlayerController().play();

                }
            }

            @Override
            public void pause() {
                if(playerlocal.getPlayerController().getPlayerState() == null)
                    return;

                if(playerlocal.getPlayerController().getPlayerState() == PlayerController.State.Playing) {
                    playerlocal.getPlayerController().pause();

                }
            }

            @Override
            public void stop() {
                // Requires initControlPanel to have run, since playerControllerView is used
                // without a null check; unbinding comes before the player release.
                playerControllerView.unbind();
                playerControllerView.removeListener(playerControllerViewListener);
                playerView.getLifecycleDelegate().releasePlayer(false);
            }

            @Override
            void onControlsVisible(boolean visible) {
                // Only the hide case is handled here; the overlay is hidden again by its own click
                // handler.
                if(visible == false)
                    stubForClickListen.setVisibility(View.VISIBLE);
            }

            @Override
            public void load(String url, BaseVideoAsset asset) {

                if (url == null || url.isEmpty()){
                    return;
                }
                savedAsset[0] = asset;

                // The separate activity receives only the URL, so adverts, DRM configuration and
                // user id from createBundleByAsset are not passed along.
                if(AppDecisionConfig.useSeparatePlayer) {
                    playInSeparateActivity(url);
                }
                else{

                    // Releases any current playback before the new bundle is opened, so a second
                    // load replaces rather than overlaps the first.
                    playerlocal.getPlayerController().release();

                    Bundle bundle = createBundleByAsset(context, url, asset);

                    // Failures while opening are only printed; the caller gets no signal and the
                    // player stays released.
                    try {
                        playerlocal.getPlayerController().open(bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public boolean isPlayingVideo() {

                if (playerlocal == null || playerlocal.getPlayerController() == null || playerlocal.getPlayerController().getPlayerState() == null)
                    return false;

                return playerlocal.getPlayerController().getPlayerState() == PlayerController.State.Playing;
            }

            @Override
            public void setPosition(long ms) {
                if(playerlocal != null)
                    playerlocal.getPlayerController().setPosition(ms);
            }

            @Override
            public long getDuration() {
                return playerView.getPlayerController().getDuration();
            }

            @Override
            public boolean isLive() {
                return playerView.getPlayerController().isLive();
            }


            @Override
            public long getPosition() {
                if(playerlocal == null) {
                    return 0;
                } else {
                    return playerlocal.getPlayerController().getPosition();
                }
            }

            @Override
            public void seek(long positionMs) {
                // Scales by 1000 before passing to setPosition, unlike setPosition above which
                // forwards its value unchanged.
                playerlocal.getPlayerController().setPosition(positionMs*1000);
            }

            @Override
            public void onResumePlayer() {
                playerView.getLifecycleDelegate().resume();
            }

            @Override
            public void onStopPlayer() {
                playerView.getLifecycleDelegate().releasePlayer(false);
            }

            // Builds display names for the captions menu: a track's label or "Caption" plus its
            // 1-based position, then a trailing "none" entry.
            @Override
            public ArrayList<String> getCaptionsList() {


                List<SubtitleTrack> trackList = playerlocal.getPlayerController().getSubtitleTracks();
                ArrayList<String> result = new ArrayList<>();
                if(trackList == null)
                    return result;

                if(trackList.size() == 0)
                    return result;

                int posInList = 1;
                for (SubtitleTrack track : trackList)
                {
                    if(track.getLabel() == null || track.getLabel().isEmpty()) {
                        result.add("Caption" + posInList);
                    }else{
                        result.add(track.getLabel());
                    }
                    ++posInList;
                }

                // "none" sits at index equal to the track count, which setCurrentCaptions treats
                // as out of range and maps to a null track; with tracks "English" and unlabeled,
                // the list is English, Caption2, none and choosing index 2 clears captions.
                result.add("none");

                return result;
            }

            @Override
            public void setCurrentCaptions(int position) {

                List<SubtitleTrack> trackList = playerlocal.getPlayerController().getSubtitleTracks();
                // Copying into an ArrayList gives indexed access in the same order getCaptionsList
                // used, so menu positions line up with tracks.
                ArrayList<SubtitleTrack> subtitleTrackList = new ArrayList<>(trackList);

                if(subtitleTrackList.size() > position){
                    playerlocal.getPlayerController().setSubtitleTrack(subtitleTrackList.get(position));
                }else{
                    playerlocal.getPlayerController().setSubtitleTrack(null);
                }
            }

            @Override
            public int getCurrentCaptions() {

                List<SubtitleTrack> trackList = playerlocal.getPlayerController().getSubtitleTracks();
                ArrayList<SubtitleTrack> subtitleTrackList = new ArrayList<>(trackList);

                // Returns -1 when no subtitle track is selected or the selected track is not in
                // the list, which has no matching menu entry.
                return subtitleTrackList.indexOf(playerlocal.getPlayerController().getSubtitleTrack());

            }

            @Override
            public ArrayList<String> getAudioTracks() {

                List<AudioTrack> trackList = playerlocal.getPlayerController().getAudioTracks();

                ArrayList<String> audioMetadata = new ArrayList<String>();
                if(trackList == null) {
                    return audioMetadata;
                }
                // A single audio track yields an empty list, the same as no tracks, so no audio
                // choice is offered when there is nothing to switch between.
                if(trackList.size() == 0 || trackList.size() == 1) {
                    return audioMetadata;
                }
                int posInList = 1;
                for (AudioTrack audioTrack : trackList) {
                    if(audioTrack.getName() == null || audioTrack.getName().isEmpty()) {
                        audioMetadata.add("Audio" + posInList);
                    }else{
                        audioMetadata.add(audioTrack.getName());
                    }
                    ++posInList;
                }

                return audioMetadata;
            }

            @Override
            public void setCurrentAudioTrack(int position) {

                List<AudioTrack> trackList = playerlocal.getPlayerController().getAudioTracks();
                ArrayList<AudioTrack> audioTrackList = new ArrayList<>(trackList);
                // position must be within the track list; get throws IndexOutOfBoundsException
                // otherwise, since there is no "none" entry for audio.
                playerlocal.getPlayerController().setAudioTrack(audioTrackList.get(position));
            }

            @Override
            public int getCurrentAudioTrack() {

                List<AudioTrack> trackList = playerlocal.getPlayerController().getAudioTracks();
                ArrayList<AudioTrack> audioTrackList = new ArrayList<>(trackList);

                return audioTrackList.indexOf(playerlocal.getPlayerController().getAudioTrack());
            }

            @Override
            public void setControls(boolean show) {
            }

            @Override
            void setListener(AbstactPlayerViewListener listener) {

                // Tapping the overlay reports the control bar as visible and hides the overlay so
                // later taps reach the controls.
                stubForClickListen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onControlBarVisibilityChangedImpl(true);
                        stubForClickListen.setVisibility(View.GONE);
                    }
                });

                playerlocal.getPlayerController().addPlayerListener(new PlayerListener() {
                    @Override
                    public void onPlayerModelChanged() {

                    }


                    @Override
                    public void onVideoSizeChanged (int width, int height, float ratio){
                    }

                    @Override
                    public void onError(@NonNull BranovexPlayerException e) {

                        // Errors without a cause message are ignored entirely. A cause containing
                        // "401" shows the localized session-limit alert and returns to the home
                        // screen when dismissed; "FilterException" is suppressed; any other
                        // message is shown as is.
                        if(e.getCauseMessage() != null) {
                            if(isConcurrentSessionError(e))
                            {
                                ((BaseActivity)context).showAlertLong(
                                    LocaleService.getText(context, "limit_session_play_error"),PlayerInterfaceBranoVex.this::returnToHomeScreen);
                            } else
                            if(!e.getCauseMessage().equals("FilterException")) {
                                ((BaseActivity) context).showAlertLong(e.getCauseMessage(), null);
                            }
                        }
                    }

                    @Override
                    public void onStateChanged(@NonNull PlayerController.State newState) {
                        // Playing re-enables forward seeking before reporting play; states other
                        // than Playing and Pausing are not forwarded.
                        if(newState == PlayerController.State.Playing){
                            listener.onEnabledSeekForward();
                            listener.onPlay();
                        }else if(newState == PlayerController.State.Pausing){
                            listener.onPause();
                        }
                    }

                    @Override
                    public void onSeekTo(long newPositionUs) {

                    }

                    @Override
                    public void onSeekRangeChanged(long start, long end) {
                        // Stored so the skip buttons stay inside the live or seekable window
                        // rather than the full duration.
                        seekRangeStartMs = start;
                        seekRangeEndMs = end;
                        listener.onTime(start,end);
                    }

                    @Override
                    public void onDurationChanged(long durationUs) {
                        // onTime takes -1 for the value not being reported; here the duration is
                        // divided by 1000 before being passed, while position updates below are
                        // passed unscaled.
                        listener.onTime(-1,durationUs/1000);
                    }

                    @Override
                    public void onPlaybackPositionChanged(long newPositionUs) {
                        listener.onTime(newPositionUs,-1);
                    }

                    @Override
                    public void onDisplayChanged(DisplayInfo displayInfo, boolean fullscreen) {

                    }
                });
            }


            @Override
            public boolean showQualityList() {

                // Each action below returns quietly until a state exists and initControlPanel has
                // bound playerControllerView.
                if (playerlocal == null || playerlocal.getPlayerController() == null || playerlocal.getPlayerController().getPlayerState() == null || playerControllerView == null)
                    return false;

                playerControllerView.showVideoQualitySelection();

                return true;
            }

            @Override
            public void rewind() {
                if (playerlocal == null || playerlocal.getPlayerController() == null || playerlocal.getPlayerController().getPlayerState() == null || playerControllerView == null)
                    return;

                decreaseSpeed(playerlocal.getPlayerController());
            }

            @Override
            public void skip_back() {
                if (playerlocal == null || playerlocal.getPlayerController() == null || playerlocal.getPlayerController().getPlayerState() == null || playerControllerView == null)
                    return;

                seekBackward(playerlocal.getPlayerController());
            }

            @Override
            public void skip_forward() {
                if (playerlocal == null || playerlocal.getPlayerController() == null || playerlocal.getPlayerController().getPlayerState() == null || playerControllerView == null)
                    return;

                seekForward(playerlocal.getPlayerController());
            }

            @Override
            public void fastforward() {
                if (playerlocal == null || playerlocal.getPlayerController() == null || playerlocal.getPlayerController().getPlayerState() == null || playerControllerView == null)
                    return;

                increaseSpeed(playerlocal.getPlayerController());
            }

            @Override
            public void tryToStopAd() {
                if (playerlocal == null || playerlocal.getPlayerController() == null || playerlocal.getPlayerController().getPlayerState() == null || playerControllerView == null)
                    return;


            }

            private void seekForward(PlayerController playerController) {
                if (playerController != null) {

                    long currentPosition = playerController.getPosition();
                    long newPosition = currentPosition + skip_increase_ms*1000;
                    // Example: position 5,000,000, step 10,000 ms gives 15,000,000; with
                    // seekRangeEndMs 12,000 the bound is 12,000,000, so the seek is skipped rather
                    // than clamped.
                    long maxPosition = seekRangeEndMs >= 0 ? seekRangeEndMs*1000 : playerController.getDuration();

                    if (newPosition < maxPosition) {
                        playerController.setPosition(newPosition);
                    }
                }
            }

            private void seekBackward(PlayerController playerController) {
                if (playerController != null) {

                    long currentPosition = playerController.getPosition();
                    long newPosition = currentPosition - skip_decrease_ms*1000;
                    // A negative range start is treated as 0; a step that would land before the
                    // bound is skipped, not clamped to the start.
                    long minPosition = seekRangeStartMs < 0 ? 0 : seekRangeStartMs*1000;

                    if (newPosition >= minPosition) {
                        playerController.setPosition(newPosition);
                    }
                }
            }

            private void increaseSpeed(PlayerController playerController) {

                if (playerController != null) {

                    float currentSpeed = playerController.getSpeed();

                    // -1 means no regular playback speed is set; start again from normal speed
                    float newSpeed = currentSpeed == -1.0f ? 1.0f : 1.0f + currentSpeed;

                    playerController.setSpeed(newSpeed);
                    showSpeed(newSpeed);
                }
            }

            private void decreaseSpeed(PlayerController playerController) {

                if (playerController != null) {

                    float currentSpeed = playerController.getSpeed();

                    // Steps down by 1.0 but not below 1.0, so 3.0 becomes 2.0 and 1.5 becomes 1.0;
                    // speeds at or below 1.0 are left unchanged.
                    float newSpeed = currentSpeed > 1.0f ? Math.max(1.0f, currentSpeed - 1.0f) : currentSpeed;

                    playerController.setSpeed(newSpeed);
                    showSpeed(newSpeed);
                }
            }

            void showSpeed(Float newSpeed) {

                // Uses the default locale, so the toast reads "2.00" or "2,00" depending on the
                // device settings.
                String message = String.format("%.2f", newSpeed);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

        };
    }

    private boolean isConcurrentSessionError(BranovexPlayerException e)
    {
        String cause = e.getCauseMessage();

        // Any cause message containing "401" anywhere counts as a concurrent-session error.
        return cause != null && cause.contains("401");
    }

    @Override
    PlayerControlsPanel initControlPanel(PlayerInterface.AbstactPlayerView playerView) {

        // Both panels are in the layout; one is shown and the other hidden at the end according to
        // AppDecisionConfig.useNaturalPlayerControls.
        LinearLayout customControlPanel = (LinearLayout)findViewById(R.id.customPlayerControlsPanel);
        LinearLayout naturalControlPanel = (LinearLayout)findViewById(R.id.naturalPlayerControlsPanel);

        PlayerView _playerView = (PlayerView)findViewById(R.id.player_view);
        _playerView.setFilterTouchesWhenObscured(true);
        playerControllerView = (PlayerControllerView)findViewById(R.id.player_controls);
        playerControllerView.setFilterTouchesWhenObscured(true);
        playerControllerViewListener = new PlayerControllerView.Listener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                SubtitlesViewComponent subtitlesViewComponent = _playerView.getComponent(SubtitlesViewComponent.class);
            }
        };

        // The lifecycle delegate is started with the hosting activity before the controller view
        // and progress bar are bound, and resumed only after both are bound; context must be an
        // Activity or the cast throws.
        _playerView.getLifecycleDelegate().start((Activity) context);
        playerControllerView.bind(_playerView);
        playerControllerView.addListener(playerControllerViewListener);

        PlayerControllerProgressBar playerControllerProgressBar = (PlayerControllerProgressBar)findViewById(R.id.progress_bar);
        playerControllerProgressBar.setFilterTouchesWhenObscured(true);
        // The progress bar binds to the controller itself rather than the view, so it follows the
        // same playback session as the adapter.
        playerControllerProgressBar.bind(_playerView.getPlayerController());

        _playerView.getLifecycleDelegate().resume();

        PlayerControlsPanel panel;
        // The panel receives the adapter passed in, so panel buttons go through the guarded
        // actions in findPlayerView's adapter.
        panel = new PlayerControlsPanel(findViewById(R.id.player_controls_panel), playerView, style, findViewById(R.id.controls_panel_container));
        panel.setInterfaceDelegate(interfaceDelegate);
        panel.setSwitchPanel(switchPanel);

        if(AppDecisionConfig.useNaturalPlayerControls) {
            customControlPanel.setVisibility(View.GONE);
            naturalControlPanel.setVisibility(View.VISIBLE);
        }
        else{
            customControlPanel.setVisibility(View.VISIBLE);
            naturalControlPanel.setVisibility(View.GONE);
        }


        return panel;
    }

  @Override
  public void initPlayer() {

  }

    @Override
    public void onError(Object error) {

    }

    /**
     * Opens SimplePlaybackDemo with only the URL; a failure to start the activity is printed and
     * playback does not begin.
     */
    void playInSeparateActivity(String url) {

        Bundle bundle = new Bundle();
        bundle.putString("INTENT_URL", url);

        try {
            Intent intent = new Intent(context, SimplePlaybackDemo.class);
            intent.putExtras(bundle);

            ((Activity) context).startActivity(intent);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
