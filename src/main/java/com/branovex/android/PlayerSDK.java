package com.branovex.android;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.branovex.LicenseLoader;
import com.branovex.android.drm.KeyStore;
import com.branovex.android.player.BuiltInPlugins;
import com.branovex.android.player.CLLibraryLoader;
import com.branovex.android.player.PlayerControllerPlugin;
import com.branovex.android.player.PlayerPlugin;
import com.branovex.android.player.PlayerViewPlugin;
import com.branovex.android.player.TrackRendererPlugin;
import com.branovex.android.subtitles.SubtitlesPreview;
import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Entry point of the player SDK: the plugin registry, the SDK wide defaults, and the one-time
 * initialization that every playback waits for.
 */
public class PlayerSDK {

    private static final String TAG = "PlayerSDK";
    private static final String VERSION = "4.1.11";

    //region Defaults
    /**
     * The key store new controllers use for offline licences.
     */
    @Nullable
    public static KeyStore DEFAULT_KEY_STORE;
    /**
     * Set by init from the application's manifest; without a licence key it stays null and every
     * playback ends with the licence error (type 23).
     */
    @Nullable
    public static LicenseLoader licenseLoader;
    public static int SECONDARY_DISPLAY = SdkConsts.SECONDARY_DISPLAY_ALLOW_UNPROTECTED_CONTENT | SdkConsts.SECONDARY_DISPLAY_ALLOW_SECURE_DISPLAY;
    public static int PLAYBACK_HD_CONTENT = SdkConsts.ALLOW_HD_CLEAR_CONTENT | SdkConsts.ALLOW_HD_DRM_SECURE_MEDIA_PATH
            | SdkConsts.ALLOW_HD_DRM_ROOT_OF_TRUST | SdkConsts.ALLOW_HD_DRM_SOFTWARE;
    public static boolean SECURE_SURFACE_VIEW_DISABLED = false;
    public static boolean FORCE_SINGLE_DRM_SESSION = false;
    public static boolean ENABLE_CONNECTIVITY_CHECKS = false;
    public static boolean MERGE_VIDEO_TRACKS = false;
    public static int VIDEO_CODEC_FILTER = SdkConsts.VIDEO_CODEC_FILTER_NONE;
    @NonNull
    public static Point VIDEO_SIZE_FILTER = SdkConsts.VIDEO_SIZE_FILTER_AUTO;
    @Nullable
    public static SubtitlesPreview.Builder SUBTITLE_PREVIEW_BUILDER;
    @NonNull
    public static TrackTypeProvider TRACK_TYPE_PROVIDER = new TrackTypeProvider() {
        @Override
        public int getTrackType(@NonNull Format format) {
            return 0;
        }

        @Override
        public int getGroupType(int groupType, int trackType) {
            return groupType | (1 << trackType);
        }

        @Override
        public float getTrackTypeWeight(int trackType) {
            return 1f;
        }
    };
    //endregion

    //region Video rendition scoring: score = sum of preference * weight
    public static float CODEC_WEIGHT_IMPL_HW = 1f;
    public static float CODEC_WEIGHT_IMPL_SW = 0.5f;
    public static float CODEC_WEIGHT_MIME_H264_HW = 1f;
    public static float CODEC_WEIGHT_MIME_H264_SW = 0.8f;
    public static float CODEC_WEIGHT_MIME_H265_HW = 0.9f;
    public static float CODEC_WEIGHT_MIME_H265_SW = 0.2f;
    public static float CODEC_WEIGHT_MIME_OTHER = 0.5f;
    public static float PREFERENCE_CODEC_IMPL = 1f;
    public static float PREFERENCE_CODEC_MIME = 1f;
    public static float PREFERENCE_PIXEL_COUNT = 1f;
    public static float PREFERENCE_TRACK_TYPE = 1f;
    //endregion

    private static final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private static final List<PlayerPlugin> playerPlugins = new CopyOnWriteArrayList<>();
    private static final List<TrackRendererPlugin> trackRendererPlugins = new CopyOnWriteArrayList<>();
    private static final List<PlayerViewPlugin> playerViewPlugins = new CopyOnWriteArrayList<>();
    private static final List<PlayerControllerPlugin> playerControllerPlugins = new CopyOnWriteArrayList<>();

    @Nullable
    private static Context context;
    @Nullable
    private static CountDownLatch initialized;
    @Nullable
    private static volatile Throwable initializationError;

    private PlayerSDK() {
    }

    /**
     * Sorts video formats into types (e.g. by dynamic range) for the rendition score. The default
     * puts every format in type 0 with weight 1.
     */
    public interface TrackTypeProvider {
        int getTrackType(@NonNull Format format);

        /**
         * Adds a track's type to the set of types of its group.
         */
        int getGroupType(int groupType, int trackType);

        float getTrackTypeWeight(int trackType);
    }

    //region Registration
    /**
     * Registers the plugin once and lets it register what it brings. Plugins registered after
     * init are initialized as soon as the earlier initialization has finished.
     */
    public static synchronized void register(@NonNull final Plugin plugin) {
        if (plugins.contains(plugin)) {
            return;
        }
        plugins.add(plugin);
        plugin.register();
        final Context appContext = context;
        if (appContext != null) {
            final CountDownLatch previous = initialized;
            final CountDownLatch latch = new CountDownLatch(1);
            initialized = latch;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (previous != null) {
                            previous.await();
                        }
                        if (initializationError == null) {
                            plugin.init(appContext);
                        }
                    } catch (Throwable t) {
                        Log.e(TAG, "Plugin initialization failed: " + t.getMessage(), t);
                        initializationError = t;
                    } finally {
                        latch.countDown();
                    }
                }
            }, "PlayerSDK-plugin-init").start();
        }
    }

    public static void register(@NonNull PlayerPlugin plugin) {
        addOnce(playerPlugins, plugin);
    }

    public static void register(@NonNull TrackRendererPlugin plugin) {
        addOnce(trackRendererPlugins, plugin);
    }

    public static void register(@NonNull PlayerViewPlugin plugin) {
        addOnce(playerViewPlugins, plugin);
    }

    public static void register(@NonNull PlayerControllerPlugin plugin) {
        addOnce(playerControllerPlugins, plugin);
    }

    private static <T> void addOnce(@NonNull List<T> list, @NonNull T plugin) {
        if (!list.contains(plugin)) {
            list.add(plugin);
        }
    }
    //endregion

    /**
     * Initializes the SDK once: registers the built-in player and renderer plugins, looks up the
     * licence, then loads the native libraries and initializes the plugins in the background.
     */
    public static synchronized void init(@NonNull Context context) {
        if (PlayerSDK.context != null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        PlayerSDK.context = appContext;
        BuiltInPlugins.register();
        if (licenseLoader == null) {
            licenseLoader = LicenseLoader.fromManifest(appContext);
        }
        if (licenseLoader == null) {
            Log.w(TAG, "No player licence key found");
        }
        final CountDownLatch latch = new CountDownLatch(1);
        final List<Plugin> toInitialize = new ArrayList<>(plugins);
        initialized = latch;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CLLibraryLoader.load();
                    for (Plugin plugin : toInitialize) {
                        plugin.init(appContext);
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "SDK initialization failed: " + t.getMessage(), t);
                    initializationError = t;
                } finally {
                    latch.countDown();
                }
            }
        }, "PlayerSDK-init").start();
    }

    /**
     * Blocks until init has finished, and throws what made it fail.
     */
    public static void waitForInitialization() throws Throwable {
        CountDownLatch latch;
        synchronized (PlayerSDK.class) {
            latch = initialized;
        }
        if (latch == null) {
            throw new IllegalStateException("PlayerSDK.init(Context) was not called");
        }
        latch.await();
        Throwable error = initializationError;
        if (error != null) {
            throw error;
        }
    }

    /**
     * The application context given to init; null before.
     */
    public static Context getContext() {
        return context;
    }

    @NonNull
    public static String getVersion() {
        return VERSION;
    }

    //region Plugin lists
    @NonNull
    public static List<Plugin> getPlugins() {
        return Collections.unmodifiableList(plugins);
    }

    @NonNull
    public static List<PlayerPlugin> getPlayerPlugins() {
        return Collections.unmodifiableList(playerPlugins);
    }

    @NonNull
    public static List<TrackRendererPlugin> getTrackRendererPlugins() {
        return Collections.unmodifiableList(trackRendererPlugins);
    }

    @NonNull
    public static List<PlayerViewPlugin> getPlayerViewPlugins() {
        return Collections.unmodifiableList(playerViewPlugins);
    }

    @NonNull
    public static List<PlayerControllerPlugin> getPlayerControllerPlugins() {
        return Collections.unmodifiableList(playerControllerPlugins);
    }
    //endregion
}
