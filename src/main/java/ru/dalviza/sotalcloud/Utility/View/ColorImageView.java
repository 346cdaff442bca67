package ru.dalviza.sotalcloud.Utility.View;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.dalviza.sotalcloud.Utility.Data.ImageLoader;

/**
 * Image view whose icon is drawn in one color, and which can load an image by link.
 */
public class ColorImageView extends ImageView {

    public ColorImageView(Context context) {
        this(context, null);
    }

    public ColorImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Paints every opaque pixel of the image in the color, keeping its shape.
     */
    public void setColor(@ColorInt int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Loads the image of the link; null clears it.
     */
    public void setImageLink(@NonNull Context context, @Nullable String link) {
        ImageLoader.Task task = ImageLoader.createTask(this);
        task.link = link;
        ImageLoader.load(context, task);
    }

    /**
     * Scaling of a style image by its mode name: "aspectFit", "scaleToFill", "center"; anything
     * else, null included, fills the view and crops ("aspectFill").
     */
    public void setMode(@Nullable String mode) {
        if ("aspectFit".equalsIgnoreCase(mode)) {
            setScaleType(ScaleType.FIT_CENTER);
        } else if ("scaleToFill".equalsIgnoreCase(mode)) {
            setScaleType(ScaleType.FIT_XY);
        } else if ("center".equalsIgnoreCase(mode)) {
            setScaleType(ScaleType.CENTER);
        } else {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }
}
