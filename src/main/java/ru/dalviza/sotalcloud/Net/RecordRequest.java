/*
 * Loads the subscriber's recordings by loading the channels first, then fetching the record list
 * and pairing each record with its channel, and optionally filtering by state. Each load stores
 * its unfiltered result in a static list that isRecording reads, so answers there are only as
 * fresh as the last load. Adding or deleting a record first posts the change. It then runs a fresh
 * unfiltered load that refreshes the static list, discards the result and signals completion on
 * the main thread.
 */
package ru.dalviza.sotalcloud.Net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.Record;
import ru.dalviza.sotalcloud.Menu.Assets.RecordDevice;
import ru.dalviza.sotalcloud.Menu.Assets.Schedule;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

/**
 * Network recordings of the subscriber. Each record is tied to one of the channels, which are
 * loaded with it. The last full list is kept for isRecording.
 */
public class RecordRequest extends BaseListRequest<Record>
{
    private static final RequestFunction recordListRequestFunction = RequestFunction.getStandard(RequestLinkService.Type.recordList);
    private static final RequestFunction recordLimitRequestFunction = RequestFunction.getStandard(RequestLinkService.Type.recordLimit);
    private static final RequestFunction addRecordRequestFunction = RequestFunction.post(RequestLinkService.Type.addRecord);
    private static final RequestFunction deleteRecordRequestFunction = RequestFunction.post(RequestLinkService.Type.deleteRecord);

    /**
     * The list is replaced whole on every load, never changed in place. It is volatile, so a load
     * finishing on one thread is seen by isRecording on another. It is empty until the first load
     * finishes, so isRecording answers false until then.
     */
    @NonNull
    private static volatile List<Record> savedRecordList = new ArrayList<>();

    /**
     * States to keep; null keeps every record.
     */
    @Nullable
    private List<Record.State> stateList;

    @NonNull
    public static RecordRequest load()
    {
        return new RecordRequest();
    }

    //region Filters
    @NonNull
    public RecordRequest current()
    {
        // Each filter replaces the previous one, so in a chain like current().recorded() only the
        // last call counts.
        stateList = Arrays.asList(Record.State.Recording);
        return this;
    }

    @NonNull
    public RecordRequest recorded()
    {
        stateList = Arrays.asList(Record.State.Finished);
        return this;
    }

    @NonNull
    public RecordRequest scheduled()
    {
        stateList = Arrays.asList(Record.State.Pending, Record.State.Scheduled);
        return this;
    }
    //endregion

    @NonNull
    @Override
    protected Single<List<Record>> getRequest()
    {
        // The record list is requested only after the channels arrive, because each record is
        // built with its Channel object.
        return ChannelRequest.load().channelRequest()
                .flatMap(new Function<List<Channel>, SingleSource<List<Record>>>()
                {
                    @Override
                    public SingleSource<List<Record>> apply(@NonNull final List<Channel> channels) throws Exception
                    {
                        return Single.just(RequestSource.empty())
                                .map(recordListRequestFunction)
                                .map(Record.mapListFunction())
                                .map(new Function<JSON, List<Record>>()
                                {
                                    @Override
                                    public List<Record> apply(@NonNull JSON list) throws Exception
                                    {
                                        return parseList(list, channels);
                                    }
                                });
                    }
                })
                .map(new Function<List<Record>, List<Record>>()
                {
                    @Override
                    public List<Record> apply(@NonNull List<Record> records) throws Exception
                    {
                        // The list is saved before filtering, so the kept list holds records of
                        // every state even when this request asked for scheduled records only.
                        savedRecordList = records;
                        if (stateList == null)
                            return records;

                        List<Record> filtered = new ArrayList<>();
                        // The server's order is kept. For example, scheduled() keeps Pending and
                        // Scheduled records and drops Recording and Finished ones.
                        for (Record record : records)
                            if (stateList.contains(record.state))
                                filtered.add(record);
                        return filtered;
                    }
                });
    }

    /**
     * Records on a channel that is not in the channel list are left out.
     */
    @NonNull
    private static List<Record> parseList(@NonNull JSON list, @NonNull List<Channel> channels) throws Exception
    {
        List<Record> records = new ArrayList<>(list.length());
        for (int i = 0; i < list.length(); i++)
        {
            JSON item = list.getJSON(i);
            int channelID = Record.getChannelID(item);
            // The channel list is searched linearly for each record, and the first channel with an
            // equal id is the one used.
            for (Channel channel : channels)
            {
                if (channel.id == channelID)
                {
                    records.add(new Record(item, channel));
                    break;
                }
            }
        }
        return records;
    }

    /**
     * Storage limit in records; 0 or less means unlimited. Delivered on the main thread.
     */
    @NonNull
    public static Single<Integer> limit()
    {
        // observeOn(io) before the map moves the blocking HTTP call off the subscribing thread;
        // the later observeOn hands the number back on the main thread.
        return Single.just(RequestSource.empty())
                .observeOn(Schedulers.io())
                .map(recordLimitRequestFunction)
                .map(new Function<JSON, Integer>()
                {
                    @Override
                    public Integer apply(@NonNull JSON json) throws Exception
                    {
                        // A missing limit key reads as 0.
                        return json.getInt("limit", 0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Records the show on the subscriber's first record device, then reloads the kept list.
     */
    @NonNull
    public static Completable recordShow(@NonNull final Schedule show)
    {
        return RecordDeviceRequest.create().getThreadRequest()
                .map(new Function<List<RecordDevice>, RequestSource>()
                {
                    @Override
                    public RequestSource apply(@NonNull List<RecordDevice> devices) throws Exception
                    {
                        // Without a device the chain fails with this error before anything is
                        // posted.
                        if (devices.isEmpty())
                            throw new Exception("No record device");

                        // addRecord is a POST with body encoding, so these two pairs go out as
                        // form fields: the schedule item to record and the device to record it on.
                        return RequestSource.simple("epg_schedule_item_id", show.id, "device_id", devices.get(0).id);
                    }
                })
                .map(addRecordRequestFunction)
                .flatMap(reloadFunction())
                .ignoreElement()
                .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    public static Completable deleteRecord(@NonNull Record record)
    {
        // This follows the same thread pattern as limit: the HTTP calls run on the io scheduler
        // and completion arrives on the main thread.
        return Single.just(RequestSource.simple("recording_id", record.id))
                .observeOn(Schedulers.io())
                .map(deleteRecordRequestFunction)
                .flatMap(reloadFunction())
                .ignoreElement()
                .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private static Function<JSON, SingleSource<List<Record>>> reloadFunction()
    {
        return new Function<JSON, SingleSource<List<Record>>>()
        {
            @Override
            public SingleSource<List<Record>> apply(@NonNull JSON json) throws Exception
            {
                // The reload is a new unfiltered request, so the refreshed kept list holds every
                // record. Request objects the caller has filtered are not touched.
                return load().getRequest();
            }
        };
    }

    /**
     * Reads the list of the last load; failed and cancelled records do not count.
     */
    public static boolean isRecording(@NonNull Schedule schedule)
    {
        // Records in any state but Failed and Cancelled count, Pending and Finished included, so a
        // show already recorded also reads as recording.
        for (Record record : savedRecordList)
        {
            if (record.state != Record.State.Failed && record.state != Record.State.Cancelled && record.isEquals(schedule))
                return true;
        }
        return false;
    }
}
