/*
 * Registers subtitle support with the player SDK: a track renderer plugin, a player view plugin,
 * the native library name and a builder for subtitle previews. The renderer builder accepts only
 * subtitle tracks, and only while the plugin is enabled. It reuses the SubtitlesView from the
 * player view's subtitles component when one exists and otherwise creates a new view. The view
 * plugin passes this same plugin instance to each component it creates.
 */
package com.branovex.sdk.subtitles;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.CLLibraryLoader;
import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.PlayerViewPlugin;
import com.branovex.android.player.TrackRendererPlugin;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.views.SubtitlesViewComponent;
import com.google.android.exoplayer2.RendererCapabilities;

/**
 * This plugin adds subtitles support to the branovex SDK.
 */
@SuppressWarnings("unused")
public class SubtitlesPlugin extends Plugin {

    private static final String TAG = "SubtitlesPlugin";
    /**
     * Read through isEnabled on every track check, so changing it affects later support queries
     * and renderer creation.
     */
    private boolean enabled = true;

    @Override
    protected void register() {
        PlayerSDK.register(new SubtitlesTrackRendererPlugin());
        PlayerSDK.register(new SubtitlesPlayerViewPlugin(this));
        CLLibraryLoader.register("subtitlesplugin");
        PlayerSDK.SUBTITLE_PREVIEW_BUILDER = new BranovexSubtitlesPreviewBuilder();
    }

    /**
     * Returns if the subtitles plugin is enabled.
     * <p>
     * The plugin is enabled by default. While disabled, it does not report support for subtitle tracks.
     *
     * @return {@code true} if the plugin is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enables or disables the {@link SubtitlesPlugin}.
     * <p>
     * See {@link #isEnabled()} for a description of the expected behaviour.
     *
     * @param enable {@code false} disables the SubtitlesPlugin.
     */
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    private class SubtitlesTrackRendererPlugin implements TrackRendererPlugin {

        @NonNull
        @Override
        public TrackRendererBuilder create() {
            return new Builder();
        }

        class Builder implements TrackRendererPlugin.TrackRendererBuilder {
            @Override
            public boolean isTypeSupported(@NonNull Type type, @Nullable DrmConfiguration mediaDrmConfiguration) {
                // Both getRendererCapabilities and createRenderer go through this check, so
                // disabling the plugin makes both return null.
                return SubtitlesPlugin.this.isEnabled() && type == Type.Subtitle;
            }

            @Nullable
            @Override
            public RendererCapabilities getRendererCapabilities(@NonNull Context context, @NonNull Type type, @Nullable DrmConfiguration mediaDrmConfiguration) {
                if (isTypeSupported(type, mediaDrmConfiguration)) {
                    return SubtitlesTrackRenderer.RENDERER_CAPABILITIES;
                } else {
                    return null;
                }
            }

            @Nullable
            @Override
            public TrackRendererContainer createRenderer(@NonNull Type type, @NonNull PlayerController playerController, @Nullable DrmConfiguration mediaDrmConfiguration) throws BranovexPlayerException {
                if (!isTypeSupported(type, mediaDrmConfiguration)) {
                    return null;
                }
                SubtitlesView view = null;
                IPlayerView playerView = playerController.getPlayerView();
                // Only a PlayerView exposes components; other IPlayerView implementations fall
                // through to creating a new view.
                if (playerView != null && playerView instanceof PlayerView) {
                    PlayerView currentPlayerView = (PlayerView) playerView;
                    SubtitlesViewComponent component = currentPlayerView.getComponent(SubtitlesViewComponent.class);
                    if (component != null) {
                        // The cast relies on the component's view being a SubtitlesView.
                        view = (SubtitlesView) component.getView();
                    }
                }
                if (view == null) {
                    Log.w(TAG, "Unable to get Subtitles view from the player view component, manually creating the view now! You can not use the SubtitlesViewComponent to access it!");
                    // Create view here
                    view = new SubtitlesView(playerController.getContext(), playerController.getPlayerView());
                }
                // The renderer runs on the looper of the controller's main handler, and the
                // container pairs it with the view it draws into.
                return new TrackRendererContainer(new SubtitlesTrackRenderer(view, playerController.getMainHandler().getLooper(), playerController), view);
            }

            @Override
            public boolean isDefault() {
                return true;
            }
        }
    }

    /**
     * Static, so it reaches the plugin through an explicit field rather than an implicit outer
     * reference.
     */
    private static class SubtitlesPlayerViewPlugin implements PlayerViewPlugin {
        @NonNull
        private final SubtitlesPlugin subtitlesPlugin;

        public SubtitlesPlayerViewPlugin(@NonNull SubtitlesPlugin subtitlesPlugin) {
            this.subtitlesPlugin = subtitlesPlugin;
        }

        @Nullable
        @Override
        public PlayerViewComponent create() {
            return new SubtitlesViewComponentImpl(subtitlesPlugin);
        }

        @Override
        public String toString() {
            return "SubtitleViewComponent";
        }
    }
}
