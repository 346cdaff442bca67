/*
 * Fans each analytics session call out to a list of sessions, so the controller can treat them as
 * one. Every method walks the list in order and passes its arguments unchanged; only
 * detachFromController combines the results. The list reference is kept as given, so changes its
 * owner makes to the list show in later calls.
 */
package com.branovex.analytics;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.branovex.android.player.PlaybackState;
import com.branovex.android.player.PlayerController;

import java.util.List;

/**
 * Passes every call on to all sessions of the list, in list order. The list may be empty.
 */
public class AnalyticsSessionProxy implements AnalyticsSession {

    @NonNull
    private final List<AnalyticsSession> sessions;

    public AnalyticsSessionProxy(@NonNull List<AnalyticsSession> sessions) {
        // The list is not copied, so the caller keeps the sessions it holds in sync with what the
        // proxy forwards to.
        this.sessions = sessions;
    }

    @Override
    public void start(@NonNull PlayerController controller, @NonNull AnalyticsMetaData metaData) {
        for (AnalyticsSession s : sessions) {
            // An exception thrown by one session ends the loop, so the sessions after it miss that
            // call; the other loops behave the same way.
            s.start(controller, metaData);
        }
    }

    @Override
    public void stop() {
        for (AnalyticsSession s : sessions) {
            s.stop();
        }
    }

    @Override
    public boolean detachFromController() {
        boolean detached = false;
        for (AnalyticsSession s : sessions) {
            // The non-short-circuit |= makes every session detach even after one has returned
            // true; results false, true, false give true.
            detached |= s.detachFromController();
        }
        return detached;
    }

    @Override
    public void adStart(int podIndex, int podSize, int position) {
        for (AnalyticsSession s : sessions) {
            s.adStart(podIndex, podSize, position);
        }
    }

    @Override
    public void adStop() {
        for (AnalyticsSession s : sessions) {
            s.adStop();
        }
    }

    @Override
    public void sendError(String errorCode, String message, int severity) {
        for (AnalyticsSession s : sessions) {
            s.sendError(errorCode, message, severity);
        }
    }

    @Override
    public void seekStart(long timeDiffMicroseconds) {
        for (AnalyticsSession s : sessions) {
            s.seekStart(timeDiffMicroseconds);
        }
    }

    @Override
    public void seekProcessed() {
        for (AnalyticsSession s : sessions) {
            s.seekProcessed();
        }
    }

    @Override
    public void seekEnd() {
        for (AnalyticsSession s : sessions) {
            s.seekEnd();
        }
    }

    @NonNull
    @Override
    public Class id() {
        // Identifies the proxy itself as a component, not any of the sessions it wraps.
        return AnalyticsSessionProxy.class;
    }

    @Override
    public void onOpenBundle(@NonNull PlayerController controller, @NonNull Bundle bundle) {
        for (AnalyticsSession s : sessions) {
            s.onOpenBundle(controller, bundle);
        }
    }

    @Override
    public void onOpenState(@NonNull PlayerController controller, @NonNull PlaybackState state) {
        for (AnalyticsSession s : sessions) {
            s.onOpenState(controller, state);
        }
    }

    @Override
    public void onDestroy(@NonNull PlayerController controller) {
        for (AnalyticsSession s : sessions) {
            s.onDestroy(controller);
        }
    }
}
