/*
 * Turns a JSON array of banner entries into Banner objects, each holding an id, a target url, a
 * name and a picture url. parseList builds one Banner per array element and returns them in array
 * order.
 */
package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Utility.AppLog;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class Banner extends BaseAsset {
    public final int id;
    @NonNull
    public final String pictureLink;
    @NonNull
    public final String name;
    @NonNull
    public final String link;

    @NonNull
    public static List<Banner> parseList(JSON list) {
        // An element whose constructor throws is logged and dropped, so the returned list can be
        // shorter than the input array.
        List<Banner> bannerList = new ArrayList<>(list.length());
        for (int i = 0; i < list.length(); i++) {
            try {
                JSON json = list.getJSON(i);
                bannerList.add(new Banner(json));
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
        return bannerList;
    }


    public Banner(JSON json) throws Exception {
        id = json.getInt("id");
        link = json.getString("url");
        name = json.getString("name");
        // Only the url of the first element of the pictures array is kept; any further pictures
        // are ignored.
        pictureLink = json.getJSON("pictures").getJSON(0).getString("url");
    }
}
