/*
 * Resolves a playable stream URL for a video asset and stores it on the asset. assetStreamRequest
 * dispatches by type: records, schedule items and other assets each have their own request. A
 * schedule item may redirect to its channel, a catch-up link or a matching record, re-entering the
 * dispatcher. Each network branch moves to the IO scheduler before applying a RequestFunction,
 * then reads "url" from the JSON reply. loadStreamRequest may perform one more lookup, writes
 * asset.streamUrl and delivers completion on the Android main thread.
 */
package ru.dalviza.sotalcloud.Net;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.MovieLanguages;
import ru.dalviza.sotalcloud.Menu.Assets.Record;
import ru.dalviza.sotalcloud.Menu.Assets.Resource;
import ru.dalviza.sotalcloud.Menu.Assets.Schedule;
import ru.dalviza.sotalcloud.Menu.Assets.SeriesEpisode;
import ru.dalviza.sotalcloud.Menu.Assets.SeriesPackage;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class StreamRequest {
    /**
     * Built with getSimplePath, unlike the catch-up and record functions, which use getStandard.
     */
    private static final RequestFunction movieURLRequestFunction = RequestFunction.getSimplePath(RequestLinkService.Type.videoLink);
    private static final RequestFunction catchUpURLRequestFunction = RequestFunction.getStandard(RequestLinkService.Type.catchUpLink);
    private static final RequestFunction recordStreamRequest = RequestFunction.getStandard(RequestLinkService.Type.recordStream);

    @NonNull
    public static Completable loadStreamRequest(@NonNull Context context, @NonNull final BaseVideoAsset asset) {
        return assetStreamRequest(context, asset)
                .flatMap(new Function<String, SingleSource<String>>() {
                    @Override
                    public SingleSource<String> apply(@NonNull final String urlS) throws Exception {
                        // URLs under this host are not the stream itself. They are fetched as JSON
                        // whose data object fills asset.movieLanguages and gives the real stream
                        // in data.src, while other URLs pass through unchanged.
                        if (urlS.startsWith("https://api.megogo.net")) {
                            return Single.just(RequestSource.empty()).map(RequestFunction.getCustom(urlS)).map(new Function<JSON, String>() {
                                @Override
                                public String apply(@NonNull JSON json) throws Exception {
                                    asset.movieLanguages = new Gson().fromJson(json.getJSON("data").toString(), MovieLanguages.class);
                                    return json.getJSON("data").getString("src");
                                }
                            });
                        }
                        return Single.just(urlS);
                    }
                })
                .flatMapCompletable(new Function<String, CompletableSource>() {
                    @Override
                    public CompletableSource apply(@NonNull String s) throws Exception {
                        // The result is a side effect on the asset, so callers read streamUrl
                        // after completion instead of receiving a value.
                        asset.streamUrl = s;
                        return Completable.complete();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private static Single<String> assetStreamRequest(@NonNull Context context, @NonNull BaseVideoAsset asset) {
        // Record and Schedule are tested first; any other type, series packages included, takes
        // the generic path.
        if (asset instanceof Record) {
            return recordStreamRequest((Record) asset);
        }

        if (asset instanceof Schedule) {
            return scheduleStreamRequest(context, (Schedule) asset);
        }

        return baseAssetStreamRequest(context, asset);
    }

    @NonNull
    private static Single<String> scheduleStreamRequest(@NonNull final Context context,
                                                        @NonNull final Schedule schedule) {
        // The order decides the source: a show running now plays its channel live, one not yet
        // started fails, and an ended one uses catch-up when offered or otherwise a matching
        // record.
        if (schedule.range.containsCurrentTime()) {
            return assetStreamRequest(context, schedule.channel);
        }

        if (!schedule.range.isEnded()) {
            return Single.error(new Exception("Show is unavailable"));
        }

        if (schedule.isCatchupAvailable) {
            return catchUpStreamRequest(schedule);
        }

        // Loads the record list, picks the record matching this schedule (failing with "No record"
        // if none) and requests its stream through the dispatcher.
        return RecordRequest.load()
                .getThreadRequest()
                .map(new Function<List<Record>, Record>() {
                    @Override
                    public Record apply(@NonNull List<Record> records) throws Exception {
                        return findRecordForSchedule(schedule, records);
                    }
                })
                .flatMap(new Function<Record, SingleSource<? extends String>>() {
                    @Override
                    public SingleSource<? extends String> apply(@NonNull Record record) throws Exception {
                        return assetStreamRequest(context, record);
                    }
                });
    }

    @NonNull
    private static Single<String> baseAssetStreamRequest(@NonNull Context context, @NonNull BaseVideoAsset asset) {
        // A series package is replaced by its current episode, so the request below targets an
        // episode; the map only widens the type to BaseVideoAsset.
        return (asset instanceof SeriesPackage ?
                SeriesRequest.create((SeriesPackage) asset)
                        .currentEpisode(context)
                        .map(new Function<SeriesEpisode, BaseVideoAsset>() {
                            @Override
                            public BaseVideoAsset apply(@NonNull SeriesEpisode seriesEpisode) throws Exception {
                                return seriesEpisode;
                            }
                        }) :
                Single.just(asset))
                .map(new Function<BaseVideoAsset, RequestSource>() {
                    @Override
                    public RequestSource apply(@NonNull BaseVideoAsset video) throws Exception {
                        Resource source = video.resourceStore.getSource();
                        // Failing on the nullObject resource stops the chain before any network
                        // request is made.
                        if (source == Resource.nullObject) {
                            throw new Exception("No stream");
                        }

                        return RequestSource.simple("asset_id", video.id, "resource_id", source.id);
                    }
                })
                .observeOn(Schedulers.io())
                .map(movieURLRequestFunction)
                .map(new Function<JSON, String>() {
                    @Override
                    public String apply(@NonNull JSON json) throws Exception {
                        return json.getString("url");
                    }
                });
    }

    @NonNull
    private static Single<String> catchUpStreamRequest(@NonNull final Schedule schedule) {
        // Repeats the caller's check so a direct call with catch-up off returns an error instead
        // of requesting a link.
        if (!schedule.isCatchupAvailable) {
            return Single.error(new Exception("No catch up"));
        }

        return Single.just(
                RequestSource.simple("epg_schedule_item_id", schedule.id)
        )
                .observeOn(Schedulers.io())
                .map(catchUpURLRequestFunction)
                .map(new Function<JSON, String>() {
                    @Override
                    public String apply(@NonNull JSON json) throws Exception {
                        return json.getString("url");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private static Single<String> recordStreamRequest(@NonNull Record record) {
        return Single.just(
                RequestSource.simple("recording_id", record.id)
        )
                .observeOn(Schedulers.io())
                .map(recordStreamRequest)
                .map(new Function<JSON, String>() {
                    @Override
                    public String apply(@NonNull JSON json) throws Exception {
                        return json.getString("url");
                    }
                });
    }

    @NonNull
    private static Record findRecordForSchedule(@NonNull Schedule schedule, @NonNull List<Record> records) throws Exception {
        for (Record r : records) {
            if (r.isEquals(schedule)) {
                return r;
            }
        }

        throw new Exception("No record");
    }
}
