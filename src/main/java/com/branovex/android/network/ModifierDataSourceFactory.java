package com.branovex.android.network;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.List;

/**
 * Wraps the sources of another factory so that every request of one type (0 manifest, 1 segment
 * or sideloaded subtitle) passes the controller's request modifiers, in list order, before it is
 * made. Parameters are kept by the wrapped factory. The network configuration's retries are
 * applied by the media sources, through the counters it hands out.
 */
public class ModifierDataSourceFactory extends ForwardingDataSourceFactory {

    private final int type;
    @NonNull
    private final List<RequestModifier> modifiers;

    public ModifierDataSourceFactory(@NonNull DataSourceFactory factory, int type, @NonNull List<RequestModifier> modifiers,
                                     @NonNull NetworkConfiguration networkConfiguration) {
        super(factory);
        this.type = type;
        this.modifiers = modifiers;
    }

    @Override
    public DataSource createDataSource() {
        final DataSource source = wrapped.createDataSource();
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
}
