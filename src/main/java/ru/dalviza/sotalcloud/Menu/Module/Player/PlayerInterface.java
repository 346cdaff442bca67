/*
 * Abstract base for a video player layout: a subclass supplies the concrete player view and its
 * controls panel, and this class wires them to the layout's switch panel, info overlay and error
 * views. It then passes playback, remote-key, focus and lifecycle calls on to those objects. The
 * constructor fixes the setup order: findPlayerView, caching the player's first forward focusable,
 * initControlPanel, initPlayer, then control and overlay setup. Top-bar and home-screen requests
 * go through an InterfaceDelegate whose default does nothing, and block/unblock hide the main
 * controls while a repeating timer re-toggles the player's controls. A static helper packs
 * analytics metadata for an asset into a Bundle.
 */
package ru.dalviza.sotalcloud.Menu.Module.Player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.sdk.youbora.YouboraPlugin;
import com.npaw.youbora.lib6.plugin.Options;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Resource;
import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.Net.RequestUtility;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.AppLog;
import ru.dalviza.sotalcloud.Utility.Data.DataManager;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.FilterTouchListener;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.View.NetImageView;

public abstract class PlayerInterface extends BaseLayoutView {

    /**
     * Callbacks supplied by the host screen; this class always passes 400 as the top-bar duration.
     */
    public interface InterfaceDelegate {
        void hideTopBar(long duration);
        void showTopBar(long duration);

        void returnToHomeScreen();
    }
    /**
     * Called from the constructor once the player view and controls panel are set, before controls
     * and overlay are initialised.
     */
    public abstract void initPlayer();
    /**
     * Runs inside the base constructor, before subclass field initializers, so implementations can
     * only rely on state this base class has already set up.
     */
    abstract PlayerControlsPanel initControlPanel(AbstactPlayerView playerView);
    /**
     * Called first in the constructor and its result is used at once via getView, so it must not
     * return null.
     */
    protected  abstract  AbstactPlayerView findPlayerView();
    public abstract void onError(Object error);

    /**
     * The no-op default lets showTopBar, hideTopBar and returnToHomeScreen be called before
     * setInterfaceDelegate without null checks.
     */
    @NonNull
    public InterfaceDelegate interfaceDelegate = new InterfaceDelegate() {
        @Override
        public void hideTopBar(long duration) {

        }

        @Override
        public void showTopBar(long duration) {

        }

        @Override
        public void returnToHomeScreen() {

        }
    };


    /**
     * Last link given to playVideoLink; it may be null.
     */
    protected String videoLink;
    /**
     * Non-null only between turnOnActiveTimer and turnOffActiveTimer.
     */
    @Nullable
    private Timer timer;

    @NonNull
    private final View mainControlPanel;

    @NonNull
    public final PlayerSwitchPanel switchPanel;

    LinearLayout player_overlay_view;
    NetImageView overlay_icon;
    TextView overlay_title;
    TextView overlay_desc;

    PlayerControlsPanel playerControlsPanel;
    AbstactPlayerView player;

    /**
     * First forward-focusable view inside the player, or null when it has none, in which case the
     * focus methods do nothing.
     */
    @Nullable
    private View focusView;

    /**
     * Playback contract the concrete player implements; the interface below reports ad, play/pause
     * and time events back to whoever registers via setListener.
     */
    public abstract static class AbstactPlayerView {
        public interface AbstactPlayerViewListener {
            enum AdEvents {
                AD_EVENT_STARTED,
                AD_EVENT_CAN_SKEEP,
                AD_EVENT_STOPPED
            }
            void onAdEvent(AdEvents event);
            void onEnabledSeekForward();
            void onPause();
            void onPlay();
            void onTime(long currentPosition, long videoLength);
        }

        public abstract View getView();

        public abstract void tryToStopAd();
        public abstract boolean showQualityList();
        public abstract void skip_forward();
        public abstract void skip_back();
        public abstract void rewind();
        public abstract void fastforward();
        abstract void pause();
        abstract void play();
        public abstract boolean isLive();
        abstract void stop();
        abstract void setCurrentAudioTrack(int index);
        abstract void setCurrentCaptions(int index);
        abstract int getCurrentAudioTrack();
        abstract int getCurrentCaptions();
        abstract void setPosition(long position);
        abstract long getPosition();
        public abstract long getDuration();
        abstract void load(String link, BaseVideoAsset asset);
        abstract boolean isPlayingVideo();
        abstract void seek(long seekTime);
        abstract void setControls(boolean enable);
        abstract void setListener(AbstactPlayerViewListener listener);
        abstract void onControlsVisible(boolean visible);
        abstract ArrayList<String> getAudioTracks();
        abstract ArrayList<String> getCaptionsList();
        public abstract void onResumePlayer();
        public abstract void onStopPlayer();
    }

    public PlayerInterface(Context c, int layoutResID) {
        super(c, layoutResID);
        mainControlPanel = findViewById(R.id.main_control_container);
        switchPanel = (PlayerSwitchPanel) findViewById(R.id.switch_panel);
        ((LinearLayout)findViewById(R.id.switch_panel_parent)).setVisibility(AppDecisionConfig.showSwithPanelInPlayer ? View.VISIBLE : View.GONE);
        player = findPlayerView();

        // Only the first focusable is kept; enableFocus, disableFocus and activeFocus act on it
        // alone.
        List<View> focusables = player.getView().getFocusables(View.FOCUS_FORWARD);
        if (!focusables.isEmpty()) {
            focusView = focusables.get(0);
        }
        playerControlsPanel = initControlPanel(player);

        initPlayer();
        initControls();

        initPlayerOverlay();
    }

    /**
     * The panel comes from a subclass's initControlPanel, so these lifecycle hooks skip the call
     * when it is null.
     */
    void onStopInterface() {
        if (playerControlsPanel!=null) {
            playerControlsPanel.onStopPanel();
        }
    }

    public void onPauseInterface() {
        if (playerControlsPanel!=null) {
            playerControlsPanel.onPausePanel();
        }
    }

    public void onResumeInterface() {
        if (playerControlsPanel!=null) {
            playerControlsPanel.onResumePanel();
        }
    }

    /**
     * The same delegate is handed to the controls panel so both route top-bar and home requests to
     * one host.
     */
    void setInterfaceDelegate(InterfaceDelegate interfaceDelegate) {
        this.interfaceDelegate = interfaceDelegate;
        playerControlsPanel.setInterfaceDelegate(interfaceDelegate);
    }

    private void initPlayerOverlay() {
        player_overlay_view = (LinearLayout) findViewById(R.id.player_overlay_view);
        overlay_icon = (NetImageView) findViewById(R.id.overlay_icon);
        overlay_title = (TextView) findViewById(R.id.overlay_title);
        overlay_desc = (TextView) findViewById(R.id.overlay_desc);
        // The overlay stays hidden until updateOverlayView shows it.
        player_overlay_view.setVisibility(View.GONE);
    }

    /**
     * Makes the overlay visible and fills it; nothing in this class hides it again afterwards.
     */
    public void updateOverlayView(String title, String description, Resource resource) {
        player_overlay_view.setVisibility(View.VISIBLE);
        overlay_icon.setResource(resource);
        overlay_title.setText(title);
        overlay_desc.setText(description);
    }

    void setAsset(BaseVideoAsset asset) {
        playerControlsPanel.setAsset(asset);
    }

    public boolean handleRemoteKey(RemoteDeviceService.Key key, int code, KeyEvent event) {
        return playerControlsPanel.handleRemoteKey(key, code, event);
    }

    public void enableTVSelection() {
        playerControlsPanel.enableTVSelection();
    }

    public void disableTVSelection() {
        playerControlsPanel.disableTVSelection();
    }

    /**
     * Runs after initControlPanel and initPlayer, so player and switchPanel already exist.
     */
    private void initControls() {
        switchPanel.init();
        switchPanel.setVisibility(View.VISIBLE);
        mainControlPanel.setOnTouchListener(new FilterTouchListener(player.getView()));
    }

    /**
     * Clears any shown error on pause; unlike onPlayImpl it leaves the top bar as it is.
     */
    public void onPauseImpl() {
        findViewById(R.id.error_view).setVisibility(View.GONE);
        findViewById(R.id.error_background_panel).setVisibility(View.GONE);

    }

    public void onPlayImpl() {
        findViewById(R.id.error_view).setVisibility(View.GONE);
        findViewById(R.id.error_background_panel).setVisibility(View.GONE);
        interfaceDelegate.showTopBar(400);
    }

    protected void showLimitSesstionError() {
        findViewById(R.id.error_view).setVisibility(View.VISIBLE);
        findViewById(R.id.error_background_panel).setVisibility(View.VISIBLE);
        TextView error_message = (TextView) findViewById(R.id.error_message);

        error_message.setText(LocaleService.getText(context, "limit_session_play_error"));
    }

    /**
     * Showing also schedules the panel's delayed fade, so the controls hide again by themselves;
     * hiding only hides the top bar.
     */
    public void onControlBarVisibilityChangedImpl(boolean visibility) {
        if (visibility) {
            interfaceDelegate.showTopBar(400);
            playerControlsPanel.planFadeAnimationDalayed();
        } else {
            interfaceDelegate.hideTopBar(400);
        }
    }

    /**
     * The timer starts before the main controls are hidden, keeping the player's own controls
     * refreshed while the panel is gone.
     */
    public void block() {
        turnOnActiveTimer();
        mainControlPanel.setVisibility(View.GONE);
    }

    public void unblock() {
        turnOffActiveTimer();
        mainControlPanel.setVisibility(View.VISIBLE);
    }

    // Periodically toggles the player controls to keep them active while blocked
    private void turnOnActiveTimer() {
        timer = new Timer();
        // First run after 10 ms, then every 1000 ms, on the Timer's background thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity)getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        player.setControls(false);
                        player.setControls(true);
                    }
                });
            }
        }, 10, 1000);
    }

    private void turnOffActiveTimer() {
        if (timer != null) {
            // Cancel stops further runs, and clearing the field makes a second call a no-op.
            timer.cancel();
            timer = null;
        }

    }

    /**
     * The link is loaded first; unless a separate player is configured, playback then starts at
     * once and the controls are set to fade.
     */
    public void playVideoLink(@Nullable String videoLink, BaseVideoAsset asset) {
        this.videoLink = videoLink;
        AppLog.log("Show video " + videoLink);

        player.load(videoLink, asset);
        if (!AppDecisionConfig.useSeparatePlayer) {
            playVideo();
            playerControlsPanel.planFadeAnimationDalayed();
        }
    }

    public void stopPlayer() {
        player.onStopPlayer();
    }

    public void returnToHomeScreen() {
        interfaceDelegate.returnToHomeScreen();
    }

    public void resumePlayer() {

        // Button actions are reassigned before the player resumes so the panel's controls work as
        // soon as playback returns.
        playerControlsPanel.assignButtonsActions();
        player.onResumePlayer();

    }

    public void playVideo() {
        player.play();
    }

    public void pauseVideo() {
        player.pause();
    }
    public void stopVideo() { player.stop(); }
    public boolean isPlayingVideo() { return player.isPlayingVideo(); }

    public long getVideoPosition() {
        return player.getPosition();
    }

    /**
     * Goes through seek, not setPosition, on the player view.
     */
    public void setVideoPosition(final long position) {
        player.seek(position);
    }




    public void enableFocus() {
        if (focusView != null) {
            focusView.setFocusable(true);
        }
    }

    public void disableFocus() {
        if (focusView != null) {
            focusView.setFocusable(false);
        }
    }

    public void activeFocus() {
        if (focusView != null) {
            focusView.requestFocus();
        }

    }

    /**
     * A null text hides the error views with INVISIBLE, so they keep their layout space, and
     * clears the message; other text is shown through LocaleService.getErrorText.
     */
    public void showErrorText(String text) {

        if (text == null) {
            findViewById(R.id.error_view).setVisibility(View.INVISIBLE);
            findViewById(R.id.error_background_panel).setVisibility(View.INVISIBLE);
            ((TextView)findViewById(R.id.error_message)).setText("");

        } else {

            findViewById(R.id.error_view).setVisibility(View.VISIBLE);
            findViewById(R.id.error_background_panel).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.error_message)).setText(LocaleService.getErrorText(context, text));
        }


    }


    /**
     * A null context leaves the bundle untouched; asset must be non-null because its title is
     * read.
     */
    public static void addYoudoraMetaToBandle(Context context, Bundle bundle, BaseVideoAsset asset) {
        if (context == null) {
            return;
        }
        Options options = new Options();


        // The operator name fills both the extra parameter and the projectcode metadata entry.
        String operator = RequestUtility.getOperatornameForReports(context);
        options.setContentTitle(asset.title);
        options.setExtraparam1(operator);


        Bundle contentMetadata = new Bundle();
        contentMetadata.putString("projectcode", operator);
        contentMetadata.putBoolean("enableAnalytics", true);
        contentMetadata.putBoolean("parseCDNNodeHost", false);
        contentMetadata.putBoolean("haltOnError", false);
        contentMetadata.putBoolean("httpSecure", true);


        options.setContentMetadata(contentMetadata);
        AnalyticsMetaData analyticsMetaData =
                YouboraPlugin.createMetadata(false, "", options);
            // The viewer id is whatever DataManager has stored under the "Login" key.
            analyticsMetaData.viewerId = DataManager.loadData(context, "Login");
        // The metadata is stored in the caller's bundle under "INTENT_ANALYTICS_DATA".
        bundle.putParcelable("INTENT_ANALYTICS_DATA", analyticsMetaData);
    }


}
