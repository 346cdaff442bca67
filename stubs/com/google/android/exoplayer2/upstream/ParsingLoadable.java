// Stand-in for ExoPlayer 2.6.1 (not served by any registry): loads a resource whole and parses it.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ParsingLoadable<T> {

    public interface Parser<T> {
        /**
         * @param uri the URI the data came from (after redirects), to resolve relative ones against
         */
        T parse(Uri uri, InputStream inputStream) throws IOException;
    }

    public final DataSpec dataSpec;
    private final DataSource dataSource;
    private final Parser<? extends T> parser;
    private long bytesLoaded;
    private T result;

    public ParsingLoadable(DataSource dataSource, Uri uri, Parser<? extends T> parser) {
        this.dataSource = dataSource;
        this.dataSpec = new DataSpec(uri);
        this.parser = parser;
    }

    public void load() throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        Uri uri;
        try {
            dataSource.open(dataSpec);
            uri = dataSource.getUri() != null ? dataSource.getUri() : dataSpec.uri;
            byte[] buffer = new byte[4096];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                data.write(buffer, 0, read);
                bytesLoaded += read;
            }
        } finally {
            dataSource.close();
        }
        try {
            result = parser.parse(uri, new ByteArrayInputStream(data.toByteArray()));
        } catch (RuntimeException e) {
            // A malformed number or attribute makes the whole resource unusable.
            throw new IOException("Cannot parse " + uri, e);
        }
    }

    public long bytesLoaded() {
        return bytesLoaded;
    }

    public T getResult() {
        return result;
    }
}
