package ru.dalviza.sotalcloud.Menu.Base;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import ru.dalviza.sotalcloud.Utility.Data.ImageLoader;

/**
 * BaseView holding one layout, inflated into itself by the constructor, so subclass fields can
 * look up its views right away.
 */
public class BaseLayoutView extends BaseView {

    public BaseLayoutView(Context context, @LayoutRes int layoutId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this, true);
    }

    /**
     * Gives the view the color at once and, if it is an ImageView, loads the image over it.
     */
    protected void setBackground(@IdRes int viewId, @Nullable String imageUrl, @ColorInt int defaultColor) {
        View view = findViewById(viewId);
        view.setBackgroundColor(defaultColor);
        if (view instanceof ImageView) {
            ImageLoader.Task task = ImageLoader.createTask((ImageView) view);
            task.link = imageUrl;
            ImageLoader.load(context, task);
        }
    }
}
