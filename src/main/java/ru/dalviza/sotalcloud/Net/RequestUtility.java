package ru.dalviza.sotalcloud.Net;

import android.content.Context;
import android.support.annotation.NonNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Shared pieces of the network layer: the HTTP client, the server setting and the date format of
 * the v2 filters.
 */
public class RequestUtility
{
    /**
     * The quoted 'Z' is a literal, so dates are written in the device's time zone, as
     * Schedule reads them.
     */
    public static DateFormat m_ISO8601Local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Name of the server setting. When this system property holds an address such as
     * "http://127.0.0.1:8080", every address the app requests is sent there instead: its scheme,
     * host and port are replaced, its path and query are kept. Unset, the addresses stay as
     * written.
     */
    static final String SERVER_PROPERTY = "sotalcloud.server";

    public static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Applies the server setting to an address.
     */
    @NonNull
    public static HttpUrl serverUrl(@NonNull String url)
    {
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty())
            return httpUrl;

        HttpUrl serverUrl = HttpUrl.get(server);
        return httpUrl.newBuilder()
                .scheme(serverUrl.scheme())
                .host(serverUrl.host())
                .port(serverUrl.port())
                .build();
    }

    /**
     * Operator name for playback reports: the ext id of the loaded operator info, else the saved
     * operator ext id, else "".
     */
    @NonNull
    public static String getOperatornameForReports(@NonNull Context context)
    {
        OperatorInfoRequest.OperatorInfoV2 info = OperatorInfoRequest.getSavedOperatorInfo();
        if (info != null && info.ext_id != null)
            return info.ext_id;

        String extID = AuthorizationRequest.getOperatorExtId(context);
        return extID != null ? extID : "";
    }
}
