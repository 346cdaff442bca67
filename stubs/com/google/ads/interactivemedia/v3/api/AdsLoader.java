// Stand-in for Google IMA SDK (not served by any registry): fetches the VAST tag over HTTP and hands an AdsManager to its listeners.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The contentComplete method below does nothing in this stub, while in the IMA SDK it tells the
 * loader the content has ended so that post-roll ads can play.
 */
public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final ImaSdkSettings settings;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    AdsLoader(ImaSdkSettings settings) {
        this.settings = settings;
    }

    public ImaSdkSettings getSettings() {
        return settings;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    /** Only VAST pre-rolls are served, so there is nothing left to play when content ends. */
    public void contentComplete() {
    }

    /** Loads the tag on a worker thread; the result reaches the listeners on the main thread. */
    public void requestAds(final AdsRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Ad> ads = null;
                String error;
                try {
                    ads = parseVast(request.adTagUrl);
                    error = ads.isEmpty() ? "VAST response has no linear ad" : null;
                } catch (Exception e) {
                    error = "VAST load failed: " + e;
                }
                final List<Ad> loaded = ads;
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {
                            AdErrorEvent event = new AdErrorEvent(new AdError(message));
                            for (AdErrorEvent.AdErrorListener l : new ArrayList<>(errorListeners)) {
                                l.onAdError(event);
                            }
                            return;
                        }
                        AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(
                                new AdsManager(request.adDisplayContainer.player, loaded));
                        for (AdsLoadedListener l : new ArrayList<>(loadedListeners)) {
                            l.onAdsManagerLoaded(event);
                        }
                    }
                });
            }
        }, "ima-ads-loader").start();
    }

    /** Each Ad with a Linear creative and a MediaFile becomes one ad of the pre-roll break. */
    private static List<Ad> parseVast(String tagUrl) throws Exception {
        Document doc;
        try (InputStream in = new URL(tagUrl).openStream()) {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        List<Ad> ads = new ArrayList<>();
        NodeList adNodes = doc.getElementsByTagName("Ad");
        for (int i = 0; i < adNodes.getLength(); i++) {
            Element ad = (Element) adNodes.item(i);
            // The IMA SDK follows VAST Wrapper redirects and picks a media file the player
            // supports; this stub reads only the fetched document and takes the first MediaFile of
            // each Ad, whatever its type.
            String mediaUrl = text(ad, "MediaFile");
            if (mediaUrl == null) {
                continue;
            }
            ads.add(new Ad(ad.getAttribute("id"), text(ad, "AdTitle"),
                    seconds(text(ad, "Duration")), mediaUrl, new AdPodInfo(0)));
        }
        return ads;
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() > 0 ? list.item(0).getTextContent().trim() : null;
    }

    /** "HH:MM:SS(.mmm)" to seconds; 0 when absent. */
    private static double seconds(String hms) {
        double ret = 0;
        if (hms != null) {
            for (String part : hms.split(":")) {
                ret = ret * 60 + Double.parseDouble(part);
            }
        }
        return ret;
    }
}
