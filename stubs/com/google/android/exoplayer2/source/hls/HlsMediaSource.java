// Stand-in for ExoPlayer 2.6.1 (not served by any registry): an HLS stream (loads the master and the first variant playlist).
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ManifestMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.upstream.RetryCounter;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.UriUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Track groups: the video variants (one group), then one group per audio rendition (or one for the
 * audio muxed into the variants), then one per subtitle rendition, whose formats are those of the
 * master playlist's subtitles. The first variant's playlist gives the duration and whether the
 * stream is live; a master playlist whose variant playlist cannot be loaded plays as live with an
 * unknown duration.
 */
public final class HlsMediaSource extends ManifestMediaSource<HlsManifest> {

    private static final String TAG = "HlsMediaSource";

    /**
     * Segments are never loaded and live playlists never reloaded, so the extractor factory, the
     * segment retry counter and the playlist update settings are accepted without effect.
     */
    public static final class Factory {

        private final HlsDataSourceFactory dataSourceFactory;
        private ParsingLoadable.Parser<HlsPlaylist> playlistParser = new HlsPlaylistParser();
        private RetryCounter manifestRetryCounter;
        private int liveTailSegmentIndex = 3;

        public Factory(HlsDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setExtractorFactory(HlsExtractorFactory extractorFactory) {
            return this;
        }

        public Factory setPlaylistParser(ParsingLoadable.Parser<HlsPlaylist> playlistParser) {
            this.playlistParser = playlistParser;
            return this;
        }

        /**
         * Fork addition: the delays between attempts to load a playlist.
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

        /**
         * Fork addition: live playback starts at the segment this many segments before the last one.
         */
        public Factory setLiveTailSegmentIndex(int liveTailSegmentIndex) {
            this.liveTailSegmentIndex = liveTailSegmentIndex;
            return this;
        }

        /**
         * Fork addition.
         */
        public Factory setPlaylistUpdateTargetDurationCoefficient(float coefficient, boolean forceTargetDuration) {
            return this;
        }

        public HlsMediaSource createMediaSource(Uri uri, Handler eventHandler, MediaSourceEventListener eventListener) {
            return new HlsMediaSource(uri, this, eventHandler, eventListener);
        }
    }

    private final HlsDataSourceFactory dataSourceFactory;
    private final ParsingLoadable.Parser<HlsPlaylist> playlistParser;
    private final int liveTailSegmentIndex;

    private HlsMediaSource(Uri uri, Factory factory, Handler eventHandler, MediaSourceEventListener eventListener) {
        super(uri, factory.manifestRetryCounter, eventHandler, eventListener);
        this.dataSourceFactory = factory.dataSourceFactory;
        this.playlistParser = factory.playlistParser;
        this.liveTailSegmentIndex = factory.liveTailSegmentIndex;
    }

    @Override
    protected DataSource createManifestDataSource() {
        return dataSourceFactory.createDataSource(C.DATA_TYPE_MANIFEST);
    }

    @Override
    protected HlsManifest loadManifest(Uri uri) throws IOException {
        HlsPlaylist playlist = load(uri, playlistParser);
        if (playlist instanceof HlsMediaPlaylist) {
            // A bare media playlist is wrapped as one variant whose sample type is fixed to H.264,
            // so createTrackGroups always puts it in the video group. ExoPlayer's single-variant
            // wrapper leaves the sample type null.
            HlsMasterPlaylist.HlsUrl variant = new HlsMasterPlaylist.HlsUrl(playlist.baseUri,
                    Format.createContainerFormat("0", MimeTypes.APPLICATION_M3U8, MimeTypes.VIDEO_H264, null,
                            Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, 0, null));
            List<HlsMasterPlaylist.HlsUrl> variants = new ArrayList<>();
            variants.add(variant);
            return new HlsManifest(new HlsMasterPlaylist(playlist.baseUri, variants,
                    new ArrayList<HlsMasterPlaylist.HlsUrl>(), new ArrayList<HlsMasterPlaylist.HlsUrl>()),
                    (HlsMediaPlaylist) playlist);
        }
        HlsMasterPlaylist master = (HlsMasterPlaylist) playlist;
        HlsMediaPlaylist media = null;
        if (!master.variants.isEmpty()) {
            try {
                media = (HlsMediaPlaylist) load(Uri.parse(UriUtil.resolve(master.baseUri, master.variants.get(0).url)),
                        playlistParser);
            } catch (IOException | ClassCastException e) {
                Log.w(TAG, "No variant playlist, playing as live: " + e);
            }
        }
        return new HlsManifest(master, media);
    }

    @Override
    protected TrackGroupArray createTrackGroups(HlsManifest manifest) {
        HlsMasterPlaylist master = manifest.masterPlaylist;
        List<TrackGroup> groups = new ArrayList<>();
        List<Format> videoFormats = new ArrayList<>();
        String audioCodec = null;
        for (HlsMasterPlaylist.HlsUrl variant : master.variants) {
            if (MimeTypes.getTrackType(variant.format.sampleMimeType) == C.TRACK_TYPE_VIDEO) {
                videoFormats.add(variant.format);
            }
            if (audioCodec == null) {
                audioCodec = HlsPlaylistParser.getAudioCodec(variant.format.codecs);
            }
        }
        if (!videoFormats.isEmpty()) {
            groups.add(new TrackGroup(videoFormats.toArray(new Format[videoFormats.size()])));
        }
        for (HlsMasterPlaylist.HlsUrl audio : master.audios) {
            groups.add(new TrackGroup(audio.format));
        }
        if (master.audios.isEmpty() && audioCodec != null) {
            groups.add(new TrackGroup(Format.createContainerFormat("audio", MimeTypes.APPLICATION_M3U8,
                    MimeTypes.getMediaMimeType(audioCodec), audioCodec, Format.NO_VALUE, Format.NO_VALUE,
                    Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, 0, null)));
        }
        for (HlsMasterPlaylist.HlsUrl subtitle : master.subtitles) {
            groups.add(new TrackGroup(subtitle.format));
        }
        return new TrackGroupArray(groups.toArray(new TrackGroup[groups.size()]));
    }

    @Override
    protected Timeline createTimeline(HlsManifest manifest) {
        HlsMediaPlaylist media = manifest.mediaPlaylist;
        if (media == null) {
            return new Timeline(C.TIME_UNSET, 0, C.TIME_UNSET, true);
        }
        if (media.hasEndTag) {
            return new Timeline(media.durationUs, 0, C.TIME_UNSET, false);
        }
        long defaultPositionUs = 0;
        // With the default of 3 and ten segments, startSegment is 10 - 1 - 3 = 6, so playback
        // starts at the start of segment 6 (counting from 0). That is one segment earlier than
        // ExoPlayer, which starts at the third segment from the end. With four segments or fewer,
        // startSegment is 0 or less, the loop does not run, and the default position is 0.
        int startSegment = media.segmentDurationsUs.size() - 1 - liveTailSegmentIndex;
        for (int i = 0; i < startSegment; i++) {
            defaultPositionUs += media.segmentDurationsUs.get(i);
        }
        return new Timeline(media.durationUs, defaultPositionUs, C.TIME_UNSET, true);
    }
}
