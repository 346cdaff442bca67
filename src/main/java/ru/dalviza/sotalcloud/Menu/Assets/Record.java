/*
 * A recording parsed from JSON. It pairs the base video fields with a time interval, recording
 * device, channel number, recurrence flag, state and the embedded EPG program. The channel is not
 * read from the record JSON: callers read its id with getChannelID, resolve it themselves and pass
 * the Channel in. mapListFunction pulls the "schedule" array out of a response before items are
 * built.
 */
package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.Nullable;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class Record extends BaseVideoAsset
{
    @NonNull public final Program program;
    @NonNull public final Channel channel;
    @NonNull public final DateService.Interval time;

    public final int recordDeviceID;
    public final int channelNumber;
    public final boolean isRecursive;
    public final State state;

    /**
     * The raw values match the integer "state" field. get throws for any other value, which makes
     * the Record constructor fail.
     */
    public enum State
    {
        Pending     (0),
        Scheduled   (1),
        Recording   (2),
        Finished    (3),
        Failed      (4),
        Cancelled   (5);

        @NonNull
        public static State get(int value) throws Exception
        {
            for (State type : State.values()) {
                if (type.rawValue() == value) {
                    return type;
                }
            }

            throw new Exception("Unknown record state");
        }

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int rawValue()
        {
            return value;
        }
    }

    public Record(JSON json, @NonNull Channel channel) throws Exception
    {
        super(json);

        // Start and duration arrive in seconds and are scaled by DateService.Second. For example,
        // start 100 and duration 60 give an interval beginning at 100 seconds and lasting 60
        // seconds.
        time            = DateService.createInterval( json.getLong( "start_time" ) * DateService.Second,
                                                      json.getLong( "duration" ) * DateService.Second );

        recordDeviceID  = json.getInt("device_id");
        channelNumber   = json.getInt("lcn");
        isRecursive     = json.getBoolean("recur", false);
        state           = Record.State.get(json.getInt("state"));
        this.channel    = channel;
        // The program comes from the nested "epg_program" object, so a record without it fails to
        // construct.
        this.program    = new Program( json.getJSON("epg_program") );
    }

    public static int getChannelID(JSON json) throws Exception
    {
        return json.getInt( "channel_id" );
    }

    public static Function<JSON, JSON> mapListFunction()
    {
        return new Function<JSON, JSON>
        () {
            @Override
            public JSON apply(@NonNull JSON json) throws Exception
            {
                return json.getJSON( "schedule" );
            }
        };
    }

    @Override
    @Nullable
    public String topBarTitle() {
        return program.topBarTitle();
    }


    /**
     * Two records match on equal id, or on the same channel and time. A record matches a schedule
     * on equal program and an interval equal to the schedule's range. Anything else falls back to
     * Object.equals. This method does not override equals.
     */
    public boolean isEquals(Object other)
    {
        if (other instanceof Record)
        {
            Record otherItem = (Record)other;
            return id == otherItem.id || ( channel.equals(otherItem.channel)  && time.equals(otherItem.time) );
        }
        else if (other instanceof Schedule)
        {
            Schedule otherSchedule = (Schedule)other;
            return program.equals(otherSchedule.program)  && time.equals(otherSchedule.range);
        }
        else
        {
            return super.equals(other);
        }
    }
}
