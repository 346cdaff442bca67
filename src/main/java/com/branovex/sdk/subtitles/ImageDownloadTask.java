package com.branovex.sdk.subtitles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/*
 * This class is used to download images asynchronously, successfully
 * downloaded images will be added to the ImagePool on the main thread.
 */

class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "ImageDownloadTask";
    private ImagePool imagePool = null;
    private String url;
    private Exception exception;

    ImageDownloadTask(ImagePool imagePool) {
        this.imagePool = imagePool;
    }

    /**
     * Runs on a background thread. Exceptions are stored rather than thrown, so onPostExecute can
     * log them on the main thread.
     */
    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        try {
            url = params[0];
            bitmap = loadImageFromUri(url);
        } catch (Exception e) {
            exception = e;
        }
        return bitmap;
    }

    /**
     * load image from given uri string.
     *
     * @param strUri uri to the remote image.
     * @return downloaded image.
     * @throws IOException
     */
    private Bitmap loadImageFromUri(final String strUri) throws IOException {
        URL uri = new URL(strUri);
        URLConnection connection = uri.openConnection();
        // decodeStream returns null for data it cannot decode, and onPostExecute logs that as a
        // failure.
        try (InputStream in = connection.getInputStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap;
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }


    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Only a non-null bitmap with no exception reaches the pool. On failure the URL stays in
        // the pool's pending set, so later requests for it start no new download.
        if (exception == null) {
            if (bitmap != null) {
                imagePool.addImageFromBitmap(url, bitmap);
            } else {
                Log.e(TAG, "Unable to add subtitle image to pool: " + url);
            }
        } else {
            Log.e(TAG, "Unable to load subtitle image from '" + url + "': " + exception.getMessage(), exception);
        }
    }
}
