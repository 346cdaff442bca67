/*
 * Models a series whose seasons hold episode ids, filled either from v1 JSON by the constructor or
 * by Gson. loadEpisodesRequest gathers the ids of every season into one asset request, using v2
 * unless the package came from JSON. It then writes the matching SeriesEpisode assets back into
 * each season's episodeList. episodeBefore and episodeAfter walk all seasons' episodes as one flat
 * sequence, so they find neighbours only after that load has filled the lists.
 */
package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Net.AssetRequest;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

/**
 * A series: its seasons name their episodes by id, and loadEpisodesRequest loads those episodes
 * into the seasons.
 */
public class SeriesPackage extends BaseVideoAsset
{
    /**
     * Set by the JSON constructor. Packages read through Gson come from the v2 API, and their
     * episodes are loaded from it too.
     */
    private transient boolean isV1;

    public SeriesPackage(JSON json) throws Exception
    {
        super(json);
        // A Gson-built package keeps the default false, and being transient the flag is never read
        // from JSON.
        isV1 = true;
        personList = Person.parseList(json.getJSON("persons"));
        seasonList = new ArrayList<>();
        JSON seasons = json.getJSON("series_seasons");
        for (int i = 0; i < seasons.length(); i++)
            seasonList.add(new Season(seasons.getJSON(i)));
    }

    /**
     * Loads every episode the seasons name and puts each into its season, in the season's order.
     * Ids the server does not return are left out. Completes on the main thread.
     */
    @NonNull
    public Completable loadEpisodesRequest()
    {
        // seasonList may be null here; an empty list lets the loops below run and makes the
        // request complete at once.
        if (seasonList == null)
            seasonList = new ArrayList<>();

        List<Integer> idList = new ArrayList<>();
        for (Season season : seasonList)
            idList.addAll(season.episodeIDList);
        // No ids means nothing to request: a series with empty seasons completes at once and
        // leaves each season's episodeList as it was.
        if (idList.isEmpty())
            return Completable.complete();

        // One request covers the ids of all seasons together, in season order.
        return AssetRequest.load().idList(idList).idListType("id").limit(null).useV2(!isV1)
                .getThreadRequest()
                .map(new Function<List<BaseVideoAsset>, List<BaseVideoAsset>>()
                {
                    @Override
                    public List<BaseVideoAsset> apply(@NonNull List<BaseVideoAsset> assets) throws Exception
                    {
                        // Runs before observeOn, so on the thread the request emits on, not
                        // necessarily the main thread.
                        for (Season season : seasonList)
                        {
                            List<SeriesEpisode> episodeList = new ArrayList<>();
                            // For each id in season order, every returned asset is scanned; ids
                            // with no match, or matched only by an asset that is not a
                            // SeriesEpisode, are skipped. Example: ids [5, 9] with assets returned
                            // as 9, 5 give episodes [5, 9]; if 9 is missing, just [5].
                            for (Integer id : season.episodeIDList)
                                for (BaseVideoAsset asset : assets)
                                    if (asset.id == id && asset instanceof SeriesEpisode)
                                        episodeList.add((SeriesEpisode) asset);
                            // Each season gets a new list, replacing whatever an earlier load put
                            // there.
                            season.episodeList = episodeList;
                        }
                        // The asset list passes through unchanged; ignoreElement then drops it, so
                        // callers see only completion or the error.
                        return assets;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .ignoreElement();
    }

    @Nullable
    public SeriesEpisode episodeBefore(@NonNull SeriesEpisode episode)
    {
        List<SeriesEpisode> episodes = allEpisodes();
        // -1 (not found) and 0 (first episode) both give null; the first episode of season 2 gets
        // the last episode of season 1.
        int index = episodes.indexOf(episode);
        return index > 0 ? episodes.get(index - 1) : null;
    }

    @Nullable
    public SeriesEpisode episodeAfter(@NonNull SeriesEpisode episode)
    {
        List<SeriesEpisode> episodes = allEpisodes();
        int index = episodes.indexOf(episode);
        // Null when the episode is last or not found, and for every episode before
        // loadEpisodesRequest has filled the seasons.
        return index >= 0 && index + 1 < episodes.size() ? episodes.get(index + 1) : null;
    }

    /**
     * Episodes of all seasons, season by season.
     */
    @NonNull
    private List<SeriesEpisode> allEpisodes()
    {
        List<SeriesEpisode> episodes = new ArrayList<>();
        // seasonList may still be null here, since only loadEpisodesRequest replaces it.
        if (seasonList != null)
            for (Season season : seasonList)
                episodes.addAll(season.episodeList);
        return episodes;
    }

    public static class Season
    {
        public int index;
        @SerializedName("episodes")
        List<Integer> episodeIDList = new ArrayList<>();
        /**
         * Filled by loadEpisodesRequest.
         */
        @NonNull
        public transient List<SeriesEpisode> episodeList = new ArrayList<>();

        /**
         * Used by Gson, which fills index and episodeIDList and leaves the transient episodeList
         * at its empty initial value.
         */
        Season()
        {
        }

        Season(JSON json) throws Exception
        {
            // 0 is the fallback passed for index.
            index = json.getInt("index", 0);
            JSON episodes = json.getJSON("episodes");
            for (int i = 0; i < episodes.length(); i++)
            {
                // A null result is left out, so episodeIDList holds no nulls for the id match in
                // loadEpisodesRequest.
                Integer id = episodes.getInteger(i, null);
                if (id != null)
                    episodeIDList.add(id);
            }
        }
    }
}
