/*
 * Delegates the four parameter methods to the wrapped factory, so a subclass only supplies
 * createDataSource, and parameters added through any wrapper land in the one underlying pair of
 * maps.
 */
package com.branovex.android.network;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * A factory whose query and header parameters are kept by the factory it wraps.
 */
public abstract class ForwardingDataSourceFactory implements DataSourceFactory {

    @NonNull
    protected final DataSourceFactory wrapped;

    protected ForwardingDataSourceFactory(@NonNull DataSourceFactory wrapped) {
        this.wrapped = wrapped;
    }

    @NonNull
    @Override
    public Map<String, String> getQueryParameter() {
        // Returns whatever map the wrapped factory returns; for DefaultDataSourceFactory that is
        // its live synchronized map.
        return wrapped.getQueryParameter();
    }

    @NonNull
    @Override
    public Map<String, String> getHeaderParameter() {
        return wrapped.getHeaderParameter();
    }

    @Override
    public void addQueryParameter(@NonNull String key, String value) {
        wrapped.addQueryParameter(key, value);
    }

    @Override
    public void addHeaderParameter(@NonNull String key, String value) {
        wrapped.addHeaderParameter(key, value);
    }
}
