/*
 * An EPG schedule entry: a program airing on a channel over a time range. mapFunction reads a v1
 * "channels" array in which each channel holds a "schedule" array of items. mapFunctionV2 reads a
 * "data" array in which each element is one item, decoded by gson into ScheduleItemV2. Both paths
 * resolve the channel id against the caller's channel list, and the constructor throws when no
 * channel matches, which fails the whole mapping. The v2 start and end strings are parsed with the
 * shared formatter into the range and duration.
 */
package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.functions.Function;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class Schedule extends BaseVideoAsset
{
    /**
     * The Z is a quoted literal, so parsed times are read in the default time zone.
     */
    static DateFormat m_ISO8601Local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    @NonNull public final DateService.Interval range;

    @NonNull public final Channel channel;
    @NonNull public final Program program;

    public final boolean isCatchupAvailable;

    @NonNull
    public static Function<JSON, List<Schedule>> mapFunction(@NonNull final List<Channel> channels)
    {
        return new Function<JSON, List<Schedule>>() {
            @Override
            public List<Schedule> apply(@NonNull JSON json) throws Exception
            {
                JSON array          = json.getJSON( "channels" );
                List<Schedule> list = new ArrayList<>(array.length());

                for (int i = 0; i < array.length(); i++)
                {
                    JSON item   = array.getJSON( i );
                    // A missing channel "id" becomes 0, which then only resolves if some channel
                    // has id 0.
                    int channel = item.getInt( "id", 0 );
                    JSON schedule = item.getJSON("schedule");

                    for (int j = 0; j < schedule.length(); j++) {
                        JSON scheduleItem = schedule.getJSON(j);
                        Schedule scheduleObject = new Schedule(scheduleItem, channel, channels);
                        list.add(scheduleObject);
                    }
                }

                return list;
            }
        };
    }

    @NonNull
    public static Function<JSON, List<Schedule>> mapFunctionV2(@NonNull final List<Channel> channels)
    {
        return new Function<JSON, List<Schedule>>() {
            @Override
            public List<Schedule> apply(@NonNull JSON json) throws Exception
            {
                JSON channelArray   = json.getJSON( "data" );
                List<Schedule> list = new ArrayList<Schedule>(channelArray.length());

                for (int i = 0; i < channelArray.length(); i++)
                {
                    JSON channelJson    = channelArray.getJSON( i );
                    int channelID       = channelJson.getInt("live_id", 0);

                    // The whole channel element is re-serialized and decoded by gson. The channel
                    // id comes from "live_id" on the same element.
                    ScheduleItemV2 schedule = gson.fromJson(channelJson.toString(), ScheduleItemV2.class);
                    Schedule scheduleObject = new Schedule(schedule, channelID, channels);
                    list.add(scheduleObject);
                }

                return list;
            }
        };
    }

    private Schedule(JSON json, @NonNull List<Channel> channels) throws Exception
    {
        // Used when the item carries its own "channel_id" instead of inheriting it from an
        // enclosing channel.
        this(json, json.getInt("channel_id"), channels);
    }

    public static class ScheduleItemV2
    {
        public int id;
        public String start_time = "";
        public String end_time = "";
        public String name = "";
        public String description = "";
        public int live_id;
        public Program program;
    }

    private Schedule(ScheduleItemV2 schedule, int channelID, @NonNull List<Channel> channels) throws Exception
    {
        // The duration is computed from the raw strings here because super must run first. For
        // example, 10:00:00 to 10:30:00 gives 1800000 ms.
        super(schedule.id, schedule.name, schedule.description, 0, getDuration(schedule.start_time, schedule.end_time));

        range   = parseInterval(schedule.start_time, schedule.end_time);
        // The program is whatever gson decoded and may be null if absent, which topBarTitle allows
        // for.
        program = schedule.program;
        isCatchupAvailable = false;
        channel = findChannel(channelID, channels);
        // v2 items take their resources from the matched channel.
        resourceStore = channel.resourceStore;
    }

    private static DateService.Interval parseInterval(String startVal, String endVal)
    {
        long start  = 0;
        long end    = 0;

        try
        {
            start   = m_ISO8601Local.parse(startVal).getTime();
            end     = m_ISO8601Local.parse(endVal).getTime();
        }
        catch (ParseException ex)
        {
            // A parse failure is only logged; any value not yet parsed stays 0.
            ex.printStackTrace();
        }

        return new DateService.Interval(start, getDuration(start, end));
    }

    private static long getDuration(String startVal, String endVal)
    {
        long start  = 0;
        long end    = 0;

        try
        {
            start   = m_ISO8601Local.parse(startVal).getTime();
            end     = m_ISO8601Local.parse(endVal).getTime();
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }

        return getDuration(start, end);
    }

    private static long getDuration(long start, long end)
    {
        return end - start;
    }

    private Schedule(JSON json, int channelID, @NonNull List<Channel> channels) throws Exception
    {
        super(json);

        // The v1 range is read from the item by DateService.parseInterval.
        range   = DateService.parseInterval(json);
        program = new Program(json.getJSON("program"));

        isCatchupAvailable = json.getBoolean("is_catchup_available", false);
        channel = findChannel(channelID, channels);
    }

    @NonNull
    private Channel findChannel(int channelID, @NonNull List<Channel> channels) throws Exception
    {
        for (Channel item : channels)
        {
            if (item.id == channelID) {
                return item;
            }
        }

        // The exception propagates out of the mapping function and fails the whole list.
        throw new Exception("");
    }

    @Override
    @Nullable
    public String itemTitle() {
        return title;
    }

    @Override
    @Nullable
    public String topBarTitle()
    {
        return program != null ? program.topBarTitle() : null;
    }

}
