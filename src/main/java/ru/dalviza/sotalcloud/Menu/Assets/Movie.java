/*
 * A video asset built from v1 JSON that also reads its person list from "persons".
 */
package ru.dalviza.sotalcloud.Menu.Assets;

import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class Movie extends BaseVideoAsset
{
    public Movie(JSON json) throws Exception
    {
        super(json);
        personList = Person.parseList(json.getJSON("persons"));
    }
}
