// Stand-in for ExoPlayer 2.6.1 (not served by any registry): parses a DASH MPD.
package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.UriUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads MPD (type, mediaPresentationDuration, availabilityStartTime, timeShiftBufferDepth,
 * suggestedPresentationDelay), Period (start, duration), AdaptationSet and Representation
 * (mimeType, codecs, lang, width, height, frameRate, audioSamplingRate, bandwidth; an
 * AdaptationSet's values are its Representations' defaults), BaseURL, SegmentTemplate (startNumber,
 * duration, timescale) and the descriptor elements. A Role "main" marks the default track.
 */
public final class DashManifestParser implements ParsingLoadable.Parser<DashManifest> {

    private static final Pattern DURATION = Pattern.compile(
            "^(-)?P(([0-9]*)Y)?(([0-9]*)M)?(([0-9]*)D)?(T(([0-9]*)H)?(([0-9]*)M)?(([0-9.]*)S)?)?$");
    private static final Pattern DATE_TIME = Pattern.compile(
            "(\\d\\d\\d\\d)-(\\d\\d)-(\\d\\d)[Tt](\\d\\d):(\\d\\d):(\\d\\d)([.,](\\d+))?([Zz]|([+-])(\\d\\d):?(\\d\\d))?");

    /**
     * What an AdaptationSet passes down to its Representations.
     */
    private static final class Defaults {
        String mimeType;
        String codecs;
        String language;
        int width = Format.NO_VALUE;
        int height = Format.NO_VALUE;
        float frameRate = Format.NO_VALUE;
        int sampleRate = Format.NO_VALUE;
        int selectionFlags;
        boolean segmented;
        int startNumber = 1;
        long segmentDuration;
        long timescale = 1;

        Defaults copy() {
            Defaults copy = new Defaults();
            copy.mimeType = mimeType;
            copy.codecs = codecs;
            copy.language = language;
            copy.width = width;
            copy.height = height;
            copy.frameRate = frameRate;
            copy.sampleRate = sampleRate;
            copy.selectionFlags = selectionFlags;
            copy.segmented = segmented;
            copy.startNumber = startNumber;
            copy.segmentDuration = segmentDuration;
            copy.timescale = timescale;
            return copy;
        }
    }

    @Override
    public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(inputStream, null);
            if (xpp.next() != XmlPullParser.START_TAG || !"MPD".equals(xpp.getName())) {
                throw new IOException("Not a DASH MPD: " + uri);
            }
            return parseMpd(xpp, uri.toString());
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    private static DashManifest parseMpd(XmlPullParser xpp, String baseUrl) throws XmlPullParserException, IOException {
        boolean dynamic = "dynamic".equals(xpp.getAttributeValue(null, "type"));
        long durationMs = parseDuration(xpp.getAttributeValue(null, "mediaPresentationDuration"));
        long availabilityStartTimeMs = parseDateTime(xpp.getAttributeValue(null, "availabilityStartTime"));
        long timeShiftBufferDepthMs = parseDuration(xpp.getAttributeValue(null, "timeShiftBufferDepth"));
        long suggestedPresentationDelayMs = parseDuration(xpp.getAttributeValue(null, "suggestedPresentationDelay"));
        List<Period> periods = new ArrayList<>();
        long nextPeriodStartMs = 0;
        while (nextChild(xpp, "MPD")) {
            if ("BaseURL".equals(xpp.getName())) {
                baseUrl = UriUtil.resolve(baseUrl, xpp.nextText());
            } else if ("Period".equals(xpp.getName())) {
                long startMs = parseDuration(xpp.getAttributeValue(null, "start"));
                long periodDurationMs = parseDuration(xpp.getAttributeValue(null, "duration"));
                startMs = startMs != C.TIME_UNSET ? startMs : nextPeriodStartMs;
                nextPeriodStartMs = periodDurationMs != C.TIME_UNSET && startMs != C.TIME_UNSET
                        ? startMs + periodDurationMs : C.TIME_UNSET;
                periods.add(parsePeriod(xpp, baseUrl, startMs));
            } else {
                skip(xpp);
            }
        }
        // When no duration is given, this stub keeps C.TIME_UNSET for a dynamic MPD, for an MPD
        // with no periods, and for one whose last period has no end. ExoPlayer instead sets a
        // dynamic MPD's duration from the period ends too, and throws a ParserException for a
        // static MPD with an unknown duration or with no periods.
        if (durationMs == C.TIME_UNSET && !dynamic && nextPeriodStartMs != C.TIME_UNSET && !periods.isEmpty()) {
            durationMs = nextPeriodStartMs;
        }
        return new DashManifest(availabilityStartTimeMs, durationMs, dynamic, timeShiftBufferDepthMs,
                suggestedPresentationDelayMs, false, periods);
    }

    private static Period parsePeriod(XmlPullParser xpp, String baseUrl, long startMs)
            throws XmlPullParserException, IOException {
        List<AdaptationSet> adaptationSets = new ArrayList<>();
        while (nextChild(xpp, "Period")) {
            if ("BaseURL".equals(xpp.getName())) {
                baseUrl = UriUtil.resolve(baseUrl, xpp.nextText());
            } else if ("AdaptationSet".equals(xpp.getName())) {
                adaptationSets.add(parseAdaptationSet(xpp, baseUrl));
            } else {
                skip(xpp);
            }
        }
        return new Period(startMs, adaptationSets);
    }

    private static AdaptationSet parseAdaptationSet(XmlPullParser xpp, String baseUrl)
            throws XmlPullParserException, IOException {
        Defaults defaults = readDefaults(xpp, new Defaults());
        List<Representation> representations = new ArrayList<>();
        List<Descriptor> accessibility = new ArrayList<>();
        List<Descriptor> supplemental = new ArrayList<>();
        List<Descriptor> roles = new ArrayList<>();
        List<Descriptor> essential = new ArrayList<>();
        List<Descriptor> viewpoints = new ArrayList<>();
        List<Descriptor> ratings = new ArrayList<>();
        List<Descriptor> inbandEventStreams = new ArrayList<>();
        while (nextChild(xpp, "AdaptationSet")) {
            switch (xpp.getName()) {
                case "BaseURL":
                    baseUrl = UriUtil.resolve(baseUrl, xpp.nextText());
                    break;
                case "Role":
                    Descriptor role = parseDescriptor(xpp);
                    roles.add(role);
                    if ("main".equals(role.value)) {
                        // Any Role whose value is main sets the default flag here, whatever its
                        // schemeIdUri; ExoPlayer also requires the scheme urn:mpeg:dash:role:2011.
                        defaults.selectionFlags = C.SELECTION_FLAG_DEFAULT;
                    }
                    break;
                case "Accessibility":
                    accessibility.add(parseDescriptor(xpp));
                    break;
                case "EssentialProperty":
                    essential.add(parseDescriptor(xpp));
                    break;
                case "SupplementalProperty":
                    supplemental.add(parseDescriptor(xpp));
                    break;
                case "Viewpoint":
                    viewpoints.add(parseDescriptor(xpp));
                    break;
                case "Rating":
                    ratings.add(parseDescriptor(xpp));
                    break;
                case "InbandEventStream":
                    inbandEventStreams.add(parseDescriptor(xpp));
                    break;
                // Only startNumber, duration and timescale are kept here. The media and
                // initialization URL templates and any SegmentTimeline are skipped, whereas
                // ExoPlayer builds segment URLs and timings from them.
                case "SegmentTemplate":
                    readSegmentTemplate(xpp, defaults);
                    skip(xpp);
                    break;
                case "Representation":
                    representations.add(parseRepresentation(xpp, baseUrl, defaults.copy(), representations.size()));
                    break;
                // SegmentBase, SegmentList and ContentProtection are skipped here along with
                // anything unknown, while ExoPlayer parses them.
                default:
                    skip(xpp);
                    break;
            }
        }
        return new AdaptationSet(representations, accessibility, supplemental, roles, essential, viewpoints, ratings,
                inbandEventStreams);
    }

    private static Representation parseRepresentation(XmlPullParser xpp, String baseUrl, Defaults defaults, int index)
            throws XmlPullParserException, IOException {
        String id = xpp.getAttributeValue(null, "id");
        int bitrate = parseInt(xpp.getAttributeValue(null, "bandwidth"), Format.NO_VALUE);
        readDefaults(xpp, defaults);
        List<Descriptor> essential = new ArrayList<>();
        while (nextChild(xpp, "Representation")) {
            if ("BaseURL".equals(xpp.getName())) {
                baseUrl = UriUtil.resolve(baseUrl, xpp.nextText());
            } else if ("EssentialProperty".equals(xpp.getName())) {
                essential.add(parseDescriptor(xpp));
            } else if ("SegmentTemplate".equals(xpp.getName())) {
                readSegmentTemplate(xpp, defaults);
                skip(xpp);
            } else {
                skip(xpp);
            }
        }
        Format format = Format.createContainerFormat(id != null ? id : Integer.toString(index), defaults.mimeType,
                getSampleMimeType(defaults.mimeType, defaults.codecs), defaults.codecs, bitrate, defaults.width,
                defaults.height, defaults.frameRate, defaults.sampleRate, defaults.selectionFlags, defaults.language);
        if (defaults.segmented) {
            return new Representation.MultiSegmentRepresentation(format, baseUrl, essential, defaults.startNumber,
                    defaults.segmentDuration, defaults.timescale);
        }
        return new Representation(format, baseUrl, essential);
    }

    private static Defaults readDefaults(XmlPullParser xpp, Defaults defaults) {
        defaults.mimeType = parseString(xpp.getAttributeValue(null, "mimeType"), defaults.mimeType);
        defaults.codecs = parseString(xpp.getAttributeValue(null, "codecs"), defaults.codecs);
        defaults.language = parseString(xpp.getAttributeValue(null, "lang"), defaults.language);
        defaults.width = parseInt(xpp.getAttributeValue(null, "width"), defaults.width);
        defaults.height = parseInt(xpp.getAttributeValue(null, "height"), defaults.height);
        defaults.sampleRate = parseInt(xpp.getAttributeValue(null, "audioSamplingRate"), defaults.sampleRate);
        String frameRate = xpp.getAttributeValue(null, "frameRate");
        if (frameRate != null) {
            int slash = frameRate.indexOf('/');
            defaults.frameRate = slash < 0 ? Float.parseFloat(frameRate)
                    : Float.parseFloat(frameRate.substring(0, slash)) / Float.parseFloat(frameRate.substring(slash + 1));
        }
        return defaults;
    }

    private static void readSegmentTemplate(XmlPullParser xpp, Defaults defaults) {
        defaults.segmented = true;
        defaults.startNumber = parseInt(xpp.getAttributeValue(null, "startNumber"), defaults.startNumber);
        String duration = xpp.getAttributeValue(null, "duration");
        defaults.segmentDuration = duration != null ? Long.parseLong(duration) : defaults.segmentDuration;
        String timescale = xpp.getAttributeValue(null, "timescale");
        defaults.timescale = timescale != null ? Long.parseLong(timescale) : defaults.timescale;
    }

    private static Descriptor parseDescriptor(XmlPullParser xpp) throws XmlPullParserException, IOException {
        Descriptor descriptor = new Descriptor(xpp.getAttributeValue(null, "schemeIdUri"),
                xpp.getAttributeValue(null, "value"), xpp.getAttributeValue(null, "id"));
        skip(xpp);
        return descriptor;
    }

    /**
     * Text and image tracks keep their container type; audio and video take the type of their codec.
     */
    private static String getSampleMimeType(String containerMimeType, String codecs) {
        // With no container type this stub guesses the sample type from the codecs, where
        // ExoPlayer gives null.
        if (containerMimeType == null) {
            return MimeTypes.getMediaMimeType(codecs);
        }
        int trackType = MimeTypes.getTrackType(containerMimeType);
        if (trackType == C.TRACK_TYPE_VIDEO) {
            return MimeTypes.getVideoMediaMimeType(codecs);
        } else if (trackType == C.TRACK_TYPE_AUDIO) {
            return codecs == null ? null : MimeTypes.getMediaMimeType(codecs.split(",")[0]);
        } else if (trackType == C.TRACK_TYPE_TEXT || MimeTypes.isImage(containerMimeType)) {
            return containerMimeType;
        }
        // Other containers fall back to MimeTypes.getMediaMimeType of the codecs. ExoPlayer maps
        // application/mp4 with stpp or wvtt codecs to its subtitle types and otherwise returns
        // null.
        return MimeTypes.getMediaMimeType(codecs);
    }

    /**
     * Moves to the next child element of the element named parent; false at its end tag.
     */
    private static boolean nextChild(XmlPullParser xpp, String parent) throws XmlPullParserException, IOException {
        while (true) {
            int event = xpp.next();
            if (event == XmlPullParser.START_TAG) {
                return true;
            }
            if ((event == XmlPullParser.END_TAG && parent.equals(xpp.getName())) || event == XmlPullParser.END_DOCUMENT) {
                return false;
            }
        }
    }

    /**
     * Moves past the end tag of the current element.
     */
    private static void skip(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            int event = xpp.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                return;
            }
        }
    }

    private static String parseString(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }

    private static int parseInt(String value, int defaultValue) {
        return value != null ? Integer.parseInt(value.trim()) : defaultValue;
    }

    /**
     * An xs:duration in milliseconds (a year counts 365 days, a month 30), or C.TIME_UNSET.
     */
    private static long parseDuration(String value) {
        if (value == null) {
            return C.TIME_UNSET;
        }
        Matcher matcher = DURATION.matcher(value.trim());
        // A value that does not match gives C.TIME_UNSET in this stub. ExoPlayer's
        // Util.parseXsDuration reads such a value as a plain number of hours, and it counts a year
        // and a month by their mean lengths rather than 365 and 30 days.
        if (!matcher.matches()) {
            return C.TIME_UNSET;
        }
        double seconds = parseDouble(matcher.group(3)) * 365 * 86400 + parseDouble(matcher.group(5)) * 30 * 86400
                + parseDouble(matcher.group(7)) * 86400 + parseDouble(matcher.group(10)) * 3600
                + parseDouble(matcher.group(12)) * 60 + parseDouble(matcher.group(14));
        long durationMs = (long) (seconds * 1000);
        return matcher.group(1) != null ? -durationMs : durationMs;
    }

    private static double parseDouble(String value) {
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    /**
     * An xs:dateTime in milliseconds since the epoch (UTC when no zone is given), or C.TIME_UNSET.
     */
    private static long parseDateTime(String value) {
        if (value == null) {
            return C.TIME_UNSET;
        }
        Matcher matcher = DATE_TIME.matcher(value.trim());
        // A malformed date gives C.TIME_UNSET in this stub, where ExoPlayer's Util.parseXsDateTime
        // throws a ParserException.
        if (!matcher.matches()) {
            return C.TIME_UNSET;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)) - 1,
                Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4)),
                Integer.parseInt(matcher.group(5)), Integer.parseInt(matcher.group(6)));
        long timeMs = calendar.getTimeInMillis();
        if (matcher.group(8) != null) {
            timeMs += (long) (Double.parseDouble("0." + matcher.group(8)) * 1000);
        }
        if (matcher.group(10) != null) {
            long offsetMinutes = Integer.parseInt(matcher.group(11)) * 60 + Integer.parseInt(matcher.group(12));
            timeMs -= ("-".equals(matcher.group(10)) ? -1 : 1) * offsetMinutes * 60000;
        }
        return timeMs;
    }
}
