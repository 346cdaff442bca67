/*
 * A series episode parsed from JSON. It adds persons and reads the episode index and title from
 * "tv_series_episode". Both title getters prefix the index when there is one: index 3 and title
 * "Pilot" give "3. Pilot" and "E3. Pilot".
 */
package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.Nullable;

import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class SeriesEpisode extends BaseVideoAsset
{
    public SeriesEpisode(JSON json) throws Exception {
        super(json);
        personList  = Person.parseList(json.getJSON("persons"));

        episodeIndex = json.getJSON("tv_series_episode").getInteger("index", null);
        title = json.getJSON("tv_series_episode").getString("title", null);
    }

    @Nullable
    @Override
    public String itemTitle() {
        if (episodeIndex != null) {
            return episodeIndex + ". " + title;
        }
        return title;
    }

    @Override
    @Nullable
    public String topBarTitle()
    {
        if (episodeIndex != null) {
            return "E" + episodeIndex + ". " + title;
        }
        return title;
    }

    @Override
    @Nullable
    public String subTitle() {
        // The duration is scaled by 1000 before dividing by DateService.Minute, and integer
        // division drops any partial minute.
        return (((duration * 1000L) / DateService.Minute) + " min");

    }
}
