// Stand-in for Google Cast framework for the support library (not served by any registry): the stand-in receiver's media player: keeps the loaded media, tracks, text style, position and status and tells its listeners.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class RemoteMediaClient {

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    private final List<Listener> listeners = new ArrayList<>();
    private MediaInfo mediaInfo;
    private MediaStatus mediaStatus;
    private TextTrackStyle textTrackStyle;
    /** Stream position in ms at {@link #positionTime} (elapsed realtime). */
    private long position;
    private long positionTime;

    /** Made with each CastSession. */
    public RemoteMediaClient() {
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Unlike the Cast library, which sends the load to the receiver and returns a PendingResult,
     * this applies it at once, returns nothing and reports metadata, then status, before any
     * stream tracks are read.
     */
    public void load(MediaInfo info, boolean autoplay, long playPosition) {
        sendingRequest();
        mediaInfo = info;
        position = playPosition;
        positionTime = SystemClock.elapsedRealtime();
        mediaStatus = new MediaStatus(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, new long[0]);
        for (Listener l : new ArrayList<>(listeners)) {
            l.onMetadataUpdated();
        }
        statusUpdated();
        readStreamTracks(info);
    }

    /**
     * As a custom receiver does once it has read the stream's manifest (HLS master playlist or
     * DASH MPD): adds its audio, text and video tracks (video with bandwidth, width and height as
     * custom data) to the loaded media's tracks and reports the status.
     */
    private void readStreamTracks(final MediaInfo info) {
        // Stream tracks arrive later on the main thread, and only while the same MediaInfo is
        // still loaded; any read or parse failure leaves the tracks as they were and reports
        // nothing.
        if (info.getMediaTracks() == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MediaTrack> tracks = new ArrayList<>();
                try (InputStream in = new URL(info.getContentId()).openStream()) {
                    String manifest = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    long id = info.getMediaTracks().size() + 1;
                    if (manifest.startsWith("#EXTM3U")) {
                        for (String line : manifest.split("\n")) {
                            String type = attribute(line, "TYPE"), resolution = attribute(line, "RESOLUTION");
                            if (line.startsWith("#EXT-X-MEDIA:") && ("AUDIO".equals(type) || "SUBTITLES".equals(type))) {
                                tracks.add(new MediaTrack.Builder(id++, "AUDIO".equals(type) ? MediaTrack.TYPE_AUDIO : MediaTrack.TYPE_TEXT)
                                        .setLanguage(attribute(line, "LANGUAGE")).setName(attribute(line, "NAME")).build());
                            } else if (line.startsWith("#EXT-X-STREAM-INF:") && resolution != null) {
                                String[] size = resolution.split("x");
                                tracks.add(videoTrack(id++, attribute(line, "BANDWIDTH"), size[0], size[1]));
                            }
                        }
                    } else {
                        NodeList sets = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                .parse(new java.io.ByteArrayInputStream(manifest.getBytes("UTF-8"))).getElementsByTagName("AdaptationSet");
                        for (int i = 0; i < sets.getLength(); i++) {
                            Element set = (Element) sets.item(i);
                            String type = set.getAttribute("contentType");
                            if (type.equals("video")) {
                                NodeList representations = set.getElementsByTagName("Representation");
                                for (int j = 0; j < representations.getLength(); j++) {
                                    Element r = (Element) representations.item(j);
                                    tracks.add(videoTrack(id++, r.getAttribute("bandwidth"), r.getAttribute("width"), r.getAttribute("height")));
                                }
                            } else if (type.equals("audio") || type.equals("text")) {
                                tracks.add(new MediaTrack.Builder(id++, type.equals("audio") ? MediaTrack.TYPE_AUDIO : MediaTrack.TYPE_TEXT)
                                        .setLanguage(set.getAttribute("lang"))
                                        .setContentType(set.getAttribute("mimeType")).build());
                            }
                        }
                    }
                } catch (Exception e) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaInfo == info) {
                            info.getMediaTracks().addAll(tracks);
                            statusUpdated();
                        }
                    }
                });
            }
        }, "cast-receiver").start();
    }

    private static String attribute(String line, String name) {
        Matcher m = Pattern.compile("[:,]" + name + "=(\"([^\"]*)\"|[^,]*)").matcher(line);
        return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static MediaTrack videoTrack(long id, String bandwidth, String width, String height) throws Exception {
        return new MediaTrack.Builder(id, MediaTrack.TYPE_VIDEO).setCustomData(new JSONObject().put("bandwidth", Integer.parseInt(bandwidth))
                .put("width", Integer.parseInt(width)).put("height", Integer.parseInt(height))).build();
    }

    /** The style the receiver draws text tracks with. */
    public TextTrackStyle getTextTrackStyle() {
        return textTrackStyle;
    }

    /**
     * Takes effect at once and returns nothing, where the Cast library returns a PendingResult;
     * with no media loaded the call is ignored.
     */
    public void setActiveMediaTracks(long[] trackIds) {
        if (mediaStatus == null) {
            return;
        }
        sendingRequest();
        mediaStatus = new MediaStatus(mediaStatus.getPlayerState(), trackIds.clone());
        statusUpdated();
    }

    public void setTextTrackStyle(TextTrackStyle style) {
        if (mediaStatus == null) {
            return;
        }
        sendingRequest();
        textTrackStyle = style;
        statusUpdated();
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public int getPlayerState() {
        return mediaStatus != null ? mediaStatus.getPlayerState() : MediaStatus.PLAYER_STATE_IDLE;
    }

    public boolean hasMediaSession() {
        return mediaStatus != null;
    }

    /** The loaded position, advanced by the time spent playing since. */
    public long getApproximateStreamPosition() {
        // Counts playing time at normal speed and never stops at the duration: loaded at 10000 ms
        // and playing for 2500 ms gives 12500.
        long ret = position;
        if (getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
            ret += SystemClock.elapsedRealtime() - positionTime;
        }
        return ret;
    }

    private void sendingRequest() {
        for (Listener l : new ArrayList<>(listeners)) {
            l.onSendingRemoteMediaRequest();
        }
    }

    private void statusUpdated() {
        for (Listener l : new ArrayList<>(listeners)) {
            l.onStatusUpdated();
        }
    }
}
