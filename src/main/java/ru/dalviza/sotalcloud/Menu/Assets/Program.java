/*
 * A program asset. mapFunction unwraps a response shaped as schedule_item then program before
 * building one. The JSON constructor adds the series flag and the persons list on top of
 * BaseVideoAsset's own parsing. The no-argument constructor makes an empty placeholder with zero
 * id and empty strings.
 */
package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.NonNull;

import io.reactivex.functions.Function;

import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class Program extends BaseVideoAsset
{
    public static final Function<JSON, Program> mapFunction = new Function<JSON, Program>()
    {
        @Override
        public Program apply(@NonNull JSON json) throws Exception
        {
            json = json.getJSON("schedule_item");
            json = json.getJSON("program");

            return new Program(json);
        }
    };

    public boolean isSeries = false;

    public Program()
    {
        super(0, "", "", 0, 0L);
    }

    Program(JSON json) throws Exception
    {
        super(json);

        isSeries    = json.getBoolean("is_series", false);
        personList  = Person.parseList(json.getJSON("persons"));
    }
}
