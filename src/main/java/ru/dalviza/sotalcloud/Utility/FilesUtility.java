/*
 * Fetches JSON text from a server-relative address with the shared OkHttp client and copies each
 * successful, non-empty body into a file in the app's private files directory. When the request
 * throws, returns an error status or has an empty body, the last saved copy is read back instead,
 * so callers get fresh text, older text or null.
 */
package ru.dalviza.sotalcloud.Utility;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import okhttp3.Request;
import okhttp3.Response;

import ru.dalviza.sotalcloud.Net.RequestUtility;

/**
 * Downloads of JSON tables, kept in a cache file for the next start without network.
 */
public class FilesUtility
{
    /**
     * The same charset is used for writing and reading, so stored bytes decode back to the text
     * that was saved.
     */
    private static final Charset utf8 = Charset.forName("UTF-8");

    /**
     * Synchronous. Returns the downloaded text and stores it under cacheFileName; when the
     * download fails, returns the stored copy, or null without one.
     */
    @Nullable
    public static String prepareJsonFromUrl(@NonNull Context context, @NonNull String url, @NonNull String cacheFileName)
    {
        File cacheFile = new File(context.getFilesDir(), cacheFileName);
        try
        {
            Request request = new Request.Builder().url(RequestUtility.serverUrl(url)).build();
            try (Response response = RequestUtility.client.newCall(request).execute())
            {
                // A missing body counts as empty text, which, like an error status, skips the
                // write and falls through to the cached copy.
                String text = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful() && !text.isEmpty())
                {
                    // FileOutputStream truncates the old file, so the cache holds only the latest
                    // successful body.
                    try (OutputStream output = new FileOutputStream(cacheFile))
                    {
                        output.write(text.getBytes(utf8));
                    }
                    return text;
                }
            }
        }
        catch (Exception e)
        {
            AppLog.error(e);
        }

        return readFile(cacheFile);
    }

    @Nullable
    private static String readFile(@NonNull File file)
    {
        if (!file.exists())
            return null;

        try (InputStream input = new FileInputStream(file))
        {
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            while (offset < data.length)
            {
                // A read may return fewer bytes than asked, so the loop continues until the buffer
                // is full or the stream ends; a 10-byte file read as 6 and then 4 bytes ends with
                // offset 10.
                int count = input.read(data, offset, data.length - offset);
                if (count < 0)
                    break;
                offset += count;
            }
            // Decoding only up to offset leaves out unfilled buffer bytes when the stream ends
            // early.
            return new String(data, 0, offset, utf8);
        }
        catch (Exception e)
        {
            AppLog.error(e);
            return null;
        }
    }
}
