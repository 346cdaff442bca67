/*
 * Builds ExoPlayer data sources that fetch http and https URIs through an OkHttp Call.Factory and
 * hand other schemes to a source made by the wrapped factory. Each Source picks its path in
 * open(): either a delegate in otherSource, or an OkHttp Response with its body stream, final URI
 * and count of bytes still to deliver. read(), getUri() and close() follow whichever path open()
 * chose, so open() has to come first. close() releases whatever that path holds.
 */
package com.branovex.sdk.okhttp;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.network.ForwardingDataSourceFactory;
import com.branovex.utils.IOUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads http(s) URIs with OkHttp and leaves every other URI (file, content, ...) to the wrapped
 * factory, whose query and header parameters it shares.
 */
class OkHttpDataSourceFactory extends ForwardingDataSourceFactory {

    @NonNull
    private final Call.Factory callFactory;

    OkHttpDataSourceFactory(@NonNull Call.Factory callFactory, @NonNull DataSourceFactory wrapped) {
        super(wrapped);
        this.callFactory = callFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new Source();
    }

    private class Source implements HttpDataSource {
        private DataSource otherSource;
        private Response response;
        private InputStream in;
        private Uri uri;
        private long bytesRemaining;

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            String scheme = dataSpec.uri.getScheme();
            // The check ignores case, so "HTTPS" goes through OkHttp too; a URI with no scheme
            // goes to the wrapped source.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                otherSource = wrapped.createDataSource();
                return otherSource.open(dataSpec);
            }
            Uri.Builder url = dataSpec.uri.buildUpon();
            Request.Builder request = new Request.Builder();
            Map<String, String> query = getQueryParameter();
            // The shared maps are locked while iterated, so the loop sees no change made by code
            // that locks the same map.
            synchronized (query) {
                for (Map.Entry<String, String> parameter : query.entrySet()) {
                    url.appendQueryParameter(parameter.getKey(), parameter.getValue());
                }
            }
            Map<String, String> headers = getHeaderParameter();
            synchronized (headers) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    request.header(header.getKey(), header.getValue());
                }
            }
            // Position 100 with length 50 sends "bytes=100-149", and position 100 with an unset
            // length sends "bytes=100-"; position 0 with an unset length sends no Range header.
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length != C.LENGTH_UNSET ? String.valueOf(dataSpec.position + dataSpec.length - 1) : "";
                request.header("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            response = callFactory.newCall(request.url(url.build().toString()).build()).execute();
            int code = response.code();
            if (!response.isSuccessful()) {
                Map<String, java.util.List<String>> responseHeaders = response.headers().toMultimap();
                // The response headers are collected before close() releases the response, then
                // travel with the code in the exception.
                close();
                throw new HttpDataSource.InvalidResponseCodeException(code, responseHeaders, dataSpec);
            }
            // The final request's URL reflects any redirects OkHttp followed, and getUri() reports
            // it.
            uri = Uri.parse(response.request().url().toString());
            ResponseBody body = response.body();
            in = body.byteStream();
            // A server that ignored the range sends the whole resource.
            if (code == 200 && dataSpec.position != 0) {
                skip(dataSpec.position);
            }
            long contentLength = body.contentLength();
            if (dataSpec.length != C.LENGTH_UNSET) {
                bytesRemaining = dataSpec.length;
            } else if (contentLength >= 0) {
                // A 200 body of 1000 bytes for position 100 leaves 900 to read, since the prefix
                // was skipped; a 206 body already starts at the position, so its full length
                // counts. A negative contentLength means the length is unknown.
                bytesRemaining = code == 200 ? contentLength - dataSpec.position : contentLength;
            } else {
                bytesRemaining = C.LENGTH_UNSET;
            }
            return bytesRemaining;
        }

        /**
         * Loops because InputStream.skip may skip fewer bytes than asked; a skip of zero or less
         * is taken as the end of the stream.
         */
        private void skip(long bytes) throws IOException {
            while (bytes > 0) {
                long skipped = in.skip(bytes);
                if (skipped <= 0) {
                    throw new EOFException();
                }
                bytes -= skipped;
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (otherSource != null) {
                return otherSource.read(buffer, offset, readLength);
            }
            if (readLength == 0) {
                return 0;
            }
            if (bytesRemaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            // Math.min keeps the read within the bytes still expected, and the result is never
            // larger than readLength, so it fits in an int.
            int toRead = bytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(readLength, bytesRemaining);
            int read = in.read(buffer, offset, toRead);
            if (read == -1) {
                // With a known length, the body ending early means fewer bytes than promised; with
                // an unknown length it is the normal end.
                if (bytesRemaining != C.LENGTH_UNSET) {
                    throw new EOFException();
                }
                return C.RESULT_END_OF_INPUT;
            }
            if (bytesRemaining != C.LENGTH_UNSET) {
                bytesRemaining -= read;
            }
            return read;
        }

        @Override
        public Uri getUri() {
            return otherSource != null ? otherSource.getUri() : uri;
        }

        @Override
        public void close() throws IOException {
            if (otherSource != null) {
                // otherSource is cleared even if its close throws, so read() and getUri() stop
                // delegating to it.
                try {
                    otherSource.close();
                } finally {
                    otherSource = null;
                }
            }
            // Both in and response may be null here, after a failed open() or one that took the
            // wrapped path.
            IOUtils.closeQuietly(in);
            in = null;
            if (response != null) {
                response.close();
                response = null;
            }
        }
    }
}
