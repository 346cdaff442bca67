package com.branovex.android.adverts;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;

import com.branovex.android.player.IPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * This is an implementation of the {@link AdSession} interface that will delegate all requests
 * to a list of other sessions.
 * <p>
 * When a request is send to load ads, all sessions are asked to handle the given request.
 * The first session to indicate (by returning true) that it has scheduled ads, will be remembered
 * as the delegate session for all interface calls and will have exclusive ownership of ad playback
 * on top of the content stream.
 * <p>
 * This allows you to register adverts plugins with the {@link Adverts}
 * class and still only receive events for one ad session.
 */
class AdSessionProxy implements AdSession {
    private static final String TAG = "AdSessionProxy";

    /**
     * Stays null until some session accepts a request, and is reset on every requestAds call.
     */
    private @Nullable AdSession activeSession;

    private @NonNull
    final List<AdSession> sessions;

    private AdSessionProxy(@NonNull List<AdSession> sessions) {
        this.sessions = sessions;
    }

    @Override
    public boolean requestAds(@NonNull AdRequest adRequest) {
        // Cleared first, so if no session accepts, isPlaying and isLoaded return false and
        // getCuePoints returns null.
        activeSession = null;

        boolean result = false;
        // Stops at the first session that returns true, so later sessions never see the request.
        // The order follows the provider list.
        for (int i = 0; i < sessions.size() && !result; i++) {
            result = sessions.get(i).requestAds(adRequest);
            if (result) {
                activeSession = sessions.get(i);
            }
        }

        return result;
    }

    @Override
    public void addListener(@NonNull Listener listener) {
        // Every session gets the listener, because the active session is unknown until requestAds
        // and may change with each request.
        for (AdSession session : sessions) {
            session.addListener(listener);
        }
    }

    @Override
    public void removeListener(@NonNull Listener listener) {
        for (AdSession session : sessions) {
            session.removeListener(listener);
        }
    }

    @Override
    public boolean isPlaying() {
        return activeSession != null && activeSession.isPlaying();
    }

    @Override
    public boolean isLoaded() {
        return activeSession != null && activeSession.isLoaded();
    }

    @Nullable
    @Override
    public List<Float> getCuePoints() {
        return activeSession != null ? activeSession.getCuePoints() : null;
    }

    @Override
    public void lifecyclePause() {
        // Lifecycle calls go to all sessions, whichever one is active.
        for(AdSession session : sessions) {
            session.lifecyclePause();
        }
    }

    @Override
    public void lifecycleResume() {
        for(AdSession session : sessions) {
            session.lifecycleResume();
        }
    }

    @Override
    public void lifecycleStop() {
        for (AdSession session : sessions) {
            session.lifecycleStop();
        }
    }

    /**
     * Providers that throw or return null are skipped. With no sessions this returns null, which
     * AdController treats as having no ads.
     */
    @Nullable
    public static AdSession create(@NonNull Context context, @NonNull IPlayerView adPlayerView, @NonNull ViewGroup adOSDView, @NonNull IPlayerView contentPlayerView) {
        List<AdSessionProvider> sessionProviders = Adverts.getSessionProviders();
        List<AdSession> sessions = new ArrayList<>();
        for (AdSessionProvider sessionProvider : sessionProviders) {
            try {
                AdSession session = sessionProvider.create(context, adPlayerView, adOSDView, contentPlayerView);
                if (session != null) {
                    sessions.add(session);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error creating adverts session for provider " + sessionProvider.getName() + ": " + e.getMessage(), e);
            }
        }

        // A single session is returned directly, without a proxy wrapped around it.
        if (sessions.size() == 1) {
            return sessions.get(0);
        } else if (sessions.size() > 1) {
            return new AdSessionProxy(sessions);
        }

        return null;
    }
}
