/*
 * Turns asset objects into panel items. The object's runtime type picks the item class, and the
 * builder's type mode can filter or reshape channels, movie collections and video assets.
 * Schedules, records and operators map to the same kind of item in every mode. Null input, unknown
 * classes and combinations that the mode filters out all give null.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.MovieCollection;
import ru.dalviza.sotalcloud.Menu.Assets.Operator;
import ru.dalviza.sotalcloud.Menu.Assets.Record;
import ru.dalviza.sotalcloud.Menu.Assets.Schedule;

public class PanelItemBuilder {
    @NonNull
    public Type type;

    @NonNull
    private final Context context;

    public PanelItemBuilder(@NonNull Context context) {
        // The default mode accepts every asset kind that has a branch below.
        type = Type.AllAssets;

        this.context = context;
    }

    public enum Type {
        AllAssets,

        Movie,

        Channel,

        Program,
        Schedule,

        MovieCollection,

        ChannelInstantPlay
    }

    @NonNull
    public List<PanelItem> create(@NonNull List<?> list) {
        List<PanelItem> result = new ArrayList<>();

        // Null results are added too, so the list keeps the input's size and order but may contain
        // nulls.
        for (Object o : list) result.add(create(o));

        return result;
    }

    @Nullable
    public PanelItem create(@Nullable Object o) {
        if (null == o)
            return null;
        // The first matching instanceof wins, so an object that fits several of these types takes
        // the earliest branch. BaseVideoAsset is tested last.
        if (o instanceof MovieCollection)
            return createMovieCollectionItem((MovieCollection) o);
        if (o instanceof Channel)
            return createChannelItem((Channel) o);
        if (o instanceof Schedule)
            return createScheduleItem((Schedule) o);
        if (o instanceof Record)
            return createRecordItem((Record) o);
        if (o instanceof Operator)
            return createOperatorItem((Operator) o);
        if (o instanceof BaseVideoAsset)
            return createVideoItem((BaseVideoAsset) o);

        return null;
    }

    @Nullable
    private PanelItem createVideoItem(@NonNull BaseVideoAsset video) {
        // Only AllAssets and Movie give a cover here; in Channel mode, for example, a video asset
        // yields null.
        switch (type) {
            case AllAssets:
            case Movie:
                return new MovieCover(context, video);
        }

        return null;
    }

    @Nullable
    private PanelItem createMovieCollectionItem(@NonNull MovieCollection movieCollection) {
        switch (type) {
            case AllAssets:
            // Any mode other than AllAssets or MovieCollection drops collections as null.
            case MovieCollection:
                return new MovieCollectionCover(context, movieCollection);
        }

        return null;
    }

    @Nullable
    private PanelItem createChannelItem(@NonNull Channel channel) {
        switch (type) {
            case AllAssets:
            case Channel:
                return ChannelCover.createCover(context, channel);

            case Program:
                // Program mode shows the channel's first schedule entry, and a null or empty
                // schedule list yields null. In AllAssets mode a channel becomes a ChannelCover
                // instead.
                if (null != channel.scheduleList && 0 != channel.scheduleList.size())
                    return new ProgramCover(context, channel.scheduleList.get(0));

                return null;

            case Schedule:
                return new ScheduleCover(context, channel);

            case ChannelInstantPlay:
                return ChannelCover.createInstantPlayCover(context, channel);
        }

        return null;
    }

    @Nullable
    private PanelItem createScheduleItem(@NonNull Schedule schedule) {
        // Schedules become program covers whatever the mode.
        return new ProgramCover(context, schedule);
    }

    @Nullable
    private PanelItem createRecordItem(@NonNull Record record) { return new RecordCover(context, record); }

    @Nullable
    private PanelItem createOperatorItem(@NonNull Operator operator) {
        return OperatorCover.create(context, operator);
    }
}
