// Stand-in for Google IMA SDK (not served by any registry): plays the loaded ads through the app's VideoAdPlayer and reports the ad events.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdsManager {

    private final VideoAdPlayer player;
    private final List<Ad> ads;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    /** Index of the ad being played, -1 before the break and after it. */
    private int current = -1;
    private boolean started;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The player's reports are handled after its callback returns, so the manager never changes
     * the player's callback list while the player walks it.
     */
    private final VideoAdPlayer.VideoAdPlayerCallback playerCallback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onPlay() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adPlaying();
                }
            });
        }

        @Override
        public void onEnded() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adEnded();
                }
            });
        }

        @Override
        public void onError() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adFailed();
                }
            });
        }
    };

    AdsManager(VideoAdPlayer player, List<Ad> ads) {
        this.player = player;
        this.ads = ads;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init() {
        player.addCallback(playerCallback);
        fire(AdEvent.AdEventType.LOADED);
    }

    /** Starts the pre-roll break: content pauses, then the first ad is loaded and played. */
    public void start() {
        if (current != -1) {
            return;
        }
        current = 0;
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        playCurrent();
    }

    public void pause() {
        if (current != -1) {
            player.pauseAd();
        }
    }

    public void resume() {
        if (current != -1) {
            player.resumeAd();
        }
    }

    public void destroy() {
        player.removeCallback(playerCallback);
        if (current != -1) {
            current = -1;
            player.stopAd();
        }
        eventListeners.clear();
        errorListeners.clear();
    }

    public Ad getCurrentAd() {
        return current != -1 ? ads.get(current) : null;
    }

    /** The pre-roll break sits at 0 seconds. */
    public List<Float> getAdCuePoints() {
        return Collections.singletonList(0f);
    }

    private void adPlaying() {
        if (current != -1 && !started) {
            started = true;
            fire(AdEvent.AdEventType.STARTED);
        }
    }

    private void adEnded() {
        if (current == -1) {
            return;
        }
        fire(AdEvent.AdEventType.COMPLETED);
        if (current + 1 < ads.size()) {
            current++;
            playCurrent();
        } else {
            endBreak();
        }
    }

    /** A failed ad ends the break; the error listeners decide whether content resumes. */
    private void adFailed() {
        if (current == -1) {
            return;
        }
        current = -1;
        AdErrorEvent event = new AdErrorEvent(new AdError("Ad playback failed"));
        for (AdErrorEvent.AdErrorListener l : new ArrayList<>(errorListeners)) {
            l.onAdError(event);
        }
        fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    private void playCurrent() {
        started = false;
        player.loadAd(ads.get(current).mediaUrl);
        player.playAd();
    }

    private void endBreak() {
        current = -1;
        fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener l : new ArrayList<>(eventListeners)) {
            l.onAdEvent(event);
        }
    }
}
