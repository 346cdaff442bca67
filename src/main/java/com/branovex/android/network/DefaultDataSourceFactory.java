/*
 * Hands out Source instances that all read this factory's two shared parameter maps at open time,
 * so parameters added later apply to every following open. A Source's open first appends the query
 * parameters. It then either sends an HTTP request with the headers and a Range, or opens a
 * ContentResolver stream skipped to the position. read passes bytes on and reports them to the
 * bandwidth meter, and close releases everything and ends the transfer. Open and read failures
 * pass through onLoadError, which can block the loading thread while the device is offline.
 */
package com.branovex.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.PlayerController;
import com.branovex.utils.IOUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads http(s) URLs with HttpURLConnection and any other URI (file, content, android.resource)
 * through the ContentResolver. Transfers feed the bandwidth meter. With
 * PlayerSDK.ENABLE_CONNECTIVITY_CHECKS, a load that fails while the device is offline waits for
 * the connection and then fails with ConnectivityRegainedException, so it is retried unreported.
 */
public class DefaultDataSourceFactory implements DataSourceFactory {

    /**
     * The connect and the read timeout are each 8 s; CONNECTIVITY_POLL_MS is how often onLoadError
     * rechecks the network while offline.
     */
    private static final int CONNECT_TIMEOUT_MS = 8000;
    private static final int READ_TIMEOUT_MS = 8000;
    private static final long CONNECTIVITY_POLL_MS = 1000;

    @NonNull
    private final Context context;
    @NonNull
    private final DefaultBandwidthMeter bandwidthMeter;
    @NonNull
    private final PlayerController playerController;
    /**
     * Insertion-ordered maps shared by every Source; the synchronized wrapper covers single calls,
     * so loops over them lock the map itself, as openConnection and withQueryParameters do.
     */
    private final Map<String, String> queryParameters = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, String> headerParameters = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    public DefaultDataSourceFactory(@NonNull Context context, @NonNull DefaultBandwidthMeter bandwidthMeter, @NonNull PlayerController playerController) {
        this.context = context.getApplicationContext();
        this.bandwidthMeter = bandwidthMeter;
        this.playerController = playerController;
    }

    @Override
    public DataSource createDataSource() {
        return new Source();
    }

    @NonNull
    @Override
    public Map<String, String> getQueryParameter() {
        // Returns the live map, not a copy: changes made through it affect later opens, and
        // iterating it needs a lock on the map.
        return queryParameters;
    }

    @NonNull
    @Override
    public Map<String, String> getHeaderParameter() {
        return headerParameters;
    }

    @Override
    public void addQueryParameter(@NonNull String key, String value) {
        queryParameters.put(key, value);
    }

    @Override
    public void addHeaderParameter(@NonNull String key, String value) {
        headerParameters.put(key, value);
    }

    /**
     * Counts as offline when there is no ConnectivityManager, no active network, or an active one
     * that is not connected.
     */
    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Rethrows the error, unless connectivity checks are on and the device is offline: then it
     * waits until it is back online (or the controller lost its player) first.
     */
    private IOException onLoadError(@NonNull IOException e) {
        if (!PlayerSDK.ENABLE_CONNECTIVITY_CHECKS || isConnected()) {
            return e;
        }
        // Waits on the thread that hit the error, once a second: offline for 2.5 s means three
        // sleeps before the wrapped error is returned, while a missing player ends the wait with
        // the original error.
        while (!isConnected()) {
            if (playerController.getPlayer() == null) {
                return e;
            }
            SystemClock.sleep(CONNECTIVITY_POLL_MS);
        }
        return new ConnectivityRegainedException(e);
    }

    private class Source implements HttpDataSource {
        /**
         * Per-source state; opened records that onTransferStart was reported, so close reports the
         * end only after a successful open.
         */
        private HttpURLConnection connection;
        private InputStream in;
        private Uri uri;
        private long length;
        private boolean opened;

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            // Query parameters are added before the scheme is checked, so content and file URIs
            // get them too.
            uri = withQueryParameters(dataSpec.uri);
            try {
                String scheme = uri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    openConnection(dataSpec);
                } else {
                    in = context.getContentResolver().openInputStream(uri);
                    if (in == null) {
                        throw new IOException("Unable to open " + uri);
                    }
                    // A skip that returns fewer bytes than asked fails the open, e.g. position
                    // 1000 on a 600-byte file.
                    if (in.skip(dataSpec.position) < dataSpec.position) {
                        throw new EOFException();
                    }
                    length = C.LENGTH_UNSET;
                }
            } catch (HttpDataSource.InvalidResponseCodeException e) {
                throw e;
            } catch (IOException e) {
                // Releases whatever was opened before the failure; opened is still false, so no
                // transfer end is reported.
                close();
                throw onLoadError(e);
            }
            opened = true;
            bandwidthMeter.onTransferStart(this, dataSpec);
            return length;
        }

        private void openConnection(DataSpec dataSpec) throws IOException {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            synchronized (headerParameters) {
                for (Map.Entry<String, String> header : headerParameters.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Only the bytes of the spec are asked for: "bytes=100-" from position 100, or
            // "bytes=100-149" for 50 bytes.
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-"
                        + (dataSpec.length != C.LENGTH_UNSET ? String.valueOf(dataSpec.position + dataSpec.length - 1) : ""));
            }
            // This call sends the request; an error response's headers are read before close
            // disconnects, since they go into the exception.
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                Map<String, List<String>> headers = connection.getHeaderFields();
                close();
                throw new HttpDataSource.InvalidResponseCodeException(code, headers, dataSpec);
            }
            // Takes the URL the connection ended at, so getUri gives the address after any
            // followed redirects.
            uri = Uri.parse(connection.getURL().toString());
            in = connection.getInputStream();
            // For a ranged request this is the length of the returned part; -1 (unknown) becomes
            // C.LENGTH_UNSET.
            long contentLength = connection.getContentLengthLong();
            length = contentLength >= 0 ? contentLength : C.LENGTH_UNSET;
        }

        @NonNull
        private Uri withQueryParameters(@NonNull Uri uri) {
            // Existing query parameters stay and the stored ones are appended, e.g. a.mpd?x=1 with
            // token=abc becomes a.mpd?x=1&token=abc; a key already in the URI is added a second
            // time.
            if (queryParameters.isEmpty()) {
                return uri;
            }
            Uri.Builder builder = uri.buildUpon();
            synchronized (queryParameters) {
                for (Map.Entry<String, String> parameter : queryParameters.entrySet()) {
                    builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
                }
            }
            return builder.build();
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            // A zero-length request returns 0 without touching the stream, as the DataSource
            // contract asks.
            if (readLength == 0) {
                return 0;
            }
            int read;
            try {
                read = in.read(buffer, offset, readLength);
            } catch (IOException e) {
                throw onLoadError(e);
            }
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            bandwidthMeter.onBytesTransferred(this, read);
            return read;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() {
            // Each resource is nulled after release, so a repeated close does nothing more.
            IOUtils.closeQuietly(in);
            in = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            if (opened) {
                opened = false;
                bandwidthMeter.onTransferEnd(this);
            }
        }
    }
}
