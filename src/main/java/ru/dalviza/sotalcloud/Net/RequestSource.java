package ru.dalviza.sotalcloud.Net;

import android.support.annotation.NonNull;

import org.json.JSONObject;

import java.util.Date;

import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

/**
 * Parameters of one request, as a JSON object of key/value pairs. RequestFunction decides where
 * they go (query, path, form or JSON body).
 */
public abstract class RequestSource
{
    @NonNull
    public abstract JSON convertToRequestParameters() throws Exception;

    @NonNull
    public static RequestSource empty()
    {
        return simple();
    }

    @NonNull
    public static RequestSource single(@NonNull String key, Object value)
    {
        return simple(key, value);
    }

    /**
     * Alternating keys and values, kept in order. A key given twice collects its values into an
     * array, which is sent as a repeated parameter. A Date is sent as unix seconds, and a null value
     * leaves its key out.
     */
    @NonNull
    public static RequestSource simple(@NonNull final Object... keyValuePairs)
    {
        return new RequestSource()
        {
            @NonNull
            @Override
            public JSON convertToRequestParameters() throws Exception
            {
                JSONObject parameters = new JSONObject();
                for (int i = 0; i + 1 < keyValuePairs.length; i += 2)
                {
                    Object value = keyValuePairs[i + 1];
                    if (value instanceof Date)
                        value = ((Date) value).getTime() / DateService.Second;

                    parameters.accumulate(String.valueOf(keyValuePairs[i]), value);
                }
                return JSON.parse(parameters.toString());
            }
        };
    }
}
