// Stand-in for ExoPlayer 2.6.1 (not served by any registry): parses HLS master and media playlists.
package com.google.android.exoplayer2.source.hls.playlist;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Master playlists: #EXT-X-STREAM-INF (BANDWIDTH, RESOLUTION, CODECS, FRAME-RATE) and #EXT-X-MEDIA
 * of TYPE AUDIO and SUBTITLES (NAME, LANGUAGE, DEFAULT, URI). Media playlists:
 * #EXTINF, #EXT-X-ENDLIST and #EXT-X-PLAYLIST-TYPE. Without CODECS a
 * variant counts as H.264 video with AAC audio.
 */
public final class HlsPlaylistParser implements ParsingLoadable.Parser<HlsPlaylist> {

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");
    private static final String DEFAULT_AUDIO_CODEC = "mp4a.40.2";

    @Override
    public HlsPlaylist parse(Uri uri, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        List<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
            // ExoPlayer throws an UnrecognizedInputFormatException, a ParserException and so an
            // IOException, when the header is missing; this stub throws a plain IOException.
            throw new IOException("Not an HLS playlist: " + uri);
        }
        for (String tag : lines) {
            if (tag.startsWith("#EXT-X-STREAM-INF:") || tag.startsWith("#EXT-X-MEDIA:")) {
                return parseMasterPlaylist(lines, uri.toString());
            }
        }
        // Any other input is taken as a media playlist here, whereas ExoPlayer throws a
        // ParserException when it finds neither master nor media playlist tags.
        return parseMediaPlaylist(lines, uri.toString());
    }

    /**
     * The first audio codec in a CODECS value; AAC when there is no CODECS value.
     */
    public static String getAudioCodec(String codecs) {
        if (codecs == null) {
            return DEFAULT_AUDIO_CODEC;
        }
        for (String codec : codecs.split(",")) {
            if (MimeTypes.getTrackTypeOfCodec(codec) == C.TRACK_TYPE_AUDIO) {
                return codec.trim();
            }
        }
        return null;
    }

    private static HlsMasterPlaylist parseMasterPlaylist(List<String> lines, String baseUri) {
        List<HlsMasterPlaylist.HlsUrl> variants = new ArrayList<>();
        List<Map<String, String>> media = new ArrayList<>();
        String audioCodec = null;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.startsWith("#EXT-X-MEDIA:")) {
                media.add(parseAttributes(line));
            } else if (line.startsWith("#EXT-X-STREAM-INF:") && i + 1 < lines.size()) {
                Map<String, String> attributes = parseAttributes(line);
                String codecs = attributes.get("CODECS");
                String sampleMimeType = codecs == null ? MimeTypes.VIDEO_H264 : MimeTypes.getVideoMediaMimeType(codecs);
                if (sampleMimeType == null && getAudioCodec(codecs) != null) {
                    sampleMimeType = MimeTypes.getMediaMimeType(getAudioCodec(codecs));
                }
                int width = Format.NO_VALUE;
                int height = Format.NO_VALUE;
                String resolution = attributes.get("RESOLUTION");
                if (resolution != null && resolution.contains("x")) {
                    width = Integer.parseInt(resolution.substring(0, resolution.indexOf('x')));
                    height = Integer.parseInt(resolution.substring(resolution.indexOf('x') + 1));
                }
                String frameRate = attributes.get("FRAME-RATE");
                Format format = Format.createContainerFormat(Integer.toString(variants.size()),
                        MimeTypes.APPLICATION_M3U8, sampleMimeType, codecs, parseInt(attributes.get("BANDWIDTH")),
                        width, height, frameRate == null ? Format.NO_VALUE : Float.parseFloat(frameRate),
                        Format.NO_VALUE, 0, null);
                variants.add(new HlsMasterPlaylist.HlsUrl(lines.get(++i), format));
                if (audioCodec == null) {
                    audioCodec = getAudioCodec(codecs);
                }
            }
        }
        if (audioCodec == null) {
            audioCodec = DEFAULT_AUDIO_CODEC;
        }
        List<HlsMasterPlaylist.HlsUrl> audios = new ArrayList<>();
        List<HlsMasterPlaylist.HlsUrl> subtitles = new ArrayList<>();
        for (Map<String, String> attributes : media) {
            String name = attributes.get("NAME");
            // Only DEFAULT sets a flag here; ExoPlayer also turns FORCED and AUTOSELECT into
            // selection flags.
            int selectionFlags = "YES".equals(attributes.get("DEFAULT")) ? C.SELECTION_FLAG_DEFAULT : 0;
            String language = attributes.get("LANGUAGE");
            // Media of TYPE CLOSED-CAPTIONS is dropped here, while ExoPlayer turns it into caption
            // formats carried in the variants.
            if ("AUDIO".equals(attributes.get("TYPE"))) {
                audios.add(new HlsMasterPlaylist.HlsUrl(attributes.get("URI"), Format.createContainerFormat(name,
                        MimeTypes.APPLICATION_M3U8, MimeTypes.getMediaMimeType(audioCodec), audioCodec,
                        Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                        selectionFlags, language)));
            } else if ("SUBTITLES".equals(attributes.get("TYPE"))) {
                subtitles.add(new HlsMasterPlaylist.HlsUrl(attributes.get("URI"), Format.createContainerFormat(name,
                        MimeTypes.APPLICATION_M3U8, MimeTypes.TEXT_VTT, null, Format.NO_VALUE, Format.NO_VALUE,
                        Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, selectionFlags, language)));
            }
        }
        return new HlsMasterPlaylist(baseUri, variants, audios, subtitles);
    }

    private static HlsMediaPlaylist parseMediaPlaylist(List<String> lines, String baseUri) {
        List<Long> segmentDurationsUs = new ArrayList<>();
        boolean hasEndTag = false;
        for (String line : lines) {
            // Only segment durations are kept here; segment URIs and tags such as EXT-X-KEY,
            // EXT-X-BYTERANGE and EXT-X-MEDIA-SEQUENCE, which ExoPlayer parses into its segments,
            // are ignored.
            if (line.startsWith("#EXTINF:")) {
                String duration = line.substring(line.indexOf(':') + 1);
                if (duration.contains(",")) {
                    duration = duration.substring(0, duration.indexOf(','));
                }
                segmentDurationsUs.add((long) (Double.parseDouble(duration.trim()) * 1000000));
            } else if (line.equals("#EXT-X-ENDLIST") || line.equals("#EXT-X-PLAYLIST-TYPE:VOD")) {
                hasEndTag = true;
            }
        }
        return new HlsMediaPlaylist(baseUri, segmentDurationsUs, hasEndTag);
    }

    private static Map<String, String> parseAttributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            String value = matcher.group(2);
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            attributes.put(matcher.group(1), value);
        }
        return attributes;
    }

    private static int parseInt(String value) {
        return value == null ? Format.NO_VALUE : Integer.parseInt(value.trim());
    }
}
