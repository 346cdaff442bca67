/*
 * Coordinates ad playback over a content player by pairing it with a separate ad PlayerView and
 * overlay, and by lazily obtaining an AdSession through AdSessionProxy.create. When the session
 * asks to pause content, the controller records the content state once per distinct ad, pauses
 * content, drops its surface and attaches the ad view. On resume it reverses those steps and may
 * restart content. Ad events go to the registered AdInterface listeners and to the content
 * player's analytics session, if one exists.
 */
package com.branovex.android.adverts;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branovex.analytics.AnalyticsSession;
import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls ad playback on top of a content player view.
 */
public class AdController implements AdInterface, AdClientInterface {

    private static final String TAG = "AdController";
    private static final boolean WA_MULTIPLE_DECODER_INSTANCES_NOT_SUPPORTED = true;

    @NonNull
    private final IPlayerView contentPlayerView;
    private @Nullable AdSession adSession;
    @NonNull
    private Context context;
    @NonNull
    private PlayerView adPlayerView;

    @NonNull
    private FrameLayout adOsdView;
    @NonNull
    private List<AdInterface.Listener> adInterfaceListeners = new ArrayList<>(1);

    @Nullable
    private AdClientInterface.Listener adClientInterfaceListener;

    /**
     * True only between switchToAdView and switchToContentView, so repeated calls never add or
     * remove the ad view twice.
     */
    private boolean isAdViewAdded;

    /**
     * currentAd and restoreState persist across callbacks for one ad break and are both cleared at
     * the end of onContentResumeRequested.
     */
    @NonNull
    private final AdSession.Listener adSessionListener = new AdSession.Listener() {
        // The current Ad played.
        Ad currentAd;
        // The state that the content player was in before the ad started.
        private PlayerController.State restoreState;

        @Override
        public void onContentPauseRequested(@NonNull Ad ad) {
            Log.d(TAG, "onContentPauseRequested");
            // Ad.equals compares every field, so a repeated pause request for the same ad keeps
            // the state captured the first time; capturing again would read the state after the
            // pause below.
            if (!ad.equals(currentAd)) {
                restoreState = contentPlayerView.getPlayerController().getPlayerState();
                currentAd = ad;
            }
            contentPlayerView.getPlayerController().pause();
            // The content surface stays removed while the ad plays and is recreated by
            // prepareSurface on resume.
            contentPlayerView.removeSurface();
            switchToAdView();

            AdController.this.onAdStarted(ad);
        }

        @Override
        public void onContentResumeRequested() {
            Log.d(TAG, "onContentResumeRequested");

            AdController.this.onAdCompleted();
            switchToContentView();
            contentPlayerView.prepareSurface();

            // currentAd is null when no pause request arrived since the last resume, and that case
            // is treated as a post-roll; position 0 marks a pre-roll.
            boolean isPostRoll = currentAd == null;
            boolean isPreRoll = (currentAd != null && currentAd.position == 0);

            // player was active before the ad
            boolean isResumePlayback = restoreState != null
                    && restoreState != PlayerController.State.Idle
                    && restoreState != PlayerController.State.Pausing
                    && restoreState != PlayerController.State.Finished;

            // Example: a mid-roll at position 3 whose saved state was Pausing gives false, false,
            // false, so content stays paused; a post-roll, a pre-roll or any other saved non-null
            // state restarts playback.
            boolean playAndPause = isPostRoll || isPreRoll || isResumePlayback;

            if (playAndPause) {
                contentPlayerView.getPlayerController().play();
                long position = contentPlayerView.getPlayerController().getPosition();
                // Moves content one second past its current position, so 60000 ms becomes 61000
                // ms.
                contentPlayerView.getPlayerController().setPosition(position + 1000, false);
            }

            // Cleared so the next ad's pause request captures a fresh content state.
            currentAd = null;
            restoreState = null;
        }

        @Override
        public void onAdSetPlaybackPosition(long positionMs) {
            for (AdInterface.Listener listener : adInterfaceListeners) {
                listener.onAdPlaybackPositionChanged(positionMs);
            }
        }
    };

    public AdController(@NonNull Context context,
                        @NonNull IPlayerView contentPlayerView) {
        this.contentPlayerView = contentPlayerView;
        this.context = context;

        this.adPlayerView = new PlayerView(
                context,
                null,
                0,
                false,
                false
        );
        this.adPlayerView.setSurfaceType(1);
        this.adPlayerView.setBackgroundColor(Color.BLACK);

        this.adOsdView = new FrameLayout(context);
        this.adOsdView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // The overlay is a full-size child of the ad player view, so it is attached and detached
        // together with it.
        this.adPlayerView.addView(this.adOsdView);
    }

    /**
     * Stops the ad session, if one was created.
     */
    public void release() {
        // Does not create a session; if getAdSession was never called or returned null, nothing is
        // stopped.
        if (adSession != null) {
            adSession.lifecycleStop();
        }
    }

    @Override
    public void setClientListener(@Nullable AdClientInterface.Listener adClientInterfaceListener) {
        this.adClientInterfaceListener = adClientInterfaceListener;
    }

    @Nullable
    @Override
    public AdClientInterface.Listener getClientListener() {
        return this.adClientInterfaceListener;
    }

    @Override
    public void onAdStarted(@NonNull Ad ad) {
        for (AdInterface.Listener listener : adInterfaceListeners) {
            listener.onAdStarted(ad);
        }
        // Each ad start is reported with the ad's stream type, player type and position, and only
        // when an analytics session exists.
        AnalyticsSession session = contentPlayerView.getPlayerController().getAnalyticsSession();
        if (session != null) {
            session.adStart(ad.streamType, ad.playerType, ad.position);
        }
    }

    @Override
    public void onAdCompleted() {
        for (AdInterface.Listener listener : adInterfaceListeners) {
            listener.onAdCompleted();
        }
        AnalyticsSession session = contentPlayerView.getPlayerController().getAnalyticsSession();
        if (session != null) {
            session.adStop();
        }
    }

    @Override
    public void adSetPlaybackPosition(long adPositionMs) {
        for (AdInterface.Listener listener : adInterfaceListeners) {
            listener.onAdPlaybackPositionChanged(adPositionMs);
        }
    }

    @Override
    public boolean isPlaying() {
        // Calls getAdSession, which may create the session as a side effect.
        return getAdSession() != null && getAdSession().isPlaying();
    }

    @NonNull
    @Override
    public View getOsdView() {
        return adOsdView;
    }

    @NonNull
    @Override
    public IPlayerView getPlayerView() {
        return adPlayerView;
    }

    @Override
    public void addListener(@NonNull AdInterface.Listener listener) {
        // Duplicates are ignored, and listeners are notified in the order they were added.
        if (!adInterfaceListeners.contains(listener)) {
            adInterfaceListeners.add(listener);
        }
    }

    @Override
    public void removeListener(@NonNull AdInterface.Listener listener) {
        adInterfaceListeners.remove(listener);
    }

    @Nullable
    public AdSession getAdSession() {
        // Created on first use; when no provider yields a session, this stays null and the next
        // call tries again. The session listener is added once for each session created.
        if (adSession == null) {
            // lazily create the ad session if needed.
            adSession = AdSessionProxy.create(context, adPlayerView, adOsdView, contentPlayerView);
            if (adSession != null) {
                adSession.addListener(adSessionListener);
            }
        }
        return adSession;
    }

    public void switchToAdView() {
        if (!isAdViewAdded) {
            // addView appends, so the ad view is drawn full size and centred above the content
            // root's existing children.
            contentPlayerView.getRootView().addView(adPlayerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            isAdViewAdded = true;
        }
    }

    public void switchToContentView() {
        if (isAdViewAdded) {
            contentPlayerView.getRootView().removeView(adPlayerView);
            isAdViewAdded = false;
        }
    }

    /**
     * Returns whether the ad session has loaded its ads, or true if no ad session was created.
     */
    public boolean isLoaded() {
        if (adSession != null) {
            return adSession.isLoaded();
        }

        // With no session there is nothing to load, so callers see it as already loaded.
        return true;
    }

    public boolean isInAdView() {
        return isAdViewAdded;
    }
}
