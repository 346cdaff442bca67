package ru.dalviza.sotalcloud.Net;

import android.support.annotation.NonNull;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.Schedule;

/**
 * The programmes of all channels as one list: channel by channel, each in the order the
 * ChannelRequest gives them. Window and catch-up filter are those of ChannelRequest.
 */
public class ScheduleRequest extends BaseListRequest<Schedule>
{
    private final ChannelRequest channelRequest = ChannelRequest.load();

    @NonNull
    public static ScheduleRequest load()
    {
        return new ScheduleRequest();
    }

    /**
     * The last three hours.
     */
    @NonNull
    public ScheduleRequest loadOldPrograms()
    {
        channelRequest.loadOldPrograms();
        return this;
    }

    @NonNull
    public ScheduleRequest catchUpRequired(boolean isCatchUpRequired)
    {
        channelRequest.catchUpRequired(isCatchUpRequired);
        return this;
    }

    @NonNull
    @Override
    protected Single<List<Schedule>> getRequest()
    {
        return channelRequest.getRequest().map(new Function<List<Channel>, List<Schedule>>()
        {
            @Override
            public List<Schedule> apply(@NonNull List<Channel> channels) throws Exception
            {
                List<Schedule> list = new ArrayList<>();
                for (Channel channel : channels)
                    list.addAll(channel.scheduleList);
                return list;
            }
        });
    }
}
