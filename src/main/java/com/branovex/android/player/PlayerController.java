/*
 * Wraps one ExoPlayer instance behind a controller that opens content from a PlaybackState or a
 * Bundle, picks the first PlayerPlugin that supports the format, builds renderers and a media
 * source with any sideloaded subtitles merged in, and then creates, prepares and starts the
 * player. The open playback state, track selections, speed, analytics sessions, DRM license
 * managers and the listener set are fields shared by all methods; release() resets the per-player
 * part, while destroy() also notifies plugin components and drops all listeners. Preparation runs
 * in order: open, then preparePlayer, then AsyncPlayerLoader, then onRenderers. Track, speed and
 * renderer setters only reach the player once onRenderers has built the track selector. ExoPlayer
 * callbacks go through ExoPlayerEventListener, which drives state and position reports, looping,
 * live catch-up and error mapping, and a ViewLoader thread registers the view when buffering first
 * follows preparation.
 */
package com.branovex.android.player;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.branovex.LicenseLoader;
import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.analytics.AnalyticsSession;
import com.branovex.analytics.AnalyticsSessionProxy;
import com.branovex.analytics.Crashlog;
import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.SdkConsts;
import com.branovex.android.adverts.AdController;
import com.branovex.android.adverts.AdRequest;
import com.branovex.android.adverts.AdSession;
import com.branovex.android.downloader.DownloadInfo;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmEventListener;
import com.branovex.android.drm.DrmLicenseManager;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmTodayException;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.drm.KeyStore;
import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.network.DefaultDataSourceFactory;
import com.branovex.android.network.ModifierDataSourceFactory;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.network.RequestModifier;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.exceptions.DownloadException;
import com.branovex.android.player.exceptions.FilterException;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.ThumbnailDataTrack;
import com.branovex.android.player.models.Track;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.android.subtitles.ExoSubtitlesStyleObserver;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.subtitles.SubtitlesStyleObserver;
import com.branovex.android.utils.SelectorUtils;
import com.branovex.utils.Codecs;
import com.branovex.utils.IOUtils;
import com.branovex.utils.StringUtils;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The {@link PlayerController} is used to control the playback on Android.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class PlayerController {
    // Labels for trackTypeToString and the TrackType annotation; setRenderersEnabled and setVolume
    // compare against Renderer.getTrackType() values instead of these constants.
    public static final int VIDEO_RENDERER = 0;
    public static final int AUDIO_RENDERER = 1;
    public static final int TEXT_RENDERER = 2;
    public static final int METADATA_RENDERER = 3;
    public static final int DTS_RENDERER = 4;
    // Interval between position reports while playing; maybeReportPlayerPosition reposts
    // updateProgressAction with this delay for as long as the state stays Playing.
    private static final long EXO_POLLING_DELAY_MS = 1000;
    private static final String TAG = "PlayerController";

    // Set when setPosition starts an analytics seek; the next Playing or Pausing state clears it
    // and sends seekEnd, so each reported seek is closed once.
    private boolean analyticsSeekRequested;
    // Only changes while a track selector exists; when true the video renderers are disabled and
    // the surface is detached.
    private boolean backgrounded;
    private boolean disableAnalytics;
    // Reset to false on each open and set by the track selector's first onTrackSelectionChanged;
    // until then getPlaybackState falls back to the indices of the original playback state instead
    // of reporting -1 for tracks that are not yet selected.
    private boolean firstTrackSelectionCompleted;
    // When true, reaching the Finished state seeks back to position 0 (see
    // checkLoopingAfterStateChange).
    private boolean loopingEnabled;

    // Boxed so that null means neither play() nor pause() was called since the last release;
    // onRenderers then uses the playing flag of the opened state instead.
    private Boolean playWhenReady;

    // Last state sent to listeners; used to drop repeated reports and to spot the step from
    // Preparing to Buffering that starts the ViewLoader.
    private State lastReportedState = State.Idle;

    // With 0, analytics sessions start as soon as the player is prepared; with 1 the start is
    // deferred until play() or a seek made while playing switches it back to 0.
    private int analyticsSessionType = 0;
    // Last raw ExoPlayer state seen by onPlayerStateChanged, compared with each new one to decide
    // whether the state is reported again.
    private int exoPlayerState;
    // Filter value passed with the DRM configuration to SelectorUtils.isHdPlaybackEnabled; saved
    // into and restored from bundles.
    private int hdContentFilter = PlayerSDK.PLAYBACK_HD_CONTENT;
    // Display setting passed to DisplayHelper.secondaryDisplayAllowed whenever display information
    // changes.
    private int secondaryDisplay = 1;

    // Speed applied by the live speed catch-up; kept apart from playbackSpeed, which holds the
    // speed the caller asked for.
    private float catchupSpeed = 1;
    // Speed requested through setSpeed; 1 means normal speed, and any other value makes live speed
    // catch-up stand down.
    private float playbackSpeed = 1;
    // Stored even while no player exists; onRenderers sends it to the new audio renderers when it
    // differs from 1.0.
    private float volume = 1.0f;

    // Built lazily from the shared buffer configuration and dropped on release, so the next player
    // gets a new one.
    private BranovexLoadControl loadControl;
    private DefaultMediaCodecSelector mediaCodecSelector;
    // Null until onRenderers builds it and again after release; every track, speed and background
    // setter that needs it does nothing while it is null.
    private ExtendedTrackSelector trackSelector;
    // Created once per player in onRenderers with the video renderer and cleared on release.
    private VideoTrackSelection.Factory videoTrackSelectionFactory;
    private VideoTrack selectedVideoTrack;
    private AudioTrack selectedAudioTrack;
    // Audio track remembered while the speed is not 1, because the audio renderers are disabled
    // then; getPlaybackState prefers it so a saved state keeps the audio choice.
    private AudioTrack selectedAudioTrackBeforeSpeedChange;
    private SubtitleTrack selectedSubtitleTrack;

    private KeyStore keyStore;

    private SubtitlesStyle subtitlesStyle;
    // Taken from the text renderer when it observes styles itself, or wrapped around its
    // SubtitleView; receives every setSubtitlesStyle call.
    private SubtitlesStyleObserver subtitlesStyleObserver;
    private IPlayerView playerView;
    // Renderer views indexed like the renderer containers of the current player; setBackgrounded
    // re-attaches them to the video view when returning to the foreground.
    private View[] rendererViews;
    private AdController adController;
    // Created lazily on the main looper; destroy sets it to null and the next getMainHandler call
    // creates a new one.
    private Handler mainHandler;
    private DefaultBandwidthMeter bandwidthMeter;
    // Created lazily as a DefaultDataSourceFactory; it also holds the query and header parameters
    // restored from bundles and saved by saveState.
    private DataSourceFactory dataSourceFactory;

    // Analytics Data
    private AnalyticsSession analyticsSession;
    private AnalyticsMetaData analyticsMetaData;

    // Filled once in the constructor from the registered plugins; components that are
    // AnalyticsSessions are skipped in open and destroy while analytics is disabled.
    private final List<PlayerControllerPlugin.Component> playerControllerComponents;
    @NonNull
    private final List<DrmLicenseManager> drmLicenseManagers;
    @NonNull
    private final List<RequestModifier> requestModifiers;

    @Nullable
    private DisplayHelper.MediaRouterCallback mediaRouterCallback;

    //Buffer
    @NonNull
    private final BufferConfiguration bufferConfiguration;
    // Final for the same reason as the buffer configuration; setLiveConfiguration and
    // setLiveEdgeLatency write into this object.
    @NonNull
    private final LiveConfiguration liveConfiguration;
    @Nullable
    private Bundle secondaryDisplayPlaybackState;

    // Main ExoPlayer object
    @Nullable
    private ExoPlayer player;
    @NonNull
    private List<Renderer> renderers;
    // True after construction and after release; preparePlayer sets it to false, and onRenderers
    // ignores a loader result while it is true.
    private boolean released;

    //Section: Listeners
    @NonNull
    private final PlayerListeners playerListeners;

    // Save state for source changes
    @Nullable
    private PlaybackState originalPlaybackState;
    @NonNull
    private NetworkConfiguration networkConfiguration;
    @NonNull
    private final Context context;
    @NonNull
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            maybeReportPlayerPosition(getPlayerState());
        }
    };
    @NonNull
    private PlayerModel playerModel;

    @Nullable
    private AbrConfiguration abrConfiguration;

    /**
     * Allows to get the display configuration change event.
     */
    void onDisplayInfoChanged(@NonNull DisplayInfo displayInfo) {
        // When the display is refused, the playback state is saved, the view hidden, the player
        // paused and released, and listeners get a display event and an error; when it is allowed
        // again, the view is shown and a saved state is reopened.
        Log.i(TAG, "Display information changed: " + displayInfo.toString());
        // Passes null for the DRM configuration while nothing is open.
        boolean allowSecondaryDisplay =
                DisplayHelper.secondaryDisplayAllowed(displayInfo, getSecondaryDisplay(), originalPlaybackState != null ? originalPlaybackState.drmTodayConfiguration : null);
        if (!allowSecondaryDisplay) {
            Log.w(TAG, "Secondary display not permitted");
            // Saved only on the first refusal; a later refusal finds the player already released,
            // where saveState would write nothing, so the first snapshot is kept.
            if (secondaryDisplayPlaybackState == null) {
                Log.d(TAG, "Saving secondary display state");
                secondaryDisplayPlaybackState = new Bundle();
                // Has to happen before release(), because saveState reads originalPlaybackState
                // and the player position, both cleared by release.
                saveState(secondaryDisplayPlaybackState);
            }
            IPlayerView view = this.playerView;
            if (view != null) {
                view.setVisible(false);
            }
            pause();
            release();
            playerListeners.fireDisplayChanged(displayInfo, false);
            playerListeners.fireError(new BranovexPlayerException(2, 17, "Secondary display not permitted", null));
        } else {
            playerListeners.fireDisplayChanged(displayInfo, true);
            IPlayerView view = this.playerView;
            if (view != null) {
                view.setVisible(true);
            }
            if (secondaryDisplayPlaybackState != null) {
                try {
                    Log.i(TAG, "Display state changed, resuming playback");
                    // The saved state is cleared only after open returns, so a reopen that throws
                    // is tried again on the next allowed display event.
                    open(secondaryDisplayPlaybackState);
                    secondaryDisplayPlaybackState = null;
                } catch (Exception e) {
                    Log.e(TAG, "Error while resuming playback: " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * @hide
     */
    public PlayerController(@NonNull Context context) {
        // Only the application context is kept, so the controller does not retain the caller's
        // context.
        this.context = context.getApplicationContext();

        this.bufferConfiguration = new BufferConfiguration();
        this.liveConfiguration = new LiveConfiguration();

        this.playerListeners = new PlayerListeners(getMainHandler());
        renderers = new ArrayList<>();
        playerModel = new PlayerModel();
        setKeyStore(PlayerSDK.DEFAULT_KEY_STORE);
        setSecondaryDisplay(PlayerSDK.SECONDARY_DISPLAY);
        drmLicenseManagers = new ArrayList<>();
        networkConfiguration = SdkConsts.DEFAULT_NETWORK_CONFIGURATION;

        // Starts as released so onRenderers ignores any result until preparePlayer clears the
        // flag.
        released = true;

        playerControllerComponents = new ArrayList<>();
        requestModifiers = new ArrayList<>();
        // A plugin that throws while creating its component is logged and skipped; the remaining
        // plugins still get their components created.
        List<PlayerControllerPlugin> controllerPlugins = PlayerSDK.getPlayerControllerPlugins();
        for (PlayerControllerPlugin plugin : controllerPlugins) {
            try {
                playerControllerComponents.add(plugin.create(this));
            } catch (Exception e) {
                Log.e(TAG, "Error while creating player controller component for " + plugin.getClass() + ": " + e.getMessage(), e);
            }
        }
    }

    // Section: Public Interfaces
    public static String trackTypeToString(@TrackType int trackType) {
        // Maps this class's track-type constants to readable labels; for example 2 gives
        // "Text-Track" and an unlisted value such as 7 gives "Unknown-Track-7".
        switch (trackType) {
            case VIDEO_RENDERER:
                return "Video-Track";
            case AUDIO_RENDERER:
                return "Audio-Track";
            case TEXT_RENDERER:
                return "Text-Track";
            case METADATA_RENDERER:
                return "Metadata-Track";
            case DTS_RENDERER:
                return "DTS-Track";
            default:
                return "Unknown-Track-" + trackType;
        }
    }

    @Nullable
    public <T> T getComponent(Class<T> clazz) {
        // Returns the first component whose id() equals the requested class and casts it to that
        // type; null when no component matches.
        for (PlayerControllerPlugin.Component c : playerControllerComponents) {
            if (c.id().equals(clazz)) {
                //noinspection unchecked
                return (T) c;
            }
        }
        return null;
    }

    /**
     * Adds a player listener which allows to track the playback progress.
     */
    public void addPlayerListener(@NonNull PlayerListener listener) {
        // All listener kinds go into the same PlayerListeners registry, which fires them on the
        // main handler.
        playerListeners.addListener(listener);
    }

    public void removePlayerListener(@NonNull PlayerListener listener) {
        playerListeners.removeListener(listener);
    }

    public void addDrmEventListener(@NonNull DrmEventListener listener) {
        playerListeners.addListener(listener);
    }

    public void removeDrmEventListener(@NonNull DrmEventListener listener) {
        playerListeners.removeListener(listener);
    }

    /**
     * Registers a listener for streaming events.
     */
    public void addStreamingEventListener(@NonNull StreamingEventListener listener) {
        playerListeners.addListener(listener);
    }

    /**
     * Unregisters the streaming event listener.
     */
    public void removeStreamingEventListener(@NonNull StreamingEventListener listener) {
        playerListeners.removeListener(listener);
    }

    /**
     * Adds an observer for meta data updates.
     */
    public void addMetadataListener(@NonNull MetadataListener listener) {
        playerListeners.addListener(listener);
    }

    public void removeMetadataListener(@NonNull MetadataListener listener) {
        playerListeners.removeListener(listener);
    }

    public void addPlayerControllerListener(@NonNull PlayerControllerListener listener) {
        playerListeners.addListener(listener);
    }

    public void removePlayerControllerListener(@NonNull PlayerControllerListener listener) {
        playerListeners.removeListener(listener);
    }

    /**
     * It allows to modify requests.
     */
    public void addRequestModifier(@NonNull RequestModifier modifier) {
        // Duplicates are allowed; the modifier applies to data source factories built by
        // getModifierDataSourceFactory after this call.
        requestModifiers.add(modifier);
    }

    public void removeRequestModifier(@NonNull RequestModifier modifier) {
        requestModifiers.remove(modifier);
    }

    public List<RequestModifier> getRequestModifiers() {
        // Read-only view of the live list, so later add and remove calls show through it.
        return Collections.unmodifiableList(requestModifiers);
    }

    /**
     * Returns the secondary display used to display the video.
     */
    public int getSecondaryDisplay() {
        return secondaryDisplay;
    }

    /**
     * Sets the secondary display that should be used to display the video.
     */
    public void setSecondaryDisplay(int secondaryDisplay) {
        this.secondaryDisplay = secondaryDisplay;
    }

    /**
     * Returns the configured {@link DataSourceFactory} to be used to create data sources.
     * The {@link DataSourceFactory} will be used by the SDK itself and usually it is not required
     * to make any modifications.
     */
    @NonNull
    public DataSourceFactory getDataSourceFactory() {
        // Setting a null factory makes the next call create a fresh default factory.
        if (dataSourceFactory == null) {
            dataSourceFactory = new DefaultDataSourceFactory(getContext(), getBandwidthMeter(), this);
        }
        return dataSourceFactory;
    }

    /**
     * Sets a custom {@link DataSourceFactory} implementation, defaults to {@link DefaultDataSourceFactory}.
     */
    public void setDataSourceFactory(@Nullable DataSourceFactory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    @NonNull
    DataSourceFactory getModifierDataSourceFactory(int type) {
        // Builds a new wrapper on each call around the shared data source factory, with the
        // request type, the modifier list and the current network configuration; sideloaded
        // subtitles use type 1.
        return new ModifierDataSourceFactory(getDataSourceFactory(), type, requestModifiers, getNetworkConfiguration());
    }

    /**
     * Force disable any analytics session.
     */
    public void setDisableAnalytics(boolean disableAnalytics) {
        this.disableAnalytics = disableAnalytics;
    }

    /**
     * @return true if the player is currently backgrounded
     */
    public boolean isBackgrounded() {
        return backgrounded;
    }

    public void setBackgrounded(boolean backgrounded) {
        // Repeating the current value is a no-op, and before a track selector exists the call
        // changes nothing, not even the flag.
        if (this.backgrounded == backgrounded) {
            return;
        }

        if (trackSelector == null) {
            return;
        }

        this.backgrounded = backgrounded;

        if (backgrounded) {
            // Disables the renderers whose track type is 2 and then detaches the surface with a
            // blocking send.
            setRenderersEnabled(trackSelector, renderers, 2, false);
            setSurface(null);
            // report an empty placeholder video format while backgrounded
            final Format fakeFormat = Format.createVideoSampleFormat("", "video/mp4", null, -1, -1, -1, -1, -1.0f, null, null);
            playerListeners.fireVideoFormatChanged(fakeFormat, 2, getPosition() / 1000, null);
        } else {
            // Re-enables those renderers, then moves each stored renderer view from its current
            // parent into the video view of the player view.
            setRenderersEnabled(trackSelector, renderers, 2, true);
            if (playerView != null && rendererViews != null) {
                for (View v : rendererViews) {
                    if (v != null) {
                        if (v.getParent() != null) {
                            ((ViewGroup) v.getParent()).removeView(v);
                        }
                        playerView.getVideoView().addView(v);
                    }
                }
            }
            // Posted to the main handler so listeners receive the current duration, seek range and
            // last reported state again after the renderers are enabled.
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        Timeline timeline = player.getCurrentTimeline();
                        if (!timeline.isEmpty()) {
                            final Timeline.Window window =
                                    timeline.getWindow(player.getCurrentWindowIndex(), new Timeline.Window());
                            // An unknown duration is negative and is not reported, while the seek
                            // range is still sent.
                            long duration = window.getDurationUs();
                            if (duration >= 0) {
                                playerListeners.fireDurationChanged(duration);
                            }
                            playerListeners.fireSeekRangeChanged(0, window.getDurationMs());
                        }
                    }
                    playerListeners.fireStateChanged(lastReportedState);
                }
            });
        }
    }

    /**
     * Returns the main handler attached to the main looper.
     */
    @NonNull
    public Handler getMainHandler() {
        // Lazily created; destroy clears it, so a call after destroy builds a new handler.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Returns the start time of the current live window in microseconds (us).
     *
     * Returns -1 when not available.
     */
    public long getLiveStartTime()
    {
        // Returns -1 without a player, with an empty timeline, or when the window has no known
        // start time.
        if (player != null) {
            final Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                final Timeline.Window window =
                        timeline.getWindow(player.getCurrentWindowIndex(), new Timeline.Window());
                // A window start of 1500 ms is returned as 1500000 us.
                if (window.windowStartTimeMs != C.TIME_UNSET) {
                    return window.windowStartTimeMs * 1000;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the currently playback position in microseconds (us).
     *
     * @return the position in microseconds (us)
     */
    public long getPosition() {
        // Without a player the position stored in the opened state is returned, so a saved state
        // keeps its position before preparation finishes.
        if (player == null) {
            if (originalPlaybackState != null) {
                return originalPlaybackState.positionUs;
            } else {
                return 0;
            }
        }
        long value = player.getCurrentPosition();
        // ExoPlayer reports milliseconds; the value is scaled to microseconds and negative results
        // are clamped, e.g. 2500 ms gives 2500000 us and -5 ms gives 0.
        return value * 1000 >= 0 ? value * 1000 : 0;
    }

    /**
     * Seeks to the specified position in microseconds (us).
     * <p>
     * Please note: Every seek position provided using this method must conform to the following:
     * <code>getDuration() &gt;= position &gt;= 0</code>
     *
     * @param position the new position of the main video renderer
     */
    public void setPosition(long position) {
        setPosition(position, true);
    }

    // No-op without a player. Listeners hear of the seek before it starts, and only a reported
    // seek opens an analytics seek that onPlayerStateChanged closes later.
    public void setPosition(long position, boolean reportInAnalytics) {
        if (player == null) {
            return;
        }
        Log.i(TAG, "Seek to position " + position);
        playerListeners.fireSeekTo(position);
        if (reportInAnalytics && analyticsSession != null) {
            analyticsSession.seekStart(position);
            analyticsSeekRequested = true;
        }

        // Converts microseconds to ExoPlayer milliseconds, e.g. 90000000 us seeks to 90000 ms.
        player.seekTo(position / 1000);
        // A seek while playing starts analytics sessions at once; a seek while paused sets type 1
        // so play() starts them later.
        if (player.getPlayWhenReady()) {
            analyticsSessionType = 0;
            maybeStartAnalyticsSessions();
        } else {
            analyticsSessionType = 1;
        }
    }

    public void setSpeed(float playbackSpeed) {
        // Speeds of zero or below throw; asking for the current speed returns at once without
        // touching the player.
        if (playbackSpeed <= 0) {
            throw new IllegalArgumentException("Playback speed <= 0 not supported!");
        }

        if (playbackSpeed == this.playbackSpeed) {
            return;
        }

        Log.d(TAG, "Playback-Speed set to " + playbackSpeed);

        // Without a player or track selector only the field changes, and onRenderers applies the
        // stored speed once the player exists.
        if (player != null && trackSelector != null) {
            // disable audio renderer when changing speed!
            if (this.playbackSpeed == 1) {
                setRenderersEnabled(trackSelector, renderers, 1, false);
            }
            Log.d(TAG, "Playback-Speed of " + playbackSpeed + " delegated to player");
            player.setPlaybackParameters(new PlaybackParameters(playbackSpeed, 1));
            // Back at normal speed the remembered audio track is dropped and audio renderers are
            // enabled again; at any other speed the current audio track is remembered for
            // getPlaybackState.
            if (playbackSpeed == 1) {
                selectedAudioTrackBeforeSpeedChange = null;
                setRenderersEnabled(trackSelector, renderers, 1, true);
            } else {
                selectedAudioTrackBeforeSpeedChange = selectedAudioTrack;
            }
            if (player != null) {
                player.seekTo(player.getCurrentPosition() + 1); // force flush
            }
        }

        this.playbackSpeed = playbackSpeed;
    }

    public float getSpeed() {
        return playbackSpeed;
    }

    /**
     * Sideloads a subtitle track.
     *
     * @param url      the subtitle source
     * @param mimeType the subtitle mime type
     * @param language optional language
     * @param name     the name if available
     */
    public void addSubtitleTrack(@NonNull String url, @NonNull String mimeType, @Nullable String language, @Nullable String name) {
        // The track only becomes a media source when createMediaSource runs during preparation, so
        // sideloaded tracks are added before the player is prepared.
        SubtitleTrack track = new SubtitleTrack();
        track.setUrl(url);
        track.setMimeType(mimeType);
        track.setLanguage(language);
        track.setName(name);
        addSubtitleTrack(track);
    }

    private void addSubtitleTrack(@NonNull SubtitleTrack track) {
        // Marking it sideloaded makes getSideloadedSubtitleTracks return it, which feeds
        // createMediaSource, the downloader preselection and saveState.
        track.setSideloaded(true);
        playerModel.addSubtitleTrack(track);
    }

    public void addThumbnailTrack(ThumbnailDataTrack thumbnailDataTrack) {
        playerModel.addThumbnailTrack(thumbnailDataTrack);
    }

    /**
     * Returns all available subtitle tracks.
     */
    @NonNull
    public List<SubtitleTrack> getSubtitleTracks() {
        return playerModel.getSubtitleTracks();
    }

    /**
     * Returns the current text track, null if no text track is selected.
     */
    @Nullable
    public SubtitleTrack getSubtitleTrack() {
        return this.selectedSubtitleTrack;
    }

    /**
     * Sets the current text track, null to disable the current text track.
     */
    public void setSubtitleTrack(@Nullable SubtitleTrack track) {
        // Ignored before onRenderers builds the track selector. The field is set at once, and the
        // selector's next onTrackSelectionChanged overwrites it with the track it actually
        // selected.
        if (trackSelector != null) {
            trackSelector.setOldModel(playerModel);
            trackSelector.setSubtitleTrackOverride(track);
            this.selectedSubtitleTrack = track;
        }
    }

    public void setSubtitlesStyle(@Nullable SubtitlesStyle subtitlesStyle) {
        // Kept so onRenderers can apply it to the subtitle observer of the next player.
        this.subtitlesStyle = subtitlesStyle;
        if (subtitlesStyleObserver != null) {
            subtitlesStyleObserver.onStyleChange(subtitlesStyle);
        }
    }

    @Nullable
    public SubtitlesStyle getSubtitlesStyle() {
        return subtitlesStyle;
    }

    /**
     * Returns the current audio track, null if the default track is selected.
     */
    @Nullable
    public AudioTrack getAudioTrack() {
        return this.selectedAudioTrack;
    }

    /**
     * Sets the current audio track.
     */
    public void setAudioTrack(@Nullable AudioTrack track) {
        // Same pattern as setSubtitleTrack: ignored without a track selector, and later replaced
        // by the selector's reported selection.
        if (trackSelector != null) {
            trackSelector.setOldModel(playerModel);
            trackSelector.setAudioTrackOverride(track);
            this.selectedAudioTrack = track;
        }
    }

    /**
     * Returns a list of supported audio tracks.
     */
    @NonNull
    public List<AudioTrack> getAudioTracks() {
        return playerModel.getAudioTracks();
    }

    @NonNull
    public List<ThumbnailDataTrack> getThumbnailTracks() {
        return playerModel.getThumbnailDataTracks();
    }

    /**
     * Returns the current video track, null if the default track is selected.
     */
    @Nullable
    public VideoTrack getVideoTrack() {
        return selectedVideoTrack;
    }

    /**
     * Sets the current video track. The initial video track on startup can be changed by modifying
     * {@link PlaybackState#videoTrackGroupIndex}.
     */
    public void setVideoTrack(@Nullable VideoTrack videoTrack) {
        // Same pattern as setAudioTrack; the selector's callback later stores the video track it
        // actually chose.
        if (trackSelector != null) {
            trackSelector.setOldModel(playerModel);
            trackSelector.setVideoTrackOverride(videoTrack);
            selectedVideoTrack = videoTrack;
        }
    }

    /**
     * Returns a list of all supported video tracks.
     */
    @NonNull
    public List<VideoTrack> getVideoTracks() {
        return playerModel.getVideoTracks();
    }

    /**
     * Returns a list of all quality levels of the current video track.
     */
    @NonNull
    public List<VideoTrackQuality> getVideoQualities() {
        // Empty while no video track is selected, for example before the first track selection.
        VideoTrack track = getVideoTrack();
        return track == null ? Collections.<VideoTrackQuality>emptyList() : track.getQualities();
    }

    /**
     * Returns the current video quality of the current video track;
     */
    @Nullable
    public VideoTrackQuality getVideoQuality() {
        return playerModel.getCurrentVideoQuality();
    }

    /**
     * Set a fixed output qualities. Use <code>null</code> for adaptive behavior.
     */
    public void setVideoQuality(@Nullable VideoTrackQuality currentVideoQuality) {
        // Rebuilds the ABR configuration with the manual format, or none for adaptive, and
        // refreshes a live track selector so the change applies without reopening; without a
        // selector only the stored configuration changes.
        final AbrConfiguration currentConfig = getAbrConfiguration();
        setAbrConfiguration(currentConfig
                .update()
                .manualSelection(currentVideoQuality == null ? null : currentVideoQuality.getFormat())
                .get());
        if (trackSelector != null) {
            trackSelector.setOldModel(playerModel);
            trackSelector.refresh();
        }
    }

    /**
     * Returns the current playback mode of the video quality: -1 for auto or -2 for manual.
     */
    public int getVideoQualityMode() {
        // Reports -2 only if the manual format matches a quality of the current video track; a
        // manual format not found in that track, for example after switching tracks, gives -1.
        final AbrConfiguration config = getAbrConfiguration();
        if (config.manualSelection != null) {
            List<VideoTrackQuality> videoTrackQualities = getVideoQualities();
            for (VideoTrackQuality r : videoTrackQualities) {
                if (VideoTrackSelection.matches(config.manualSelection, r.getFormat())) {
                    return -2;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the current ABR configuration.
     */
    @NonNull
    public synchronized AbrConfiguration getAbrConfiguration() {
        // Synchronized lazy default; after setAbrConfiguration(null) the next call creates a new
        // default configuration.
        if (abrConfiguration == null) {
            abrConfiguration = new AbrConfiguration.Builder().get();
        }
        return abrConfiguration;
    }

    /**
     * Allows to customize the default ABR configuration.
     */
    public synchronized void setAbrConfiguration(@Nullable AbrConfiguration abrConfiguration) {
        this.abrConfiguration = abrConfiguration;
    }

    /**
     * Returns the current media codec selector utilized by the SDK.
     */
    @NonNull
    public MediaCodecSelector getMediaCodecSelector() {
        if (mediaCodecSelector == null) {
            mediaCodecSelector = new DefaultMediaCodecSelector();
        }
        return mediaCodecSelector;
    }

    // A selected track gives its original group index; with no track the result is -1 once the
    // first selection is done, and the saved value before that, e.g. null with a saved group 3
    // gives 3 before and -1 after.
    private int getSelectedGroupIndex(Track track, int initialValue) {
        if (track != null) {
            return track.getOriginalGroupIndex();
        } else if (firstTrackSelectionCompleted) {
            return -1;
        }
        return initialValue;
    }

    // Same three cases as getSelectedGroupIndex, applied to the track index inside the group.
    private int getSelectedTrackIndex(Track track, int initialValue) {
        if (track != null) {
            return track.getOriginalTrackIndex();
        } else if (firstTrackSelectionCompleted) {
            return -1;
        }
        return initialValue;
    }

    /**
     * Returns a snapshot of the current playback state.
     * <p>
     * A new instance is returned each time it is called.
     */
    @Nullable
    public PlaybackState getPlaybackState() {
        // Returns null while nothing is open; otherwise a new PlaybackState with current position,
        // volume, selections and configurations plus the fixed fields of the opened state.
        if (originalPlaybackState == null) {
            return null;
        }
        // selected track might be different to the original playback state if no specific track is requested
        AudioTrack audioTrack = this.selectedAudioTrack;
        // While the speed is not 1 the audio renderers are disabled, so the track remembered
        // before the speed change is saved instead of the current selection.
        if (selectedAudioTrackBeforeSpeedChange != null) {
            audioTrack = selectedAudioTrackBeforeSpeedChange;
        }
        int videoTrackGroupIndex = getSelectedGroupIndex(selectedVideoTrack, originalPlaybackState.videoTrackGroupIndex);

        return new PlaybackState(originalPlaybackState.url,
                getPosition(),
                getSelectedGroupIndex(audioTrack, originalPlaybackState.audioTrackGroupIndex),
                getSelectedTrackIndex(audioTrack, originalPlaybackState.audioTrackIndex),
                getSelectedGroupIndex(selectedSubtitleTrack, originalPlaybackState.subtitlesTrackGroupIndex),
                getSelectedTrackIndex(selectedSubtitleTrack, originalPlaybackState.subtitlesTrackIndex),
                isPlaying(),
                originalPlaybackState.waitForAds,
                originalPlaybackState.drmTodayConfiguration,
                originalPlaybackState.format,
                getVolume(),
                videoTrackGroupIndex,
                getAbrConfiguration(),
                originalPlaybackState.mergeVideoTracks,
                originalPlaybackState.videoCodecFilter,
                originalPlaybackState.videoSizeFilter,
                originalPlaybackState.prefferedAudioLanguage,
                originalPlaybackState.prefferedTextLanguage,
                originalPlaybackState.downloadFolder,
                analyticsSessionType,
                getBufferConfiguration(),
                originalPlaybackState.userID,
                getLiveConfiguration(),
                getNetworkConfiguration()
        );
    }

    /**
     * Returns whether tunneling is enabled (Video playback).
     *
     * @return true if tunneling is enabled
     */
    public boolean isTunnelingEnabled() {
        // False while nothing is open; the value is read when the track selector is built in
        // onRenderers.
        return originalPlaybackState != null && originalPlaybackState.enableTunneling;
    }

    /**
     * Returns the buffered position in microseconds (us).
     *
     * @return the buffered position
     */
    public long getPreBufferTime() {
        // Converts ExoPlayer's milliseconds to microseconds; 0 without a player.
        return player == null ? 0 : player.getBufferedPosition() * 1000;
    }

    /**
     * Returns whether the SDK is currently playing, pausing returns false.
     *
     * @return true if playing
     */
    public boolean isPlaying() {
        // Also true while buffering with play intent set; false once the player has ended or while
        // paused.
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED;
    }

    /**
     * Returns the duration of the current playback in microseconds (us), or -1 if unknown.
     *
     * @return the duration in microseconds (us)
     */
    public long getDuration() {
        // A negative ExoPlayer duration, as for an unknown duration, keeps -1; 120000 ms gives
        // 120000000 us.
        long duration = -1;
        if (player != null) {
            long exoDuration = player.getDuration();
            duration = exoDuration >= 0 ? exoDuration * 1000 : duration;
        }
        return duration;
    }

    /**
     * Returns the current playback volume.
     *
     * @return the playback volume (0.0 - 1.0)
     */
    public float getVolume() {
        return volume;
    }

    /**
     * Sets the volume, available 0 (silence) - 1 (full) levels, on all audio renderers.
     *
     * @param volume the new playback volume (0.0 - 1.0)
     */
    public void setVolume(float volume) {
        // The value is stored first so it survives without a player; with a player one message
        // carrying the volume goes to each audio renderer in a single send.
        this.volume = volume;
        if (player != null) {
            List<ExoPlayer.ExoPlayerMessage> messages = new ArrayList<>();
            for (Renderer renderer : renderers) {
                if (renderer.getTrackType() == C.TRACK_TYPE_AUDIO) {
                    messages.add(new ExoPlayer.ExoPlayerMessage(renderer, 2, volume));
                }
            }
            player.sendMessages(messages.toArray(new ExoPlayer.ExoPlayerMessage[messages.size()]));
        }
    }

    /**
     * Returns the URL of the current content to load.
     *
     * @return the current content URL
     */
    @Nullable
    public String getPath() {
        // Null while nothing is open or after release.
        return originalPlaybackState == null ? null : originalPlaybackState.url;
    }

    /**
     * Returns the current internal {@link PlayerController.State}.
     *
     * @return the player state
     */
    @NonNull
    public State getPlayerState() {
        // Idle without a player; otherwise the raw ExoPlayer state and play intent are translated,
        // so a ready player reports Playing or Pausing.
        if (player == null) {
            return State.Idle;
        }
        boolean playWhenReady = player.getPlayWhenReady();
        int exoPlaybackState = player.getPlaybackState();
        return translateExoPlayerState(exoPlaybackState, playWhenReady);
    }

    /**
     * Returns the attached {@link ExoPlayer} instance. This allows to access the underlying {@link ExoPlayer}
     * instance directly.
     */
    @Nullable
    public ExoPlayer getPlayer() {
        return player;
    }

    /**
     * Whether looping is enabled.
     */
    public boolean isLoopingEnabled() {
        return loopingEnabled;
    }

    /**
     * Enables or disables looping.
     */
    public void setLoopingEnabled(boolean loopingEnabled) {
        this.loopingEnabled = loopingEnabled;
    }

    @Nullable
    public AnalyticsSession getAnalyticsSession() {
        return analyticsSession;
    }

    /**
     * Sets an analytics session to use for collecting statistics of the {@link PlayerController}.
     */
    public void setAnalyticsSession(@Nullable AnalyticsSession analyticsSession) {
        // A null argument is ignored, so this cannot clear the session; release does that. A
        // session set here also makes open skip building the proxy and calling onOpenState on
        // components.
        if (analyticsSession != null) {
            this.analyticsSession = analyticsSession;
        }
    }

    @Nullable
    public AnalyticsMetaData getAnalyticsMetaData() {
        return analyticsMetaData;
    }

    /**
     * Sets the required meta data for the analytics providers.
     */
    public void setAnalyticsMetaData(@NonNull AnalyticsMetaData analyticsMetaData) {
        this.analyticsMetaData = analyticsMetaData;
    }

    public void open(@NonNull Bundle bundle) throws Exception {
        // Components see the raw bundle before anything is parsed; an exception from one component
        // is logged and the others still run.
        for(PlayerControllerPlugin.Component c : playerControllerComponents) {
            if (c instanceof AnalyticsSession && disableAnalytics) {
                continue;
            }
            try {
                c.onOpenBundle(this, bundle);
            } catch (Exception e) {
                Log.e(TAG, "Error while delegating open bundle to player controller component for " + c.getClass() + ": " + e.getMessage(), e);
            }
        }

        // Parsed first because loadSideloadedSubtitles needs the content URL to look up downloaded
        // tracks.
        PlaybackState state = PlaybackState.create(bundle);

        loadQueryParameters(bundle);
        loadHeaderParameters(bundle);
        loadSideloadedSubtitles(bundle, state);

        AnalyticsMetaData analyticsMetaData = bundle.getParcelable("INTENT_ANALYTICS_DATA");
        if (analyticsMetaData != null) {
            setAnalyticsMetaData(analyticsMetaData);
        }
        // With an ad controller and an advert bundle, the ad view is shown if the bundle asks to
        // wait for ads, which is the default, and ads are requested; with no ad session or no ads
        // the content view is restored at once.
        if (adController != null) {
            Bundle adverts = bundle.getParcelable("INTENT_ADVERTS_DATA");
            if (adverts != null) {
                AdSession adSession = adController.getAdSession();
                boolean hasAds = false;
                if (adSession != null) {
                    if (bundle.getBoolean("INTENT_WAIT_FOR_ADS_TO_LOAD", true)) {
                        adController.switchToAdView();
                    }
                    hasAds = adSession.requestAds(new AdRequest(adverts));
                }
                if (!hasAds) {
                    adController.onAdCompleted();
                    adController.switchToContentView();
                }
            }
        }
        // Missing keys keep the current display and HD values, while looping falls back to false
        // on each open.
        setSecondaryDisplay(bundle.getInt("INTENT_SECONDARY_DISPLAY", getSecondaryDisplay()));
        setHdPlaybackEnabled(bundle.getInt("INTENT_HD_CONTENT_FILTER", hdContentFilter));
        setLoopingEnabled(bundle.getBoolean("INTENT_ENABLE_LOOPING", false));
        // An old numeric latency is moved into the live configuration only when that configuration
        // has no latency (-1), e.g. 8000 with no live configuration in the bundle stores a new one
        // with 8000.
        if (bundle.containsKey("INTENT_LIVE_EDGE_LATENCY_MS")) {
            final Object liveEdgeLatencyMs = bundle.get("INTENT_LIVE_EDGE_LATENCY_MS");
            if (liveEdgeLatencyMs instanceof Number) {
                // migrate value to new parcelable
                LiveConfiguration liveConfiguration = bundle.getParcelable("INTENT_LIVE_CONFIGURATION");
                if (liveConfiguration == null) {
                    liveConfiguration = new LiveConfiguration();
                }
                if (liveConfiguration.liveEdgeLatencyMs == -1) {
                    liveConfiguration.liveEdgeLatencyMs = ((Number) liveEdgeLatencyMs).intValue();
                    bundle.putParcelable("INTENT_LIVE_CONFIGURATION", liveConfiguration);
                }
            }
        }
        open(state);
    }

    /**
     * Opens a new URL for playback. Resets the playback speed back to 1.0x.
     *
     * @param playbackState the playback state of the playback session
     */
    public void open(@Nullable PlaybackState playbackState) {
        // A null state or empty URL returns without changing anything. If a player already exists,
        // preparePlayer returns at once, so this only replaces the stored state and
        // configurations; loading new content needs release() first.
        if (playbackState == null || playbackState.url.isEmpty()) {
            return;
        }

        // playback speed is reset on open
        Log.d(TAG, "Playback-Speed reset to 1.0f while opening content");
        playbackSpeed = 1.0f;
        catchupSpeed = 1.0f;

        originalPlaybackState = playbackState;
        // Cleared so getPlaybackState uses the saved track indices until the new player reports
        // its first selection.
        firstTrackSelectionCompleted = false;

        // Values written here go into crash reports, tying a crash to the URL and DRM settings of
        // the content.
        Crashlog.set("CL-Playback-URL", playbackState.url);
        if (playbackState.drmTodayConfiguration != null) {
            Crashlog.set("CL-DRM-URL", playbackState.drmTodayConfiguration.url);
            Crashlog.set("CL-DRM-Offline-Id", playbackState.drmTodayConfiguration.offlineId);
            if (playbackState.drmTodayConfiguration instanceof DrmTodayConfiguration) {
                DrmTodayConfiguration drmTodayConfiguration = (DrmTodayConfiguration) playbackState.drmTodayConfiguration;
                Crashlog.set("CL-DRM-RequestID", drmTodayConfiguration.requestId);
                Crashlog.set("CL-DRM-AssetID", drmTodayConfiguration.assetId);
                Crashlog.set("CL-DRM-VariantID", drmTodayConfiguration.variantId);
                Crashlog.set("CL-DRM-Type", drmTodayConfiguration.drm.toString());
                Crashlog.set("CL-DRM-Audio-Type", drmTodayConfiguration.audioDrm.toString());
                Crashlog.set("CL-DRM-Device-Level", drmTodayConfiguration.getSecurityLevel().toString());
            }
        }

        // Components get onOpenState only when no analytics session exists, which after release is
        // the case; the proxy then groups every component that is an AnalyticsSession so one call
        // reaches all of them.
        if (analyticsSession == null) {
            // fill all analytics sessions into a proxy so that we can register it with a single call
            final List<AnalyticsSession> analyticsSessions = new ArrayList<>();
            for(PlayerControllerPlugin.Component c : playerControllerComponents) {
                if(c instanceof AnalyticsSession && !disableAnalytics) {
                    analyticsSessions.add((AnalyticsSession) c);
                }
                if (c instanceof AnalyticsSession && disableAnalytics) {
                    continue;
                }
                try {
                    c.onOpenState(this, playbackState);
                } catch (Exception e) {
                    Log.e(TAG, "Error while delegating open state to player controller component for " + c.getClass() + ": " + e.getMessage(), e);
                }
            }
            analyticsSeekRequested = false;
            // With analytics disabled the session stays null, so later analytics calls in this
            // class are skipped by their null checks.
            if (!disableAnalytics) {
                analyticsSession = new AnalyticsSessionProxy(analyticsSessions);
            }
        }
        analyticsSessionType = playbackState.analyticsSessionType;

        // Null buffer, live and network configurations fall back to SDK defaults, and a null ABR
        // configuration is rebuilt lazily on the next read.
        setAbrConfiguration(playbackState.abrConfiguration);
        setBufferConfiguration(playbackState.bufferConfiguration);
        setLiveConfiguration(playbackState.liveConfiguration);
        setNetworkConfiguration(playbackState.networkConfiguration);

        preparePlayer();
    }

    /**
     * Starts or continues playback of the provided stream.
     */
    public void play() {
        // The intent is stored even without a player, so onRenderers starts playback once the
        // player exists; a deferred analytics start (type 1) happens here.
        this.playWhenReady = true;
        if (analyticsSessionType == 1) {
            analyticsSessionType = 0;
            maybeStartAnalyticsSessions();
        }
        if (player == null) {
            return;
        }
        Log.i(TAG, "Play");
        player.setPlayWhenReady(this.playWhenReady);
    }

    /**
     * Pauses the current playback instead of stopping it.
     */
    public void pause() {
        // Stored like play(), so a pause before preparation finishes keeps the new player from
        // starting.
        this.playWhenReady = false;
        if (player == null) {
            return;
        }
        Log.i(TAG, "Pause");
        player.setPlayWhenReady(this.playWhenReady);
    }

    /**
     * Releases and destroy this player instance.
     * <p>
     * Once this method is called you should not use this player instance any longer.
     */
    public void destroy() {
        // Releases the player, lets components clean up, resets lazy objects and removes the
        // display callback; the destroy event is fired before the listeners are cleared, so they
        // still receive it.
        release();
        Log.i(TAG, "Destroying controller");
        for(PlayerControllerPlugin.Component c : playerControllerComponents) {
            if (c instanceof AnalyticsSession && disableAnalytics) {
                continue;
            }
            try {
                c.onDestroy(this);
            } catch (Exception e) {
                Log.e(TAG, "Error while delegating onDestroy to player controller component: " + c.getClass() + ": " + e.getMessage(), e);
            }
        }
        dataSourceFactory = null;
        mediaCodecSelector = null;
        volume = 1.0f;
        mainHandler = null;
        DisplayHelper.removeCallback(context.getApplicationContext(), mediaRouterCallback);
        mediaRouterCallback = null;
        playerListeners.fireOnDestroy(this);
        playerListeners.clear();
    }

    /**
     * Releases the current player. Calling this method without an active player is a no-op.
     */
    public void release() {
        // Does nothing without a player, so state, analytics and DRM managers are only reset once
        // a player exists.
        if (player == null) {
            return;
        }
        Log.i(TAG, "Releasing player");
        originalPlaybackState = null;
        if (analyticsSession != null) {
            analyticsSession.stop();
            analyticsSession = null;
        }
        analyticsSessionType = 0;
        // Pending position updates are removed before the player goes away so updateProgressAction
        // does not report for a released player.
        getMainHandler().removeCallbacks(updateProgressAction);
        player.release();
        player = null;
        renderers.clear();
        rendererViews = null;
        subtitlesStyleObserver = null;
        adController = null;
        if (playerView != null) {
            playerView.removeSurface();
        }
        // A fresh model drops tracks of the old content, including sideloaded ones, and listeners
        // are told the model changed.
        playerModel = new PlayerModel(); // reset
        playerListeners.firePlayerModelChanged();
        videoTrackSelectionFactory = null;
        trackSelector = null;
        // Resetting the intent makes the next open follow the playing flag of its own state.
        playWhenReady = null;
        for (DrmLicenseManager g : drmLicenseManagers) {
            g.close();
        }
        drmLicenseManagers.clear();
        // Reported only if Idle was not already the last state, since maybeReportPlayerState drops
        // repeats.
        maybeReportPlayerState(State.Idle);
        loadControl = null;
        playerListeners.fireOnRelease(this);
        // Set last, after listeners heard of the release, so a loader finishing later ignores its
        // renderers.
        released = true;
    }

    /**
     * Returns the current key store instance for using an offline key cache.
     */
    @Nullable
    public KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * @param keyStore the key store instance for using an offline key cache
     */
    public void setKeyStore(@Nullable KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    /**
     * Returns whether HD playback is enabled for the current content.
     */
    public boolean isHdPlaybackEnabled() {
        // False while nothing is open, since the decision also depends on the DRM configuration of
        // the opened state.
        PlaybackState state = originalPlaybackState;
        return state != null && SelectorUtils.isHdPlaybackEnabled(hdContentFilter, state.drmTodayConfiguration);

    }

    /**
     * Sets the HD content filter.
     */
    public void setHdPlaybackEnabled(int hdPlayback) {
        this.hdContentFilter = hdPlayback;
    }

    /**
     * Returns the internal buffer settings for the playback session.
     */
    @NonNull
    public BufferConfiguration getBufferConfiguration() {
        return bufferConfiguration;
    }

    @NonNull
    public LiveConfiguration getLiveConfiguration() {
        return liveConfiguration;
    }

    /**
     * Sets the BufferConfiguration or `null` to use default values.
     */
    public void setBufferConfiguration(@Nullable BufferConfiguration bufferConfiguration) {
        // Values are applied into the existing final object, so holders of getBufferConfiguration
        // see the change.
        if (bufferConfiguration == null) {
            bufferConfiguration = SdkConsts.DEFAULT_BUFFER_CONFIGURATION;
        }
        this.bufferConfiguration.apply(bufferConfiguration);
    }

    /**
     * Sets the live configuration or `null` to use default values.
     */
    public void setLiveConfiguration(@Nullable LiveConfiguration liveConfiguration) {
        // Same in-place update as setBufferConfiguration, using the live defaults for null.
        if (liveConfiguration == null) {
            liveConfiguration = SdkConsts.DEFAULT_LIVE_CONFIGURATION;
        }
        this.liveConfiguration.apply(liveConfiguration);
    }

    @NonNull
    public NetworkConfiguration getNetworkConfiguration() {
        // Falls back to the default configuration should the field be null.
        if (networkConfiguration == null) {
            networkConfiguration = SdkConsts.DEFAULT_NETWORK_CONFIGURATION;
        }
        return networkConfiguration;
    }

    void setNetworkConfiguration(@Nullable NetworkConfiguration networkConfiguration) {
        this.networkConfiguration = networkConfiguration != null ? networkConfiguration : SdkConsts.DEFAULT_NETWORK_CONFIGURATION;
    }

    // === Convenience

    /**
     * Returns true if a live stream was detected.
     *
     * @return {@code true} is the current stream is live; otherwise, {@code false}
     */
    public boolean isLive() {
        // A dynamic window counts as live unless its manifest is a joined DASH manifest, which
        // reports false even while the window is dynamic.
        boolean isLive = false;
        ExoPlayer player = this.player;
        if (player != null) {
            Object manifest = player.getCurrentManifest();
            boolean isJoinedStream = false;
            if (manifest instanceof DashManifest) {
                isJoinedStream = ((DashManifest) manifest).joined;
            }
            isLive = player.isCurrentWindowDynamic() && !isJoinedStream;
        }
        return isLive;
    }

    /**
     * Returns the user requested (applied) or the dynamic value of the latency.
     *
     * @return the live edge in milli-seconds
     */
    public int getLiveEdgeLatency() {
        int liveEdgeLatency;
        // A configured latency wins; otherwise the DASH suggested presentation delay is used when
        // known, e.g. a suggested 10000 ms, and the SDK default when not.
        if (isLiveEdgeLatencySet()) {
            liveEdgeLatency = getLiveConfiguration().liveEdgeLatencyMs;
        } else {
            liveEdgeLatency = SdkConsts.DEFAULT_LIVE_EDGE_LATENCY_MS;
            ExoPlayer player = this.player;
            if (player != null) {
                Object manifest = player.getCurrentManifest();
                if (manifest instanceof DashManifest) {
                    long suggestedDelay = ((DashManifest) manifest).suggestedPresentationDelayMs;
                    if (suggestedDelay != C.TIME_UNSET) {
                        liveEdgeLatency = (int) suggestedDelay;
                    }
                }
            }
        }
        return liveEdgeLatency;
    }

    /**
     * Sets the live edge latency in milli-seconds.
     *
     * @param liveEdgeLatency the live edge in milli-seconds
     */
    @Deprecated
    public void setLiveEdgeLatency(int liveEdgeLatency) {
        // Writes into the shared live configuration, so it takes effect for catch-up and is saved
        // with it.
        getLiveConfiguration().liveEdgeLatencyMs = liveEdgeLatency;
    }

    /**
     * Saves the current state of the controller into the specified bundle.
     *
     * @return true if a state was saved
     */
    public boolean saveState(@NonNull Bundle outState) {
        // Returns false and leaves the bundle untouched while nothing is open; otherwise writes
        // the keys that open(Bundle) reads back.
        final PlaybackState state = getPlaybackState();
        if (state != null) {
            state.save(outState);
            outState.putInt("INTENT_HD_CONTENT_FILTER", hdContentFilter);
            outState.putInt("INTENT_SECONDARY_DISPLAY", secondaryDisplay);
            outState.putBoolean("INTENT_ENABLE_LOOPING", isLoopingEnabled());
            // The latency is also saved under the older key; on reopen it is only moved into the
            // live configuration when that configuration has no latency.
            outState.putInt("INTENT_LIVE_EDGE_LATENCY_MS", getLiveEdgeLatency());
            outState.putParcelable("INTENT_BUFFER_CONFIGURATION", getBufferConfiguration());
            outState.putParcelable("INTENT_LIVE_CONFIGURATION", getLiveConfiguration());
            DataSourceFactory dataSourceFactory = getDataSourceFactory();
            // Query and header parameters are written only when present, so an empty map adds no
            // bundle key.
            Map<String, String> queryParameter = dataSourceFactory.getQueryParameter();
            if (queryParameter.size() > 0) {
                Bundle queryParamsBundle = new Bundle();
                for (Map.Entry<String, String> entry : queryParameter.entrySet()) {
                    queryParamsBundle.putString(entry.getKey(), entry.getValue());
                }
                outState.putBundle("INTENT_QUERY_PARAMS_BUNDLE", queryParamsBundle);
            }
            Map<String, String> headerParameter = dataSourceFactory.getHeaderParameter();
            if (headerParameter.size() > 0) {
                Bundle headerParamsBundle = new Bundle();
                for (Map.Entry<String, String> entry : headerParameter.entrySet()) {
                    headerParamsBundle.putString(entry.getKey(), entry.getValue());
                }
                outState.putBundle("INTENT_HEADER_PARAMS_BUNDLE", headerParamsBundle);
            }
            List<SubtitleTrack> sideLoadedTracks = playerModel.getSideloadedSubtitleTracks();
            saveSideloadedSubtitleTracks(outState, sideLoadedTracks);

            outState.putParcelable("INTENT_ABR_CONFIGURATION", getAbrConfiguration());

            AnalyticsMetaData metaData = getAnalyticsMetaData();
            if (metaData != null) {
                outState.putParcelable("INTENT_ANALYTICS_DATA", metaData);
            }
            return true;
        }
        return false;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public PlayerListeners getPlayerListeners() {
        return playerListeners;
    }

    // === INTERNAL STUFF ======================================================================================================================================================== //

    public void setSurface(@Nullable Surface surface) {
        // Without a player nothing happens. One message carrying the surface goes to each video
        // renderer.
        if (player != null) {
            List<ExoPlayer.ExoPlayerMessage> messages = new ArrayList<>();
            for (Renderer r : renderers) {
                if (r.getTrackType() == C.TRACK_TYPE_VIDEO) {
                    ExoPlayer.ExoPlayerMessage update = new ExoPlayer.ExoPlayerMessage(r, 1, surface);
                    messages.add(update);
                }
            }
            // Removing a surface blocks until the player has handled the messages, so the old
            // surface is no longer used when this returns; setting a surface does not wait.
            if (surface == null) {
                Log.d(TAG, "Removing surface view from player");
                player.blockingSendMessages(messages.toArray(new ExoPlayer.ExoPlayerMessage[messages.size()]));
            } else {
                Log.d(TAG, "Pushing surface view to player");
                player.sendMessages(messages.toArray(new ExoPlayer.ExoPlayerMessage[messages.size()]));
            }
        }
    }

    @SuppressWarnings("unused")
    public static boolean isSupportedAudioCodec(String codec) {
        // A null codec counts as supported; only codecs listed in Codecs.UNSUPPORTED_AUDIO_CODECS
        // are refused.
        return codec == null || !Codecs.UNSUPPORTED_AUDIO_CODECS.contains(codec);
    }

    /**
     * Registers a DRM license manager for the current player.
     */
    public void registerDrmSession(@NonNull DrmLicenseManager licenseDataSource) {
        // A manager already in the list (by equals) is not added twice, so fetchLicenses loads it
        // once.
        if (!drmLicenseManagers.contains(licenseDataSource)) {
            drmLicenseManagers.add(licenseDataSource);
        }
    }

    @NonNull
    synchronized BranovexLoadControl getLoadControl() {
        // Synchronized lazy creation from the shared buffer configuration; release drops it so the
        // next player gets a new one.
        if (loadControl == null) {
            loadControl = new BranovexLoadControl(getBufferConfiguration());
        }
        return loadControl;
    }

    boolean isLiveEdgeLatencySet() {
        // A latency of -1 means none was requested, and getLiveEdgeLatency then derives it from
        // the manifest or the default.
        return getLiveConfiguration() != null && getLiveConfiguration().liveEdgeLatencyMs != -1;
    }

    void loadQueryParameters(@NonNull Bundle state) {
        // Each entry is added to the shared data source factory; nothing is removed here, so
        // parameters from earlier opens stay unless overwritten by the same key.
        Bundle queryParmsBundle = state.getBundle("INTENT_QUERY_PARAMS_BUNDLE");
        DataSourceFactory dataSourceFactory = getDataSourceFactory();
        if (queryParmsBundle != null) {
            Set<String> keys = queryParmsBundle.keySet();
            for (String key : keys) {
                dataSourceFactory.addQueryParameter(key, queryParmsBundle.getString(key, null));
            }
        }
    }

    void loadHeaderParameters(@NonNull Bundle state) {
        // Same as loadQueryParameters, for request headers.
        Bundle headerParmsBundle = state.getBundle("INTENT_HEADER_PARAMS_BUNDLE");
        DataSourceFactory dataSourceFactory = getDataSourceFactory();
        if (headerParmsBundle != null) {
            Set<String> keys = headerParmsBundle.keySet();
            for (String key : keys) {
                dataSourceFactory.addHeaderParameter(key, headerParmsBundle.getString(key, null));
            }
        }
    }

    // === Internal Player Controller Code ============================================================================================== //
    private void onRenderers(@NonNull MediaSource mediaSource, @NonNull List<TrackRendererPlugin.TrackRendererContainer> rendererContainers) {
        // Runs on the main thread after the loader; it adds renderers, builds the track selector
        // and ExoPlayer, prepares the media source and restores speed, views, position, volume and
        // play intent.
        if (released) {
            Log.w(TAG, "Ignoring preparation of already disposed player!");
            return;
        }
        // The view array matches the container list, but views are only stored when a player view
        // exists.
        this.rendererViews = new View[rendererContainers.size()];
        BaseRenderer videoRenderer = null;
        for (int i = 0; i < rendererContainers.size(); i++) {
            this.renderers.add(rendererContainers.get(i).renderer);
            if (rendererContainers.get(i).renderer.getTrackType() == C.TRACK_TYPE_TEXT) {
                TrackRendererPlugin.TrackRendererContainer rendererContainer = rendererContainers.get(i);
                // The text renderer itself is used when it observes styles; otherwise its
                // SubtitleView is wrapped. With several text renderers the last one wins.
                if (rendererContainer.renderer instanceof SubtitlesStyleObserver) {
                    this.subtitlesStyleObserver = (SubtitlesStyleObserver) rendererContainer.renderer;
                } else if (rendererContainer.view != null && rendererContainer.view instanceof SubtitleView) {
                    this.subtitlesStyleObserver = new ExoSubtitlesStyleObserver((SubtitleView) rendererContainer.view);
                }
            } else if (rendererContainers.get(i).renderer.getTrackType() == C.TRACK_TYPE_VIDEO) {
                videoRenderer = rendererContainers.get(i).renderer;
            }
        }

        // set last subtitle style object
        setSubtitlesStyle(subtitlesStyle);

        // Without an open state the renderers are kept but no player is created.
        if (originalPlaybackState != null) {
            if (videoTrackSelectionFactory == null) {
                videoTrackSelectionFactory = new VideoTrackSelection.Factory(this, videoRenderer);
            }

            // The manifest provider reads the current player on each call, returning null or -1
            // while no player exists.
            trackSelector = new ExtendedTrackSelector(
                    videoTrackSelectionFactory,
                    new ExtendedTrackSelector.ManifestProvider() {
                        @Nullable
                        @Override
                        public Object getManifest() {
                            return player != null ? player.getCurrentManifest() : null;
                        }

                        @Override
                        public int getCurrentPeriodIndex() {
                            return player != null ? player.getCurrentPeriodIndex() : -1;
                        }
                    },
                    new ExtendedTrackSelector.EventListener() {
                        @Override
                        public void onTrackSelectionChanged(@NonNull ExtendedTrackSelector.ModelSelection selection) {
                            // Marks the first selection, adopts the selector's model while keeping
                            // sideloaded thumbnails, copies the chosen tracks, and fires a model
                            // change only if the new model differs by equals.
                            firstTrackSelectionCompleted = true;
                            boolean modelChanged = !playerModel.equals(selection.playerModel);
                            migrateFromPlayerModel(selection.playerModel);
                            selectedVideoTrack = selection.selectedVideoTrack;
                            selectedAudioTrack = selection.selectedAudioTrack;
                            selectedSubtitleTrack = selection.selectedSubtitleTrack;

                            if (modelChanged) {
                                playerListeners.firePlayerModelChanged();
                            }
                        }

                        @Override
                        public void onUnsupportedContent(int trackType, int filterReason) {
                            // Filtered content is turned into a FilterException with a readable
                            // reason for listeners; playback is not released here.
                            String message = SdkConsts.filterReasonToString(filterReason);
                            BranovexPlayerException exception = FilterException.create(trackType, filterReason, message);
                            playerListeners.fireError(exception);
                        }

                        @Override
                        public void onNoRendererFound(int trackType) {
                            String message = "No renderer found for content type: " + SdkConsts.mediaTypeToString(trackType);
                            BranovexPlayerException ex = new BranovexPlayerException(1, 9, message, null, "FilterException");
                            playerListeners.fireError(ex);
                        }
                    }, isTunnelingEnabled());

            // All selector settings are applied before ExoPlayer is created, so the first track
            // selection already uses them.
            setDownloaderPreselectedTracks(trackSelector, originalPlaybackState);
            setVideoHdEnabled(trackSelector, isHdPlaybackEnabled());
            setInitialVideoTrack(trackSelector, originalPlaybackState);
            setVideoFilterForDefaultDisplay(trackSelector, originalPlaybackState);
            // The field behind getMediaCodecSelector is typed DefaultMediaCodecSelector, so this
            // cast holds.
            DefaultMediaCodecSelector selector = (DefaultMediaCodecSelector) getMediaCodecSelector();
            setVideoCodecFilter(trackSelector, selector, originalPlaybackState);
            setAudioPreferredTrack(trackSelector, originalPlaybackState);
            setSubtitlePreferredTrack(trackSelector, originalPlaybackState);

            player = ExoPlayerFactory.newInstance(renderers.toArray(new Renderer[renderers.size()]), trackSelector, getLoadControl());
            // Records the starting raw state as the baseline for the first onPlayerStateChanged
            // comparison.
            exoPlayerState = player.getPlaybackState();
            player.addListener(new ExoPlayerEventListener());

            player.prepare(mediaSource);
            Log.d(TAG, "Playback-Speed of " + playbackSpeed + " applied when preparing renderer");
            // The field is forced to 1 so setSpeed does not return early as a repeat and runs its
            // renderer logic; e.g. a stored 1.5 disables audio and applies 1.5, while a stored 1
            // returns at once.
            float requestedSpeed = playbackSpeed;
            playbackSpeed = 1;
            setSpeed(requestedSpeed);
            // Each view is detached from any old parent; text views go to the root view and all
            // others into the video view.
            if (playerView != null) {
                playerView.prepareSurface();
                for (int i = 0; i < rendererContainers.size(); i++) {
                    TrackRendererPlugin.TrackRendererContainer rendererContainer = rendererContainers.get(i);
                    if (rendererContainer.view != null) {
                        rendererViews[i] = rendererContainer.view;
                        ViewParent parent = rendererContainer.view.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(rendererContainer.view);
                        }
                        if (rendererContainer.renderer.getTrackType() == C.TRACK_TYPE_TEXT) {
                            playerView.getRootView().addView(rendererContainer.view);
                        } else {
                            playerView.getVideoView().addView(rendererContainer.view);
                        }
                    }
                }
            }
            // Restores a saved position without starting an analytics seek.
            if (originalPlaybackState.positionUs > 0) {
                setPosition(originalPlaybackState.positionUs, false);
            }
            if (volume != 1.0f) {
                setVolume(volume);
            }
            // Playback starts only if the intent is true and no ad still has to load; with no
            // play() or pause() since release the opened state's playing flag decides.
            boolean waitingForAds = adController != null && !adController.isLoaded() && originalPlaybackState.waitForAds;
            boolean playWhenReady = this.playWhenReady != null ? this.playWhenReady : originalPlaybackState.playing;
            if (playWhenReady && !waitingForAds) {
                play();
            }
        }
    }

    /**
     * Takes over a new player model from the track selector.
     */
    private void migrateFromPlayerModel(@NonNull PlayerModel playerModel) {
        // migrate thumbnail tracks that have been directly added using #addThumbnailTrack(...)
        for (ThumbnailDataTrack track : this.playerModel.getThumbnailDataTracks()) {
            // Only sideloaded thumbnail tracks are carried over; other tracks come from the
            // selector's new model.
            if (track.isSideloaded()) {
                playerModel.addThumbnailTrack(track);
            }
        }
        this.playerModel = playerModel;
    }

    /**
     * Sets the initially downloaded tracks.
     */
    private void setDownloaderPreselectedTracks(@NonNull ExtendedTrackSelector trackSelector, @NonNull PlaybackState state) {
        // Download information is looked up by content URL and restricts the selector to the
        // downloaded video qualities, audio and subtitles.
        DownloadInfo downloadInfo = DownloadInfo.load(state.url);
        trackSelector.setPreselectedVideoQualities(downloadInfo.videoTracks);
        List<TrackIndexOverride> downloadedAudioTracks = downloadInfo.getAudioTracks();

        // For format 3, which getContentType reports as mp4, an empty downloaded audio list
        // becomes null, so no audio preselection is applied instead of an empty one.
        if (downloadedAudioTracks != null && downloadedAudioTracks.size() == 0 && state.format == 3) {
            downloadedAudioTracks = null;
        }

        trackSelector.setPreselectedAudio(downloadedAudioTracks);
        trackSelector.setPreselectedSubtitle(downloadInfo.getSubtitleTracks());
        List<SubtitleTrack> sidelodedTracks = playerModel.getSideloadedSubtitleTracks();
        trackSelector.setPreselectedSideloadedTracks(sidelodedTracks);
    }

    private void setVideoHdEnabled(@NonNull ExtendedTrackSelector trackSelector, boolean isHdPlaybackEnabled) {
        trackSelector.setVideoHdEnabled(isHdPlaybackEnabled);
    }

    private void setInitialVideoTrack(@NonNull ExtendedTrackSelector trackSelector, @NonNull PlaybackState state) {
        trackSelector.setInitialVideoTrackGroupIndex(state.videoTrackGroupIndex);
    }

    /**
     * Sets the default video size filter that matches the users primary display.
     */
    private void setVideoFilterForDefaultDisplay(@NonNull ExtendedTrackSelector trackSelector, @NonNull PlaybackState state) {
        Point point = state.videoSizeFilter;
        // The automatic filter is replaced by the physical display size, so the maximum video
        // resolution follows the device screen.
        if (state.videoSizeFilter.equals(SdkConsts.VIDEO_SIZE_FILTER_AUTO)) {
            point = Util.getPhysicalDisplaySize(context);
        }
        trackSelector.setVideoMaxResolution(point.x, point.y);
    }

    /**
     * Sets the desired video codec that should be played back.
     */
    private void setVideoCodecFilter(@NonNull ExtendedTrackSelector trackSelector, @NonNull DefaultMediaCodecSelector codecSelector, @NonNull PlaybackState playbackState) {
        codecSelector.setVideoCodecFilter(playbackState.videoCodecFilter);
        trackSelector.setVideoCodecFilter(playbackState.videoCodecFilter);
    }

    /**
     * Sets the desired audio type that should be played back.
     */
    private void setAudioPreferredTrack(@NonNull ExtendedTrackSelector trackSelector, @NonNull PlaybackState playbackState) {
        // -2 selects by preferred language, a group index of 0 or more forces that track, and -1
        // clears the override; any other negative value leaves the selector unchanged.
        if (playbackState.audioTrackGroupIndex == -2) {
            trackSelector.setPreferredAudioLanguage(playbackState.prefferedAudioLanguage);
        } else if (playbackState.audioTrackGroupIndex >= 0) {
            trackSelector.setAudioTrackIndexOverride(new TrackIndexOverride(playbackState.audioTrackGroupIndex, playbackState.audioTrackIndex));
        } else if (playbackState.audioTrackGroupIndex == -1) {
            trackSelector.setAudioTrackIndexOverride(null);
        }
    }

    /**
     * Sets the desired initial subtitle type that should be played back.
     */
    private void setSubtitlePreferredTrack(@NonNull ExtendedTrackSelector trackSelector, @NonNull PlaybackState playbackState) {
        // -2 with a preferred language selects by language and without one clears the override; a
        // group index of 0 or more forces that track, and any other value clears the override.
        if (playbackState.subtitlesTrackGroupIndex == -2) {
            if (playbackState.prefferedTextLanguage != null) {
                trackSelector.setPreferredSubtitleLanguage(playbackState.prefferedTextLanguage);
            } else {
                trackSelector.setSubtitleTrackIndexOverride(null);
            }
        } else if (playbackState.subtitlesTrackGroupIndex >= 0) {
            trackSelector.setSubtitleTrackIndexOverride(new TrackIndexOverride(playbackState.subtitlesTrackGroupIndex, playbackState.subtitlesTrackIndex));
        } else {
            trackSelector.setSubtitleTrackIndexOverride(null);
        }
    }

    private void setRenderersEnabled(@NonNull ExtendedTrackSelector trackSelector, @NonNull List<Renderer> renderers, int trackType, boolean isEnabled) {
        // Enabling passes null, which clears every disabled index, not only those of trackType;
        // disabling builds a list of the matching renderer positions that replaces any earlier
        // list.
        List<Integer> disabledRendererIndices = null;
        if (!isEnabled) {
            disabledRendererIndices = new ArrayList<>();
            for (int i = 0; i < renderers.size(); i++) {
                Renderer r = renderers.get(i);
                if (r.getTrackType() == trackType) {
                    disabledRendererIndices.add(i);
                }
            }
        }
        trackSelector.setOldModel(playerModel);
        trackSelector.setDisabledRendererIndices(disabledRendererIndices);
    }

    /**
     * Sets the attached view controls.
     */
    public void setPlayerView(@Nullable IPlayerView playerView) {
        // The view is only read when a player is prepared and when returning from the background.
        this.playerView = playerView;
    }

    @Nullable
    public IPlayerView getPlayerView() {
        return playerView;
    }

    void setAdController(@Nullable AdController adController) {
        this.adController = adController;
    }

    @Nullable
    public AdController getAdController() {
        return this.adController;
    }

    /**
     * Returns the {@link DefaultBandwidthMeter} that is utilized by the player.
     */
    @NonNull
    DefaultBandwidthMeter getBandwidthMeter() {
        // Lazily created with the main handler; the default data source factory is built with it.
        if (bandwidthMeter == null) {
            bandwidthMeter = new DefaultBandwidthMeter(getMainHandler(), null);
        }
        return bandwidthMeter;
    }

    void videoFormatChange(@NonNull Format newFormat, int reason, long positionUs) {
        // The model maps the new format to a quality of the current track, and listeners receive
        // that quality with the format.
        Log.i(TAG, "Video format change triggered: " + SdkConsts.selectionReasonToString(reason) + ". New format:" + newFormat.codecs + " " + newFormat.width + "x" + newFormat.height + " " + newFormat.bitrate);
        VideoTrackQuality quality = playerModel.videoTrackChanged(newFormat);
        playerListeners.fireVideoFormatChanged(newFormat, reason, positionUs, quality);
    }

    void audioFormatChange(@NonNull Format newFormat, int reason, long positionUs) {
        Log.i(TAG, "Audio format changed triggered: " + SdkConsts.selectionReasonToString(reason) + ". New format:" + newFormat.codecs + " " + newFormat.language + " " + newFormat.sampleRate + " " + newFormat.bitrate);
        playerListeners.fireAudioFormatChanged(newFormat, reason, positionUs);
    }

    /**
     * Fetches the DRM licenses using the {@link DrmLicenseManager}s that were added during preparation
     * of the current player.
     */
    void fetchLicenses(@Nullable DrmInitData mediaDrmInitData, @Nullable DrmInitData extractorDrmInitData) throws BranovexPlayerException {
        // Throws code 19 when both init data are null; each registered manager loads in turn, and
        // the first failure stops the rest and is wrapped with code 19.
        if (mediaDrmInitData == null && extractorDrmInitData == null) {
            throw new BranovexPlayerException(2, 19, "No DRM init data found!", null);
        }
        for (DrmLicenseManager g : drmLicenseManagers) {
            try {
                g.load(mediaDrmInitData, extractorDrmInitData);
            } catch (Exception e) {
                throw new BranovexPlayerException(2, 19, "Error while fetching licenses: " + e.getMessage(), e);
            }
        }
    }

    // === PRIVATE STUFF ======================================================================================================= //

    private void onPlayerException(@NonNull DrmTodayException ex, @NonNull Throwable cause) {
        // Each onPlayerException overload fires a mapped error to listeners and then releases the
        // player.
        playerListeners.fireError(new BranovexPlayerException(2, 15, "An error occurred during license acquisition", cause));
        release();
    }

    private void onPlayerException(@NonNull DrmSession.DrmSessionException ex, @NonNull Throwable cause) {
        // A KeysExpiredException anywhere in the cause chain is reported as an expired key (code
        // 18) instead of a general license error (code 25).
        KeysExpiredException expired = instanceOf(ex.getCause(), KeysExpiredException.class);
        if (expired != null) {
            onPlayerException(expired, expired);
        } else {
            playerListeners.fireError(new BranovexPlayerException(2, 25, "An error occurred during license acquisition", cause));
            release();
        }
    }

    private void onPlayerException(@NonNull KeysExpiredException ex, @NonNull Throwable cause) {
        playerListeners.fireError(new BranovexPlayerException(2, 18, "The current license key expired", cause));
        release();
    }

    private void onPlayerException(@NonNull BehindLiveWindowException ex, @NonNull Throwable cause) {
        // The reported cause is the wrapped exception's own cause, not the passed throwable.
        playerListeners.fireError(new BranovexPlayerException(2, 22, "Playback position behind live window", ex.getCause()));
        release();
    }

    private void onPlayerException(@NonNull HttpDataSource.InvalidResponseCodeException ex, @NonNull Throwable cause) {
        // An HTTP error status is wrapped in a DownloadException with -1 before being reported
        // with code 16.
        DownloadException downloadException = new DownloadException(-1, ex);
        playerListeners.fireError(new BranovexPlayerException(2, 16, "Download error: ", downloadException));
        release();
    }

    private void onPlayerException(@NonNull MediaCodec.CryptoException ex, @NonNull Throwable cause) {
        playerListeners.fireError(new BranovexPlayerException(2, 6, "Error decrypting video data",
                ex, ex.getMessage() + " " + ex.getErrorCode()));
        release();
    }

    private void onPlayerException(@NonNull BranovexPlayerException ex) {
        playerListeners.fireError(ex);
        release();
    }

    /**
     * Loads the sideloaded subtitle tracks from the bundle and the download info.
     */
    private void loadSideloadedSubtitles(@NonNull Bundle state, PlaybackState playbackState) {
        // A subtitle entry missing its URL or mime type throws, which aborts open(Bundle) before
        // open(PlaybackState) runs.
        ArrayList<Parcelable> subtitles = state.getParcelableArrayList("INTENT_SUBTITLE_BUNDLE_ARRAYLIST");
        if (subtitles != null) {
            for (Parcelable parcelable : subtitles) {
                Bundle b = (Bundle) parcelable;
                String url = b.getString("INTENT_SUBTITLE_URL");
                if (url == null) {
                    throw new NullPointerException("NULL subtitle URL not permitted!");
                }
                String mimeType = b.getString("INTENT_SUBTITLE_MIME_TYPE");
                if (mimeType == null) {
                    throw new NullPointerException("NULL subtitle mime type not permitted!");
                }
                String language = b.getString("INTENT_SUBTITLE_LANGUAGE");
                String name = b.getString("INTENT_SUBTITLE_NAME");
                addSubtitleTrack(url, mimeType, language, name);
            }
        }
        // Sideloaded subtitles stored with a download of this URL are added too; other track types
        // in that list are ignored.
        DownloadInfo info = DownloadInfo.load(playbackState.url);
        List<Track> sideLoadedTracks = info.getSideloadedTracks();
        if (sideLoadedTracks != null) {
            for (Track track : sideLoadedTracks) {
                if (track instanceof SubtitleTrack) {
                    addSubtitleTrack((SubtitleTrack) track);
                }
            }
        }
    }

    /**
     * Initializes a list of {@link MediaSource}s from the playback state using the added sideloaded tracks.
     */
    @NonNull
    private List<MediaSource> getSideloadedSubtitleMediaSources(@NonNull List<SubtitleTrack> sideLoadedSubtitleTracks) {
        // Each track becomes a single-sample source whose format carries URL and name as metadata
        // and whose data source is the request type 1 factory; the duration is left unset.
        List<MediaSource> subtitleSources = new ArrayList<>();
        for (SubtitleTrack s : sideLoadedSubtitleTracks) {
            Format textFormat = Format.createTextSampleFormat(s.getId(),
                    s.getMimeType(), null, -1, 0,
                    s.getLanguage(), -1, null).copyWithMetadata(new Metadata(new TextTrackMetadata(s.getUrl(), s.getName())));
            MediaSource subtitleSource = new SingleSampleMediaSource(Uri.parse(s.getUrl()), getModifierDataSourceFactory(1), textFormat, C.TIME_UNSET);
            subtitleSources.add(subtitleSource);
        }
        return subtitleSources;
    }

    private void saveSideloadedSubtitleTracks(@NonNull Bundle outState, @NonNull List<SubtitleTrack> sideLoadedSubtitleTracks) {
        // Writes nothing when there are no sideloaded tracks, so the key is then absent from the
        // bundle.
        if (sideLoadedSubtitleTracks.size() > 0) {
            ArrayList<Bundle> subs = new ArrayList<>();
            for (SubtitleTrack s : sideLoadedSubtitleTracks) {
                Bundle b = new Bundle();
                b.putString("INTENT_SUBTITLE_URL", s.getUrl());
                b.putString("INTENT_SUBTITLE_MIME_TYPE", s.getMimeType());
                b.putString("INTENT_SUBTITLE_LANGUAGE", s.getLanguage());
                b.putString("INTENT_SUBTITLE_NAME", s.getName());
                subs.add(b);
            }
            outState.putParcelableArrayList("INTENT_SUBTITLE_BUNDLE_ARRAYLIST", subs);
        }
    }

    @NonNull
    private MediaSource createMediaSource(@NonNull String path, @NonNull PlayerPlugin plugin) {
        // Prepare the main MediaSource
        MediaSource mediaSource = plugin.createMediaSource(path, this);

        // If there are sideloaded subtitles add those to the MediaSource
        List<MediaSource> sideloadedTextSources = getSideloadedSubtitleMediaSources(playerModel.getSideloadedSubtitleTracks());
        // The main source is put at index 0 of the merged source, ahead of the subtitle sources;
        // with no sideloaded tracks the plugin's source is used unchanged.
        if (!sideloadedTextSources.isEmpty()) {
            sideloadedTextSources.add(0, mediaSource);
            mediaSource = new MergingMediaSource(sideloadedTextSources.toArray(new MediaSource[sideloadedTextSources.size()]));
        }
        return mediaSource;
    }

    @Nullable
    private PlayerPlugin getPlayerPlugin(@NonNull PlaybackState playbackState) {
        // Returns the first plugin, in PlayerSDK order, that accepts both the format and the DRM
        // configuration; null when none does.
        for (PlayerPlugin pp : PlayerSDK.getPlayerPlugins()) {
            if (pp.isFormatSupported(playbackState.format, playbackState.drmTodayConfiguration)) {
                return pp;
            }
        }
        return null;
    }

    @SuppressLint("WrongConstant")
    private void preparePlayer() {

        // Returns at once when a player exists or nothing is open; a missing plugin is reported as
        // error code 11.
        if (player != null) {
            return;
        }

        if (originalPlaybackState == null) {
            Log.w(TAG, "No playback state available, unable to prepare player!");
            return;
        }

        Log.d(TAG, "Initializing player backend for: " + originalPlaybackState.url);
        Log.d(TAG, "" + getBufferConfiguration());
        Log.d(TAG, "" + getLiveConfiguration());

        PlayerPlugin plugin = getPlayerPlugin(originalPlaybackState);
        if (plugin == null) {
            onPlayerException(new BranovexPlayerException(2, 11, "No playback plugin is found", null));
            return;
        }

        // Cleared before the loader starts so onRenderers accepts its result.
        released = false;

        // Analytics sessions start here unless the opened state deferred them with type 1.
        if (analyticsSessionType == 0) {
            maybeStartAnalyticsSessions();
        }

        // The loader waits for SDK initialization in the background and then finishes preparation
        // on the main thread.
        new AsyncPlayerLoader(plugin).execute();
    }

    private void maybeStartAnalyticsSessions() {
        // Sessions start only when metadata is present; with a session but no metadata a warning
        // is logged and written to the crash log instead.
        AnalyticsMetaData metaData = getAnalyticsMetaData();
        // Make sure we only start the analytics if we have meta data
        if (metaData != null && analyticsSession != null) {
            analyticsSession.start(PlayerController.this, metaData);
        } else if (analyticsSession != null) {
            // Inform about misconfiguration
            Log.w(TAG, "Analytics plugin registered, but not meta-data specified! Unable to initialize Analytics session!");
            Crashlog.log(TAG, "Analytics plugin registered, but not meta-data specified! Unable to initialize Analytics session!");
        }
    }

    private void maybeReportPlayerState(@Nullable State state) {
        // A null argument means the current player state. The first Buffering after Preparing
        // starts a ViewLoader thread, and only a changed state reaches listeners.
        if (state == null) {
            state = getPlayerState();
        }

        if (originalPlaybackState != null && lastReportedState == State.Preparing && state == State.Buffering) {
            ViewLoader checker = new ViewLoader(this, originalPlaybackState);
            checker.start();
        }

        if (state != lastReportedState) {
            Log.d(TAG, "Playback state changed. Last: " + lastReportedState + " New: " + state);
            lastReportedState = state;
            playerListeners.fireStateChanged(state);
        }

        Crashlog.set("CL-Playback-State", lastReportedState != null ? lastReportedState.toString() : null);
    }

    private void maybeReportPlayerPosition(@NonNull State state) {
        // Playing reports the position and schedules the next report; Finished reports the final
        // position once; other states report nothing and stop the reposting.
        switch (state) {
            case Playing:
                playerListeners.firePlaybackPositionChanged(player != null ? player.getCurrentPosition() : 0);
                getMainHandler().postDelayed(updateProgressAction, EXO_POLLING_DELAY_MS);
                break;
            case Finished:
                playerListeners.firePlaybackPositionChanged(player != null ? player.getCurrentPosition() : 0);
                break;
            default:
                // Do nothing here
                break;
        }
    }

    private void checkLoopingAfterStateChange() {
        // Seeks to the start without an analytics seek; the play intent is unchanged, so a playing
        // player continues from 0.
        if (getPlayerState() == State.Finished && isLoopingEnabled()) {
            setPosition(0, false);
        }
    }

    @NonNull
    private static State translateExoPlayerState(int exoPlaybackState, boolean playWhenReady) {
        // A ready player maps to Playing or Pausing by play intent; any unknown ExoPlayer state is
        // logged and treated as Idle.
        switch (exoPlaybackState) {
            case Player.STATE_IDLE:
                return State.Idle;
            case Player.STATE_BUFFERING:
                return State.Buffering;
            case Player.STATE_READY:
                return playWhenReady ? State.Playing : State.Pausing;
            case Player.STATE_ENDED:
                return State.Finished;
        }
        Log.e(TAG, "Unknown ExoPlayer state: " + exoPlaybackState);
        return State.Idle;
    }

    private void maybeDoLiveCatchup() {
        // A window of unknown length has no live edge to catch up to.
        if (this.player == null || this.player.getDuration() == C.TIME_UNSET) {
            return;
        }
        CatchupConfiguration catchupConfiguration = getLiveConfiguration().catchupConfiguration;
        // This holds the window duration minus the live edge latency in milliseconds and serves as
        // the target for the distance check and the seek below. Worked example: duration 60000,
        // latency 30000 and player position 10000 give timeToLiveEdge 20000.
        long currentPosition = this.player.getDuration() - getLiveEdgeLatency();
        long timeToLiveEdge = currentPosition - this.player.getCurrentPosition();
        boolean doSeek = false;
        // SPEED adjusts the playback rate toward the target and SEEK jumps to it; any other type
        // does nothing.
        switch (catchupConfiguration.type) {
            case SPEED:
                /*
                 * self adjust catchup speed based on current offset.
                 *
                 * use the upper threshold to speed up and the lower threshold to reset to 1.0f
                 * to avoid speed oscillations.
                 */
                if (playbackSpeed != 1f) {
                    // A caller-set speed takes precedence: only the catch-up value is reset and
                    // the player's parameters are left alone.
                    catchupSpeed = 1f;
                } else if (timeToLiveEdge > 0) {
                    // Example with upper 10000 ms, lower 2000 ms and coefficient 1.1: a distance
                    // of 15000 applies 1.1x, 5000 leaves the current speed, and 1000 returns to
                    // 1x.
                    if (timeToLiveEdge > catchupConfiguration.upperTimeThresholdMs) {
                        catchupSpeed = catchupConfiguration.speedCoefficient;
                        this.player.setPlaybackParameters((new PlaybackParameters(catchupConfiguration.speedCoefficient, 1)));
                    } else if (timeToLiveEdge < catchupConfiguration.lowerTimeThresholdMs) {
                        catchupSpeed = 1f;
                        this.player.setPlaybackParameters(new PlaybackParameters(1, 1));
                    }
                } else if (timeToLiveEdge < 0) {
                    catchupSpeed = 1f;
                    this.player.setPlaybackParameters(new PlaybackParameters(1, 1));
                }
                break;
            case SEEK:
                // Seeks only when the distance exceeds the upper threshold. The seek target is the
                // window duration minus the latency, in milliseconds.
                doSeek = (timeToLiveEdge > 0) && (timeToLiveEdge > catchupConfiguration.upperTimeThresholdMs);
                if (doSeek) {
                    this.player.seekTo(currentPosition);
                }
                break;
            default:
                // do nothing
                break;
        }
    }

    @Nullable
    private <T> T instanceOf(@Nullable Throwable throwable, @NonNull Class<T> clazz) {
        // Walks the cause chain from the given throwable and returns the first link of the
        // requested type, or null when none matches.
        Throwable current = throwable;
        while (current != null) {
            if (clazz.isInstance(current)) {
                return clazz.cast(current);
            }
            current = current.getCause();
        }
        return null;
    }

    // Source-only marker for parameters that take the track-type constants above.
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackType {
    }

    /**
     * Player states reported to the listeners.
     */
    public enum State {
        /**
         * States translated from ExoPlayer and reported to listeners; Preparing is only reported
         * by the loader after onRenderers.
         */
        Idle,
        Preparing,
        Buffering,
        Pausing,
        Playing,
        Finished,
    }

    /**
     * Main event listener for the {@link ExoPlayer}.
     */
    private final class ExoPlayerEventListener implements Player.EventListener {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            // Ignores events after release. Each non-empty timeline update resends duration and
            // seek range and, for live content, re-evaluates catch-up, so catch-up follows
            // timeline refreshes.
            if (player == null) {
                return;
            }
            if (!timeline.isEmpty()) {
                final Timeline.Window window = timeline.getWindow(player.getCurrentWindowIndex(), new Timeline.Window());
                long duration = window.getDurationUs();
                if (duration >= 0) {
                    playerListeners.fireDurationChanged(duration);
                }
                playerListeners.fireSeekRangeChanged(0, window.getDurationMs());
                if (isLive()) {
                    maybeDoLiveCatchup();
                }
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int exoPlaybackState) {
            // Position reporting runs for every callback, so a change into Playing starts the
            // periodic reports.
            State newState = translateExoPlayerState(exoPlaybackState, playWhenReady);
            maybeReportPlayerPosition(newState);

            if ((newState == State.Playing || newState == State.Pausing) && analyticsSeekRequested && analyticsSession != null) {
                analyticsSeekRequested = false;
                analyticsSession.seekEnd();
            }

            // Besides real state changes, every ready callback is reported, because switching
            // between playing and paused keeps the raw state ready; maybeReportPlayerState still
            // drops repeats.
            if (exoPlayerState != exoPlaybackState || exoPlaybackState == Player.STATE_READY) {
                maybeReportPlayerState(newState);
                exoPlayerState = exoPlaybackState;
            }
            checkLoopingAfterStateChange();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onSeekProcessed() {
            // Passes ExoPlayer's seek completion to the analytics session, separate from the
            // seekEnd sent on the next Playing or Pausing state.
            if (analyticsSession != null) {
                analyticsSession.seekProcessed();
            }
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException ex) {
            Throwable throwable = ex.getCause();
            // A stored error from a BranovexDrmSessionManager replaces the ExoPlayer cause. Only
            // the first manager with a non-null getError() is used.
            if (drmLicenseManagers.size() > 0) {
                for (DrmLicenseManager dl : drmLicenseManagers) {
                    if (dl != null && dl instanceof BranovexDrmSessionManager) {
                        BranovexDrmSessionManager branovexDrmSessionManager = (BranovexDrmSessionManager) dl;
                        Throwable exception = branovexDrmSessionManager.getError();
                        if (exception != null) {
                            throwable = exception;
                            break;
                        }
                    }
                }
            }
            // Known types are checked in this order and the first match decides, e.g. a license
            // request failure wrapping a KeysExpiredException is handled by the
            // DrmSessionException branch, which maps it to code 18.
            if (throwable != null) {
                // look for known exceptions in the cause chain
                DrmTodayException cause = instanceOf(throwable, DrmTodayException.class);
                if (cause != null) {
                    onPlayerException(cause, throwable);
                    return;
                }

                DrmSession.DrmSessionException drmException = instanceOf(throwable, DrmSession.DrmSessionException.class);
                if (drmException != null) {
                    onPlayerException(drmException, throwable);
                    return;
                }

                KeysExpiredException keysExpiredException = instanceOf(throwable, KeysExpiredException.class);
                if (keysExpiredException != null) {
                    onPlayerException(keysExpiredException, throwable);
                    return;
                }

                BehindLiveWindowException behindLiveWindowException = instanceOf(throwable, BehindLiveWindowException.class);
                if (behindLiveWindowException != null) {
                    onPlayerException(behindLiveWindowException, throwable);
                    return;
                }

                HttpDataSource.InvalidResponseCodeException downloadException = instanceOf(throwable, HttpDataSource.InvalidResponseCodeException.class);
                if (downloadException != null) {
                    onPlayerException(downloadException, throwable);
                    return;
                }

                MediaCodec.CryptoException cryptoException = instanceOf(throwable, MediaCodec.CryptoException.class);
                if (cryptoException != null) {
                    onPlayerException(cryptoException, throwable);
                    return;
                }
                // A cause whose message equals this text is also treated as an expired license,
                // code 18.
                if ("License Expired".equals(throwable.getMessage())) {
                    onPlayerException(new BranovexPlayerException(2, 18, "The current license key expired", throwable));
                    return;
                }
            }
            // Anything unmatched, including a null cause, is reported as code 11 with the original
            // ExoPlaybackException.
            onPlayerException(new BranovexPlayerException(2, 11, "An error occurred during playback", ex));
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }
    }

    /**
     * Registers the playback view with the license server once buffering starts.
     */
    private final class ViewLoader extends Thread {

        @NonNull
        private final PlayerController controller;
        @NonNull
        private final String userId;
        private final boolean live;
        private final int contentType;

        @Nullable
        private final String assetId;
        @Nullable
        private final String sessionId;

        @Nullable
        private final DrmConfiguration drmConfiguration;

        private ViewLoader(@NonNull PlayerController controller, @NonNull PlaybackState state) {
            // Identifiers default to empty strings and are taken from a DrmTodayConfiguration when
            // present; a non-empty user ID in the playback state overrides the configured one.
            String userId = "";
            String assetId = "";
            String sessionId = "";

            // Extract additional parameters from a DRMtoday configuration
            DrmConfiguration drmConfiguration = state.drmTodayConfiguration;
            if (drmConfiguration != null && drmConfiguration instanceof DrmTodayConfiguration) {
                DrmTodayConfiguration drmTodayConfiguration = (DrmTodayConfiguration) drmConfiguration;
                userId = drmTodayConfiguration.userId;
                assetId = drmTodayConfiguration.assetId;
                sessionId = drmTodayConfiguration.sessionId;
            }
            // Allow overriding the user ID from the playback state
            if (!(state.userID == null || state.userID.length() <= 0)) {
                userId = state.userID;
            }

            this.userId = userId;
            this.assetId = assetId;
            this.sessionId = sessionId;
            // Measured when buffering starts; an unknown duration of -1 or a duration of 0 counts
            // as live.
            this.live = controller.getDuration() <= 0;
            this.contentType = state.format;
            this.controller = controller;
            this.drmConfiguration = drmConfiguration;
        }

        @Override
        public void run() {
            // Runs on its own thread; every error is posted to the main handler, where it is fired
            // and the controller is destroyed.
            LicenseLoader licenseLoader = PlayerSDK.licenseLoader;
            if (licenseLoader == null) {
                postErrorAndDestroy(23, "Unable to access License Loader (PlayerSDK.licenseLoader is null)");
                return;
            }

            byte[] license = new byte[0];
            try {
                license = licenseLoader.getLicenseData();
            } catch (Exception e) {
                Log.e(TAG, "Failed to load license data: " + e.getMessage(), e);
                postErrorAndDestroy(23, "Failed to load license data: " + e.getMessage());
            }

            HttpURLConnection connection = null;
            InputStream in = null;
            String response = null;
            int code = 0;
            try {
                // Without a content resolver the device ID cannot be read, and registration is
                // skipped without an error.
                ContentResolver cr = controller.context.getContentResolver();
                if (cr == null) {
                    Log.w(TAG, "Skipping registration, no content resolver");
                    return;
                }
                // Plugin IDs have spaces replaced by underscores, are lower-cased and kept sorted
                // and unique, e.g. "Foo Bar" and "foo bar" both yield one "foo_bar".
                Set<String> allPlugins = new TreeSet<>();
                for (Plugin p : PlayerSDK.getPlugins()) {
                    if (p.getId() != null) {
                        String pluginId = p.getId();
                        pluginId = pluginId.replaceAll(" ", "_");
                        allPlugins.add(pluginId.toLowerCase());
                    }
                }
                String plugins = StringUtils.join(allPlugins, " ");

                String deviceId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);

                URL url = new URL("https://downloads.vendor.example/r/register/");
                connection = (HttpURLConnection) url.openConnection();
                // Connect timeout 5 s and read timeout 20 s.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(20000);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("CL-KEY", new String(license));
                connection.setRequestProperty("CL-SDK-VERSION", PlayerSDK.getVersion());
                connection.setRequestProperty("CL-USER-ID", userId);
                connection.setRequestProperty("CL-ASSET-ID", assetId);
                connection.setRequestProperty("CL-SESSION-ID", sessionId);
                connection.setRequestProperty("CL-PLAYBACK-TYPE", live ? "live" : "vod");
                connection.setRequestProperty("CL-CONTENT-TYPE", getContentType(contentType));
                connection.setRequestProperty("CL-DEVICE-ID", deviceId);
                connection.setRequestProperty("CL-DEVICE-BRAND", Build.MANUFACTURER);
                connection.setRequestProperty("CL-DEVICE-MODEL", Build.MODEL);
                connection.setRequestProperty("CL-OS-FAMILY", "Android");
                connection.setRequestProperty("CL-OS-VERSION", Integer.toString(Build.VERSION.SDK_INT));
                connection.setRequestProperty("CL-PLUGINS", plugins);
                connection.setRequestProperty("CL-DRM", getDrmType(drmConfiguration));
                connection.setRequestProperty("CL-DRM-CDM", getCdmType(drmConfiguration));
                connection.setRequestProperty("CL-DRM-SEC-LEVEL", getDrmSecurityLevel(drmConfiguration));
                connection.setRequestProperty("CL-DRM-OFFLINE", getDrmOfflineFlag(drmConfiguration));

                connection.connect();
                code = connection.getResponseCode();
                // For status 400 and above the error stream is read so the server's message is
                // available for the 403 error text.
                if(code >= 400) {
                    in = connection.getErrorStream();
                } else {
                    in = connection.getInputStream();
                }
                response = IOUtils.toString(in);
            } catch (FileNotFoundException ex) {
                if (code == 0) {
                    code = 404;
                }
            } catch (Exception e) {
                Log.w(TAG, "Error while registering view: " + e.getMessage(), e);
                return;
            } finally {
                if (in != null) {
                    IOUtils.closeQuietly(in);
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            String error = null;
            int errorCode = 23;
            // 404 and 403 map to code 23 and 412 to code 29; any other status, including success,
            // reports nothing.
            switch (code) {
                case 404:
                    errorCode = 23;
                    error = "Acme Player License invalid!";
                    break;
                case 403:
                    errorCode = 23;
                    error = "Acme Player License invalid: " + response;
                    break;
                case 412:
                    errorCode = 29;
                    error = "UserID is required for playback";
                    break;
                default:
                    break;
            }
            if (error != null) {
                postErrorAndDestroy(errorCode, error);
            }
        }

        /**
         * Runs on the main handler, so listeners get the error and destroy runs on the main
         * thread.
         */
        private void postErrorAndDestroy(final int errorCode, final String message) {
            controller.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    controller.playerListeners.fireError(new BranovexPlayerException(2, errorCode, null, null, message));
                    controller.destroy();
                }
            });
        }

        @NonNull
        private String getDrmType(@Nullable DrmConfiguration drmConfiguration) {
            // No configuration gives "no", a DrmTodayConfiguration "drmtoday", and any other
            // configuration "custom".
            if (drmConfiguration == null) {
                return "no";
            }
            if (drmConfiguration instanceof DrmTodayConfiguration) {
                return "drmtoday";
            }
            return "custom";
        }

        @NonNull
        private String getCdmType(@Nullable DrmConfiguration drmConfiguration) {
            // The best DRM from the configuration maps to a short code; no configuration or an
            // unmatched DRM gives an empty string.
            if (drmConfiguration == null) {
                return "";
            }
            switch (DrmUtils.selectBestDrm(drmConfiguration.drm)) {
                case Playready:
                    return "pr";
                case Widevine:
                    return "wv";
                case Oma:
                    return "oma";
            }
            return "";
        }

        @NonNull
        private String getDrmSecurityLevel(@Nullable DrmConfiguration drmConfiguration) {
            // Security levels map to L1, L2 and L3; no configuration or another level gives an
            // empty string.
            if (drmConfiguration == null) {
                return "";
            }
            switch (drmConfiguration.getSecurityLevel()) {
                case SECURE_MEDIA_PATH:
                    return "L1";
                case ROOT_OF_TRUST:
                    return "L2";
                case SOFTWARE:
                    return "L3";
            }
            return "";
        }

        @NonNull
        private String getDrmOfflineFlag(@Nullable DrmConfiguration drmConfiguration) {
            // True only when an offline ID is set and the controller's key store holds an entry
            // for it.
            boolean offline = drmConfiguration != null && drmConfiguration.offlineId != null && controller.getKeyStore() != null && controller.getKeyStore().get(drmConfiguration.offlineId) != null;
            return offline ? "true" : "false";
        }

        @NonNull
        private String getContentType(int contentType) {
            // Maps the playback format number to a label, e.g. 1 gives "hls"; unknown formats give
            // an empty string.
            switch (contentType) {
                case 0:
                    return "dash";
                case 1:
                    return "hls";
                case 2:
                    return "ss";
                case 3:
                    return "mp4";
            }
            return "";
        }

    }

    // Waits for SDK initialization off the main thread, then on the main thread creates the
    // renderers, registers the display callback, hands them to onRenderers and reports Preparing.
    private class AsyncPlayerLoader extends AsyncTask<Void, Void, Throwable> {
        @NonNull
        private final PlayerPlugin plugin;

        AsyncPlayerLoader(@NonNull PlayerPlugin plugin) {
            this.plugin = plugin;
        }

        @Override
        protected Throwable doInBackground(Void... voids) {
            // Failures are returned instead of thrown so onPostExecute can report them on the main
            // thread as code 8.
            try {
                PlayerSDK.waitForInitialization();
                return null;
            } catch (Throwable t) {
                return t;
            }
        }

        @Override
        protected void onPostExecute(Throwable throwable) {
            if (throwable != null) {
                playerListeners.fireError(new BranovexPlayerException(2, 8, "Error while initializing the SDK", throwable));
                return;
            }
            // The state may have been cleared by a release while the SDK was initializing;
            // playback is then not started.
            if (originalPlaybackState == null) {
                Log.w(TAG, "No PlaybackState available, unable to start playback");
                return;
            }
            List<TrackRendererPlugin.TrackRendererContainer> rendererContainers;
            // A renderer creation error is reported and no player is built, while released stays
            // false.
            try {
                rendererContainers = plugin.createRendererContainers(PlayerController.this, originalPlaybackState.drmTodayConfiguration);
            } catch (BranovexPlayerException ex) {
                Log.e(TAG, "Error while creating renderers: " + ex.getMessage());
                playerListeners.fireError(ex);
                return;
            }
            // Registered once per controller; later preparations reuse the existing callback until
            // destroy removes it.
            if (mediaRouterCallback == null) {
                mediaRouterCallback = DisplayHelper.createCallback(getContext().getApplicationContext(), PlayerController.this);
                DisplayHelper.addCallback(context.getApplicationContext(), mediaRouterCallback);
            }
            // Preparing is reported after onRenderers, so the ViewLoader check sees Preparing
            // before the first Buffering.
            onRenderers(createMediaSource(originalPlaybackState.url, plugin), rendererContainers);
            maybeReportPlayerState(State.Preparing);
        }
    }
}
