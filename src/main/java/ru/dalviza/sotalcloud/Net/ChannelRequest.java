/*
 * Loads TV channels and, optionally, their programme schedules. getRequest first obtains the
 * channels, either a caller-supplied list or an AssetRequest result filtered to Channel objects.
 * loadProgramFunction then trims them, fetches the schedule for the window from the V1 or V2
 * endpoint, filters it, and attaches each schedule to its channel's scheduleList. Configure before
 * calling getRequest: channelRequest reads useV2, isFavorite and favoriteFirst while building the
 * query, and the limit and window are read as the chain runs.
 */
package ru.dalviza.sotalcloud.Net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.test.espresso.core.deps.guava.base.Predicate;
import android.support.test.espresso.core.deps.guava.collect.Collections2;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.Schedule;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;

public class ChannelRequest extends BaseListRequest<Channel>
{
    private static final RequestFunction scheduleRequestFunction = RequestFunction.getStandard( RequestLinkService.Type.scheduleList );
    public static final RequestFunction scheduleRequestFunctionV2 = RequestFunction.getStandard( RequestLinkService.Type.scheduleListV2 );
    /**
     * As an interval start this value means now. Negative starts are offsets back from now, and
     * positive starts are used as absolute times.
     */
    static final int INDICATOR_CURRENT_TIME = 0;


    private boolean isCatchUpRequired = false;
    private boolean isFavorite = false;
    private boolean favoriteFirst = false;
    private boolean useV2 = false;

    /**
     * Null means no cap. It caps the number of channels kept, where 0 also means no cap, and, on
     * the V1 path, the number of schedules per channel.
     */
    @Nullable
    private Integer showLimit;
    /**
     * When null, no schedule request is made and the channels are returned as they are.
     */
    @Nullable
    private DateService.Interval showInterval;
    /**
     * When set, channelRequest returns this list instead of querying assets, and
     * loadProgramFunction trims and fills these very objects.
     */
    @Nullable
    private List<Channel> updateChannelList;

    public static ChannelRequest load()
    {
        return new ChannelRequest();
    }
    public ChannelRequest favorite( boolean isFavorite )
    {
        this.isFavorite = isFavorite;
        return this;
    }
    public static ChannelRequest update( List<Channel> channelList )
    {
        ChannelRequest request = new ChannelRequest();
        request.updateChannelList = channelList;

        return request;
    }

    public static ChannelRequest update( Channel channel )
    {
        ChannelRequest request = new ChannelRequest();
        request.updateChannelList = new ArrayList<>();

        request.updateChannelList.add( channel );
        return request;
    }

    public ChannelRequest catchUpRequired( boolean isCatchUpRequired )
    {
        this.isCatchUpRequired = isCatchUpRequired;
        return this;
    }

    /**
     * A zero start and zero duration give a window from now to now, and showLimit becomes 1.
     */
    public ChannelRequest loadCurrentProgram()
    {
        showInterval = DateService.createInterval( ChannelRequest.INDICATOR_CURRENT_TIME, ChannelRequest.INDICATOR_CURRENT_TIME );
        showLimit = 1;

        return this;
    }
    public ChannelRequest useV2( boolean isUsedV2 )
    {
        this.useV2 = isUsedV2;
        return this;
    }

    /**
     * The window starts now and lasts five hours. The limit caps channels and, on V1, schedules
     * per channel.
     */
    public ChannelRequest loadNextPrograms( int limit )
    {
        showInterval = DateService.createInterval( ChannelRequest.INDICATOR_CURRENT_TIME, DateService.Hour * 5 );
        showLimit = limit;

        return this;
    }

    public ChannelRequest loadOldPrograms()
    {
        return loadPreviousPrograms( DateService.Hour * 3 );
    }

    /**
     * A negative start is an offset back from now, so the window ends now. For example, a duration
     * of 3 h at time T covers T−3 h to T. Any limit is cleared.
     */
    public ChannelRequest loadPreviousPrograms( long duration )
    {
        showInterval = DateService.createInterval( -duration, duration );
        showLimit = null;

        return this;
    }

    /**
     * The start keeps the meaning set by INDICATOR_CURRENT_TIME, so only a positive start is used
     * as an absolute time.
     */
    public ChannelRequest loadPrograms( DateService.Interval interval )
    {
        showInterval = interval;
        showLimit = null;

        return this;
    }

    public ChannelRequest showLimit( @Nullable Integer showLimit )
    {
        this.showLimit = showLimit;
        return this;
    }

    @NonNull
    public Function<List<Channel>, SingleSource<List<Channel>>> loadProgramFunction()
    {
        return new Function<List<Channel>, SingleSource<List<Channel>>>()
        {
            @Override
            public SingleSource<List<Channel>> apply(@NonNull List<Channel> channelList) throws Exception
            {
                int channelSize = channelList.size();

                // Trims the channel list in place through subList, which also changes a list
                // passed to update(). For example, 10 channels with showLimit 3 keep the first 3.
                if( showLimit != null && showLimit != 0 && channelSize > showLimit )
                {
                    channelList.subList( showLimit, channelSize ).clear();
                }
                if( showInterval == null )
                    return Single.just( channelList );

                // Builds a comma-separated id list such as 5,7,9; an empty channel list gives an
                // empty string.
                String channelIDListString = "";
                for( Channel channel : channelList )
                    channelIDListString += (channelIDListString.length() == 0 ? "" : ",") + channel.id;

                // The stored interval is never modified. A resolved copy is built on each run, so
                // the same request resolves "now" afresh every time it runs.
                DateService.Interval requestInterval = new DateService.Interval( showInterval.start, showInterval.duration  );
                if( requestInterval.start == INDICATOR_CURRENT_TIME )
                {
                    // интервал от текущего момента
                    long time = DateService.currentTime();
                    requestInterval = new DateService.Interval( time, showInterval.duration );
                }
                else if( requestInterval.start < INDICATOR_CURRENT_TIME )
                {
                    // For example, a start of −3 h with now at T gives a window starting at T − 3
                    // h with the stored duration.
                    long time = (DateService.currentTime() + requestInterval.start);
                    requestInterval = new DateService.Interval( time, showInterval.duration );
                }
                else
                {
                    requestInterval = showInterval;
                }
                // Times are divided by Second to get unix seconds. V2 multiplies them by Second to
                // get milliseconds for Date.
                long fromUnix = (requestInterval.start / DateService.Second);
                long toUnix = ((requestInterval.start + requestInterval.duration) / DateService.Second);

                // V1 sends start_from and start_to bounds. V2 filters on end_time strictly between
                // the bounds and expands the programme. Each later map picks the matching V1 or V2
                // step, and the last one attaches the results to channelList.
                return Single.just( !useV2 ? RequestSource.simple( "channel_id", channelIDListString
                            , "start_from", fromUnix
                            , "start_to", toUnix )
                        : RequestSource.simple( "live.id[in]", channelIDListString
                            , "end_time[gt]", RequestUtility.m_ISO8601Local.format( new Date( fromUnix * DateService.Second ) )
                            , "end_time[lt]", RequestUtility.m_ISO8601Local.format( new Date( toUnix * DateService.Second ) )
                            , "$expand", "program" ) )
                        .map( !useV2 ? scheduleRequestFunction : scheduleRequestFunctionV2 )
                        .map( !useV2 ? Schedule.mapFunction( channelList ) : Schedule.mapFunctionV2( channelList ) )
                        .map( !useV2 ? filterShowFunction() : filterShowFunctionV2() )
                        .map( updateScheduleListFunction( channelList ) );
            }
        };
    }

    /**
     * Optionally keeps only schedules with catch-up available. When showLimit is set, it then
     * keeps at most showLimit schedules per channel, in list order.
     */
    @NonNull
    private Function<List<Schedule>, List<Schedule>> filterShowFunction()
    {
        return new Function<List<Schedule>, List<Schedule>>()
        {
            @Override
            public List<Schedule> apply(@NonNull List<Schedule> scheduleList) throws Exception
            {
                List<Schedule> schedules;
                if( isCatchUpRequired )
                {
                    // Collections2.filter returns a live view, so it is copied into a new
                    // ArrayList. The per-channel removal below then works on this copy, not on
                    // scheduleList.
                    schedules = new ArrayList<>( Collections2.filter( scheduleList, new Predicate<Schedule>()
                    {
                        @Override
                        public boolean apply(@Nullable Schedule schedule)
                        {
                            return (schedule != null && schedule.isCatchupAvailable);
                        }
                    } ) );
                }
                else
                {
                    // Without catch-up filtering, the per-channel limit removes items from the
                    // input list itself.
                    schedules = scheduleList;
                }
                // Removes items past the limit for each channel. Here a limit of 0 empties the list,
                // unlike the channel trim, where 0 means no limit.
                if( showLimit != null )
                {
                    // Counts are keyed by the schedule's channel object. For example, limit 2 with
                    // schedules for channels A, A, B, A keeps A, A, B and removes the last A, so
                    // earlier schedules win.
                    Map<Channel, Integer> counts = new HashMap<>();
                    Iterator<Schedule> iterator = schedules.iterator();
                    while( iterator.hasNext() )
                    {
                        Schedule schedule = iterator.next();
                        Integer count = counts.get( schedule.channel );
                        int current = (count == null ? 0 : count);
                        if( current >= showLimit )
                            iterator.remove();
                        else
                            counts.put( schedule.channel, current + 1 );
                    }
                }

                return schedules;
            }
        };
    }

    @NonNull
    private Function<List<Schedule>, List<Schedule>> filterShowFunctionV2()
    {
        return new Function<List<Schedule>, List<Schedule>>()
        {
            @Override
            public List<Schedule> apply(@NonNull List<Schedule> scheduleList) throws Exception
            {
                // V2 applies only the catch-up filter; this path has no per-channel limit.
                if( !isCatchUpRequired )
                {
                    return scheduleList;
                }

                return new ArrayList<>(Collections2.filter( scheduleList, new Predicate<Schedule>()
                {
                    @Override
                    public boolean apply(@Nullable Schedule schedule)
                    {
                        return (schedule != null && schedule.isCatchupAvailable);
                    }
                }) );
            }
        };
    }

    /**
     * Resets every channel's schedule list, so a reload replaces rather than appends, then adds
     * each schedule to its own channel's list. Each schedule's channel must have a non-null
     * scheduleList, which the first loop ensures for every channel in channelList.
     */
    private Function<List<Schedule>, List<Channel>> updateScheduleListFunction( @NonNull final List<Channel> channelList )
    {
        return new Function<List<Schedule>, List<Channel>>()
        {
            @Override
            public List<Channel> apply(@NonNull List<Schedule> scheduleList) throws Exception
            {
                for( Channel channel : channelList )
                {
                    if( channel.scheduleList == null )
                        channel.scheduleList = new ArrayList<>();
                    else
                        channel.scheduleList.clear();
                }

                for( Schedule schedule : scheduleList )
                {
                    schedule.channel.scheduleList.add( schedule );
                }

                return channelList;
            }
        };
    }

    @Override
    @NonNull
    public Single<List<Channel>> getRequest()
    {
        // Channels come first, then their schedules through loadProgramFunction.
        return channelRequest().flatMap( loadProgramFunction());
    }
    public Single<List<Channel>> channelRequest()
    {
        // A supplied list bypasses the asset query, so the favorite and favoriteFirst settings
        // have no effect then.
        if( updateChannelList != null )
            return Single.just(updateChannelList);
        // Requests assets of type channel ordered by lcn, with no limit and resource URLs
        // expanded. useV2 and the favorite flags are read here, when the query is built.
        return AssetRequest.load().useV2(useV2).limit(null).type("channel").expand("resources(url)").favorite(isFavorite).favoriteFirst(favoriteFirst).orderBy("lcn")
                .getRequest().map(new Function<List<BaseVideoAsset>, List<Channel>>() {
                    @Override
                    public List<Channel> apply(@NonNull List<BaseVideoAsset> baseVideoAssets) throws Exception {
                        List<Channel> channels = new ArrayList<>();
                        // Assets that are not Channel instances are dropped.
                        for(BaseVideoAsset baseVideoAsset : baseVideoAssets) {
                            if(baseVideoAsset instanceof Channel)
                                channels.add((Channel)baseVideoAsset);
                        }
                        return channels;
                    }
                });
    }

    public ChannelRequest favoriteFirst(boolean favoriteFirst)
    {
        this.favoriteFirst = favoriteFirst;
        return this;
    }
}
