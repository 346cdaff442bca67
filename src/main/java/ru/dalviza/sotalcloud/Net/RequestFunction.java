/*
 * Turns a RequestSource into an OkHttp request, sends it and parses the answer into JSON. A
 * factory fixes the address (a RequestLinkService type or a fixed url), the HTTP method and where
 * the parameters go. apply then walks the parameters, builds the URL or form, picks a bearer token
 * by path and executes the call, blocking until the answer is read. The tokens are static and
 * shared by all instances, so setting one affects every later request on any thread.
 */
package ru.dalviza.sotalcloud.Net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import io.reactivex.functions.Function;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import ru.dalviza.sotalcloud.Utility.Data.JSON;

/**
 * One HTTP call: maps the request parameters to the server's JSON answer. The call is synchronous,
 * so callers move it to a background scheduler.
 */
public class RequestFunction implements Function<RequestSource, JSON>
{
    /**
     * name() is sent as the HTTP method string, so each constant must be spelled as a valid HTTP
     * verb.
     */
    private enum Method { GET, POST, PATCH }

    /**
     * Where the parameters go: the query string, path segments as key/value pairs, path segments
     * of the values only, or the body.
     */
    private enum Encoding { Query, Path, SimplePath, Body }

    /**
     * This type is used only when setForceUseBodyParams is on and the method is not GET.
     */
    private static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

    @Nullable
    private static volatile String accessToken;
    /**
     * Token of the NAR login. It is sent instead of the access token to the /nar/ addresses.
     */
    @Nullable
    public static volatile String tokenNAR;

    @Nullable
    private final RequestLinkService.Type type;
    @Nullable
    private final String url;
    @NonNull
    private final Method method;
    @NonNull
    private final Encoding encoding;
    /**
     * The setters change the instance itself and return it, so calling them on a RequestFunction
     * kept in a static field affects every later use of that field.
     */
    private boolean isCheckError = true;
    private boolean isForceUseBodyParams = false;

    private RequestFunction(@Nullable RequestLinkService.Type type, @Nullable String url, @NonNull Method method, @NonNull Encoding encoding)
    {
        this.type = type;
        this.url = url;
        this.method = method;
        this.encoding = encoding;
    }

    //region Factories
    @NonNull
    public static RequestFunction getStandard(@NonNull RequestLinkService.Type type)
    {
        return new RequestFunction(type, null, Method.GET, Encoding.Query);
    }

    @NonNull
    public static RequestFunction getPath(@NonNull RequestLinkService.Type type)
    {
        return new RequestFunction(type, null, Method.GET, Encoding.Path);
    }

    @NonNull
    public static RequestFunction getSimplePath(@NonNull RequestLinkService.Type type)
    {
        return new RequestFunction(type, null, Method.GET, Encoding.SimplePath);
    }

    @NonNull
    public static RequestFunction getCustom(@NonNull String url)
    {
        return new RequestFunction(null, url, Method.GET, Encoding.Query);
    }

    @NonNull
    public static RequestFunction post(@NonNull RequestLinkService.Type type)
    {
        return new RequestFunction(type, null, Method.POST, Encoding.Body);
    }

    @NonNull
    public static RequestFunction post(@NonNull String url)
    {
        return new RequestFunction(null, url, Method.POST, Encoding.Body);
    }

    @NonNull
    public static RequestFunction postPath(@NonNull RequestLinkService.Type type)
    {
        return new RequestFunction(type, null, Method.POST, Encoding.Path);
    }

    @NonNull
    public static RequestFunction patch(@NonNull String url)
    {
        return new RequestFunction(null, url, Method.PATCH, Encoding.Body);
    }
    //endregion

    /**
     * On by default: an error status or an "error" object in the answer fails the call with the
     * server's message. Off, the answer is handed on as it is.
     */
    @NonNull
    public RequestFunction checkError(boolean isCheckError)
    {
        this.isCheckError = isCheckError;
        return this;
    }

    /**
     * Sends the parameters as one JSON object in the body instead of a form, keeping nested objects.
     */
    @NonNull
    public RequestFunction setForceUseBodyParams(boolean isForceUseBodyParams)
    {
        this.isForceUseBodyParams = isForceUseBodyParams;
        return this;
    }

    /**
     * Token sent with every later request; null removes it.
     */
    public static void setAccessToken(@Nullable String token)
    {
        accessToken = token;
    }

    public static void setAccessTokenNar(@Nullable String token)
    {
        tokenNAR = token;
    }

    @Override
    public JSON apply(@NonNull RequestSource source) throws Exception
    {
        // The parameters are copied into an org.json object so that their keys can be iterated and
        // arrays recognised.
        JSONObject parameters = new JSONObject(source.convertToRequestParameters().toString());
        // A type takes precedence over url, and getLink throws if RequestLinkService has not been
        // initialized.
        HttpUrl.Builder urlBuilder = RequestUtility.serverUrl(type != null ? RequestLinkService.instance.getLink(type) : url).newBuilder();
        RequestBody body = null;

        Iterator<String> keys = parameters.keys();
        FormBody.Builder form = new FormBody.Builder();
        while (keys.hasNext())
        {
            String key = keys.next();
            // Take key id with the array [3,5]. Query gives id=3&id=5, Path gives the segments id
            // and 3,5, SimplePath gives the single segment 3,5, and Body gives two form fields
            // named id.
            List<String> values = values(parameters.get(key));
            switch (encoding)
            {
                case Query:
                    for (String value : values)
                        urlBuilder.addQueryParameter(key, value);
                    break;
                case Path:
                    urlBuilder.addPathSegment(key).addPathSegment(join(values));
                    break;
                case SimplePath:
                    urlBuilder.addPathSegment(join(values));
                    break;
                case Body:
                    for (String value : values)
                        form.add(key, value);
                    break;
            }
        }

        // OkHttp rejects a GET with a body and a POST or PATCH without one. Every non-GET method
        // therefore gets a body, an empty one when the parameters went into the URL, and
        // setForceUseBodyParams has no effect on GET.
        if (method != Method.GET)
        {
            if (isForceUseBodyParams)
                body = RequestBody.create(jsonType, parameters.toString());
            else if (encoding == Encoding.Body)
                body = form.build();
            else
                body = RequestBody.create(null, new byte[0]);
        }

        HttpUrl requestUrl = urlBuilder.build();
        Request.Builder request = new Request.Builder().url(requestUrl).method(method.name(), body);
        // Paths starting with /nar/ use the NAR token when one is set and the access token
        // otherwise; with neither set, no Authorization header is sent.
        String token = (tokenNAR != null && requestUrl.encodedPath().startsWith("/nar/")) ? tokenNAR : accessToken;
        if (token != null)
            request.header("Authorization", "Bearer " + token);

        // try-with-resources closes the response, so the connection is released even when parsing
        // or the error check throws.
        try (Response response = RequestUtility.client.newCall(request.build()).execute())
        {
            ResponseBody responseBody = response.body();
            String text = responseBody != null ? responseBody.string() : "";
            String httpError = "HTTP " + response.code() + " " + response.message();

            JSON json;
            try
            {
                // An empty or blank answer becomes an empty JSON object instead of a parse error.
                json = text.trim().isEmpty() ? JSON.dictionary() : JSON.parse(text);
            }
            catch (Exception e)
            {
                // On a successful status a parse failure reports the parser's message; on an error
                // status it reports the status line, e.g. "HTTP 500 Internal Server Error".
                throw new Exception(response.isSuccessful() ? e.getMessage() : httpError);
            }

            // With checking off, an error status still returns the parsed answer, but text that
            // cannot be parsed has already thrown above.
            if (isCheckError && (!response.isSuccessful() || json.has("error")))
            {
                String message = json.getJSON("error").getString("message", null);
                // The status line is used when the answer carries no error message.
                throw new Exception(message != null ? message : httpError);
            }
            return json;
        }
    }

    /**
     * A JSON array gives one value per element, anything else a single value.
     */
    @NonNull
    private static List<String> values(Object value) throws Exception
    {
        List<String> list = new ArrayList<>();
        // Array elements and single values both go through String.valueOf, so numbers and booleans
        // become their text and a nested object becomes its JSON text.
        if (value instanceof JSONArray)
        {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++)
                list.add(String.valueOf(array.get(i)));
        }
        else
            list.add(String.valueOf(value));
        return list;
    }

    @NonNull
    private static String join(@NonNull List<String> values)
    {
        // Only the Path and SimplePath encodings use this comma join.
        return TextUtils.join(",", values);
    }
}
