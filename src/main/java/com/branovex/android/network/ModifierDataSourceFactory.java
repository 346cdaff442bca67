package com.branovex.android.network;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Wraps the sources of another factory so that every request of one type (0 manifest, 1 segment
 * or sideloaded subtitle) passes the controller's request modifiers, in list order, before it is
 * made. Parameters are kept by the wrapped factory. The network configuration's retries are
 * applied by the media sources, through the counters it hands out.
 */
public class ModifierDataSourceFactory implements DataSourceFactory {

    @NonNull
    private final DataSourceFactory factory;
    private final int type;
    @NonNull
    private final List<RequestModifier> modifiers;

    public ModifierDataSourceFactory(@NonNull DataSourceFactory factory, int type, @NonNull List<RequestModifier> modifiers,
                                     @NonNull NetworkConfiguration networkConfiguration) {
        this.factory = factory;
        this.type = type;
        this.modifiers = modifiers;
    }

    @Override
    public DataSource createDataSource() {
        final DataSource source = factory.createDataSource();
        if (modifiers.isEmpty()) {
            return source;
        }
        return new DataSource() {
            @Override
            public long open(DataSpec dataSpec) throws IOException {
                for (RequestModifier modifier : modifiers) {
                    dataSpec = modifier.modify(type, dataSpec);
                }
                return source.open(dataSpec);
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                return source.read(buffer, offset, readLength);
            }

            @Override
            public Uri getUri() {
                return source.getUri();
            }

            @Override
            public void close() throws IOException {
                source.close();
            }
        };
    }

    @NonNull
    @Override
    public Map<String, String> getQueryParameter() {
        return factory.getQueryParameter();
    }

    @NonNull
    @Override
    public Map<String, String> getHeaderParameter() {
        return factory.getHeaderParameter();
    }

    @Override
    public void addQueryParameter(@NonNull String key, String value) {
        factory.addQueryParameter(key, value);
    }

    @Override
    public void addHeaderParameter(@NonNull String key, String value) {
        factory.addHeaderParameter(key, value);
    }
}
