/*
 * Parses operator entries, keeping for each one the title, external id, and the logo and client id
 * of its Android platform entry.
 */
package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class Operator {
    @NonNull
    public final String title;
    @NonNull
    public final String icon;
    @NonNull
    public final String clientID;
    @NonNull
    public final String extID;


    @NonNull
    public static List<Operator> parseInfoList(JSON json) throws Exception {
        // One failing element aborts the whole list because exceptions propagate.
        List<Operator> bannerList = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSON object = json.getJSON(i);
            bannerList.add(new Operator(object));
        }
        return bannerList;
    }


    public Operator(JSON json) throws Exception {
        title = json.getString("title", "");

        // Starts as an empty dictionary so that, when no platform matches, the reads below use
        // their defaults instead of dereferencing null.
        JSON platform = JSON.dictionary();

        JSON platforms = json.getJSON("platforms");

        // Matching "android" ignores case; if several entries match, the last one wins.
        for (int i = 0; i < platforms.length(); i++ ) {
            if ("android".equalsIgnoreCase(platforms.getJSON(i).getString("ext_id", ""))) {
                platform = platforms.getJSON(i);
            }
        }
        icon = platform.getString("logo_url", "");
        // Unlike logo_url, client_id has no default, so an operator without a matching platform
        // depends on how the wrapper handles a missing key.
        clientID = platform.getString("client_id");
        extID = json.getString("ext_id");
    }
}
