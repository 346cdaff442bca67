package com.branovex.sdk.subtitles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bounded cache of decoded subtitle images, keyed by URL or by embedded-image id.
 */
class ImagePool {

    private static final int IMAGE_POOL_SIZE = 10;
    private static final String TAG = "ImagePool";
    private static final Paint IMAGE_PAINT = new Paint();
    /**
     * This holds the decoded images, key: baseuri, value: image.
     */
    private Map<String, Bitmap> imagePool = new LinkedHashMap<String, Bitmap>(IMAGE_POOL_SIZE) {
        // Adding an eleventh entry drops the oldest inserted one. The map keeps insertion order,
        // so reads do not refresh an entry.
        @Override
        protected boolean removeEldestEntry(Map.Entry entry) {
            return size() > IMAGE_POOL_SIZE;
        }
    };
    /**
     * This holds the uris to images to be downloaded/decoded in background.
     * This is a simple HashSet behavior.
     */
    private ConcurrentHashMap<String, String> pendingDownloadURLs = new ConcurrentHashMap<>();
    @Nullable
    private Canvas subtitlesCanvas;

    /**
     * This method sets the {@link Canvas} to which images should be drawn.
     */
    void setCanvas(@Nullable Canvas subtitlesCanvas) {
        this.subtitlesCanvas = subtitlesCanvas;
    }

    private void drawImageFromURI(String baseUrl, int left, int top, int right, int bottom) {
        Bitmap bitmap;
        // LinkedHashMap is not thread-safe, and downloads add entries from the main thread, so
        // every map access locks this pool.
        synchronized (this) {
            bitmap = imagePool.get(baseUrl);
        }
        // A missing image draws nothing. A later render draws it once it is in the pool.
        if (bitmap != null) {
            renderImage(left, top, right, bottom, bitmap);
        }
    }

    private void drawImageFromId(String id, int left, int top, int right, int bottom) {
        Bitmap bitmap;
        synchronized (this) {
            bitmap = imagePool.get(id);
        }
        if (bitmap != null) {
            renderImage(left, top, right, bottom, bitmap);
        }
    }

    private void renderImage(int left, int top, int right, int bottom, Bitmap bitmap) {
        // Nothing is drawn until setCanvas has supplied a canvas.
        if (subtitlesCanvas != null && bitmap != null) {
            // The whole bitmap is scaled into the destination rect. For example, a 100x50 image
            // drawn into (0,0,200,100) appears at double size.
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dst = new Rect(left, top, right, bottom);
            subtitlesCanvas.drawBitmap(bitmap, src, dst, IMAGE_PAINT);
        }
    }

    /**
     * Decodes a base64 embedded image and stores it in the pool if it is not there yet.
     *
     * @return the size of the newly decoded image, or null.
     */
    private Point storeImageFromData(String id, String data) {
        Bitmap bitmap;
        synchronized (this) {
            bitmap = imagePool.get(id);
        }
        if (bitmap == null) {
            try {
                byte[] imageData = Base64.decode(data, Base64.DEFAULT);
                Bitmap img = addImageFromByteArray(id, imageData, imageData.length);
                if (img != null) {
                    return new Point(img.getWidth(), img.getHeight());
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while decoding embedded image " + id + ": " + e.getMessage(), e);
            }
            return null;
        } else {
            return null; // already available in pool
        }
    }

    private Point storeImageFromURI(String uri) {
        Bitmap bitmap;
        synchronized (this) {
            bitmap = imagePool.get(uri);
        }
        // Returns null while the download is pending; the size is reported only once the image is
        // in the pool.
        if (bitmap == null) {
            addImageFromURI(uri);
        } else {
            return new Point(bitmap.getWidth(), bitmap.getHeight());
        }
        return null;
    }

    private boolean addImageFromURI(String uri) {
        synchronized (this) {
            // A URI that is already downloading or decoded returns early, so repeated requests for
            // one image normally start one task.
            if (pendingDownloadURLs.containsKey(uri) || imagePool.containsKey(uri)) {
                return true;
            }
        }
        pendingDownloadURLs.put(uri, uri);
        synchronized (this) {
            new ImageDownloadTask(this).execute(uri);
        }
        return true;
    }

    /**
     * Decodes image data and adds the result to the pool.
     *
     * @param data This is the image file ( jpeg, png etc ) data
     * @return the decoded image, or null if decoding failed.
     */
    private Bitmap addImageFromByteArray(String baseUrl, byte[] data, long size) {
        // Callers pass the array length as size, so the int cast keeps the value.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, (int) size);
        if (bitmap == null) {
            Log.e(TAG, "addImageFromByteArray() - Image is null after decode!!");
            return null;
        } else {
            addImageFromBitmap(baseUrl, bitmap);
            return bitmap;
        }
    }

    /**
     * Adds decoded bitmap to pool.
     */
    void addImageFromBitmap(String uri, Bitmap bitmap) {
        // Clears the pending mark. The put that follows may evict the oldest image.
        pendingDownloadURLs.remove(uri);
        synchronized (this) {
            imagePool.put(uri, bitmap);
        }
    }
}
