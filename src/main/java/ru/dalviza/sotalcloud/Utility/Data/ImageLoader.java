package ru.dalviza.sotalcloud.Utility.Data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import ru.dalviza.sotalcloud.Menu.Assets.Resource;

/**
 * Loads images by link into image views, without Glide. Images are downloaded on the io
 * scheduler and kept in CacheService; a view shows only the image of its latest task. Called on
 * the main thread.
 */
public class ImageLoader {

    /**
     * What to load into one view. The link wins over the resource, whose link is cut to the size.
     */
    public static class Task {
        @NonNull private final ImageView target;
        @Nullable public String link;
        @Nullable public Resource resource;
        @Nullable public Size size;
        /** Pixels; 0 keeps square corners. */
        public int cornerRadius;
        /** Runs on the main thread when the task ends, whether an image was set or not. */
        @Nullable public Runnable completeHandler;

        private Task(@NonNull ImageView target) {
            this.target = target;
        }
    }

    private static final Map<ImageView, Disposable> runningLoads = new WeakHashMap<>();

    @NonNull
    public static Task createTask(@NonNull ImageView target) {
        return new Task(target);
    }

    /**
     * Replaces whatever the view was loading. With no link the view is cleared; a cached image is
     * set at once; otherwise the view is cleared until the download ends, and stays clear if it
     * fails.
     */
    public static void load(@NonNull Context context, @NonNull final Task task) {
        stopLoad(context, task.target);

        final String link = task.link != null ? task.link : task.resource != null ? task.resource.getLink(task.size) : null;
        if (link == null || link.isEmpty()) {
            complete(task, null);
            return;
        }
        Bitmap cached = CacheService.getImage(link);
        if (cached != null) {
            complete(task, cached);
            return;
        }

        task.target.setImageDrawable(null);
        Disposable load = Single.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return download(link);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BiConsumer<Bitmap, Throwable>() {
                    @Override
                    public void accept(Bitmap bitmap, Throwable throwable) {
                        runningLoads.remove(task.target);
                        if (bitmap != null) {
                            CacheService.putImage(link, bitmap);
                        }
                        complete(task, bitmap);
                    }
                });
        if (!load.isDisposed()) {
            runningLoads.put(task.target, load);
        }
    }

    /**
     * Cancels the view's running load, if any; its task does not complete.
     */
    public static void stopLoad(@NonNull Context context, @NonNull ImageView target) {
        Disposable load = runningLoads.remove(target);
        if (load != null) {
            load.dispose();
        }
    }

    private static void complete(@NonNull Task task, @Nullable Bitmap bitmap) {
        if (bitmap == null) {
            task.target.setImageDrawable(null);
        } else if (task.cornerRadius > 0) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(task.target.getResources(), bitmap);
            drawable.setCornerRadius(task.cornerRadius);
            task.target.setImageDrawable(drawable);
        } else {
            task.target.setImageBitmap(bitmap);
        }
        if (task.completeHandler != null) {
            task.completeHandler.run();
        }
    }

    /**
     * A scheme-relative link ("//host/path") is fetched over https.
     */
    @NonNull
    private static Bitmap download(@NonNull String link) throws Exception {
        URL url = new URL(link.startsWith("//") ? "https:" + link : link);
        try (InputStream input = url.openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            if (bitmap == null) throw new Exception("Not an image: " + link);
            return bitmap;
        }
    }
}
