/*
 * Drives the playable cover on an item info screen by pairing a BaseVideoAsset with a
 * PlayerCoverView. prepare first checks parental-control availability, then either reads the
 * recording status for a schedule that has not started or checks purchase and stream status, and
 * switches the view to the matching button state. changeAsset swaps the asset, refreshes the cover
 * and runs prepare again. The view's buttons call back into playAsset, the purchase module, or the
 * record and cancel-record requests through the delegate, and the remote Center key taps the
 * visible button.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Record;
import ru.dalviza.sotalcloud.Menu.Assets.Schedule;
import ru.dalviza.sotalcloud.Menu.Assets.SeriesEpisode;
import ru.dalviza.sotalcloud.Menu.Assets.SeriesPackage;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleDelegate;
import ru.dalviza.sotalcloud.Menu.Fabric.ModuleType;
import ru.dalviza.sotalcloud.Net.ParentalControlRequest;
import ru.dalviza.sotalcloud.Net.PurchaseRequest;
import ru.dalviza.sotalcloud.Net.RecordRequest;
import ru.dalviza.sotalcloud.Net.SeriesRequest;
import ru.dalviza.sotalcloud.Net.StreamRequest;
import ru.dalviza.sotalcloud.Utility.AppLog;
import ru.dalviza.sotalcloud.Utility.CancelError;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class PlayerCover extends VisualElement<PlayerCoverView> {

    /**
     * Replaced by changeAsset. Play and purchase handlers read this field when clicked, so they
     * use the current asset.
     */
    @NonNull
    private BaseVideoAsset asset;

    protected PlayerCover(@NonNull Context context, @NonNull BaseVideoAsset videoAsset) {
        super(context, new PlayerCoverView(context));
        asset = videoAsset;
        view.updateCover(videoAsset);
        // Runs once, so the record and cancel-record handlers are attached only if the first asset
        // is a Schedule, and they keep that schedule.
        setupActions();
    }

    public void changeAsset(@NonNull final BaseVideoAsset videoAsset){
        asset = videoAsset;
        // For a series, the cover shows the current episode resolved by SeriesRequest. If that
        // lookup fails, the error is logged and the package's own cover is used instead.
        if (asset instanceof SeriesPackage){
            SeriesPackage series = (SeriesPackage)asset;
            SeriesRequest.create(series).currentEpisode(context).subscribe(new Consumer<SeriesEpisode>() {
                @Override
                public void accept(@NonNull SeriesEpisode seriesEpisode) throws Exception {
                    view.updateCover(seriesEpisode);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable error) throws Exception {
                    AppLog.error(error);
                    view.updateCover(videoAsset);
                }
            });
        }
        else
            view.updateCover(videoAsset);
        // The success callback is empty because every state change happens inside the prepare
        // chain; only errors reach the delegate.
        prepare().subscribe(new Action() {
            @Override
            public void run() throws Exception {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable error) throws Exception {
                delegate.showError(error);
            }
        });
    }

    @Override
    @NonNull
    public Completable prepare() {
        Completable availabilityComplete = new ParentalControlRequest().checkAssetAvailability(context, asset).flatMapCompletable(new Function<Boolean, CompletableSource>() {
            @Override
            public CompletableSource apply(@NonNull Boolean available) throws Exception {
                // An unavailable asset becomes a CancelError, so the andThen step below never runs
                // and the subscriber receives the error.
                if (!available)
                    throw new CancelError();
                return Completable.complete();
            }
        });
        // Non-null only for a Schedule that has not started; every other asset goes through the
        // purchase and stream path.
        Completable prepareComplete = prepareScheduleAsset();
        if (prepareComplete == null)
            prepareComplete = prepareDefaultAsset();
        return availabilityComplete.andThen(prepareComplete);
    }

    @Nullable
    private Completable prepareScheduleAsset(){
        if (asset instanceof Schedule){
            final Schedule schedule = (Schedule) asset;
            if (!schedule.range.isStarted()){
                return RecordRequest.load().getUIRequest().map(new Function<List<Record>, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull List<Record> records) throws Exception {
                        // Any recording with the same program and time range counts as recorded.
                        // An empty list gives false, which shows the record button.
                        for (Record record : records)
                            if (record.program.equals(schedule.program) && record.time.equals(schedule.range))
                                return true;
                        return false;
                    }
                }).flatMapCompletable(new Function<Boolean, CompletableSource>() {
                    @Override
                    public CompletableSource apply(@NonNull Boolean isRecorded) throws Exception {
                        // An existing recording shows the cancel-record button, and a missing one
                        // shows the record button.
                        if (isRecorded)
                            view.setRecordState();
                        else
                            view.setRecordAvailability();
                        return Completable.complete();
                    }
                });
            }
        }
        return null;
    }

    @NonNull
    private Completable prepareDefaultAsset(){
        //load stream info
        return PurchaseRequest.update(asset).getThreadRequest().flatMapCompletable(new Function<Boolean, CompletableSource>() {
            @Override
            public CompletableSource apply(@NonNull Boolean isPurchased) throws Exception {
                if (isPurchased)
                    return loadStreamRequest().observeOn(AndroidSchedulers.mainThread()).onErrorResumeNext(new Function<Throwable, CompletableSource>() {
                        @Override
                        public CompletableSource apply(@NonNull Throwable error) throws Exception {
                            view.setAssetUnavailable();
                            if (error.getMessage().toLowerCase().contains("no entitlement")){
                                view.setPurchaseRequired();
                            }
                            else
                                view.setErrorText(error.getMessage());
                            return Completable.complete();
                        }
                    });
                else
                    return Completable.complete().observeOn(AndroidSchedulers.mainThread()).andThen(Completable.fromAction(new Action() {
                        @Override
                        public void run() throws Exception {
                            view.setPurchaseRequired();
                        }
                    }));
            }
        });
    }

    @NonNull
    private Completable loadStreamRequest(){
        // A schedule that is airing now is marked available at once, without a stream request.
        if (asset instanceof Schedule && ((Schedule)asset).range.containsCurrentTime()){
            view.setAssetAvailable();
            return Completable.complete();
        }
        return StreamRequest.loadStreamRequest(context, asset).andThen(Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // After the stream request finishes, availability depends only on whether it left
                // a stream URL on the asset.
                if (asset.streamUrl == null)
                    view.setAssetUnavailable();
                else
                    view.setAssetAvailable();
            }
        }));
    }

    private void setupActions(){
        view.setPlayAction(new Runnable() {
            @Override
            public void run() {
                playAsset();
            }
        });
        view.setPurchaseAction(new Runnable() {
            @Override
            public void run() {
                // Opens the purchase module for the current asset on top of the module stack.
                delegate.addModule(ModuleType.Purchase, ModuleDelegate.StackType.Stack, asset);
            }
        });
        if (asset instanceof Schedule){
            final Schedule schedule = (Schedule) asset;
            view.setRecordAction(new Runnable() {
                @Override
                public void run() {
                    recordAction(schedule);
                }
            });
            view.setCancelRecordAction(new Runnable() {
                @Override
                public void run() {
                    cancelRecordAction(schedule);
                }
            });
        }
    }

    //region Actions

    public void playAsset(){
        // Opens the player for the current asset on top of the module stack.
        delegate.addModule(ModuleType.Player, ModuleDelegate.StackType.Stack, asset);
    }

    private void recordAction(@NonNull final Schedule show){
        // The screen is blocked while the request runs and unblocked in the success callback,
        // which then shows the cancel-record button.
        delegate.blockScreen();
        RecordRequest.recordShow(show).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                delegate.unblockScreen();
                view.setRecordState();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable error) throws Exception {
                delegate.showError(error);
            }
        });
    }

    private void cancelRecordAction(@NonNull final Schedule show){
        delegate.blockScreen();
        RecordRequest.load().getThreadRequest().map(new Function<List<Record>, Record>() {
            @Override
            public Record apply(@NonNull List<Record> records) throws Exception {
                // Finds the stored record with the same program and time range. If none matches,
                // "No record" is thrown and reaches the error consumer.
                for (Record record : records)
                    if (record.program.equals(show.program) && record.time.equals(show.range))
                        return record;
                throw new Exception("No record");
            }
        }).flatMapCompletable(new Function<Record, CompletableSource>() {
            @Override
            public CompletableSource apply(@NonNull Record record) throws Exception {
                return RecordRequest.deleteRecord(record);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                delegate.unblockScreen();
                view.setRecordAvailability();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable error) throws Exception {
                delegate.showError(error);
            }
        });
    }

    //endregion
    //region TVSelectable

    @Override
    public void enableTVSelection(){
        super.enableTVSelection();
        // The view's selection highlight follows the TV selection state set by the base class.
        view.setSelection(true);
    }

    @Override
    public void disableTVSelection(){
        super.disableTVSelection();
        view.setSelection(false);
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int keyCode, KeyEvent event) {
        // Center taps whatever button is visible and consumes the key; any other key returns false
        // and is left for other handlers.
        if (key == RemoteDeviceService.Key.Center) {
            view.handleTap();
            return true;
        }
        return false;
    }
    //endregion
}
