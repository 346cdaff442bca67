package ru.dalviza.sotalcloud.Utility.Style;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ru.dalviza.sotalcloud.Utility.Data.Size;
import ru.dalviza.sotalcloud.Utility.Device;

/**
 * Changes the layout params of views. A null view is ignored. A view without layout params gets
 * margin params, wrapping its content in any dimension not given; a later addView keeps them.
 */
public class ViewService {

    /**
     * Width and height in pixels, or MATCH_PARENT/WRAP_CONTENT. Null leaves that dimension as it
     * is.
     */
    public static void changeViewSize(@Nullable View view, @Nullable Integer width, @Nullable Integer height) {
        if (view == null) return;
        ViewGroup.LayoutParams params = layoutParams(view);
        if (width != null) params.width = width;
        if (height != null) params.height = height;
        view.setLayoutParams(params);
    }

    public static void changeViewSize(@Nullable View view, @Nullable Size size) {
        if (size == null) return;
        changeViewSize(view, size.width, size.height);
    }

    /**
     * Left, top, right and bottom margins in pixels.
     */
    public static void changeViewMargins(@Nullable View view, @NonNull Rect margins) {
        if (view == null) return;
        ViewGroup.LayoutParams params = layoutParams(view);
        ViewGroup.MarginLayoutParams marginParams = params instanceof ViewGroup.MarginLayoutParams ?
                (ViewGroup.MarginLayoutParams) params : new ViewGroup.MarginLayoutParams(params);
        marginParams.setMargins(margins.left, margins.top, margins.right, margins.bottom);
        view.setLayoutParams(marginParams);
    }

    /**
     * A new Rect of the margins, empty when the view has none.
     */
    @NonNull
    public static Rect getViewMargins(@Nullable View view) {
        ViewGroup.LayoutParams params = view == null ? null : view.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) return new Rect();
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
        return new Rect(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
    }

    /**
     * Measures the view now, so the size is known before layout: a fixed dimension is taken as
     * is, any other width is bounded by the screen and any other height is free.
     */
    @NonNull
    public static Size getViewSize(@NonNull View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int widthSpec = params != null && params.width >= 0 ?
                View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY) :
                View.MeasureSpec.makeMeasureSpec(Device.getWidth(), Device.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int heightSpec = params != null && params.height >= 0 ?
                View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY) :
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        return new Size(view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * The weight of a child of a LinearLayout.
     */
    public static void changeViewWeight(@Nullable View view, float weight) {
        if (view == null || !(view.getLayoutParams() instanceof LinearLayout.LayoutParams)) return;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = weight;
        view.setLayoutParams(params);
    }

    @NonNull
    private static ViewGroup.LayoutParams layoutParams(@NonNull View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params != null ? params :
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
