/*
 * Video asset for a TV channel: the title defaults to an empty string instead of being required,
 * and the channel number is taken from "er_lcn" and may be null.
 */
package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.NonNull;

import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class Channel extends BaseVideoAsset {

    Channel(JSON json) throws Exception {
        super(json);
        number = json.getInteger("er_lcn", null);
    }

    @Override
    @NonNull
    protected String parseTitle(JSON json) throws Exception {
        return json.getString("title", "");
    }
}
