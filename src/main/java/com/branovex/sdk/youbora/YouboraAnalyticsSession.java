/*
 * Reports one PlayerController's playback to a Youbora plugin, which it creates on the first start
 * and reuses afterwards. start builds options from the metadata's extra bundle plus player-derived
 * values, marks the session offline for file: paths, and then either gives the plugin the SDK
 * context (offline) or sends events stored earlier (online), before attaching adapters.
 * detachFromController clears the adapter's player, and attachedController reads that reference to
 * decide whether start may go on and whether stop does anything. Starting while attached to a
 * different controller throws.
 */
package com.branovex.sdk.youbora;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.analytics.AnalyticsSession;
import com.branovex.android.PlayerSDK;
import com.branovex.android.player.PlaybackState;
import com.branovex.android.player.PlayerController;
import com.npaw.youbora.lib6.plugin.Options;
import com.npaw.youbora.lib6.plugin.Plugin;

public class YouboraAnalyticsSession implements AnalyticsSession {

    private static final String TAG = "YouboraAnalyticsSession";
    @NonNull
    private final String systemId;
    @Nullable
    private Plugin youboraPlugin;

    YouboraAnalyticsSession(@NonNull String systemId) {
        this.systemId = systemId;
    }

    private Options prepareOptions(PlayerController player, AnalyticsMetaData metaData) {
        Bundle optionsBundle = metaData.extra;
        // Values put into extra, such as those from createMetadata, carry through, but account
        // code, username and live flag are then overwritten by the lines below.
        Options options = new Options(optionsBundle);
        // some options are determined by the branoVex player
        options.setAccountCode(systemId);
        options.setUsername(metaData.viewerId);
        options.setContentIsLive(metaData.live);

        Bundle contentMetadata = options.getContentMetadata();
        // use the asset ID as content ID unless one is already set
        if (!contentMetadata.containsKey("content_id")) {
            contentMetadata.putString("content_id", metaData.assetId);
            options.setContentMetadata(contentMetadata);
        }
        // A metadata duration of zero counts as unknown and leaves the option unset.
        if (options.getContentDuration() == null && metaData.durationSeconds != 0) {
            // keep a duration that was already set in the options
            options.setContentDuration((double) metaData.durationSeconds);
        }
        if (options.getContentResource() == null) {
            // fall back to the resource of the player if none was set in the options
            options.setContentResource(player.getPath());
        }
        return options;
    }

    @Override
    public void start(@NonNull PlayerController branovexPlayer, @NonNull AnalyticsMetaData metaData) {
        PlayerController existingController = attachedController();
        // Restarting on the same controller is allowed; only a different attached controller is
        // refused.
        if (existingController != null && existingController != branovexPlayer) {
            throw new IllegalStateException("Cannot start session while being attached to another PlayerController. " +
                    "Missing detachFromController() call?");
        }

        Options options = prepareOptions(branovexPlayer, metaData);

        String resource = branovexPlayer.getPath();
        // Either a file: path or an offline flag already in the options makes the session offline.
        boolean playerSourceOffline = resource != null && resource.startsWith("file:");
        boolean isOffline = playerSourceOffline || options.isOffline();
        options.setOffline(isOffline);

        // Recorded before the plugin is assigned, because the adapter setup below needs to know
        // whether the plugin was just created.
        boolean newPlugin = youboraPlugin == null;
        if (newPlugin) {
            youboraPlugin = new Plugin(options);
        } else {
            youboraPlugin.setOptions(options);
        }

        if (isOffline) {
            youboraPlugin.setApplicationContext(PlayerSDK.getContext());
        } else {
            // An online start first sends any events the plugin stored while offline.
            YouboraPlugin.flushYouboraEvents(branovexPlayer.getContext(), systemId, youboraPlugin);
        }

        // A new plugin gets new adapters, an existing one keeps its adapters.
        if (newPlugin) {

            youboraPlugin.setAdapter(new BranovexAdapter(branovexPlayer));
            youboraPlugin.setAdsAdapter(new BranovexAdAdapter());
            // Init fires only for a new plugin; a reused plugin keeps its existing view.
            youboraPlugin.fireInit();
        } else {

            // Reaching here with a non-null controller means it is this same controller, since a
            // different one threw above.
            if (existingController != null) { // the controller is already attached
                return;
            }

            // re-attach the detached adapter to the controller
            youboraPlugin.getAdapter().setPlayer(branovexPlayer);
        }
    }

    @Override
    public boolean detachFromController() {
        if (youboraPlugin != null) {
            // release the reference to the controller
            if (youboraPlugin.getAdapter() != null) {
                // Later getter calls on the adapter then fall back to base defaults, and stop is
                // ignored until start attaches a controller again.
                youboraPlugin.getAdapter().setPlayer(null);
            }
        }

        return true;
    }

    @Nullable
    private PlayerController attachedController() {
        if (youboraPlugin != null && youboraPlugin.getAdapter() != null) {
            com.npaw.youbora.lib6.adapter.PlayerAdapter adapter = youboraPlugin.getAdapter();
            if (adapter.getPlayer() != null) {
                // The cast holds because start only attaches PlayerController instances to the
                // adapter.
                return (PlayerController) adapter.getPlayer();
            }

        }
        return null;
    }

    @Override
    public void stop() {
        // While detached, stop sends nothing.
        if (attachedController() == null) {
            return;
        }

        if (youboraPlugin != null && youboraPlugin.getAdapter() != null) {
            youboraPlugin.getAdapter().fireStop();
        }
    }

    @Override
    public void adStart(int podIndex, int podSize, int position) {
        if (youboraPlugin != null && youboraPlugin.getAdsAdapter() != null) {
            // The cast holds because start only ever sets a BranovexAdAdapter as the ads adapter.
            BranovexAdAdapter adapter = (BranovexAdAdapter) youboraPlugin.getAdsAdapter();
            adapter.fireStart(position);
        }
    }

    @Override
    public void adStop() {
        if (youboraPlugin != null && youboraPlugin.getAdsAdapter() != null) {
            com.npaw.youbora.lib6.adapter.PlayerAdapter adapter = youboraPlugin.getAdsAdapter();
            adapter.fireStop();
        }
    }

    @Override
    public void sendError(String errorCode, String msg, int severity) {
        if (youboraPlugin != null) {
            // The error code is passed as both the message and the code, with msg as the extra
            // detail.
            youboraPlugin.fireError(errorCode, errorCode, msg);
        }
    }

    @Override
    public void seekStart(long timeDiffMicroseconds) {
        if (youboraPlugin != null && youboraPlugin.getAdapter() != null) {
            // Seek start and end map directly to the main adapter's seek begin and end events.
            youboraPlugin.getAdapter().fireSeekBegin();
        }
    }

    @Override
    public void seekProcessed() {
    }

    @Override
    public void seekEnd() {
        if (youboraPlugin != null && youboraPlugin.getAdapter() != null) {
            youboraPlugin.getAdapter().fireSeekEnd();
        }
    }


    @Nullable
    public Plugin getYouboraPlugin() {
        return youboraPlugin;
    }

    @NonNull
    @Override
    public Class id() {
        // The session is identified by its runtime class.
        return getClass();
    }

    @Override
    public void onOpenState(PlayerController controller, PlaybackState state) {

    }

    @Override
    public void onOpenBundle(@NonNull PlayerController controller, @NonNull Bundle bundle) {

    }

    @Override
    public void onDestroy(@NonNull PlayerController controller) {

    }
}
