/*
 * Provides an on-screen transport control bar for a video player. It inflates a configurable
 * layout and looks up optional buttons, a seek bar and time and speed labels by id. Clicks and
 * seek-bar drags are routed to a weakly held PlayerController. Player state, position, seek-range
 * and ad callbacks flow back into enabled state, time labels and seek-bar progress. Until bind()
 * is called, the handlers return early and the view stays disabled from inflation. Showing and
 * hiding are delegated to a VisibilityController, which key and click handling notify through
 * interactionStarted/interactionStopped, while selection dialogs need a resolvable player view and
 * an Activity context.
 */
package com.branovex.sdk.playerui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdController;
import com.branovex.android.adverts.AdInterface;
import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.views.PlayerViewProvider;
import com.branovex.sdk.playerui.dialogs.AudioTrackSelectionDialogFragment;
import com.branovex.sdk.playerui.dialogs.ScalingModeSelectionDialogFragment;
import com.branovex.sdk.playerui.dialogs.SubtitleSelectionDialogFragment;
import com.branovex.sdk.playerui.dialogs.VideoQualitySelectionDialogFragment;
import com.branovex.utils.Codecs;
import com.branovex.utils.Converter;
import com.branovex.utils.LanguageUtils;
import com.branovex.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The view is its own click listener for every attached button and its own seek-bar listener, so
 * onClick dispatches on the clicked view's id and the seek-bar callbacks share the drag state kept
 * in fields below.
 */
public class PlayerControllerView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "PlayerControlsView";

    /**
     * Color state list resource used as tint for ImageView buttons; it is only read in
     * applyColorState, so a new value affects buttons tinted by the next initializeViews.
     */
    @ColorRes
    protected int colorStateList = R.color.presto_controls_button_state_colors;
    /**
     * The control fields are filled by find() during initializeViews and are null when the
     * inflated layout lacks the matching id, so most uses check them before touching them.
     */
    @Nullable
    protected TextView currentTime;
    @Nullable
    protected TextView totalTime;
    @Nullable
    protected View playPause;
    @Nullable
    protected View skipForward;
    @Nullable
    protected View skipBackward;
    @Nullable
    protected View rewind;
    @Nullable
    protected View forward;
    @Nullable
    protected SeekBar seekBar;
    @Nullable
    protected View settingsVideoQuality;
    @Nullable
    protected View settingsAudioTracks;
    @Nullable
    protected View settingsSubtitleTracks;
    @Nullable
    protected View settingsScale;
    @Nullable
    protected View next;
    @Nullable
    protected View previous;
    @Nullable
    protected TextView speedTextField;
    /**
     * Held weakly so this view does not keep the controller alive; after collection get() returns
     * null, which the handlers check before acting.
     */
    @Nullable
    private WeakReference<PlayerController> controllerRef;
    @Nullable
    private WeakReference<IPlayerView> viewRef;
    /**
     * Held weakly, so the caller must keep its own reference to the listener or callbacks silently
     * stop.
     */
    @Nullable
    private WeakReference<SeekBarListener> seekBarListener;
    /**
     * Seek range in milliseconds as reported by onSeekRangeChanged; -1 means no range has arrived
     * yet, in which case seeking falls back to 0 and the duration.
     */
    private long seekRangeStartMs = -1;
    private long seekRangeEndMs = -1;
    private boolean animateSubtitleMargins;
    private PlayerController.State currentPlayerState = PlayerController.State.Idle;
    /**
     * Skip amounts in milliseconds; they are multiplied by 1000 before being added to controller
     * positions, so the default 10000 becomes a jump of 10,000,000 position units.
     */
    private int skipIncreaseMs = 10000;
    private int skipDecreaseMs = 10000;
    /**
     * Copy-on-write list so a listener may add or remove listeners from inside onVisibilityChanged
     * without disturbing the loop in fireVisibilityChangedEvent.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The player listener used to update the UI.
     */
    private final PlayerListener playerListener = new AbstractPlayerListener() {
        @Override
        public void onStateChanged(@NonNull PlayerController.State state) {
            // While the user drags the seek bar, player updates are ignored so the thumb and
            // labels keep showing the dragged position; currentPlayerState is not updated during
            // the drag either.
            if (trackingSeekBar) {
                return;
            }
            if (controllerRef == null || controllerRef.get() == null) {
                return;
            }
            PlayerController controller = controllerRef.get();
            updateStateAndPosition(state, controller);
        }

        @Override
        public void onSeekRangeChanged(long currentMinPositionMs, long currentMaxPositionMs) {
            // Stored for seekForward/seekBackward and for mapping the seek bar when the duration
            // is negative; the live flag is also refreshed here because this is the only place
            // isLiveStream is assigned.
            seekRangeStartMs = currentMinPositionMs;
            seekRangeEndMs = currentMaxPositionMs;
            PlayerController controller = controllerRef == null ? null : controllerRef.get();
            isLiveStream = controller != null && controller.isLive();
        }


        @Override
        public void onPlaybackPositionChanged(long position) {
            // Same drag guard as onStateChanged, so a playing stream does not pull the thumb away
            // from the user's finger.
            if (trackingSeekBar) {
                return;
            }
            if (controllerRef == null || controllerRef.get() == null) {
                return;
            }
            PlayerController controller = controllerRef.get();
            // Position and duration are both read back from the controller rather than using the
            // callback argument.
            updatePlaybackPosition(controller.getPosition(), controller.getDuration());
        }
    };
    /**
     * Disables and hides the controls while an ad is playing.
     */
    private AdInterface.Listener adListener = new AdInterface.Listener() {
        // Remembers whether the controls were showing when the ad began, so onAdCompleted brings
        // them back only in that case.
        private boolean wasVisible;
        @Override
        public void onAdStarted(@NonNull Ad ad) {
            // Disabling also clears focusability on the buttons, so D-pad navigation cannot reach
            // them while the ad plays.
            setEnabled(false);
            if (visibilityController != null) {
                wasVisible = visibilityController.isVisible();
                visibilityController.hide(false);
            }
        }

        @Override
        public void onAdCompleted() {
            // Controls come back enabled after the ad; they are shown without auto-hide and the
            // play/pause button takes focus.
            setEnabled(true);
            if (visibilityController != null && wasVisible) {
                showControlsAndFocus(false);
            }
        }

        @Override
        public void onAdPlaybackPositionChanged(long position) {

        }
    };
    /**
     * Only assigned in onSeekRangeChanged from controller.isLive(); when true the total-time label
     * gets a "Live " prefix.
     */
    private boolean isLiveStream;

    /**
     * Target position computed from the last user drag, in the same units as the controller's
     * duration; applied to the controller only when the touch is released.
     */
    private long seekToPosition;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; suppresses player-driven updates
     * and seek-bar progress writes.
     */
    private boolean trackingSeekBar;

    /**
     * Assigned in the constructor before anything else uses it, so it is non-null unless a caller
     * replaces it.
     */
    @NonNull
    private VisibilityController visibilityController;

    /**
     * Converts the subtitle tracks into text that can be used to display them to the user.
     */
    private Converter<SubtitleTrack, String> subtitleTrackConverter = new Converter<SubtitleTrack, String>() {
        @Nullable
        @Override
        public String convert(@Nullable SubtitleTrack t) {
            if (t == null) {
                return "Disable";
            }
            // With extended info the MIME type is appended, e.g. label "English" and MIME type
            // text/vtt give "English, text/vtt".
            return showExtendedTrackInfo ? t.getLabel() + ", " + t.getMimeType() : t.getLabel();
        }
    };

    /**
     * Converts the video track into text that can be used to display them to the user.
     */
    private Converter<VideoTrackQuality, String> videoTrackConverter = new Converter<VideoTrackQuality, String>() {
        @Nullable
        @Override
        public String convert(@Nullable VideoTrackQuality t) {
            if (t == null) {
                return "Auto";
            }
            // The bitrate is divided by 1000 with integer division and labelled kbps, e.g. label
            // "1080p" with bitrate 2,500,999 gives "1080p @ 2500kbps"; a zero or negative bitrate
            // shows the label alone.
            if (t.getBitrate() > 0 && showExtendedTrackInfo) {
                return t.getLabel() + " @ " + t.getBitrate() / 1000 + "kbps";
            } else {
                return t.getLabel();
            }
        }
    };
    /**
     * Converts the audio tracks into text that can be used to display them to the user.
     */
    private Converter<AudioTrack, String> audioTrackConverter = new Converter<AudioTrack, String>() {
        @Nullable
        @Override
        public String convert(@Nullable AudioTrack t) {
            if (t == null) {
                return "Disable";
            }
            // Extended info is a comma-joined list of the parts that are present: name, display
            // language, then codec name or MIME type, then bitrate. For example name "Main", no
            // language, no codecs, MIME type audio/mp4 and bitrate 128000 give "Main, audio/mp4,
            // 128000 bps".
            if (showExtendedTrackInfo) {
                String info = null;
                if (t.getName() != null) {
                    info = t.getName();
                }
                if (t.getLanguage() != null) {
                    Locale locale = LanguageUtils.fromString(t.getLanguage());
                    if (info == null) {
                        info = locale.getDisplayLanguage();
                    } else {
                        info = info + ", " + locale.getDisplayLanguage();
                    }
                }
                // Codecs take precedence; the MIME type is only consulted when codecs are null,
                // and an empty MIME string is skipped.
                if (t.getCodecs() != null) {
                    if (info == null) {
                        info = Codecs.getCodecName(t.getCodecs());
                    } else {
                        info = info + ", " + Codecs.getCodecName(t.getCodecs());
                    }
                } else {
                    String mime = t.getMimeType();
                    if (mime != null && !mime.isEmpty()) {
                        if (info == null) {
                            info = mime;
                        } else {
                            info += ", " + mime;
                        }
                    }
                }
                if (t.getBitrate() > 0) {
                    if (info == null) {
                        info = String.valueOf(t.getBitrate()) + " bps";
                    } else {
                        info += ", " + String.valueOf(t.getBitrate()) + " bps";
                    }
                }
                // Can be null when the track has none of the inspected fields, even though the
                // track itself is non-null.
                return info;
            } else {
                return t.getLabel();
            }
        }
    };
    private Converter<Integer, String> scalingModeConverter = new ScalingModeSelectionDialogFragment.ScalingModeConverter();
    /**
     * Passed to DefaultVisibilityController.setEnableTouchEvents with the player's root view
     * during bind; ignored when another VisibilityController is installed.
     */
    private boolean enableTouchToggle = true;
    @LayoutRes
    private int controllerLayoutId = R.layout.cl_player_controller_view;
    /**
     * Read by the converters each time they run, so changing it affects dialogs opened afterwards.
     */
    private boolean showExtendedTrackInfo;

    /**
     * Delegates to the three-argument constructor with no attributes, so every default below
     * applies.
     */
    public PlayerControllerView(Context context) {
        this(context, null);
    }

    public PlayerControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds a default visibility controller, lets XML attributes override its settings and the
     * layout id, installs the controller and then inflates the controls.
     */
    public PlayerControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set default configuration
        DefaultVisibilityController vc = new DefaultVisibilityController(this);

        // Process the attributes
        if (attrs != null) {
            // The attribute defaults mirror the field defaults: touch toggle on, auto-hide on
            // after 5000 ms, 200 ms animations, positioned at the bottom.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PlayerControllerView, 0, 0);
            controllerLayoutId = a.getResourceId(R.styleable.PlayerControllerView_controller_layout_id, R.layout.cl_player_controller_view);
            enableTouchToggle = a.getBoolean(R.styleable.PlayerControllerView_toggle_visibility, true);
            vc.setAutoHideEnabled(a.getBoolean(R.styleable.PlayerControllerView_auto_hide, true));
            vc.setAutoHideDelayMs(a.getInt(R.styleable.PlayerControllerView_auto_hide_delay, 5000));
            vc.setAnimationDurationMs(a.getInt(R.styleable.PlayerControllerView_animation_duration, 200));
            vc.setAnimationEnabled(a.getBoolean(R.styleable.PlayerControllerView_animation_enabled, true));
            vc.setViewPosition(a.getInt(R.styleable.PlayerControllerView_animation_view_position, Gravity.BOTTOM));
        }

        // Installed before inflation; callers can swap it later with setVisibilityController.
        setVisibilityController(vc);
        initializeViews(context);
    }

    /**
     * Shows the controls and ensures that the play button has the focus
     *
     * @param autoHide {@code true} if the controls should slowly disappear again or
     *                 {@code false} if the controls should be shown for the entire video.
     */
    public void showControlsAndFocus(boolean autoHide) {
        // playPause is dereferenced without a null check, so this requires a layout that contains
        // the play/pause button; it is reached from ad completion and from D-pad keys.
        visibilityController.show(autoHide);
        playPause.requestFocus();
    }

    /**
     * Adds a new listener to this view to monitor the visibility changes.
     *
     * @param listener the listener to add
     */
    public void addListener(Listener listener) {
        // Null listeners are ignored.
        if (listener == null) {
            return;
        }

        // Duplicates, judged by equals, are ignored, so each listener is notified at most once per
        // change.
        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
    }

    /**
     * Removes the given listener from the listener list.
     *
     * @param listener the listener to remove
     */
    public void removeListener(Listener listener) {
        if (listener == null) {
            return;
        }

        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(listener);
    }

    /**
     * Called only from setVisibility, and only when the visibility actually changes.
     */
    protected void fireVisibilityChangedEvent(int visibility) {
        for (Listener l : listeners) {
            l.onVisibilityChanged(visibility);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Comparing with the previous value means listeners hear only real transitions, e.g. two
        // calls to setVisibility(GONE) fire a single event.
        int old = getVisibility();
        super.setVisibility(visibility);
        if (old != visibility) {
            fireVisibilityChangedEvent(visibility);
        }
    }

    /**
     * Sets the layout that is used for the controls. By default {@code R.layout.cl_player_controller_view} is used.
     *
     * @param controllerLayoutId the layout id of the controls view
     */
    public void setControllerLayoutId(@LayoutRes int controllerLayoutId) {
        // Re-inflating replaces every control reference and calls setEnabled(false), so the new
        // controls stay disabled until the next player state update.
        this.controllerLayoutId = controllerLayoutId;
        initializeViews(getContext());
        requestLayout();
    }

    /**
     * Milliseconds; converted in seekForward at click time, so the new value applies to the next
     * skip.
     */
    public void setSkipIncreaseMs(int skipIncreaseMs) {
        this.skipIncreaseMs = skipIncreaseMs;
    }

    public void setSkipDecreaseMs(int skipDecreaseMs) {
        this.skipDecreaseMs = skipDecreaseMs;
    }

    /**
     * Converters are handed to the dialogs when they open, so a replacement applies to the next
     * dialog shown.
     */
    public void setSubtitleTrackConverter(@NonNull Converter<SubtitleTrack, String> subtitleTrackConverter) {
        this.subtitleTrackConverter = subtitleTrackConverter;
    }

    public void setVideoTrackConverter(@NonNull Converter<VideoTrackQuality, String> videoTrackConverter) {
        this.videoTrackConverter = videoTrackConverter;
    }

    public void setAudioTrackConverter(Converter<AudioTrack, String> audioTrackConverter) {
        this.audioTrackConverter = audioTrackConverter;
    }

    public void setScalingModeConverter(Converter<Integer, String> scalingModeConverter) {
        this.scalingModeConverter = scalingModeConverter;
    }

    public void showExtendedTrackInfo(boolean show) {
        this.showExtendedTrackInfo = show;
    }

    /**
     * Turns on the subtitle bottom-margin adjustment performed in setTranslationY.
     */
    public void setAnimateSubtitleMargins(boolean animate) {
        this.animateSubtitleMargins = animate;
    }

    public VisibilityController getVisibilityController() {
        return visibilityController;
    }

    /**
     * Does not configure touch toggling; that happens in bind, and only for a
     * DefaultVisibilityController.
     */
    public void setVisibilityController(@NonNull VisibilityController visibilityController) {
        this.visibilityController = visibilityController;
    }

    /**
     * Rebuilds the whole control bar from controllerLayoutId: clears children, inflates, looks up
     * each optional control, tints the buttons, removes focus from the labels and seek bar, wires
     * listeners and disables the bar.
     */
    protected void initializeViews(Context context) {
        // Without clearing first, a second call would stack another copy of the layout inside this
        // view.
        removeAllViews();
        // Find views by id
        inflate(context, controllerLayoutId, this);

        currentTime = (TextView) find(R.id.presto_current_time);
        totalTime = (TextView) find(R.id.presto_total_time);
        seekBar = (SeekBar) find(R.id.presto_seek_bar);
        rewind = find(R.id.presto_rewind_button);
        forward = find(R.id.presto_fastforward_button);
        skipForward = find(R.id.presto_skip_forward_button);
        skipBackward = find(R.id.presto_skip_back_button);
        playPause = find(R.id.presto_play_pause_button);
        next = find(R.id.presto_next_button);
        previous = find(R.id.presto_previous_button);
        settingsVideoQuality = find(R.id.presto_select_video_button);
        settingsAudioTracks = find(R.id.presto_select_audio_button);
        settingsSubtitleTracks = find(R.id.presto_select_subtitle_button);
        settingsScale = find(R.id.presto_select_scale_button);
        speedTextField = (TextView) find(R.id.presto_playback_speed_text);

        // Tint is applied to image buttons only; the color state list lets enabled, disabled and
        // selected states show different colors.
        applyColorState(rewind, forward, skipForward, skipBackward, playPause, next,
                previous, settingsAudioTracks, settingsVideoQuality, settingsSubtitleTracks, settingsScale);
        // avoid stupid focus traps
        if (currentTime != null) {
            currentTime.setFocusable(false);
            currentTime.setFocusableInTouchMode(false);
        }
        if (totalTime != null) {
            totalTime.setFocusable(false);
            totalTime.setFocusableInTouchMode(false);
        }
        if (seekBar != null) {
            // The seek bar is not focusable, so D-pad navigation moves only between buttons and
            // the seek bar is driven by touch.
            seekBar.setFocusable(false);
            seekBar.setFocusableInTouchMode(false);
        }
        // The next and previous buttons are looked up and tinted but receive no click listener
        // here.
        attachClickListener(playPause, rewind, forward, skipBackward, skipForward, settingsAudioTracks,
                settingsVideoQuality, settingsSubtitleTracks, settingsScale);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(this);
        }
        // Disable view until monitoring starts
        setEnabled(false);
        // Disable clicks on the outer layout as we don't care about it.
        setOnClickListener(new OnClickListener() {
            // Does nothing; having a listener at all makes the layout clickable, so taps on empty
            // parts of the bar are consumed by it.
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * The old reference is cleared before replacing it; a null callback becomes an empty weak
     * reference, which the call sites treat as no listener.
     */
    public void setSeekBarListener(@Nullable SeekBarListener callback) {
        if (this.seekBarListener != null) {
            this.seekBarListener.clear();
        }
        this.seekBarListener = new WeakReference<SeekBarListener>(callback);
    }

    /**
     * Binds the player view / controller to this UI.
     */
    public void bind(@NonNull IPlayerView playerView) {
        // Uses the controller owned by the given player view, so the view is also available for
        // dialogs and touch toggling.
        bind(playerView.getPlayerController(), playerView);
    }

    /**
     * Binds the player view / controller to this UI.
     */
    public void bind(@NonNull PlayerController playerController) {
        // Without a player view, dialogs can resolve one only through a PlayerViewProvider
        // context, and touch toggling is not configured.
        bind(playerController, null);
    }

    /**
     * Binds the player view / controller to this UI.
     */
    public void bind(@NonNull PlayerController playerController, @Nullable IPlayerView playerView) {
        // Unbinding first removes the listeners from any previously bound controller. It also
        // clears the seek-bar listener, so setSeekBarListener must be called after bind.
        unbind();
        this.controllerRef = new WeakReference<PlayerController>(playerController);
        // The strong playerController parameter is still in scope, so get() cannot return null
        // here.
        this.controllerRef.get().addPlayerListener(playerListener);
        if (playerView != null) {
            this.viewRef = new WeakReference<IPlayerView>(playerView);
            if (getVisibilityController() instanceof DefaultVisibilityController) {
                ((DefaultVisibilityController) getVisibilityController()).setEnableTouchEvents(playerView.getRootView(), enableTouchToggle);
            }
        }
        // Ad events hide and disable the controls for the ad's duration.
        if (playerController.getAdController() != null) {
            playerController.getAdController().addListener(adListener);
        }
        // Update the content position for the first time
        updateStateAndPosition(playerController.getPlayerState(), playerController);
        // Shows the speed label right away in case the controller is already running at a speed
        // other than 1.
        showSpeed(playerController.getSpeed());
    }

    /**
     * Unbinds this controller.
     */
    public void unbind() {
        // Listeners are removed only if the controller is still reachable; a collected controller
        // needs no removal.
        if (this.controllerRef != null && this.controllerRef.get() != null) {
            PlayerController controller = controllerRef.get();
            controller.removePlayerListener(playerListener);
            if (controller.getAdController() != null) {
                controller.getAdController().removeListener(adListener);
            }
        }
        // References are cleared rather than set to null, so later code sees a non-null reference
        // whose get() returns null, which the existing checks handle.
        if (this.controllerRef != null) {
            this.controllerRef.clear();
        }
        if (this.viewRef != null) {
            this.viewRef.clear();
        }
        if (this.seekBarListener != null) {
            this.seekBarListener.clear();
        }
    }


    @Nullable
    protected IPlayerView getPlayerView() {
        // A context that implements PlayerViewProvider takes precedence over the view passed to
        // bind.
        if (getContext() instanceof PlayerViewProvider) {
            return ((PlayerViewProvider) getContext()).getPlayerView();
        } else if (viewRef != null) {
            return viewRef.get();
        } else {
            return null;
        }
    }

    @Nullable
    protected FragmentManager getFragmentManager() {
        // The cast fails for contexts that are not an Activity, such as a wrapper context; callers
        // then log an error and skip the dialog.
        try {
            return ((Activity) getContext()).getFragmentManager();
        } catch (ClassCastException e) {
            // Context is not Activity - no way to get a fragment manager
            return null;
        }
    }

    /**
     * The new state is stored before positions are updated because updatePlaybackPosition chooses
     * between time text and placeholder text from currentPlayerState.
     */
    private void updateStateAndPosition(@NonNull PlayerController.State state, PlayerController controller) {
        PlayerController.State previousState = currentPlayerState;
        currentPlayerState = state;
        switch (state) {
            case Playing:
                if (playPause != null) {
                    // The play/pause button is selected while paused or finished and unselected
                    // while playing, so a state-list drawable can switch its icon.
                    playPause.setSelected(false);
                }
                updatePlaybackPosition(controller.getPosition(), controller.getDuration());
                setEnabled(true);
                break;
            case Preparing:
                setEnabled(false);
                break;
            case Buffering:
                updatePlaybackPosition(controller.getPosition(), controller.getDuration());
                // Buffering keeps the controls enabled only when it follows a playable state:
                // Playing to Buffering stays enabled, while Preparing, Idle or a repeated
                // Buffering leave them disabled.
                setEnabled(previousState != null
                        && previousState != PlayerController.State.Buffering
                        && previousState != PlayerController.State.Idle
                        && previousState != PlayerController.State.Preparing);
                break;
            case Idle:
                setEnabled(false);
                break;
            case Pausing:
                if (playPause != null) {
                    playPause.setSelected(true);
                }
                updatePlaybackPosition(controller.getPosition(), controller.getDuration());
                AdController adController = controller.getAdController();
                // Paused controls stay disabled while the ad controller reports an ad view.
                setEnabled(!(adController != null && adController.isInAdView()));
                break;
            // Finished changes neither the position nor the enabled state, so the bar keeps
            // whatever state it had before.
            case Finished:
                if (playPause != null) {
                    playPause.setSelected(true);
                }
                break;
            default:
                //no op
        }
    }

    protected void applyColorState(View... views) {
        ColorStateList colors = getResources().getColorStateList(colorStateList);

        for (View v : views) {
            // DrawableCompat.wrap returns a drawable that accepts tint lists on older platform
            // versions; it must be set back on the ImageView to take effect.
            if (v != null && v instanceof ImageView) {
                ImageView imageView = (ImageView) v;
                Drawable d = DrawableCompat.wrap(imageView.getDrawable());
                DrawableCompat.setTintList(d, colors);
                imageView.setImageDrawable(d);
            }
        }
    }

    protected void attachClickListener(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    /**
     * Enables or disables all the views in the control bar.
     *
     * @param enabled <code>true</code> if the view should be enabled, <code>false</code> otherwise
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Each button gets enabled and focusable together, so disabled buttons are also skipped by
        // D-pad focus.
        super.setEnabled(enabled);
        PlayerController pc = controllerRef == null ? null : controllerRef.get();
        if (playPause != null) {
            playPause.setEnabled(enabled);
            playPause.setFocusable(enabled);
        }
        if (rewind != null) {
            rewind.setEnabled(enabled);
            rewind.setFocusable(enabled);
        }
        if (forward != null) {
            forward.setEnabled(enabled);
            forward.setFocusable(enabled);
        }
        if (skipBackward != null) {
            skipBackward.setEnabled(enabled);
            skipBackward.setFocusable(enabled);
        }
        if (skipForward != null) {
            skipForward.setEnabled(enabled);
            skipForward.setFocusable(enabled);
        }
        /*
         * The buttons which show selection dialogs also depend on the available tracks.
         */
        if (settingsAudioTracks != null) {
            // Audio is enabled with at least one track but focusable only with more than one, so a
            // single track gives an enabled button that cannot take focus. The & operator
            // evaluates the track query even when enabled is false. With no bound controller, the
            // enabled flag decides alone.
            settingsAudioTracks.setEnabled(enabled & ((pc == null || pc.getAudioTracks().size() > 0)));
            settingsAudioTracks.setFocusable(enabled & ((pc == null || pc.getAudioTracks().size() > 1)));
        }
        if (settingsVideoQuality != null) {
            // Video quality needs at least two qualities, so a single rendition disables the
            // button.
            settingsVideoQuality.setEnabled(enabled & ((pc == null || pc.getVideoQualities().size() > 1)));
            settingsVideoQuality.setFocusable(enabled & ((pc == null || pc.getVideoQualities().size() > 1)));
        }
        if (settingsSubtitleTracks != null) {
            // Subtitles need at least one track.
            settingsSubtitleTracks.setEnabled(enabled & ((pc == null || pc.getSubtitleTracks().size() > 0)));
            settingsSubtitleTracks.setFocusable(enabled & ((pc == null || pc.getSubtitleTracks().size() > 0)));
        }
        if (settingsScale != null) {
            settingsScale.setEnabled(enabled);
            settingsScale.setFocusable(enabled);
        }

        if (seekBar != null) {
            // Only the enabled state changes here; the seek bar stays non-focusable from
            // initializeViews.
            seekBar.setEnabled(enabled);
        }
    }

    /**
     * Dispatch key events and reset timer on user activity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key handling is bracketed by interactionStarted and interactionStopped, and any handled
        // key re-shows the controls with auto-hide. Media keys are tried first, so they reach the
        // controller before child views see them.
        visibilityController.interactionStarted();
        boolean result = dispatchMediaKeyEvent(event) || super.dispatchKeyEvent(event);
        if (result) {
            visibilityController.show(true);
        }
        visibilityController.interactionStopped();
        return result;
    }

    /**
     * Processes media keys for transport control.
     *
     * @param event the key event to process
     * @return true if the event was handled
     */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        // With no controller the method returns false, so super.dispatchKeyEvent still gets the
        // key.
        if (controllerRef == null || controllerRef.get() == null) {
            return false;
        }
        int keyCode = event.getKeyCode();
        // Only key-down acts; the matching key-up returns false and falls through to normal
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            PlayerController controller = controllerRef.get();
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                togglePlayPause(controller);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                controller.play();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                controller.pause();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                // The rewind and fast-forward media keys change playback speed rather than
                // seeking.
                decreaseSpeed(controller);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                increaseSpeed(controller);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK) {
                showAudioSelection();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_CAPTIONS) {
                showSubtitleSelection();
                return true;
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) && !visibilityController.isVisible()) {
                showControlsAndFocus(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Handles click on UI buttons.
     */
    @Override
    public void onClick(View v) {
        // When unbound, clicks are dropped before the visibility controller is notified.
        if (controllerRef == null || controllerRef.get() == null) {
            return;
        }
        visibilityController.interactionStarted();
        PlayerController controller = controllerRef.get();
        // Dispatch is by resource id, so a custom controller layout must reuse these ids for its
        // buttons to work.
        int id = v.getId();
        if (id == R.id.presto_play_pause_button) {
            togglePlayPause(controller);
        } else if (id == R.id.presto_skip_back_button) {
            seekBackward(controller);
        } else if (id == R.id.presto_skip_forward_button) {
            seekForward(controller);
        } else if (id == R.id.presto_fastforward_button) {
            increaseSpeed(controller);
        } else if (id == R.id.presto_rewind_button) {
            decreaseSpeed(controller);
        } else if (id == R.id.presto_select_video_button) {
            showVideoQualitySelection();
        } else if (id == R.id.presto_select_audio_button) {
            showAudioSelection();
        } else if (id == R.id.presto_select_subtitle_button) {
            showSubtitleSelection();
        } else if (id == R.id.presto_select_scale_button) {
            showScaleSelection();
        }
        // The next and previous buttons are not handled here
        visibilityController.interactionStopped();
    }

    /**
     * Moves the subtitles along with the controls by adjusting their bottom margin
     * when subtitle margin animation is enabled.
     */
    @Override
    public void setTranslationY(float translationY) {
        // The margin is -(height + 100 - translationY) / 2, truncated toward zero. For a 200 px
        // bar with translationY 0 it gives -150, and with translationY 200, fully slid away, it
        // gives -50, so the subtitles track the bar as it moves.
        if (animateSubtitleMargins && controllerRef != null) {
            PlayerController pc = controllerRef.get();
            if (pc != null) {
                SubtitlesStyle style = pc.getSubtitlesStyle();
                if (style != null) {
                    int left = -(getHeight() + 100 - (int) translationY);
                    left /= 2;
                    // A copy of the current style is built with the new bottom margin and set back
                    // on the controller.
                    pc.setSubtitlesStyle(SubtitlesStyle.Builder.create(style).bottomMargin(left).get());
                }
            }
        }
        // The view moves regardless of whether the subtitle adjustment ran.
        super.setTranslationY(translationY);
    }

    /**
     * Each dialog method needs a resolvable player view and a fragment manager; if either is
     * missing it logs an error and shows nothing.
     */
    public void showSubtitleSelection() {
        IPlayerView playerView = getPlayerView();
        if (playerView == null) {
            Log.e(TAG, "Unable to resolve the Player View. Default dialogs can not be used!");
            return;
        }
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            Log.e(TAG, "Unable to get fragment manager! Please provide a FragmentManager explicitly to show dialogs!");
            return;
        }
        SubtitleSelectionDialogFragment.newInstance(
                playerView,
                getResources().getString(R.string.presto_controls_subtitle_selection_dialog_title),
                true,
                subtitleTrackConverter
        ).show(fm, "select_subtitle");
    }

    public void showVideoQualitySelection() {
        IPlayerView playerView = getPlayerView();
        if (playerView == null) {
            Log.e(TAG, "Unable to resolve the Player View. Default dialogs can not be used!");
            return;
        }
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            Log.e(TAG, "Unable to get fragment manager! Please provide a FragmentManager explicitly to show dialogs!");
            return;
        }
        // Only show the selection if there is a video track.
        if (playerView.getPlayerController().getVideoTrack() != null) {
            VideoQualitySelectionDialogFragment.newInstance(
                    playerView,
                    getResources().getString(R.string.presto_controls_quality_selection_dialog_title),
                    true,
                    videoTrackConverter
            ).show(fm, "qualities");
        }
    }

    public void showAudioSelection() {
        IPlayerView playerView = getPlayerView();
        if (playerView == null) {
            Log.e(TAG, "Unable to resolve the Player View. Default dialogs can not be used!");
            return;
        }
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            Log.e(TAG, "Unable to get fragment manager! Please provide a FragmentManager explicitly to show dialogs!");
            return;
        }

        // Any exception while building or showing the audio dialog is logged and swallowed, so the
        // click has no visible effect.
        try {
            AudioTrackSelectionDialogFragment.newInstance(
                    playerView,
                    getResources().getString(R.string.presto_controls_language_selection_dialog_title),
                    true,
                    true,
                    audioTrackConverter
            ).show(fm, "select_audio");
        } catch (Exception e) {
            Log.e(TAG, "Error while preparing audio selection dialog: " + e.getMessage(), e);
        }
    }

    public void showScaleSelection() {
        IPlayerView playerView = getPlayerView();
        if (playerView == null) {
            Log.e(TAG, "Unable to resolve the Player View. Default dialogs can not be used!");
            return;
        }
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            Log.e(TAG, "Unable to get fragment manager! Please provide a FragmentManager explicitly to show dialogs!");
            return;
        }
        ScalingModeSelectionDialogFragment.newInstance(
                playerView,
                getResources().getString(R.string.presto_controls_scaling_selection_dialog_title),
                scalingModeConverter
        ).show(fm, "select_scale");
    }

    /**
     * The upper bound is the seek-range end converted from ms (×1000) or, without a range, the
     * duration. For example, position 50,000,000 plus a 10000 ms skip gives 60,000,000. With a
     * range end of 55,000 ms the bound is 55,000,000, so the seek is dropped rather than clamped.
     */
    private void seekForward(PlayerController controller) {
        if (controller != null) {
            long currentMax = seekRangeEndMs >= 0 ? seekRangeEndMs * 1000 : controller.getDuration();
            long seek = controller.getPosition() + skipIncreaseMs * 1000;
            if (seek < currentMax) {
                controller.setPosition(seek);
            }
        }
    }

    /**
     * The lower bound is the seek-range start ×1000 or 0. For example, position 5,000,000 minus
     * 10,000,000 gives -5,000,000, which is below 0, so no seek happens rather than jumping to the
     * start.
     */
    private void seekBackward(PlayerController controller) {
        if (controller != null) {
            long minRange = seekRangeStartMs < 0 ? 0 : seekRangeStartMs * 1000;
            long seek = controller.getPosition() - skipDecreaseMs * 1000;
            if (seek >= minRange) {
                controller.setPosition(seek);
            }
        }
    }

    /**
     * Speeds of 1 or more rise by one step with no upper limit here: 1 becomes 2, then 3. A speed
     * below 1 is re-applied unchanged.
     */
    private void increaseSpeed(PlayerController controller) {
        if (controller != null) {
            float speed = controller.getSpeed();
            if (speed >= 1) {
                speed += 1f;
            }
            controller.setSpeed(speed);
            showSpeed(speed);
        }
    }

    /**
     * Speeds above 1 drop by one with a floor of 1, e.g. 3 becomes 2 then 1, and 1.5 becomes 1.
     * Speeds at or below 1 are left unchanged, so this never goes below normal speed.
     */
    private void decreaseSpeed(PlayerController controller) {
        if (controller != null) {
            float speed = controller.getSpeed();

            if (speed > 1) {
                speed = Math.max(1, speed - 1f);
            }
            controller.setSpeed(speed);
            showSpeed(speed);
        }
    }

    /**
     * Normal speed hides the label with INVISIBLE, which keeps its layout space. Other speeds are
     * rounded to whole numbers, so 2.0 shows "2x" and 1.5 shows "2x"; the English locale keeps the
     * digits ASCII.
     */
    private void showSpeed(float speed) {
        if (speedTextField != null) {
            if (speed == 1.f) {
                speedTextField.setText("");
                speedTextField.setVisibility(INVISIBLE);
            } else {
                speedTextField.setVisibility(VISIBLE);
                speedTextField.setText(String.format(Locale.ENGLISH, "%.0fx", speed));
            }
        }
    }

    /**
     * Toggles the play/pause state.
     */
    private void togglePlayPause(PlayerController controller) {
        // Callers pass a non-null controller. A finished stream is rewound to 0 before play so
        // playback restarts from the beginning.
        if (controller.isPlaying()) {
            // pause
            controller.pause();
        } else {
            // Check if we are at the end of the playback, if so reset the position.
            if (controller.getPlayerState() == PlayerController.State.Finished) {
                controller.setPosition(0);
            }
            // play
            controller.play();
        }
    }

    /**
     * Updates the progress of the seekbar and the time bars.<br/>
     * <b/>
     * The times are only shown if the media is playing, paused or finished - otherwise
     * relying on the duration would be mean-less.
     *
     * @param currentPosition the current position of the media
     * @param duration        the duration of the media
     */
    @SuppressLint("SetTextI18n")
    private void updatePlaybackPosition(long currentPosition, long duration) {
        // Positions are treated as microseconds and truncated to whole seconds, e.g. 90,500,000
        // becomes 90. Buffering leaves both labels unchanged, while Preparing and Idle show the
        // unknown-time text.
        if (currentPlayerState == PlayerController.State.Playing
                || currentPlayerState == PlayerController.State.Pausing
                || currentPlayerState == PlayerController.State.Finished) {
            final long totalS = TimeUnit.SECONDS.convert(duration, TimeUnit.MICROSECONDS);
            final long currentS = TimeUnit.SECONDS.convert(currentPosition, TimeUnit.MICROSECONDS);
            if (currentTime != null) {
                currentTime.setText(StringUtils.stringForTime((int) currentS, true));
            }
            if (totalTime != null) {
                totalTime.setText(((isLiveStream ? "Live " : "") + StringUtils.stringForTime((int) totalS, true)));
            }
        } else if (currentPlayerState == PlayerController.State.Preparing
                || currentPlayerState == PlayerController.State.Idle) {
            final String text = getResources().getString(R.string.presto_controls_text_unknown_time);
            if (totalTime != null) {
                totalTime.setText(text);
            }
            if (currentTime != null) {
                currentTime.setText(text);
            }

        }
        // Update the seekbar if the duration was updated
        if (seekBar != null && !trackingSeekBar && (duration > 0 || seekRangeEndMs > 0)) {
            float progress;
            if (duration >= 0) {
                progress = (float) currentPosition / (float) duration;
                WeakReference<PlayerController> ref = this.controllerRef;
                if (ref != null) {
                    // Secondary progress is the pre-buffer time as a fraction of the duration,
                    // e.g. 60,000,000 of 120,000,000 with max 1000 gives 500; it is left untouched
                    // when the buffer time is zero.
                    long bufferTime = ref.get().getPreBufferTime();
                    if (bufferTime > 0) {
                        int bufferProgress = (int) (seekBar.getMax() * ((float) bufferTime / duration));
                        seekBar.setSecondaryProgress(bufferProgress);
                    }
                }
            } else {
                // For a negative duration, a range of 0 to 60,000 ms and position 45,000,000 give
                // 45,000,000 / 60,000,000 = 0.75, which is 750 on a max of 1000.
                progress = (currentPosition - seekRangeStartMs * 1000) / (float) ((seekRangeEndMs - seekRangeStartMs) * 1000);
            }
            // Rounding up means any non-zero progress moves the thumb off zero.
            int newProgress = (int) Math.ceil((float) seekBar.getMax() * progress);
            seekBar.setProgress(newProgress);
        }
    }

    /**
     * Called whenever the seekbar progress changes.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes are handled; setProgress calls from updatePlaybackPosition arrive with
        // fromUser false and return early, which avoids a feedback loop.
        if (controllerRef == null || controllerRef.get() == null) {
            return;
        }

        if (!fromUser) {
            return;
        }

        PlayerController controller = controllerRef.get();
        long duration = controller.getDuration();
        if (duration > 0 || seekRangeEndMs > 0) {
            // The thumb maps back to a position with the same formula used for display. Progress
            // 250 of 1000 with duration 120,000,000 gives 30,000,000, and with a negative duration
            // and a range of 0 to 60,000 ms, progress 500 gives (0 + 30,000) × 1000 = 30,000,000.
            double progressF = ((double) progress) / ((double) seekBar.getMax());
            if (duration >= 0) {
                this.seekToPosition = (long) (progressF * (double) duration);
            } else {
                this.seekToPosition = (seekRangeStartMs + ((long) (progressF * ((double) (seekRangeEndMs - seekRangeStartMs))))) * 1000;
            }
            // The labels follow the drag immediately; the actual seek waits for
            // onStopTrackingTouch.
            updatePlaybackPosition(seekToPosition, duration);
            if (seekBarListener != null && seekBarListener.get() != null) {
                seekBarListener.get().onSeekbarScrubbed(seekToPosition, progressF);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // From here on, player callbacks stop updating the labels and thumb until the touch ends.
        this.trackingSeekBar = true;
        visibilityController.interactionStarted();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The drag flag is cleared before the seek so the player's following position updates move
        // the thumb again.
        this.trackingSeekBar = false;
        if (controllerRef != null && controllerRef.get() != null) {
            controllerRef.get().setPosition(seekToPosition);
        }
        visibilityController.interactionStopped();
        if (seekBarListener != null && seekBarListener.get() != null) {
            seekBarListener.get().onSeekbarReleased();
        }
    }

    /**
     * Returns null when the inflated layout has no view with that id, which is why the control
     * fields are nullable.
     */
    public View find(int id) {
        return findViewById(id);
    }

    /**
     * Invoked when the visibility of this view changes.
     */
    public interface Listener {

        /**
         * Called by the view whenever the visibility of the controls changes.
         *
         * @param visibility the new visibility
         */
        void onVisibilityChanged(int visibility);
    }

    /**
     * Held weakly by the view and cleared on unbind. onSeekbarScrubbed fires for each user
     * progress change with the pending position in controller units, and onSeekbarReleased fires
     * after that position has been applied.
     */
    public interface SeekBarListener {

        /**
         * Invoked as soon as the progress of the seekbar gets scrubbed by the user.
         *
         * @param position the resolved position that is going to be set to the controller if scrubbing
         *                 ends
         * @param progress value from 0 to 1
         */
        void onSeekbarScrubbed(long position, double progress);

        /**
         * Invoked if the seekbar handling is finished.
         */
        void onSeekbarReleased();
    }
}
