package com.branovex.analytics;

import android.support.annotation.NonNull;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;

/**
 * A player controller component that reports the playback of one content to an analytics
 * service. PlayerController collects every such component into one AnalyticsSessionProxy.
 */
public interface AnalyticsSession extends PlayerControllerPlugin.Component {

    void start(@NonNull PlayerController controller, @NonNull AnalyticsMetaData metaData);

    void stop();

    /**
     * @return true if the session was attached to a controller
     */
    boolean detachFromController();

    void adStart(int podIndex, int podSize, int position);

    void adStop();

    void sendError(String errorCode, String message, int severity);

    void seekStart(long timeDiffMicroseconds);

    void seekProcessed();

    void seekEnd();
}
