// Stand-in for ExoPlayer 2.6.1 (not served by any registry): parses a Smooth Streaming manifest.
package com.google.android.exoplayer2.source.smoothstreaming.manifest;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.MimeTypes;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads SmoothStreamingMedia (TimeScale, Duration, DVRWindowLength, IsLive), StreamIndex (Type,
 * Language, Url) with its QualityLevels (Index, Bitrate, FourCC, MaxWidth, MaxHeight,
 * SamplingRate) and chunks (c: t, d).
 */
public final class SsManifestParser implements ParsingLoadable.Parser<SsManifest> {

    private static final long DEFAULT_TIMESCALE = 10000000;

    @Override
    public SsManifest parse(Uri uri, InputStream inputStream) throws IOException {
        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(inputStream, null);
            if (xpp.next() != XmlPullParser.START_TAG || !"SmoothStreamingMedia".equals(xpp.getName())) {
                throw new IOException("Not a Smooth Streaming manifest: " + uri);
            }
            long timescale = parseLong(xpp.getAttributeValue(null, "TimeScale"), DEFAULT_TIMESCALE);
            long duration = parseLong(xpp.getAttributeValue(null, "Duration"), 0);
            long dvrWindowLength = parseLong(xpp.getAttributeValue(null, "DVRWindowLength"), 0);
            boolean isLive = "true".equalsIgnoreCase(xpp.getAttributeValue(null, "IsLive"));
            List<SsManifest.StreamElement> streamElements = new ArrayList<>();
            int event;
            while ((event = xpp.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "StreamIndex".equals(xpp.getName())) {
                    streamElements.add(parseStreamIndex(xpp, uri.toString()));
                }
            }
            return new SsManifest(isLive, duration == 0 ? C.TIME_UNSET : duration * 1000000 / timescale,
                    dvrWindowLength == 0 ? C.TIME_UNSET : dvrWindowLength * 1000000 / timescale,
                    streamElements.toArray(new SsManifest.StreamElement[streamElements.size()]));
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    private static SsManifest.StreamElement parseStreamIndex(XmlPullParser xpp, String baseUri)
            throws XmlPullParserException, IOException {
        // ExoPlayer requires Type and Url here, and Bitrate on each QualityLevel, and throws a
        // MissingFieldException without them; this stub falls back to defaults instead.
        String type = xpp.getAttributeValue(null, "Type");
        String language = xpp.getAttributeValue(null, "Language");
        String chunkTemplate = xpp.getAttributeValue(null, "Url");
        String containerMimeType = "video".equals(type) ? "video/mp4" : "audio".equals(type) ? "audio/mp4" : "application/mp4";
        List<Format> formats = new ArrayList<>();
        List<Long> chunkStartTimes = new ArrayList<>();
        long nextStartTime = 0;
        int event;
        while ((event = xpp.next()) != XmlPullParser.END_DOCUMENT
                && !(event == XmlPullParser.END_TAG && "StreamIndex".equals(xpp.getName()))) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("QualityLevel".equals(xpp.getName())) {
                String index = xpp.getAttributeValue(null, "Index");
                formats.add(Format.createContainerFormat(index != null ? index : Integer.toString(formats.size()),
                        containerMimeType, getSampleMimeType(xpp.getAttributeValue(null, "FourCC")), null,
                        (int) parseLong(xpp.getAttributeValue(null, "Bitrate"), Format.NO_VALUE),
                        (int) parseLong(xpp.getAttributeValue(null, "MaxWidth"), Format.NO_VALUE),
                        (int) parseLong(xpp.getAttributeValue(null, "MaxHeight"), Format.NO_VALUE), Format.NO_VALUE,
                        (int) parseLong(xpp.getAttributeValue(null, "SamplingRate"), Format.NO_VALUE), 0, language));
            } else if ("c".equals(xpp.getName())) {
                // A chunk without t starts where the previous one ended by its d, so a missing d
                // repeats the previous start time; ExoPlayer throws a ParserException when it
                // cannot infer a start time and also expands the r repeat count, which this stub
                // ignores.
                long startTime = parseLong(xpp.getAttributeValue(null, "t"), nextStartTime);
                chunkStartTimes.add(startTime);
                nextStartTime = startTime + parseLong(xpp.getAttributeValue(null, "d"), 0);
            }
        }
        long[] startTimes = new long[chunkStartTimes.size()];
        for (int i = 0; i < startTimes.length; i++) {
            startTimes[i] = chunkStartTimes.get(i);
        }
        return new SsManifest.StreamElement(baseUri, chunkTemplate, formats.toArray(new Format[formats.size()]),
                startTimes);
    }

    private static String getSampleMimeType(String fourCc) {
        if (fourCc == null) {
            return null;
        }
        switch (fourCc.toUpperCase()) {
            case "H264":
            case "X264":
            case "AVC1":
            case "DAVC":
                return MimeTypes.VIDEO_H264;
            case "AAC":
            case "AACL":
            case "AACH":
            case "AACP":
                return MimeTypes.AUDIO_AAC;
            case "TTML":
            case "DFXP":
                return MimeTypes.APPLICATION_TTML;
            case "AC-3":
            case "DAC3":
                return "audio/ac3";
            case "EC-3":
            case "DEC3":
                return "audio/eac3";
            // ExoPlayer also maps the DTS FourCCs and Opus, which give null here.
            default:
                return null;
        }
    }

    private static long parseLong(String value, long defaultValue) {
        return value != null ? Long.parseLong(value.trim()) : defaultValue;
    }
}
