package com.branovex.sdk.youbora;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.npaw.youbora.lib6.plugin.Options;

public class YouboraPlugin extends Plugin {

    private static final String TAG = "YouboraPlugin";
    @NonNull
    private final String systemId;
    private boolean enabled = true;

    public YouboraPlugin(@NonNull String systemId) {
        this.systemId = systemId;
    }

    @Override
    public void init(Context context) {
        // Sends events stored offline from earlier runs, using a temporary plugin for this system
        // id.
        flushYouboraEvents(context, systemId, null);
    }

    @Override
    protected void register() {
        // The flag is read only here, so setEnabled has to be called before registration.
        // Disabling afterwards does not undo it.
        if (!enabled) {
            return;
        }
        Log.i(TAG, "Youbora Plugin registered");
        PlayerSDK.register(new YouboraControllerPlugin(systemId));
    }

    /**
     * Enables or disables the adapter.
     *
     * @param enabled whether the adapter is enabled or not.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Creates the metadata and adds options to {@link AnalyticsMetaData#extra}
     *
     * @param isLive     whether the content is live
     * @param contentKey the content key of the metadata
     * @param options    the options to add, may be null
     * @return the created metadata
     */
    public static AnalyticsMetaData createMetadata(boolean isLive, @NonNull String contentKey, @Nullable Options options) {
        AnalyticsMetaData metadata = new AnalyticsMetaData(isLive, contentKey);
        if (options != null) {
            // Copied into extra, where prepareOptions later overrides account code, username and
            // live flag.
            metadata.extra.putAll(options.toBundle());
        }
        return metadata;
    }

    @Override
    @Nullable
    public String getId() {
        return "YouboraPlugin";
    }

    /**
     * @param context       the context passed to the youbora plugin
     * @param networkCode   the youbora system id
     * @param youboraPlugin if available, this plugin will be flushed instead of creating a new one
     */
    static void flushYouboraEvents(@NonNull Context context, @NonNull String networkCode,
                                   @Nullable com.npaw.youbora.lib6.plugin.Plugin youboraPlugin) {
        final boolean newPlugin = youboraPlugin == null;
        // With no plugin given, a temporary online plugin is built only to send the stored events.
        if (newPlugin) {
            Options options = new Options();
            options.setAccountCode(networkCode);
            options.setOffline(false);
            youboraPlugin = new com.npaw.youbora.lib6.plugin.Plugin(options);
        }
        // The context is set before firing, because the stored events are sent with it.
        youboraPlugin.setApplicationContext(context);
        youboraPlugin.fireOfflineEvents();
    }
}
