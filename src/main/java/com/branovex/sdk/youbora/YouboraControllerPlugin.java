/*
 * Factory that the player SDK uses to give each PlayerController a fresh YouboraAnalyticsSession
 * bound to the configured system ID.
 */
package com.branovex.sdk.youbora;

import android.support.annotation.Nullable;
import android.util.Log;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;

class YouboraControllerPlugin implements PlayerControllerPlugin {

    public static final String TAG = "YouboraControllerPlugin";
    private final String systemId;

    YouboraControllerPlugin(String systemId) {
        this.systemId = systemId;
    }

    @Nullable
    @Override
    public Component create(PlayerController playerController) {
        Log.d(TAG, "Creating YouboraAnalyticsSession");
        // A new session per controller means each controller gets its own Youbora plugin, created
        // on that session's first start.
        return new YouboraAnalyticsSession(systemId);
    }
}
