/*
 * Drives video playback for one screen. A PlayerSource supplies assets and the top-bar panel, and
 * asks to play them through playAssetRequest, which runs a parental check, loads the stream URL
 * and passes the asset to the PlayerInterface view. onPause saves the asset position and whether
 * it was playing; onResume restores them, and onStop sends a bookmark with that position. A
 * main-looper Handler refreshes the info overlay on a timer. planUpdateByTime stores the delay,
 * and onResume and each channel refresh reuse it. Subclasses supply customInit, which runs inside
 * the constructor.
 */
package ru.dalviza.sotalcloud.Menu.Module.Player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Menu.Assets.BaseAsset;
import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.Schedule;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.TopBar.TopBarTitle;
import ru.dalviza.sotalcloud.Menu.TopBar.TopBarTitleButton;
import ru.dalviza.sotalcloud.Net.ChannelRequest;
import ru.dalviza.sotalcloud.Net.LastWatchedRequest;
import ru.dalviza.sotalcloud.Net.ParentalControlRequest;
import ru.dalviza.sotalcloud.Net.RequestSource;
import ru.dalviza.sotalcloud.Net.RequestUtility;
import ru.dalviza.sotalcloud.Net.StreamRequest;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Data.JSON;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public abstract class PlayerModule extends ru.dalviza.sotalcloud.Menu.Module.Module<PlayerInterface> implements PlayerInterface.InterfaceDelegate, PlayerSource.Delegate{
    @NonNull
    private final PlayerSource source;
    /**
     * Top-bar title for the current asset; opening it shows the source's panel and blocks the
     * player view, see initInterface.
     */
    @NonNull private final TopBarTitleButton topBarButton;
    /**
     * Last asset passed to playAsset; null until the first play request reaches that step.
     * saveBookmark and reloadOverlay read it and do nothing while it is null.
     */
    private BaseVideoAsset asset;

    /**
     * Mirrors enableTVSelection/disableTVSelection and decides whether the view gets remote keys
     * first.
     */
    private boolean isSelected = false;

    /**
     * Position read from the view at the last onPause. It is reused both to restore playback and
     * as the bookmark position.
     */
    private long videoSeekPosition;
    /**
     * When false, the next play request skips the parental check and sets this back to true, so a
     * skip covers one request only.
     */
    private boolean checkParentalControl = true;
    /**
     * Playing state captured at the last onPause; it starts true, so the first resume plays.
     */
    private boolean playOnResume = true;
    /**
     * 0 means no overlay refresh has been planned yet; after planUpdateByTime it keeps the last
     * delay (2000 ms after a play request), and refreshes repeat at that interval.
     */
    long updateOverlayDalay =0;
    Handler updateOverlayHanlder = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper. While the module is not Active it does nothing; onResume plans
     * the refresh again, so refreshing picks up again after reactivation.
     */
    Runnable updateUverlayRunable = new Runnable() {
        @Override
        public void run() {

            if(state !=  VisualElement.State.Active)
            {
                return;
            }
            reloadOverlay();

        }
    };

    /**
     * Holds the overlay request built by the latest channel reload.
     */
    @NonNull private Completable loadInfoForAssetOverlay = null;
    /**
     * Parses each schedule entry of the overlay request into a ScheduleItemV2.
     */
    Gson  gson = new Gson();

    public PlayerModule(@NonNull Context context, @NonNull PlayerSource source, PlayerInterface interface_) {
        super(context, interface_);

        this.source = source;
        // The module becomes the source's delegate, so source.playAsset calls end in
        // playAssetRequest below.
        this.source.delegate = this;
        // view is already set by the super constructor, so its switch panel can be handed to the
        // source for previous/next buttons.
        source.setSwitchPanel(this.view.switchPanel);

        topBarButton = new TopBarTitleButton(context);

        // customInit runs before the panel is added and before initInterface, so an override
        // cannot rely on the view's interfaceDelegate being set yet.
        customInit();

        if (this.source.topBarPanel != null) {
            addChild(this.source.topBarPanel);
        }

        initInterface();
    }

    public abstract void customInit();

    @Override
    @NonNull
    public Completable prepare() {
        // The base module prepares first; only then does the source prepare. For a series source
        // that step fetches the current episode and plays it.
        return super.prepare().andThen(this.source.prepare());
    }

    @NonNull
    @Override
    public Completable playAssetRequest(@NonNull final BaseVideoAsset asset) {
        // The screen stays blocked until the returned Completable reaches its unblock step,
        // whether the asset turns out available or not, so the result must be subscribed.
        delegate.blockScreen();

        final ParentalControlRequest parentalControlRequest = new ParentalControlRequest();

        return Single
                .just(checkParentalControl)
                .flatMap(new Function<Boolean, SingleSource<Boolean>>() {
                    @Override
                    public SingleSource<Boolean> apply(@NonNull Boolean isCheck) throws Exception {
                        // With the check on, availability comes from the server request for this
                        // asset.
                        if (isCheck) {
                            return parentalControlRequest.checkAssetAvailability(context, asset);

                        } else {
                            checkParentalControl = true;
                            return Single.just(true);
                        }
                    }
                })
                .onErrorResumeNext(new Function<Throwable, SingleSource<? extends Boolean>>() {
                    @Override
                    public SingleSource<? extends Boolean> apply(@NonNull Throwable throwable) throws Exception {
                        // A failed check is reported and treated as not available, so the chain
                        // ends after just unblocking the screen.
                        delegate.showError(throwable);
                        return Single.just(false);
                    }
                })
                .flatMapCompletable(new Function<Boolean, CompletableSource>() {
                    @Override
                    public CompletableSource apply(@NonNull final Boolean isAvailable) throws Exception {
                        Completable completable = Completable.fromAction(new Action() {
                            @Override
                            public void run() throws Exception {
                                delegate.unblockScreen();
                            }
                        });

                        // If available: unblock, load the stream URL, then plan the overlay
                        // refresh. A failure in loading or planning is shown as error text and
                        // swallowed, so playAsset still runs on the main thread afterwards. If not
                        // available, only the unblock step runs.
                        return isAvailable ?
                                completable
                                            .andThen(loadAssetRequest(asset))
                                            .andThen(runUpdateCurrentAssetOverlay(asset))
                                            .onErrorResumeNext(new Function<Throwable, CompletableSource>() {
                                                @Override
                                                public CompletableSource apply(@NonNull Throwable throwable) throws Exception {

                                                    String errorMessage = throwable.getMessage();

                                                    if (errorMessage != null && errorMessage.toLowerCase().contains("no entitlement"))
                                                        showErrorText(throwable.getMessage());
                                                    else
                                                        showErrorText(throwable.getMessage());

                                                    return Completable.complete();
                                                }
                                            })
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .andThen(
                                                    new CompletableSource() {
                                                        @Override
                                                        public void subscribe(@NonNull CompletableObserver observer) {
                                                            // Error text is cleared only when a stream URL was
                                                            // obtained; otherwise the error shown just before
                                                            // stays visible.
                                                            if (asset.streamUrl != null) {
                                                                showErrorText(null);
                                                            }

                                                            playAsset(asset);
                                                            observer.onComplete();
                                                        }
                                                    }) :
                                completable;

                    }
                });
    }
    /**
     * Plans the first overlay refresh 2000 ms ahead and stores 2000 as the repeat delay used by
     * reloadOverlay and onResume.
     */
    Completable runUpdateCurrentAssetOverlay(BaseAsset asset)
    {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                planUpdateByTime(2000);
            }
        });
    }

    @NonNull
    private Completable loadAssetRequest(@NonNull BaseVideoAsset asset) {
        // Runs as soon as the availability result builds this chain, before the stream request
        // itself is subscribed.
        topBarButton.hidePanel();
        return StreamRequest.loadStreamRequest(context, asset);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onResume() {
        super.onResume();
        view.resumePlayer();
        delegate.setLandscapeOrientation();
        // Restores the playing or paused state captured by onPause.
        if(playOnResume)
        {
            view.playVideo();
        }
        else
        {
            view.pauseVideo();
        }
        // Stays 0 until the first onPause, so the first resume starts from the beginning.
        // onPause saved microseconds; setVideoPosition takes milliseconds.
        view.setVideoPosition(videoSeekPosition / 1000);
        // Restarts the overlay timer that onPause cancelled, but only if a play request has
        // planned one before.
        if(updateOverlayDalay != 0)
        {
            planUpdateByTime(updateOverlayDalay);
        }

        view.onResumeInterface();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending refresh so the overlay is not reloaded while paused.
        updateOverlayHanlder.removeCallbacks(updateUverlayRunable);
        // State is read before stopVideo, so it records what the user saw, not the stopped state.
        playOnResume =  view.isPlayingVideo();
        videoSeekPosition = view.getVideoPosition();
        view.stopVideo();
        delegate.setStandardOrientation();
        delegate.showTopBar(0);
        view.onPauseInterface();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sends the position saved by the last onPause for the current asset.
        saveBookmark();
        delegate.showTopBar(0);
        view.onStopInterface();
    }


    @Override
    public void updateTitle(TopBarTitle title) {
        // Attaches the source's panel to the title button so tapping the title opens it.
        title.setButton(topBarButton, source.topBarPanel);
    }

    @Override
    public ContentType getType() {
        return ContentType.Player;
    }

    public void initInterface()
    {
        view.interfaceDelegate=this;


        topBarButton.delegate = new TopBarTitleButton.Delegate() {
            @Override
            public void didShowPanel() {
                // While the panel is open the player view is blocked; the panel's children refresh
                // their state each time it opens.
                view.block();
                if (source.topBarPanel != null) {
                    source.topBarPanel.updateChildrenState();
                }
            }
            @Override
            public void didHidePanel() {
                view.unblock();
            }
        };
    }

    private void playAsset(BaseVideoAsset asset) {
        // A null asset leaves the current asset, title and view unchanged.
        if (asset == null) {
            return;
        }

        // Stored before playback starts, so bookmarks and overlay refreshes use this asset from
        // now on.
        this.asset = asset;

        topBarButton.setTitle(asset.topBarTitle());

        view.setAsset(asset);
        view.playVideoLink(asset.streamUrl, asset);
    }

    private void showErrorText(String error) {
        view.showErrorText(error);
    }

    @Override
    public void showTopBar(long delay)
    {
        delegate.showTopBar(delay);
    }
    @Override
    public void returnToHomeScreen()
    {
        delegate.returnToHomeScreen();
    }

    @Override
    public void hideTopBar(long delay)
    {
        // Hiding is ignored unless the module is Active, while showTopBar always passes through.
        if(state == State.Active)
            delegate.hideTopBar(delay);
    }

    private void saveBookmark() {
        if (asset == null)
            return;

        // Errors never propagate: they complete the Completable, and are shown only when the app
        // config flag asks for it.
        LastWatchedRequest.addBookmark(asset, videoSeekPosition)
                .onErrorComplete(new Predicate<Throwable>() {
                    @Override
                    public boolean test(@NonNull Throwable throwable) throws Exception {
                        if (AppDecisionConfig.showErrorIfSaveBookmarkFail)
                            delegate.showError(throwable);

                        return true;
                    }
                })
                .subscribe();
    }

    @Override
    public void enableTVSelection(){
        super.enableTVSelection();
        view.enableTVSelection();
        this.isSelected = true;
    }

    @Override
    public void disableTVSelection(){
        super.disableTVSelection();
        view.disableTVSelection();
        this.isSelected = false;
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int keyCode, KeyEvent event){

        // With TV selection on, the view handles the key first; only keys it declines go to the
        // base module.
        if(isSelected){
            if(view.handleRemoteKey(key, keyCode, event)){
                return true;
            }
        }

        boolean result = super.handleRemoteKey(key, keyCode, event);

        getLeafSelection();

        return result;
    }


    public void goToMainScreen()
    {
        delegate.returnToHomeScreen();
    }
    /**
     * Stores the delay and replaces any pending refresh, so at most one refresh is queued at a
     * time.
     */
    public void planUpdateByTime(long delay)
    {
        updateOverlayDalay = delay;
        updateOverlayHanlder.removeCallbacks(updateUverlayRunable);
        updateOverlayHanlder.postDelayed(updateUverlayRunable, delay);
    }


    Completable createLoadInfoForOverlay(BaseAsset asset)
    {
        // The time is cut to whole seconds, e.g. 1700000000123 ms becomes 1700000000 s and then
        // 1700000000000 ms before it is formatted.
        long now  = DateService.currentTime();
        long nowSec = now/ DateService.Second;
        Date nowDate = new Date(nowSec * DateService.Second);

        String endTime =  RequestUtility.m_ISO8601Local.format(nowDate);

        // Asks for the first schedule entry of this channel that ends after now, with its program
        // expanded, which is the one airing now. The cast assumes the caller has checked the asset
        // is a Channel.
        return Completable.fromSingle(Single.just(RequestSource.simple("live.id[in]", ""+((Channel)asset).id, "end_time[gt]", endTime, "$limit", 1, "$expand", "program"))
                .observeOn(Schedulers.io())
                .map(ChannelRequest.scheduleRequestFunctionV2)
                .map(new Function<JSON, ArrayList<Schedule.ScheduleItemV2>>() {
                    @Override
                    public ArrayList<Schedule.ScheduleItemV2> apply(@NonNull JSON json) throws Exception {

                        // The request mapping runs on the io scheduler; each element of the data
                        // array goes through a JSON string into Gson.
                        JSON array = json.getJSON("data");

                        ArrayList<Schedule.ScheduleItemV2> list = new ArrayList<>(array.length());

                        for (int i = 0; i < array.length(); ++i) {
                            JSON item = array.getJSON(i);
                            Schedule.ScheduleItemV2 scheduleItem = gson.fromJson(item.toString(), Schedule.ScheduleItemV2.class);
                            list.add(scheduleItem);
                        }

                        return list;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .map(new Function<ArrayList<Schedule.ScheduleItemV2>, ArrayList<Schedule.ScheduleItemV2>>() {
                    @Override
                    public ArrayList<Schedule.ScheduleItemV2> apply(@NonNull ArrayList<Schedule.ScheduleItemV2> scheduleItemV2s) throws Exception {

                        // A null or empty schedule leaves the overlay as it was, and the chain
                        // still completes.
                        if(scheduleItemV2s==null)
                        {
                            return scheduleItemV2s;
                        }

                        if(scheduleItemV2s.isEmpty())
                        {
                            return scheduleItemV2s;
                        }

                        Schedule.ScheduleItemV2 item = scheduleItemV2s.get(0);
                        // The overlay shows the current program's name, description and poster.
                        view.updateOverlayView(item.name, item.description, item.program.resourceStore.getPoster());
                        return scheduleItemV2s;
                    }
                })
        );
    }
    public void reloadOverlay()
    {
        // Without an asset nothing is reloaded and nothing is planned, so the refresh cycle stops
        // here.
        if(asset==null)
        {
            return;
        }
        // Non-channel assets update from their own fields once and plan no further refresh, since
        // their info does not change over time.
        if(!(asset instanceof  Channel))
        {
            view.updateOverlayView(asset.title, asset.description, asset.resourceStore.getPoster());
            return;
        }

        // Each reload builds a new request, so the end-time filter uses the current time.
        loadInfoForAssetOverlay = createLoadInfoForOverlay(asset);
        loadInfoForAssetOverlay
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
            @Override
            public void run() throws Exception {

                // A channel plans its next refresh after success or failure alike, so a failed
                // request does not stop the cycle.
                if(updateOverlayDalay !=0) {
                    planUpdateByTime(updateOverlayDalay);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {


                if(updateOverlayDalay !=0) {
                    planUpdateByTime(updateOverlayDalay);
                }
            }
        });



    }



}
