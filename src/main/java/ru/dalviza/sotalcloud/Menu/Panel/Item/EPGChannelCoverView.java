/*
 * EPG grid variant of the channel cover: a square cover sized from the EPG row height and spacing,
 * inset on every side by half the spacing. It also has rounded image corners and the EPG shadow,
 * with no border and zero insets.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Item;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.Inset;
import ru.dalviza.sotalcloud.Utility.Data.Size;
import ru.dalviza.sotalcloud.Utility.Shadow.ShadowOption;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.NetImageView;

public class EPGChannelCoverView extends ChannelCoverView {
    public EPGChannelCoverView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The side is the square cover (rowHeight - spacing) plus the container's half-spacing
        // margin on both sides; integer division makes it one pixel smaller for odd spacing.
        // Example: rowHeight 60 and spacing 9 give 51 + 2*4 = 59. The parent's measure specs are
        // ignored.
        int smallestDimension = style.epg.rowHeight() - style.epg.spacing() + 2*(style.epg.spacing()/2);
        int smallestDimensionMeasureSpec = View.MeasureSpec.makeMeasureSpec(smallestDimension, View.MeasureSpec.EXACTLY);

        super.onMeasure(smallestDimensionMeasureSpec, smallestDimensionMeasureSpec);
    }

    @NonNull
    @Override
    protected Rect favoriteIconMargins() {
        return new Rect(0, style.channel.favoriteTopMargin(), style.channel.favoriteRightMargin(), 0);
    }

    @NonNull
    @Override
    protected Size coverSize() {
        return new Size(style.epg.rowHeight() - style.epg.spacing(), style.epg.rowHeight() - style.epg.spacing());
    }

    @Override
    protected void updateStyle() {
        super.updateStyle();

        container.setBackgroundColor(AppDecisionConfig.forceAndroidResBackgroundColors ? getResources().getColor(R.color.mainBackgroundColor) : style.general.backgroundColor());

        Rect margins = new Rect(style.epg.spacing()/2, style.epg.spacing()/2, style.epg.spacing()/2, style.epg.spacing()/2);
        ViewService.changeViewMargins(container, margins);

        ((NetImageView) findViewById(R.id.cover_image)).setCornerRadius(3);

        ShadowOption shadow = style.epg.shadow();

        // A null shadow is passed through unchanged; otherwise its corner radius is set to 3,
        // matching the image's corner radius.
        if (shadow != null) {
            shadow.cornerRadius = 3;
        }

        container.setShadow(shadow);

        findViewById(R.id.cover_border).setVisibility(GONE);
    }

    @NonNull
    @Override
    public Inset getMarginInset() {
        return new Inset();
    }

    @NonNull
    @Override
    public Inset getShadowInset() {
        return new Inset();
    }
}
