/*
 * Frame layout holding an ImageView with a centered spinner over it, loading a picture from a link
 * or a Resource through Glide or ImageLoader, as AppDecisionConfig chooses. The resource, link and
 * corner-radius setters mark the view dirty and call updateImage. Size changes in onMeasure,
 * visibility changes and setActive also call it. A failed Glide setup falls back to ImageLoader,
 * whose completion hides the spinner and reports a missing drawable to the fail listener.
 */
package ru.dalviza.sotalcloud.Utility.View;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Menu.Assets.Resource;
import ru.dalviza.sotalcloud.Utility.Data.ImageLoader;
import ru.dalviza.sotalcloud.Utility.Data.Size;
import ru.dalviza.sotalcloud.Utility.Device;

/**
 * Image view with ability to load image from resource or local link
 * and put progress bar when load an image.
 */

public class NetImageView extends FrameLayout {

    public interface OnFailLoadingImageListener {
        void onFailLoadingImage(NetImageView imageView);
    }

    // parameters
    @Nullable
    private Resource resource;
    @Nullable
    private String link;
    private int cornerRadius;
    private final Size size = new Size();
    /**
     * Spinner side in pixels: 40 scaled by Device.getScale, e.g. 80 at scale 2.
     */
    private final int loadingViewSize = Math.round(40 * Device.getScale());
    /**
     * When false, ImageLoader tasks are sent with no resource and no link.
     */
    private boolean isActive = true;
    public final @NonNull ImageView imageView;
    private final @NonNull ProgressBar loadingView;
    /**
     * Checked first in updateImage; only the three source setters raise it, so measuring or
     * visibility changes alone start no load before one of them has been called.
     */
    private boolean needToUpdate = false;

    // listener
    OnFailLoadingImageListener onFailLoadingListener;
    //=****** MARK: - Constructors

    public NetImageView(Context context) {
        this(context, null);
    }
    public NetImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public NetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new ImageView(context, attrs, defStyleAttr);
        addView(imageView);
        setFilterTouchesWhenObscured(true);

        loadingView = new ProgressBar(context);
        addView(loadingView);
    }

    //=****** MARK: - View overrides

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // calc size for image view
        imageView.measure(widthMeasureSpec, heightMeasureSpec);
        // The frame takes exactly the image view's measured size.
        int width = imageView.getMeasuredWidth();
        int height = imageView.getMeasuredHeight();
        setMeasuredDimension(width, height);

        //----- start load image when resize
        if(width == 0 || height == 0) {
            return;
        }
        // The new size is stored before updateImage so the ImageLoader task can request an image
        // of that size; an unchanged size triggers no reload.
        if(size.width != width || size.height != height) {
            size.width = width;
            size.height = height;
            updateImage();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        imageView.layout(0, 0, width, height);

        // loading view
        int loadingLeft = (width - loadingViewSize) / 2;
        // Example: width 200, height 100, spinner 80 gives left 60 and top 10, so the spinner
        // spans 60 to 140 by 10 to 90. A frame smaller than the spinner gives it empty bounds.
        int loadingTop = (height - loadingViewSize) / 2;
        if(loadingLeft >= 0 && loadingTop >= 0) {
            loadingView.layout(loadingLeft, loadingTop, width - loadingLeft, height - loadingTop);
        }else{
            loadingView.layout(0, 0, 0, 0);
        }
    }

    //=****** MARK: - Image update

    public void setResource(@Nullable Resource resource) {
        this.resource = resource;
        needToUpdate = true;
        updateImage();
    }

    public void setLink(@Nullable String link) {
        this.link = link;
        needToUpdate = true;
        updateImage();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        needToUpdate = true;
        updateImage();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateImage();
    }

    private void updateImage() {
        if(this.needToUpdate == false) {
            return;
        }
        if(getVisibility() != View.VISIBLE) {
            return;
        }
        // The context is cast to Activity, both to get the application context passed to the
        // loaders and for runOnUiThread below.
        Context context = ((Activity)getContext()).getApplicationContext();
        if(context == null) {
            return;
        }
        // Off the main thread, the whole method is posted to the UI thread and re-entered there,
        // repeating every check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Activity activity = (Activity)getContext();
            if(activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateImage();
                    }
                });
            }
            return;
        }

        // start task to load image by glide or by ImageLoader
        if(AppDecisionConfig.useGlideInImageLoading) {
            // With Glide the spinner is hidden at once, since no completion callback is attached
            // to the Glide request.
            imageView.setVisibility(View.VISIBLE);
            runGlideImageLoading(context);
            loadingView.setVisibility(View.GONE);
        }else{
            runImageLoaderLoading(context);
        }
    }

    //=****** MARK: - run loading by ImageLoader or Glide

    /**
     * Run loading image by ImageLoader
     */
    private void runImageLoaderLoading(Context context) {

        loadingView.setVisibility(View.VISIBLE);
        ImageLoader.Task task = ImageLoader.createTask(imageView);
        task.completeHandler = new Runnable() {
            @Override
            public void run() {
                // loading task is completed
                loadingView.setVisibility(View.GONE);
                // Failure is judged only by the image view having no drawable after the task
                // finishes.
                if(imageView.getDrawable() == null && onFailLoadingListener != null) {
                    // image is failed to load
                    onFailLoadingListener.onFailLoadingImage(NetImageView.this);
                }
            }
        };
        if(size.width != 0 && size.height != 0) {
            // The task gets this view's own Size object, not a copy.
            task.size = size;
        }
        task.resource = isActive ? resource : null;
        task.link = isActive ? link : null;
        task.cornerRadius = cornerRadius;
        ImageLoader.load(context, task);
    }

    /**
     * Run loading image by Glide
     */
    void runGlideImageLoading(Context context) {
        try {
            // This catch covers only building the link and posting; errors thrown inside the
            // posted Glide call are caught there and never reach the fallback.
            runGlideImageLoadingStatic(context, imageView, resource, link);
        }catch (Throwable e) {
            // если возникла ошибка вычисления пакета Glide, то загружаем картинку через ImageLoader
            runImageLoaderLoading(context);
        }
    }

    static void runGlideImageLoadingStatic(final Context context, final ImageView imageView, final Resource resource, final String link) {

        final String resLink = resource != null ? resource.getLink() : null;
        // An explicit link takes precedence: with both set, the resource's link is ignored.
        final String finalLink = link != null ? link : resLink;

        // Posting to the main looper defers the Glide call to a later main-thread pass, even when
        // already on that thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // нет ссылки для загрузки
                    if (finalLink == null || finalLink.isEmpty()) {
                        return;
                    }
                    // нет контекста для загрузки
                    if(context == null) {
                        return;
                    }
                    // запуск загрузки
                    Glide.with(context).load(finalLink) //Load image
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL).crossFade()
                            .into(imageView);
                }catch (Throwable e) {
                    // ошибка загрузки по Glide
                }
            }
        });
    }

    //=****** MARK: - Set settings

    public void setActive(boolean active) {
        this.isActive = active;
        updateImage();
    }

    public void setOnFailLoadingListener(OnFailLoadingImageListener listener) {
        this.onFailLoadingListener = listener;
    }

    public void setImageResource(@DrawableRes int drawableResId) {
        // Stops ImageLoader work for the inner image view before setting the drawable directly,
        // and hides the spinner because nothing is loading.
        ImageLoader.stopLoad(getContext(), this.imageView);
        imageView.setImageResource(drawableResId);
        loadingView.setVisibility(GONE);
    }
}
