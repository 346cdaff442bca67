// Stand-in for ExoPlayer 2.6.1 (not served by any registry): the factory settings that the DASH and Smooth Streaming sources share.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.RetryCounter;

/**
 * Loads its manifest through a plain data source factory and enters a live window the live
 * presentation delay before its end.
 */
public abstract class ChunkedManifestMediaSource<M> extends ManifestMediaSource<M> {

    /**
     * Chunks are never loaded, so the chunk source factory and the segment retry counter are
     * accepted without effect.
     */
    public abstract static class Factory {

        private final DataSource.Factory manifestDataSourceFactory;
        private RetryCounter manifestRetryCounter;
        private long livePresentationDelayMs;

        protected Factory(DataSource.Factory manifestDataSourceFactory, long livePresentationDelayMs) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
            this.livePresentationDelayMs = livePresentationDelayMs;
        }

        /**
         * Fork addition: the delays between attempts to load the manifest.
         */
        public Factory setManifestRetryCounter(RetryCounter manifestRetryCounter) {
            this.manifestRetryCounter = manifestRetryCounter;
            return this;
        }

        /**
         * Fork addition.
         */
        public Factory setSegmentsRetryCounter(RetryCounter segmentsRetryCounter) {
            return this;
        }

        public Factory setLivePresentationDelayMs(long livePresentationDelayMs) {
            this.livePresentationDelayMs = livePresentationDelayMs;
            return this;
        }
    }

    private final DataSource.Factory manifestDataSourceFactory;
    protected final long livePresentationDelayMs;

    protected ChunkedManifestMediaSource(Uri manifestUri, Factory factory, Handler eventHandler,
                                         MediaSourceEventListener eventListener) {
        super(manifestUri, factory.manifestRetryCounter, eventHandler, eventListener);
        this.manifestDataSourceFactory = factory.manifestDataSourceFactory;
        this.livePresentationDelayMs = factory.livePresentationDelayMs;
    }

    @Override
    protected final DataSource createManifestDataSource() {
        return manifestDataSourceFactory.createDataSource();
    }
}
