package ru.dalviza.sotalcloud.Menu.Base;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Utility.Data.Inset;
import ru.dalviza.sotalcloud.Utility.Shadow.ShadowOption;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;
import ru.dalviza.sotalcloud.Utility.View.NetImageView;

/**
 * Frame that every styled view of the menus builds on. It holds the style, which is never null,
 * and the image views that load only while the view is active.
 */
public class BaseView extends FrameLayout {
    @NonNull protected final Context context;
    @NonNull protected StyleService style = StyleService.emptyStyle;
    /**
     * Image views whose loading follows setActive. Subclasses add them in their constructors.
     */
    @NonNull protected final List<NetImageView> imageViewList = new ArrayList<>();
    @Nullable private ShadowOption shadow;

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    //region Style

    public void setStyle(@NonNull StyleService style) {
        this.style = style;
        updateStyle();
    }

    /**
     * Applies the current style. Overrides call super first.
     */
    protected void updateStyle() {
    }

    /**
     * Draws a shadow of the option's radius around this view, outside its bounds; null removes
     * it. The shadow follows the view's rounded outline.
     */
    public void setShadow(@Nullable final ShadowOption shadow) {
        this.shadow = shadow;
        setElevation(shadow == null ? 0 : shadow.shadowRadius);
        setOutlineProvider(shadow == null ? ViewOutlineProvider.BACKGROUND : new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), shadow.cornerRadius);
            }
        });
    }

    //endregion

    /**
     * Inactive views stop loading images, so views off screen cost no traffic.
     */
    public void setActive(boolean active) {
        for (NetImageView imageView : imageViewList) {
            imageView.setActive(active);
        }
    }

    //region Geometry

    /**
     * A new Rect of this view on the screen, empty when the view is not shown.
     */
    @NonNull
    public Rect getFrameOnScreen() {
        if (!isShown() || !isAttachedToWindow()) {
            return new Rect();
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
    }

    /**
     * Space this view keeps around itself in a container. None by default.
     */
    @NonNull
    public Inset getMarginInset() {
        return new Inset();
    }

    /**
     * A new Inset of how far the shadow reaches past each side.
     */
    @NonNull
    public Inset getShadowInset() {
        int radius = shadow == null ? 0 : Math.round(shadow.shadowRadius);
        return new Inset(radius, radius, radius, radius);
    }

    //endregion
}
