/*
 * Exposes SubtitlesView as a player view component. The view is created lazily once a player view
 * is connected, and both are dropped on disconnect, so a later connection gets a new view. The
 * component reports an id only while the plugin is enabled. Margins are applied by rebuilding the
 * player's subtitle style with new margin values.
 */
package com.branovex.sdk.subtitles;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.branovex.android.player.IPlayerView;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.views.SubtitlesViewComponent;

class SubtitlesViewComponentImpl implements SubtitlesViewComponent {
    private static final String TAG = "SubtitlesPlugin";
    @Nullable
    private SubtitlesView subtitlesView;
    @NonNull
    private final SubtitlesPlugin subtitlesPlugin;
    @Nullable
    private IPlayerView playerView;

    SubtitlesViewComponentImpl(@NonNull SubtitlesPlugin subtitlesPlugin) {
        this.subtitlesPlugin = subtitlesPlugin;
    }

    @Nullable
    @Override
    public Class id() {
        // A null id is returned whenever the plugin is disabled.
        if (subtitlesPlugin.isEnabled()) {
            return SubtitlesViewComponent.class;
        }
        return null;
    }

    @Override
    public void onPlayerControllerConnected(@NonNull IPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onPlayerControllerDisconnected(@NonNull IPlayerView playerView) {
        this.playerView = null;
        // Clearing the view means the next getView after reconnecting builds one bound to the new
        // player view.
        this.subtitlesView = null;
    }

    @Override
    public View getView() {
        // At most one view is created per connection. With no player view, a warning is logged and
        // the result may be null.
        if (playerView != null && subtitlesView == null) {
            subtitlesView = new SubtitlesView(playerView.getRootView().getContext(), playerView);
        } else if(subtitlesView == null) {
            Log.w(TAG, "Unable to create subtitlesView component! No PlayerView available!");
        }
        return subtitlesView;
    }

    @Override
    public void setSubtitlesMargins(int top, int bottom, int left, int right) {
        if(playerView != null) {
            SubtitlesStyle existingStyle = playerView.getPlayerController().getSubtitlesStyle();
            // Starting from the existing style keeps its other settings; without one, a builder is
            // created from the root view's context.
            SubtitlesStyle.Builder builder = existingStyle != null ? SubtitlesStyle.Builder.create(existingStyle) :
                    SubtitlesStyle.Builder.create(playerView.getRootView().getContext(), true);
            // Only the four margins change. The controller gets the new style, which reaches the
            // view through its style handling.
            playerView.getPlayerController().setSubtitlesStyle(builder
                    .topMargin(top)
                    .bottomMargin(bottom)
                    .leftMargin(left)
                    .rightMargin(right)
                    .get());
        }
    }
}
