package ru.dalviza.sotalcloud.Utility.Data;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.LruCache;

/**
 * Memory cache of loaded images, keyed by link. It takes an eighth of the heap and drops the least
 * recently used images first. Logout clears it.
 */
public class CacheService {

    private static final LruCache<String, Bitmap> imageCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    @Nullable
    public static Bitmap getImage(@NonNull String link) {
        return imageCache.get(link);
    }

    public static void putImage(@NonNull String link, @NonNull Bitmap image) {
        imageCache.put(link, image);
    }

    public static void clear() {
        imageCache.evictAll();
    }
}
