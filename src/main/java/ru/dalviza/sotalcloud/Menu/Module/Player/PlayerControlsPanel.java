/*
 * Drives the on-screen playback controls of a video player. It binds the panel's buttons, seek bar
 * and time labels to the player, mirrors player events back into those views, and fades the panel
 * out after the last interaction. Remote-control keys move a highlight through focusViewList, an
 * ordered list of visible controls, or, at selection level 0, move a preview marker on the seek
 * bar and then seek. When the separate-player setting is off, it also wires a cast button and
 * sends the current asset and playback position to a cast session once one starts. The constructor
 * wires the views, setAsset must run before playback ticks arrive, and onResumePanel and
 * onPausePanel attach and detach the cast session listener.
 */
package ru.dalviza.sotalcloud.Menu.Module.Player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.MediaRouteButton;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branovex.sdk.googlecast.GoogleCastManager;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.GoogleCast.EmptyAutoCloseActivity;
import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Net.Favorite;
import ru.dalviza.sotalcloud.Net.StreamRequest;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.AppLog;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;
import ru.dalviza.sotalcloud.Utility.UIUtility;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;

/**
 * Owns the control views found under one root view and registers itself as the player's listener.
 * The hide timer, the focus list and the selection level are shared by the touch handlers and the
 * remote-key handler.
 */
public class PlayerControlsPanel {

    LinearLayout container;

    /**
     * Optional. When set, it is shown and hidden together with the controls by the hide timer.
     */
    PlayerSwitchPanel switchPanel;

    /**
     * Optional. It receives showTopBar(100) and hideTopBar(100) whenever the hide timer shows or
     * hides the panel.
     */
    PlayerInterface.InterfaceDelegate interfaceDelegate;

    SeekBar timeSeekBar;
    LinearLayout timeSeekBarPanel;
    ImageButton playButton;
    ImageButton presto_rewind_button;
    ImageButton presto_skip_back_button;
    ImageButton presto_skip_forward_button;
    ImageButton presto_fastforward_button;
    ColorImageView favoritesButton;

    ImageButton ccButton;
    TextView langTextView;
    ImageButton qualityButton;
    StyleService style;

    /**
     * Index into focusViewList of the highlighted control, where -1 means nothing is highlighted.
     * updateSelection clamps it into the list's range before using it.
     */
    int selectedItemIndex = -1;
    /**
     * Visible controls in insertion order. This order is the left/right order for remote
     * navigation, and Up/Down move through it in steps of five entries.
     */
    ArrayList<View> focusViewList = new ArrayList<>();

    View viewWithMediaButton;

    PlayerInterface.AbstactPlayerView player;

    /**
     * The current video, null until setAsset runs. The favorite toggle, the language chooser, the
     * audio label and casting all read it.
     */
    BaseVideoAsset asset = null;

    View player_controls_panel_root_view;

    TextView timeString1;
    TextView timeString2;

    MediaRouteButton media_route_button;

    /**
     * Set while an ad is running. handleRemoteKey then spends every key on trying to stop the ad.
     */
    boolean isADVISIBLE = false;

    /**
     * Stores the asset and refreshes what depends on it: the favorite icon and, for channels, the
     * hiding of the timeline and fast seek buttons. Fast forward and rewind join the focus list
     * here, after the constructor's controls, so when visible they come after those controls in
     * navigation order.
     */
    void setAsset(BaseVideoAsset asset) {
        this.asset = asset;

        updateFavoriteIcon(asset);

        updateSeekBarVisible(asset);

    }


    /**
     * For a Channel this hides fast forward, rewind and the timeline panel; for other assets it
     * leaves visibility as it is. Either way, the two seek buttons enter the focus list only if
     * they end up visible, so channels keep them out of remote navigation.
     */
    private void updateSeekBarVisible(BaseVideoAsset asset) {
        if (asset instanceof Channel) {
            presto_fastforward_button.setVisibility(View.GONE);
            presto_rewind_button.setVisibility(View.GONE);
            timeSeekBarPanel.setVisibility(View.GONE);
        }

        addToFocusIfVisible(presto_fastforward_button);
        addToFocusIfVisible(presto_rewind_button);

    }

    /**
     * Hidden or gone views are skipped. Nothing removes a view from the list, so a view stays in
     * it even if it is hidden later.
     */
    private void addToFocusIfVisible(View view) {
        // each view is kept in the focus list only once
        if (view.getVisibility() == View.VISIBLE && !focusViewList.contains(view)) {
            focusViewList.add(view);
        }
    }

    /**
     * Finds the controls under rootPanelView and builds the first part of the focus list in a
     * fixed order: skip back, play, skip forward, favorites, captions, quality, then the cast
     * button, each only if it is visible in the layout. savedContext comes from the root view and
     * is later cast to Activity, so the panel must be inflated inside an Activity.
     */
    PlayerControlsPanel(View rootPanelView, PlayerInterface.AbstactPlayerView player, StyleService style, View viewWithMediaButton) {

        this.style = style;

        this.player = player;

        player_controls_panel_root_view = rootPanelView.findViewById(R.id.player_controls_panel_root_view);

        this.viewWithMediaButton = viewWithMediaButton;

        timeSeekBar = (SeekBar) rootPanelView.findViewById(R.id.timeSeekBar);
        timeSeekBarPanel = (LinearLayout) rootPanelView.findViewById(R.id.timeSeekBarPanel);
        presto_rewind_button = (ImageButton) rootPanelView.findViewById(R.id.presto_rewind_button);

        presto_skip_back_button = (ImageButton) rootPanelView.findViewById(R.id.presto_skip_back_button);
        addToFocusIfVisible(presto_skip_back_button);
        playButton = (ImageButton) rootPanelView.findViewById(R.id.playButton);
        addToFocusIfVisible(playButton);
        presto_skip_forward_button = (ImageButton) rootPanelView.findViewById(R.id.presto_skip_forward_button);
        addToFocusIfVisible(presto_skip_forward_button);
        presto_fastforward_button = (ImageButton) rootPanelView.findViewById(R.id.presto_fastforward_button);
        favoritesButton = (ColorImageView) rootPanelView.findViewById(R.id.favoritesButton);
        addToFocusIfVisible(favoritesButton);
        ccButton = (ImageButton) rootPanelView.findViewById(R.id.ccButton);
        addToFocusIfVisible(ccButton);
        langTextView = (TextView) rootPanelView.findViewById(R.id.langTextView);
        qualityButton = (ImageButton) rootPanelView.findViewById(R.id.qualityButton);
        addToFocusIfVisible(qualityButton);

        this.savedContext = rootPanelView.getContext();
        // The cast button is looked up in viewWithMediaButton, not under the panel root, and it
        // may be absent, which is why it is checked for null.
        this.media_route_button = (MediaRouteButton) viewWithMediaButton.findViewById(R.id.media_route_button);

        // Any exception while wiring the cast button hides the button. The
        // addToFocusIfVisible(media_route_button) call sits after the setup, so a failed button
        // never enters the focus list.
        if (media_route_button != null) {
            if (media_route_button.getVisibility() != View.GONE) {
                try {
                    UIUtility.fixMediaRouteButton(savedContext, media_route_button, "#cccccc");
                    // Setup the CAF Framework
                    CastButtonFactory.setUpMediaRouteButton(this.savedContext.getApplicationContext(), media_route_button);

                    // Session handling, the DRM hook and the helper activity are set up only when
                    // the separate-player setting is off. Otherwise mSessionManager stays null and
                    // onResumePanel and onPausePanel do nothing.
                    if (false == AppDecisionConfig.useSeparatePlayer) {
                        //todo почему есть эта фигня?
                        // Setup the CAF Framework
                        CastButtonFactory.setUpMediaRouteButton(this.savedContext.getApplicationContext(), media_route_button);
                        UIUtility.fixMediaRouteButton(savedContext, media_route_button, "#cccccc");
                        CastContext castContext = CastContext.getSharedInstance(this.savedContext.getApplicationContext());
                        mSessionManager = castContext.getSessionManager();
                        // Edits a cast load request's custom data before it is sent: the Widevine
                        // entry inside the "drm" object is set to AppDecisionConfig.drmLink. If
                        // the data has no "drm" object, getJSONObject throws, the exception is
                        // ignored and the data goes out unchanged.
                        GoogleCastManager.setCastInfoProvider(new GoogleCastManager.CastInfoProvider() {
                            @Override
                            public void onSendCastRequest(@NonNull Bundle asset, @NonNull JSONObject addCustomData) {
                                // will be called before loading media
                                // allows to change some parameters
                                try {
                                    String drmlink = AppDecisionConfig.drmLink;

                                    addCustomData.getJSONObject("drm").put("com.widevine.alpha", drmlink);
                                } catch (JSONException ignored) {
                                }
                                try {
                                    JSONObject drmToDay = addCustomData.getJSONObject("drmtoday");
                                } catch (JSONException ignored) {
                                }
                            }
                        });

                        // Launched once per panel construction, while the cast button is being set
                        // up, and still inside the try block.
                        RunAutoCloseActivityForCorrectCallOnResume();
                    }
                    addToFocusIfVisible(media_route_button);
                } catch (Exception e) {
                    media_route_button.setVisibility(View.GONE);
                }
            }
        }


        timeString1 = (TextView) rootPanelView.findViewById(R.id.timeString1);
        timeString2 = (TextView) rootPanelView.findViewById(R.id.timeString2);

        // Captions and language controls start disabled at half alpha. updateCCButton and
        // updateAudioButton, run on every playback tick, enable them only once more than one
        // choice exists.
        setEnableImageButton(ccButton, false);
        setEnableImageButton(langTextView, false);

        // At this point asset is still null, so assignButtonsActions sets the favorite icon to its
        // not-favorite drawable.
        assignButtonsActions();

        // Clears any highlight carried by the layout, so no control starts highlighted.
        resetAllSelection();
    }

    /**
     * Starts EmptyAutoCloseActivity without a transition animation. The cast requires savedContext
     * to be an Activity; a ClassCastException here is caught by the constructor's try block, which
     * then hides the cast button.
     */
    private void RunAutoCloseActivityForCorrectCallOnResume() {
        Intent intent = new Intent(savedContext, EmptyAutoCloseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ((Activity) (savedContext)).startActivity(intent);
    }

    /**
     * Null unless the constructor's cast setup ran. The session listener can only be registered
     * while it is set.
     */
    private SessionManager mSessionManager;
    /**
     * One listener instance per panel, so onResumePanel adds and onPausePanel removes the same
     * object.
     */
    private final SessionManagerListener mSessionManagerListener = new SessionManagerListenerImpl();
    /**
     * Attached to the remote client when a session starts. It is removed once the receiver reports
     * a media session or when the session ends.
     */
    private final RemoteMediaClient.Listener mRemoteClientListener = new RemoteClientListenerImpl();
    Context savedContext;

    /**
     * Reacts to cast session changes. A new session refreshes the stream and sends the asset to
     * the receiver, a resumed session pauses local playback, and an ended session detaches the
     * remote client listener. The other callbacks do nothing.
     */
    private class SessionManagerListenerImpl implements SessionManagerListener {
        @Override
        public void onSessionStarting(Session session) {
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            // The status listener is attached first, so the switch to expanded controls can happen
            // as soon as the receiver reports a media session.
            mSessionManager.getCurrentCastSession()
                    .getRemoteMediaClient().addListener(mRemoteClientListener);

            // Refreshes the asset's stream data. A failed request is turned into completion, so
            // the cast attempt still runs with whatever streamUrl the asset already had; casting
            // is skipped only when that URL is null. Because of observeOn, the inner source runs
            // on the main thread.
            StreamRequest.loadStreamRequest(savedContext, asset).
                    onErrorResumeNext(error -> Completable.complete()).

                    observeOn(AndroidSchedulers.mainThread()).
                    andThen(new CompletableSource() {

                        @Override
                        public void subscribe(@NonNull CompletableObserver completableObserver) {


                            if (asset.streamUrl != null) {
                                playCastByAsset(asset);
                            }

                            completableObserver.onComplete();
                        }
                    }).
                    subscribe(AppLog.errorSubscriber());
        }

        /**
         * Builds the cast bundle from the asset and adds the local position, duration and live
         * flag. For example, a movie at 600000 ms locally is sent with INTENT_POSITION_TO_PLAY set
         * to 600000. Local playback is paused after casting starts, and a null bundle means
         * nothing is cast.
         */
        void playCastByAsset(BaseVideoAsset asset) {
            Bundle intentData = PlayerInterfaceBranoVex.createBundleByAsset(savedContext, asset.streamUrl, asset);
            if (intentData == null)
                return;


            intentData.putLong("INTENT_POSITION_TO_PLAY", player.getPosition());
            intentData.putLong("INTENT_STREAM_DURATION", player.getDuration());
            intentData.putBoolean("INTENT_STREAM_LIVE", player.isLive());


            GoogleCastManager.startCasting(intentData, mSessionManager, createMediaMetadataToGoogleCast(asset, player));
            player.pause();
        }

        /**
         * Marks the cast media as a movie, with the asset's title as title, its description as
         * subtitle and its poster link as the one image.
         */
        private MediaMetadata createMediaMetadataToGoogleCast(BaseVideoAsset asset, PlayerInterface.AbstactPlayerView player) {
            MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

            String subTitle = asset.description;

            movieMetadata.putString(MediaMetadata.KEY_TITLE, asset.title);
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);

            movieMetadata.addImage(new WebImage(Uri.parse(asset.resourceStore.getPoster().getLink())));

            return movieMetadata;
        }


        @Override
        public void onSessionStartFailed(Session session, int error) {
        }

        @Override
        public void onSessionEnding(Session session) {
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {

            // A resumed session means playback belongs to the receiver, so the local player is
            // paused to avoid both playing at once.
            player.pause();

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

            // The helper returns null once the manager, the session or its client is gone, and in
            // that case there is nothing to detach.
            RemoteMediaClient remoteMediaClient = currentRemoteMediaClient();
            if (remoteMediaClient == null)
                return;
            remoteMediaClient.removeListener(mRemoteClientListener);
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
        }
    }

    /**
     * The current cast session's remote client, or null once the manager, the session or its
     * client is gone.
     */
    @Nullable
    private RemoteMediaClient currentRemoteMediaClient() {
        if (mSessionManager == null) {
            return null;
        }
        CastSession castSession = mSessionManager.getCurrentCastSession();
        return castSession == null ? null : castSession.getRemoteMediaClient();
    }

    void onStopPanel() {

    }

    /**
     * Acts once per session: as soon as a status update shows a media session on the receiver, it
     * switches to expanded controls and removes itself, so it ignores later updates.
     */
    private class RemoteClientListenerImpl implements RemoteMediaClient.Listener {
        @Override
        public void onStatusUpdated() {
            RemoteMediaClient remoteMediaClient = currentRemoteMediaClient();
            if (remoteMediaClient == null)
                return;
            if (remoteMediaClient.hasMediaSession()) {
                switchToExpandedControls();
                remoteMediaClient.removeListener(this);
            }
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

        @Override
        public void onSendingRemoteMediaRequest() {
        }

        @Override
        public void onAdBreakStatusUpdated() {
        }


    }

    private void switchToExpandedControls() {
        //TODO перейти в расширенное меню
    }

    /**
     * Must be paired with onResumePanel in the host's lifecycle. Without this removal, session
     * events would keep reaching the panel while it is paused.
     */
    public void onPausePanel() {
        if (this.mSessionManager != null)
            this.mSessionManager.removeSessionManagerListener(mSessionManagerListener);
    }

    public void onResumePanel() {
        if (this.mSessionManager != null)
            this.mSessionManager.addSessionManagerListener(mSessionManagerListener);
    }

    /**
     * Enabled state and opacity change together: enabled means full alpha and disabled means 0.5.
     * A null view is ignored.
     */
    void setEnableImageButton(View view, boolean enabled) {

        if (view == null)
            return;

        if (enabled) {
            view.setEnabled(true);
            view.setAlpha(1.0f);
        } else {
            view.setEnabled(false);
            view.setAlpha(0.5f);
        }
    }


    /**
     * Binds each control to a player call. Actions that keep the panel on screen restart the hide
     * timer. Actions that open a dialog stop the fade instead, and the dialog restarts the timer
     * when it closes. It also installs the listener through which the player reports play, pause,
     * time and ad events.
     */
    public void assignButtonsActions() {

        playButton.setOnClickListener((View v) -> {
            if (!player.isPlayingVideo()) {
                player.play();
            } else {
                player.pause();
            }
            planFadeAnimationDalayed();
        });


        langTextView.setOnClickListener((View v) -> {
            if (this.asset.movieLanguages != null)
                showMegogoDialogChooserLanguages();
            else {
                showAudioListAlert(player_controls_panel_root_view.getContext());
                stopFading();
            }
        });

        qualityButton.setOnClickListener((View v) -> {
            showQualityAlert(player_controls_panel_root_view.getContext());
            stopFading();
        });


        // Rewind and fast forward disable themselves when pressed. The player's
        // onEnabledSeekForward callback reaches onEnabledFastForward, which enables both again.
        presto_rewind_button.setOnClickListener((View v) -> {
            player.rewind();
            planFadeAnimationDalayed();
            v.setEnabled(false);
        });

        presto_skip_back_button.setOnClickListener((View v) -> {
            player.skip_back();
            planFadeAnimationDalayed();
        });

        presto_skip_forward_button.setOnClickListener((View v) -> {
            player.skip_forward();
            planFadeAnimationDalayed();
        });


        presto_fastforward_button.setOnClickListener((View v) -> {
            player.fastforward();
            planFadeAnimationDalayed();
            v.setEnabled(false);
        });

        ccButton.setOnClickListener((View v) -> {
            showCCListAlert(player_controls_panel_root_view.getContext());
            stopFading();
        });

        // Toggles the flag through Favorite.change. The icon is refreshed only on success and
        // errors are dropped, so a failed toggle leaves the icon as it was.
        favoritesButton.setOnClickListener((View v) -> {
            if (asset == null)
                return;

            Favorite.change(asset.id, !asset.isFavorite()).subscribe(() -> {
                updateFavoriteIcon(asset);
            }, (e) -> {
                //nothing
            });

            planFadeAnimationDalayed();
        });
        updateFavoriteIcon(asset);

        player.setListener(new PlayerInterface.AbstactPlayerView.AbstactPlayerViewListener() {

            @Override
            public void onEnabledSeekForward() {
                PlayerControlsPanel.this.onEnabledFastForward();
            }

            @Override
            public void onPause() {
                PlayerControlsPanel.this.onPause();
            }

            @Override
            public void onPlay() {
                PlayerControlsPanel.this.onPlay();
            }


            // Receives times in milliseconds, where -1 means unknown and leaves that label and
            // seek bar value alone. At level 0 (timeline selected) ticks are ignored, so the bar
            // and labels hold still while the user moves the preview marker. Example: time 65000
            // and length 3725000 set the labels to 00:01:05 and 01:02:05, the max to 3725000 and
            // the progress to 65000.
            @Override
            public void onTime(long time, long length) {
                String tString1 = "";
                String tString2 = "";
                if (selectedLevel == 0)
                    return;

                if (length != -1) {
                    tString2 = formatTimeToPereodString(length);
                    PlayerControlsPanel.this.timeString2.setText(tString2);
                    PlayerControlsPanel.this.timeSeekBar.setMax((int) length);
                }
                if (time != -1) {
                    tString1 = formatTimeToPereodString(time);
                    PlayerControlsPanel.this.timeString1.setText(tString1);
                    PlayerControlsPanel.this.timeSeekBar.setProgress((int) time);
                }

                // Every tick also re-checks the audio and caption controls. This dereferences
                // asset, so setAsset must already have run.
                updateAudioButton(player_controls_panel_root_view.getContext());
                updateCCButton(player_controls_panel_root_view.getContext());


            }

            // Only the start event hides the panel and sets the ad flag. The stop event shows the
            // panel and clears the flag, and any other event shows the panel without touching the
            // flag.
            @Override
            public void onAdEvent(PlayerInterface.AbstactPlayerView.AbstactPlayerViewListener.AdEvents event) {

                if (event == PlayerInterface.AbstactPlayerView.AbstactPlayerViewListener.AdEvents.AD_EVENT_STARTED) {
                    player_controls_panel_root_view.setVisibility(View.INVISIBLE);
                    isADVISIBLE = true;
                } else {
                    if (event == PlayerInterface.AbstactPlayerView.AbstactPlayerViewListener.AdEvents.AD_EVENT_STOPPED) {
                        player_controls_panel_root_view.setVisibility(View.VISIBLE);
                        isADVISIBLE = false;
                    } else
                        player_controls_panel_root_view.setVisibility(View.VISIBLE);
                }
            }

        });

        // Only user drags seek the player. setProgress calls from onTime and seekbarCenter report
        // fromUser as false, so they don't feed back into the player.
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser)
                    PlayerControlsPanel.this.player.seek(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * The icon shows the action a press will take: a favorite asset gets the unfavorite drawable,
     * and a null or non-favorite asset gets the favorite drawable.
     */
    private void updateFavoriteIcon(@NonNull BaseVideoAsset asset) {

        if (asset != null && asset.isFavorite())
            favoritesButton.setImageResource(R.drawable.unfavorite);
        else
            favoritesButton.setImageResource(R.drawable.favorite);

    }

    /**
     * Hides the host activity's navigation and status bars. It runs when the fade-out ends, and it
     * requires savedContext to be an Activity.
     */
    void hideSystemControls() {
        View decorView = ((Activity) (savedContext)).getWindow().getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

    }

    /**
     * Bound to the main looper, so the delayed hide always runs on the UI thread.
     */
    Handler hidePanelHanlder = new Handler(Looper.getMainLooper());
    /**
     * Hides the top bar and switch panel at once, then fades the controls over 2000 ms. fillAfter
     * keeps them transparent until stopFading clears the animation. When the fade ends, the
     * listener hides the system bars and tells the player the controls are hidden.
     */
    Runnable hidePanelRunable = new Runnable() {
        @Override
        public void run() {
            if (interfaceDelegate != null)
                interfaceDelegate.hideTopBar(100);

            if (switchPanel != null) {
                switchPanel.setVisibility(View.GONE);
            }

            AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeAnimation.setDuration(2000);
            fadeAnimation.setFillAfter(true);
            player_controls_panel_root_view.startAnimation(fadeAnimation);
            fadeAnimation.setAnimationListener(fadeAnimationListener);
        }
    };

    /**
     * The listener is detached before clearAnimation because clearing a running animation still
     * delivers onAnimationEnd. That would hide the system bars and report the controls as hidden
     * while they are being shown again. Alpha is then reset to full, and any pending hide is
     * dropped.
     */
    void stopFading() {
        Animation fade = player_controls_panel_root_view.getAnimation();
        if (fade != null)
            fade.setAnimationListener(null);
        player_controls_panel_root_view.clearAnimation();
        player_controls_panel_root_view.setAlpha(1.0f);

        hidePanelHanlder.removeCallbacks(hidePanelRunable);
    }

    /**
     * Delay in milliseconds before the 2000 ms fade starts, so the panel is fully gone about 5000
     * ms after the last interaction.
     */
    long fadeAnimationDalay = 3000;

    /**
     * Restarts the hide countdown. It cancels any fade, shows the top bar and switch panel, and
     * posts the hide 3000 ms later. Repeated calls keep pushing the hide back because the previous
     * post is removed first.
     */
    public void planFadeAnimationDalayed() {

        stopFading();

        if (interfaceDelegate != null)
            interfaceDelegate.showTopBar(100);

        if (switchPanel != null) {
            switchPanel.setVisibility(View.VISIBLE);
        }

        hidePanelHanlder.postDelayed(hidePanelRunable, fadeAnimationDalay);


    }

    Animation.AnimationListener fadeAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            hideSystemControls();
            player.onControlsVisible(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Reflects player state, not the button press: while the player is paused the button shows
     * play, and onPlay switches it to the pause icon.
     */
    public void onPause() {
        Resources r = this.player_controls_panel_root_view.getContext().getResources();
        playButton.setImageDrawable(r.getDrawable(R.drawable.icon_play));
    }

    public void onPlay() {
        Resources r = this.player_controls_panel_root_view.getContext().getResources();
        playButton.setImageDrawable(r.getDrawable(R.drawable.icon_pause));
    }

    /**
     * Enables again both fast seek buttons, which disable themselves when pressed.
     */
    public void onEnabledFastForward() {
        presto_fastforward_button.setEnabled(true);
        presto_rewind_button.setEnabled(true);
    }

    /**
     * Position saved when the language chooser opens and restored after the stream reloads.
     */
    private long seekBarPosition;

    /**
     * Splits milliseconds into hours, minutes within the hour and seconds within the minute. For
     * example, 3725000 ms gives 1 h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, which prints as
     * 01:02:05. Hours are not wrapped at 24, and leftover milliseconds are dropped.
     */
    String formatTimeToPereodString(long milliSeconds) {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(milliSeconds),
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));
    }

    /**
     * Shows a single-choice list of the player's caption tracks only when there are at least two;
     * a null, empty or single-entry list returns without a dialog. The chosen row index is passed
     * straight to setCurrentCaptions, so rows follow the player's list order.
     */
    void showCCListAlert(Context context) {
        List<String> strings = player.getCaptionsList();

        if (strings == null) {
            return;
        }

        if (strings.size() == 0) {
            return;
        } else if (strings.size() == 1) {
            return;
        }

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
        // TODO Need to work on localisation for any extracted text such as following
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);

        for (String string : strings)
            arrayAdapter.add(string);

        builderSingle.setNegativeButton(
                "cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        planFadeAnimationDalayed();

                    }
                });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                player.setCurrentCaptions(which);

                dialog.dismiss();
                planFadeAnimationDalayed();

            }
        });
        AlertDialog alertDialog = builderSingle.create();
        alertDialog.show();
        // Scrolls the shown list to the player's current caption index.
        alertDialog.getListView().setSelection(player.getCurrentCaptions());
    }

    /**
     * Follows the same flow as the caption dialog, for audio tracks: the dialog appears only with
     * two or more tracks, and the row index goes to setCurrentAudioTrack.
     */
    void showAudioListAlert(Context context) {

        List<String> strings = player.getAudioTracks();
        if (strings == null)
            return;
        if (strings.size() == 0) {
            return;
        } else if (strings.size() == 1) {
            return;
        }

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
        // TODO Need to work on localisation for any extracted text such as following
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);

        for (String string : strings)
            arrayAdapter.add(string);

        builderSingle.setNegativeButton(
                "cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        planFadeAnimationDalayed();
                    }
                });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                player.setCurrentAudioTrack(which);
                dialog.dismiss();
                planFadeAnimationDalayed();

            }
        });
        AlertDialog alertDialog = builderSingle.create();
        alertDialog.show();
        alertDialog.getListView().setSelection(player.getCurrentAudioTrack());
    }

    /**
     * Language chooser for assets that carry their own track list. The preselected row is the last
     * track flagged active, or row 0 when no track is active.
     */
    public void showMegogoDialogChooserLanguages() {

        seekBarPosition = player.getPosition();
        AlertDialog.Builder builder;
        List<String> megogoLangNamesList = new ArrayList<String>();

        int selected_index = 0;

        for (int i = 0; i < asset.movieLanguages.getAudioTracks().size(); i++) {
            if (asset.movieLanguages.getAudioTracks().get(i).getIsActive()) {
                selected_index = i;
            }
            megogoLangNamesList.add(asset.movieLanguages.getAudioTracks().get(i).getLangOriginal());
        }

        String[] stringArray = megogoLangNamesList.toArray(new String[megogoLangNamesList.size()]);

        builder = new AlertDialog.Builder(player_controls_panel_root_view.getContext());

        builder.setTitle("Choose language")
                .setSingleChoiceItems(stringArray, selected_index, (dialog, n) -> {
                    langTextView.setText(asset.movieLanguages.getAudioTracks().get(n).getLang());

                    //init false
                    for (int i = 0; i < asset.movieLanguages.getAudioTracks().size(); i++) {
                        asset.movieLanguages.getAudioTracks().get(i).setIsActive(false);
                    }

                    //set active
                    asset.movieLanguages.getAudioTracks().get(n).setIsActive(true);

                    // Points the stream at the chosen track by replacing the digits after
                    // "azerfon/a/" in the URL with that track's index. A URL without that segment
                    // is left unchanged.
                    asset.streamUrl = asset.streamUrl.replaceAll("azerfon/a/\\d*", "azerfon/a/" + asset.movieLanguages.getAudioTracks().get(n).getIndex());

                    // Reloads the stream, and the position saved when the dialog opened is
                    // restored 1000 ms later on the looper of the thread running the click
                    // handler.
                    player.load(asset.streamUrl, asset);

                    new Handler().postDelayed(() -> {
                        player.setPosition(seekBarPosition);
                    }, 1000);

                    dialog.dismiss();
                })
                .setOnDismissListener((dialog) -> {
                    // Restarts the hide timer however the dialog closes, including the dismiss
                    // that follows a choice.
                    planFadeAnimationDalayed();
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    void showQualityAlert(Context context) {
        if (player.showQualityList()) {
        }
    }

    /**
     * With the asset's own language list, the label is enabled when there is more than one track.
     * Otherwise it shows track 0's language and is disabled, so this path expects a non-empty
     * list. Without that list, the player's tracks decide: fewer than two hide the label, and two
     * or more show it. A null player list changes nothing.
     */
    void updateAudioButton(Context context) {

        if (langTextView == null || player == null) {
            return;
        }

        if (asset.movieLanguages != null) {

            if (asset.movieLanguages.getAudioTracks().size() > 1) {
                setEnableImageButton(langTextView, true);
            } else {
                langTextView.setText(asset.movieLanguages.getAudioTracks().get(0).getLang());
                setEnableImageButton(langTextView, false);
            }
        } else {
            List<String> strings = player.getAudioTracks();
            if (strings == null)
                return;
            if (strings.size() == 0) {

                setEnableImageButton(langTextView, false);
                langTextView.setVisibility(View.GONE);


            } else if (strings.size() == 1) {

                setEnableImageButton(langTextView, false);
                langTextView.setVisibility(View.GONE);

            } else {
                setEnableImageButton(langTextView, true);
                langTextView.setVisibility(View.VISIBLE);
            }
        }
        // The first time the label is visible it joins the end of the navigation order. Later
        // ticks add nothing because of the contains check.
        addToFocusIfVisible(langTextView);
    }

    /**
     * Enables the captions button only with two or more tracks, which matches showCCListAlert
     * opening no dialog for fewer. A null list keeps the current state.
     */
    void updateCCButton(Context context) {
        if (ccButton == null || player == null) {
            return;
        }

        List<String> strings = player.getCaptionsList();
        if (strings == null)
            return;
        if (strings.size() == 0) {
            setEnableImageButton(ccButton, false);
        } else if (strings.size() == 1) {
            setEnableImageButton(ccButton, false);
        } else {
            setEnableImageButton(ccButton, true);
        }
    }

    /**
     * Removes the highlight by making every focusable control's background transparent. The
     * timeline panel is not touched here.
     */
    void resetAllSelection() {
        for (View view : focusViewList) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Enters remote-control mode on the button row. Index 2 is highlighted, which is the third
     * control in focusViewList, or the last one if there are fewer. It then shows the panel and
     * starts the hide timer.
     */
    public void enableTVSelection() {
        selectedItemIndex = 2;


        selectedLevel = 1;

        updateSelection();

        player_controls_panel_root_view.setVisibility(View.VISIBLE);
        planFadeAnimationDalayed();
    }

    /**
     * Leaves remote-control mode: nothing is highlighted, no fade is pending, and the panel is
     * made invisible while keeping its layout space.
     */
    public void disableTVSelection() {
        selectedItemIndex = -1;
        resetAllSelection();

        stopFading();
        player_controls_panel_root_view.setVisibility(View.INVISIBLE);
    }

    /**
     * Vertical focus level: 1 is the button row, 0 is the timeline, and a negative value means
     * focus has moved up out of the panel. updateSelection caps it at 1.
     */
    int selectedLevel = 1;

    /**
     * Applies selectedLevel and selectedItemIndex to the views. If the timeline is hidden, as for
     * channels, level 0 drops straight to -1 with no highlight.
     */
    void updateSelection() {

        if (selectedLevel > 1)
            selectedLevel = 1;

        if (timeSeekBarPanel.getVisibility() != View.VISIBLE && selectedLevel == 0) {
            resetAllSelection();
            selectedLevel = -1;
            return;
        }

        Context context = player_controls_panel_root_view.getContext();

        // On the timeline, the preview marker (secondary progress) starts at the playback position
        // and is then moved by seekbarLeft and seekbarRight.
        if (selectedLevel == 0) {
            //подсвечиваем таймлайн
            timeSeekBarPanel.setBackgroundColor(context.getResources().getColor(R.color.colorAccentSeekbar));
            timeSeekBar.setSecondaryProgress(timeSeekBar.getProgress());
        } else {

            timeSeekBarPanel.setBackgroundColor(Color.TRANSPARENT);
            timeSeekBar.setSecondaryProgress(0);


            //проверяем индекс, чтоб не выбилось
            if (selectedItemIndex < 0)
                selectedItemIndex = 0;

            // Out-of-range indexes snap to the ends. For example, index 9 with seven controls
            // becomes 6, and -1 becomes 0.
            if (selectedItemIndex >= focusViewList.size())
                selectedItemIndex = focusViewList.size() - 1;

            //выбираем наш айтем
            resetAllSelection();

            View view = focusViewList.get(selectedItemIndex);
            view.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Runs the highlighted control's click listener. An index outside the list does nothing.
     */
    void onClickOnSelection() {
        if (selectedItemIndex < 0)
            return;

        if (selectedItemIndex >= focusViewList.size())
            return;

        focusViewList.get(selectedItemIndex).callOnClick();
    }

    /**
     * Moves the preview marker back by one percent of the length, using integer division. A length
     * of 3725000 ms gives steps of 37250 ms, while a length under 100 ms gives a step of 0.
     * ProgressBar clamps the result to the range 0 to max, and playback is untouched until
     * seekbarCenter.
     */
    void seekbarLeft() {
        int seekbarPosition = timeSeekBar.getSecondaryProgress();
        int onePercent = timeSeekBar.getMax() / 100;

        timeSeekBar.setSecondaryProgress(seekbarPosition - onePercent);
    }

    void seekbarRight() {
        int seekbarPosition = timeSeekBar.getSecondaryProgress();
        int onePercent = timeSeekBar.getMax() / 100;

        timeSeekBar.setSecondaryProgress(seekbarPosition + onePercent);
    }

    /**
     * Commits the preview: the progress jumps to the marker and the player seeks there.
     */
    void seekbarCenter() {
        int seekbarPosition = timeSeekBar.getSecondaryProgress();
        timeSeekBar.setProgress(timeSeekBar.getSecondaryProgress());
        player.seek(seekbarPosition);
    }

    /**
     * Returns true when the panel consumed the key. During an ad, every key only tries to stop the
     * ad. Left and Right move the highlight on the button row, or the preview marker on the
     * timeline. Keys without a case here return false.
     */
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int type, KeyEvent event) {

        if (isADVISIBLE) {
            player.tryToStopAd();
            return true;
        }

        switch (key) {
            case Left:
                planFadeAnimationDalayed();
                if (selectedLevel > 0) {
                    selectedItemIndex--;
                    updateSelection();
                } else {
                    seekbarLeft();
                }
                return true;
            case Right:
                planFadeAnimationDalayed();
                if (selectedLevel > 0) {
                    selectedItemIndex++;
                    updateSelection();
                } else {
                    seekbarRight();
                }
                return true;
            case Center:
                if (selectedLevel > 0) {
                    planFadeAnimationDalayed();
                    onClickOnSelection();
                } else {
                    seekbarCenter();
                }
                return true;
            case Down:
                // While the index is below 5, Down on the button row jumps five entries. For
                // example, 2 becomes 7, which is clamped to 5 if there are six controls. Otherwise
                // Down raises the level, so from the timeline it moves to the button row.
                if (selectedLevel > 0 && selectedItemIndex < 5) {
                    selectedItemIndex += 5;
                    updateSelection();
                    return true;
                }
                selectedLevel++;
                updateSelection();
                planFadeAnimationDalayed();
                return true;
            case Up:
                // Up first steps back five entries while it can, for example 7 to 2, before
                // changing level.
                if (selectedItemIndex >= 5) {
                    selectedItemIndex -= 5;
                    updateSelection();
                    return true;
                }
                // Lowering the level moves from the button row to the timeline. Going below 0
                // returns false, so the caller can move focus elsewhere.
                selectedLevel--;
                if (selectedLevel < 0) {
                    updateSelection();
                    return false;
                }
                //планируем скрыть
                updateSelection();
                planFadeAnimationDalayed();
                return selectedLevel >= 0;
        }
        return false;
    }

    public void setInterfaceDelegate(PlayerInterface.InterfaceDelegate interfaceDelegate) {
        this.interfaceDelegate = interfaceDelegate;
    }

    public void setSwitchPanel(PlayerSwitchPanel switchPanel) {
        this.switchPanel = switchPanel;
    }
}
