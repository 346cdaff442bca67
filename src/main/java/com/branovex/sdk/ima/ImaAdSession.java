/*
 * Connects the player SDK's ad and content player views to the IMA SDK. An AdsLoader built in init
 * takes requests from requestAds and hands back an AdsManager in onAdsManagerLoaded. That
 * manager's events then set isAdPlaying and drive the session listeners that pause and resume
 * content. The inner ImaVideoAdPlayer lets IMA open and play ad URLs on the ad view's
 * PlayerController, while ImaProgressProvider reports content position from the content
 * controller, and player listeners on both views feed states, errors and positions back to IMA and
 * the session listeners. The lifecycle methods detach and reattach the controllers, and after
 * lifecycleStop no code here creates a new loader.
 */
package com.branovex.sdk.ima;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;

import com.branovex.android.PlayerSDK;
import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdRequest;
import com.branovex.android.adverts.AdSession;
import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlaybackState;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * IMA implementation of {@link AdSession}. Provides a link between the {@code PlayerSDK} and the
 * {@code ImaSDK}.
 */
class ImaAdSession implements AdSession, AdErrorEvent.AdErrorListener,
    AdsLoader.AdsLoadedListener, AdEvent.AdEventListener {

  private static final String TAG = "ImaAdSession";

  /**
   * Session listeners; addListener skips duplicates, so each listener is notified once per event.
   */
  @NonNull private List<AdSession.Listener> adListeners = new ArrayList<>(1);
  /**
   * Callbacks registered by IMA through ImaVideoAdPlayer.addCallback; ad player state changes and
   * errors are relayed to every entry.
   */
  @NonNull private List<VideoAdPlayer.VideoAdPlayerCallback> videoAdCallbacks = new ArrayList<>(1);
  /**
   * Null after lifecycleStop or if the factory returned null, in which case requestAds returns
   * false.
   */
  @Nullable private AdsLoader adsLoader;
  /**
   * Non-null only between onAdsManagerLoaded and ALL_ADS_COMPLETED, the next requestAds or
   * lifecycleStop; isLoaded and the lifecycle methods use its presence to tell whether ads arrived
   * for the current request.
   */
  @Nullable private AdsManager adsManager;
  private ImaVideoAdPlayer adPlayer = new ImaVideoAdPlayer();
  private ImaProgressProvider contentProgressProvider = new ImaProgressProvider();
  /**
   * True from CONTENT_PAUSE_REQUESTED until CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED or an ad
   * error.
   */
  private boolean isAdPlaying;
  /**
   * Set in lifecyclePause.
   */
  private boolean isPausedInAdPlay;
  /**
   * While true, a manager delivered to onAdsManagerLoaded is ignored and a LOADED event does not
   * start playback.
   */
  private boolean isLifecyclePaused;
  private IPlayerView adPlayerView;
  private IPlayerView contentPlayerView;
  /**
   * Last request accepted by requestAds; kept so a regained connection can re-issue it, and
   * cleared once all ads complete.
   */
  private AdRequest currentRequest;
  /**
   * Request saved by lifecyclePause when no manager had loaded; lifecycleResume re-issues it and
   * then clears it.
   */
  private AdRequest pendingRequest;

  private PlayerListener contentPlayerListener = new AbstractPlayerListener() {
    @Override public void onStateChanged(@NonNull PlayerController.State state) {
      Log.d(TAG, "Content playback state: " + state);
      switch (state) {
        // Finished content is reported to the loader through contentComplete; with no loader
        // nothing is sent.
        case Finished: {
          if (adsLoader != null) {
            adsLoader.contentComplete();
          }
        }
        break;
        default:
          break;
      }
    }

    @Override public void onError(@NonNull BranovexPlayerException e) {
      Log.d(TAG, "content error: " + e.getMessage());
      // 21: connectivity regained
      if (e.getType() == 21) {
        if (adsManager == null && currentRequest != null && adsLoader != null) {
          // make sure we re-request ads if we lost connectivity during the request
          ImaSdkSettings sdkSettings = adsLoader.getSettings();
          // The settings are read before the old loader is dropped so the replacement is built
          // with the same ones, and the new loader needs this session as its listener again or its
          // results would not reach onAdsManagerLoaded and onAdError.
          adsLoader.contentComplete();
          adsLoader = null;
          adsLoader = ImaSdkFactory.getInstance().createAdsLoader(context, sdkSettings);
          if (adsLoader != null) {
            adsLoader.addAdErrorListener(ImaAdSession.this);
            adsLoader.addAdsLoadedListener(ImaAdSession.this);
          }
          requestAds(currentRequest);
        }
      }
    }
  };

  // Listens to IMA ad playback to forward playback position information.
  private PlayerListener adPlayerListener = new AbstractPlayerListener() {

    @Override public void onPlaybackPositionChanged(long positionMs) {
      // Positions are forwarded only while the ad controller reports Playing, so updates in any
      // other state are not passed on.
      if (adPlayerView != null
          && adPlayerView.getPlayerController().getPlayerState() ==
          PlayerController.State.Playing) {
        for (AdSession.Listener l : adListeners) {
          l.onAdSetPlaybackPosition(positionMs);
        }
      }
    }

    // A lost connection pauses the ads manager instead of failing the ad, and a regained one
    // resumes it; every other error type reaches IMA through each callback's onError.
    @Override public void onError(@NonNull BranovexPlayerException e) {
      Log.d(TAG, "ads error: " + e.getMessage());
      // 20: connectivity lost, 21: connectivity regained
      if (e.getType() == 20) {
        Log.d(TAG, "waiting for connectivity");
        if (adsManager != null) {
          adsManager.pause();
        }
      } else if (e.getType() == 21) {
        Log.d(TAG, "regained connectivity");
        if (adsManager != null) {
          adsManager.resume();
        }
      } else {
        for (VideoAdPlayer.VideoAdPlayerCallback c : videoAdCallbacks) {
          c.onError();
        }
      }
    }

    // Only Playing and Finished are reported to IMA, as onPlay and onEnded; other states are
    // dropped.
    @Override public void onStateChanged(@NonNull PlayerController.State state) {
      Log.d(TAG, "Ad playback state: " + state);
      switch (state) {
        case Playing:
          for (VideoAdPlayer.VideoAdPlayerCallback c : videoAdCallbacks) {
            c.onPlay();
          }
          break;
        case Finished:
          for (VideoAdPlayer.VideoAdPlayerCallback c : videoAdCallbacks) {
            c.onEnded();
          }
          break;
        default:
          break;
      }
    }
  };

  private Context context;
  private AdDisplayContainer adDisplayContainer;

  /*package*/ ImaAdSession(@NonNull Context context,
      // Settings to be used during construction of AdsLoader
      @Nullable ImaSdkSettings sdkSettings,
      @NonNull IPlayerView adPlayerView, @NonNull ViewGroup adContainer,
      @NonNull IPlayerView contentPlayerView) {
    // Construction runs init straight away, so the loader, display container and listeners exist
    // before any requestAds call.
    init(context, sdkSettings, adPlayerView, adContainer, contentPlayerView);
  }

  /**
   * Any earlier manager is destroyed first, so at most one is held. Returns true only when a
   * loader exists and the request carries a non-empty tag URL; a request from another provider
   * gets null from ImaAdRequest.getTagUrl, returns false and leaves currentRequest unchanged. The
   * outcome arrives later through onAdsManagerLoaded or onAdError.
   */
  @Override public boolean requestAds(@NonNull AdRequest request) {
    // If we already have ads manager we destroy the first
    if (adsManager != null) {
      adsManager.destroy();
      adsManager = null;
    }
    if (adsLoader != null) {
      adsLoader.contentComplete();
      String tagUrl = ImaAdRequest.getTagUrl(request);
      if (tagUrl != null && !tagUrl.isEmpty()) {
        Log.d(TAG, "Request ads");
        AdsRequest ar = ImaSdkFactory.getInstance().createAdsRequest();
        ar.setAdTagUrl(tagUrl);
        ar.setAdDisplayContainer(adDisplayContainer);
        ar.setContentProgressProvider(contentProgressProvider);
        adsLoader.requestAds(ar);
        currentRequest = request;
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  @Override
  public void addListener(@NonNull AdSession.Listener listener) {
    if (!adListeners.contains(listener)) {
      adListeners.add(listener);
    }
  }

  @Override public void removeListener(@NonNull AdSession.Listener listener) {
    adListeners.remove(listener);
  }

  @Override public boolean isPlaying() {
    return isAdPlaying;
  }

  @Override public boolean isLoaded() {
    // Loaded means a manager is present or no request is outstanding: after ALL_ADS_COMPLETED both
    // are null and this returns true, while right after a successful requestAds it returns false
    // until the manager arrives.
    return adsManager != null || currentRequest == null;
  }

  /**
   * Records whether the ad controller was playing and pauses a running ad. It then detaches both
   * controllers from the IMA adapters, so progress reads return VIDEO_TIME_NOT_READY and a loadAd
   * call is kept as a pending URL.
   */
  @Override public void lifecyclePause() {
    isPausedInAdPlay = adPlayerView.getPlayerController().isPlaying();
    // remember the current request if no ads were loaded yet
    // so it's re-requested on resume
    if (adsManager != null) {
      if (isAdPlaying) {
        adsManager.pause();
      }
    } else {
      pendingRequest = currentRequest;
    }
    // release the ad player with the release flag set to false
    adPlayerView.getLifecycleDelegate().releasePlayer(false);
    adPlayer.setPlayerController(null);
    contentProgressProvider.setPlayerController(null);
    // Blocks onAdsManagerLoaded and the LOADED start until lifecycleResume.
    isLifecyclePaused = true;
  }

  /**
   * Reattaches listeners and controllers. It then either resumes an ad in progress, re-sending
   * onContentPauseRequested with the current ad first, or re-issues a request that had no manager
   * when paused.
   */
  @Override public void lifecycleResume() {
    adPlayerView.getPlayerController().addPlayerListener(adPlayerListener);
    adPlayer.setPlayerController(adPlayerView.getPlayerController());
    contentPlayerView.getPlayerController().addPlayerListener(contentPlayerListener);
    contentProgressProvider.setPlayerController(contentPlayerView.getPlayerController());
    adPlayerView.getLifecycleDelegate().resume();
    // We only resume a player if we are in the middle of the ad play
    if (adsManager != null) {
      if (isAdPlaying) {
        Ad ad = getCurrentAd();
        for (final AdSession.Listener l : adListeners) {
          l.onContentPauseRequested(ad);
        }
        adsManager.resume();
      }
    } else if (pendingRequest != null) {
      requestAds(pendingRequest);
      // Cleared whether or not requestAds accepted the request.
      pendingRequest = null;
    }
    isLifecyclePaused = false;
  }

  @Override public void lifecycleStop() {
    // Any loaded manager is destroyed and its reference dropped. No loader remains afterwards, so
    // requestAds returns false.
    if (adsManager != null) {
      adsManager.destroy();
      adsManager = null;
    }
    if (adsLoader != null) {
      adsLoader.contentComplete();
      adsLoader = null;
    }
  }

  /**
   * Ignored while lifecycle-paused; this session is registered for errors and events before init,
   * and playback starts later when onAdEvent sees LOADED.
   */
  @Override public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
    Log.d(TAG, "onAdsManagerLoaded");
    if (!isLifecyclePaused) {
      adsManager = adsManagerLoadedEvent.getAdsManager();
      if (adsManager != null) {
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        adsManager.init();
      }
    }

  }

  @Override public void onAdEvent(AdEvent adEvent) {
    Log.d(TAG, "AdEvent: " + adEvent.getType());
    switch (adEvent.getType()) {
      // The whole request is finished: destroying the manager and clearing currentRequest makes
      // isLoaded return true and keeps a regained connection from re-requesting.
      case ALL_ADS_COMPLETED: {
        isAdPlaying = false;
        currentRequest = null;
        if (adsManager != null) {
          adsManager.destroy();
          adsManager = null;
        }
        break;
      }

      // Listeners are told before isAdPlaying is set, so a listener calling isPlaying during the
      // callback still sees false.
      case CONTENT_PAUSE_REQUESTED: {
        Ad ad = getCurrentAd();
        for (final AdSession.Listener l : adListeners) {
          l.onContentPauseRequested(ad);
        }
        isAdPlaying = true;
      }
      break;
      case CONTENT_RESUME_REQUESTED:
        isAdPlaying = false;
        for (final AdSession.Listener l : adListeners) {
          l.onContentResumeRequested();
        }
        break;
      case LOADED:
        if (adsManager != null && !isLifecyclePaused) {
          adsManager.start();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Null until a manager loads and again after all ads complete.
   */
  @Override @Nullable public List<Float> getCuePoints() {
    return adsManager != null ? adsManager.getAdCuePoints() : null;
  }

  /**
   * Always returns an Ad; its fields keep their defaults when there is no manager or IMA has no
   * current ad.
   */
  @NonNull private Ad getCurrentAd() {
    Ad ret = new Ad();
    if (adsManager != null) {
      com.google.ads.interactivemedia.v3.api.Ad ad = adsManager.getCurrentAd();
      if (ad != null) {
        ret.position = getSdkAdPosition(ad);
        ret.durationSeconds = ad.getDuration();
        ret.id = ad.getAdId();
        ret.title = ad.getTitle();
        ret.streamType = 1;
        ret.playerType = 1;
      }
    }
    return ret;
  }

  // 0: pre-roll, 1: mid-roll, 2: post-roll
  private int getSdkAdPosition(@Nullable com.google.ads.interactivemedia.v3.api.Ad ad) {
    // Defaults to mid-roll: a missing ad, missing pod info or any pod index other than 0 and -1
    // gives 1, for example pod index 3.
    int ret = 1;
    if (ad != null) {
      AdPodInfo info = ad.getAdPodInfo();
      if (info != null) {
        if (info.getPodIndex() == 0) {
          ret = 0;
        } else if (info.getPodIndex() == -1) {
          ret = 2;
        }
      }
    }
    return ret;
  }

  /**
   * Any ad error clears isAdPlaying; listeners are asked to resume content here only when
   * connectivity checks are disabled.
   */
  @Override public void onAdError(AdErrorEvent adErrorEvent) {
    Log.e(TAG, "AdError: " + adErrorEvent.getError().getMessage());
    isAdPlaying = false;

    if (!PlayerSDK.ENABLE_CONNECTIVITY_CHECKS) {
      for (AdSession.Listener l : adListeners) {
        l.onContentResumeRequested();
      }
    }
  }

  /**
   * The loader is built with the supplied settings when given, otherwise with the factory default;
   * if the factory returns null, requestAds always returns false.
   */
  private void init(
      @NonNull Context context,
      @Nullable ImaSdkSettings sdkSettings,
      @NonNull IPlayerView adPlayerView, @NonNull ViewGroup adContainer,
      @NonNull IPlayerView contentPlayerView) {
    this.context = context;
    this.adPlayerView = adPlayerView;
    this.contentPlayerView = contentPlayerView;
    if (sdkSettings != null) {
      adsLoader = ImaSdkFactory.getInstance().createAdsLoader(context, sdkSettings);
    } else {
      adsLoader = ImaSdkFactory.getInstance().createAdsLoader(context);
    }
    if (adsLoader != null) {
      adsLoader.addAdErrorListener(this);
      adsLoader.addAdsLoadedListener(this);
    }
    // Create the container for the SDK's UI elements.
    adDisplayContainer = ImaSdkFactory.getInstance().createAdDisplayContainer();
    if (adDisplayContainer != null) {
      // The display container plays ads through adPlayer, so IMA's loadAd and playAd calls land on
      // the ad view's controller.
      adDisplayContainer.setPlayer(adPlayer);
      adDisplayContainer.setAdContainer(adContainer);
    }

    // Listen to playback events of the ad player
    adPlayerView.getPlayerController().addPlayerListener(adPlayerListener);
    contentPlayerView.getPlayerController().addPlayerListener(contentPlayerListener);
    adPlayer.setPlayerController(adPlayerView.getPlayerController());
    contentProgressProvider.setPlayerController(contentPlayerView.getPlayerController());
  }

  /**
   * Adapter through which IMA drives the ad view's controller; it shares videoAdCallbacks with the
   * outer session, whose ad player listener relays state to them.
   */
  private class ImaVideoAdPlayer implements com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer {

    @Nullable private PlayerController playerController;
    /**
     * URL from a loadAd made with no controller attached; the next playAd with a controller opens
     * it instead of resuming.
     */
    @Nullable private String pendingUrl;

    /*package*/ void setPlayerController(@Nullable PlayerController playerController) {
      this.playerController = playerController;
    }

    /**
     * A pending URL is opened with openImmediately true; otherwise play resumes what loadAd
     * opened. With no controller the call does nothing.
     */
    @Override public void playAd() {
      if (playerController != null) {
        if (pendingUrl != null) {
          // If we have a pending ad this will be the first play request
          // so just open new item
          PlaybackState st = createPlaybackState(pendingUrl, 0, true);
          if (st != null) {
            playerController.open(st);
          } else {
            for (VideoAdPlayerCallback c : videoAdCallbacks) {
              c.onError();
            }
          }
          pendingUrl = null;
        } else {
          // or resume existing
          playerController.play();
        }
      }
    }

    /**
     * Opens the URL at position 0 without starting it, leaving playAd to start playback; a
     * PlaybackState that cannot be built is reported as an error to every callback.
     */
    @Override public void loadAd(String s) {
      if (playerController != null) {
        PlaybackState st = createPlaybackState(s, 0, false);
        if (st != null) {
          playerController.open(st);
        } else {
          for (VideoAdPlayerCallback c : videoAdCallbacks) {
            c.onError();
          }
        }
      } else {
        pendingUrl = s;
      }
    }

    /**
     * Releases the controller's player; with no controller attached nothing happens.
     */
    @Override public void stopAd() {
      if (playerController != null) {
        playerController.release();
      }
    }

    @Override public void pauseAd() {
      // Intentionally a no-op.
    }

    @Override public void resumeAd() {
      // Intentionally a no-op.
    }

    @Override public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
      if (videoAdPlayerCallback != null && !videoAdCallbacks.contains(videoAdPlayerCallback)) {
        videoAdCallbacks.add(videoAdPlayerCallback);
      }
    }

    @Override public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
      if (videoAdPlayerCallback != null) {
        videoAdCallbacks.remove(videoAdPlayerCallback);
      }
    }

    /**
     * Integer division truncates, so a position of 2500999 us is reported as 2500 ms.
     */
    @Override public VideoProgressUpdate getAdProgress() {
      VideoProgressUpdate ret = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
      if (playerController != null) {
        // Controller positions are microseconds; progress is reported in milliseconds
        ret = new VideoProgressUpdate(
            playerController.getPosition()/1000,
              playerController.getDuration()/1000);
      }
      return ret;
    }

    /**
     * Any exception from the PlaybackState constructor is logged and turned into null, which both
     * callers report as an ad error.
     */
    @Nullable
    private PlaybackState createPlaybackState(
      @NonNull String path,
      long startPosition,
      boolean openImmediately) {
      PlaybackState ret = null;
      try {
        ret = new PlaybackState(path, startPosition, openImmediately);

      } catch (Exception e) {
        Log.e(TAG, "Error creating playback state: " + e.getMessage());
      }
      return ret;
    }
  }

}
