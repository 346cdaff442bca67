/*
 * Inflates the channel panel layout and holds the container that receives channel cover views.
 * itemViewList returns a snapshot of that container's children. updateStyle gives the container
 * the background color and gives a divider a left-to-right fade from that color to transparent.
 */
package ru.dalviza.sotalcloud.Menu.Module.EPG;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.R;

public class EPGChannelPanelView extends BaseLayoutView {
    @NonNull
    private final ViewGroup container;

    public EPGChannelPanelView(Context context) {
        super(context, R.layout.epg_channel_panel);
        container = ((ViewGroup) findViewById(R.id.channel_container));
    }

    public void removeAllChannelViews() {
        container.removeAllViews();
    }

    public void addChannelView(@NonNull View channelCover) {
        container.addView(channelCover);
    }

    @NonNull
    public List<View> itemViewList() {
        // A new list is built on each call, so views added or removed later are not reflected in a
        // list already returned.
        List<View> list = new ArrayList<>(container.getChildCount());
        for (int i = 0; i < container.getChildCount(); i++) {
            list.add(container.getChildAt(i));
        }
        return list;
    }

    @Override
    protected void updateStyle() {
        super.updateStyle();

        GradientDrawable shadowDrawable = new GradientDrawable();
        // The second gradient color, 0, is fully transparent. The first is the resource color
        // mainBackgroundColor when the AppDecisionConfig flag is on, and the style's background
        // color otherwise.
        shadowDrawable.setColors(new int[]{
                AppDecisionConfig.forceAndroidResBackgroundColors
                        ? this.getResources().getColor(R.color.mainBackgroundColor)
                        : style.general.backgroundColor(),
                0});
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shadowDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

        findViewById(R.id.channel_divider).setBackground(shadowDrawable);

        // The same color choice as the gradient's start, so the container and the start of the
        // fade match.
        container.setBackgroundColor(AppDecisionConfig.forceAndroidResBackgroundColors
                ? this.getResources().getColor(R.color.mainBackgroundColor)
                : style.general.backgroundColor());
    }
}
