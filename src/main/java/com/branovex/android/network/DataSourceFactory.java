package com.branovex.android.network;

import android.support.annotation.NonNull;

import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Map;

/**
 * Creates the player's data sources and adds the given query and header parameters to each HTTP
 * request.
 */
public interface DataSourceFactory extends DataSource.Factory {

    @NonNull
    Map<String, String> getQueryParameter();

    @NonNull
    Map<String, String> getHeaderParameter();

    void addQueryParameter(@NonNull String key, String value);

    void addHeaderParameter(@NonNull String key, String value);
}
