/*
 * Channel version of the cover view: it shows the channel number, favorite marker and poster, plus
 * a border whose visibility marks selection. setChannel updates the number label, then hands the
 * channel to setAsset, which refreshes the favorite marker and poster. Style values supply the
 * image size, icon margins and insets.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Item;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Base.BaseView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.Inset;
import ru.dalviza.sotalcloud.Utility.Data.Size;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;

public class ChannelCoverView extends BaseCoverView {
    @NonNull protected final BaseView container = (BaseView) findViewById(R.id.container);
    @Nullable protected Channel channel;

    public ChannelCoverView(Context context) {
        super(context, R.layout.panel_channel_item);
        // Covers start without the selection border.
        setBorderVisibility(false);
    }

    public void setChannel(@Nullable Channel channel) {
        this.channel = channel;
        updateChannelInfo();
        setAsset(channel);
    }

    @NonNull
    @Override
    protected Rect favoriteIconMargins() {
        return new Rect(0, style.channel.favoriteTopMargin(), style.channel.favoriteRightMargin(), 0);
    }

    @NonNull
    @Override
    protected Size coverSize() {
        return style.channel.imageSize();
    }

    @Override
    protected void updateStyle() {
        super.updateStyle();

        ViewService.changeViewMargins(container, new Rect());
        ViewService.changeViewSize(findViewById(R.id.cover_border), style.channel.imageSize());
        findViewById(R.id.cover_border).setBackground(style.program.borderBackground());

        TextView numberLabel = (TextView) findViewById(R.id.channel_number);
        style.epg.updateChannelNumberLabel(context, numberLabel);
        numberLabel.setVisibility(AppDecisionConfig.showChannelNumInCover ? VISIBLE : GONE);
    }

    @NonNull
    @Override
    public Inset getMarginInset() {
        return new Inset(0, 0, style.channel.bottomMargin(), style.channel.bottomMargin());
    }

    @NonNull
    @Override
    public Inset getShadowInset() {
        // The container's shadow inset is trimmed by the vertical paddings and clamped at zero;
        // left and right stay as the container reports them. Example: a top inset of 10 with
        // topPadding 4 gives 6, and with topPadding 12 gives 0.
        Inset shadowInset = container.getShadowInset();
        shadowInset.top = Math.max(container.getShadowInset().top - style.channel.topPadding(), 0);
        shadowInset.bottom = Math.max(container.getShadowInset().bottom - style.channel.bottomPadding(), 0);
        return shadowInset;
    }

    private void updateChannelInfo() {
        // A null channel leaves the previous number text in place.
        if (channel == null) {
            return;
        }

        TextView numberLabel = (TextView) findViewById(R.id.channel_number);
        // A channel without a number shows an empty label; otherwise the number is prefixed with
        // "#".
        if (channel.number == null) {
            numberLabel.setText(null);
        } else {
            numberLabel.setText("#" + channel.number);
        }
    }

    public void setBorderVisibility(boolean show) {
        // INVISIBLE rather than GONE, so showing or hiding the border does not change the layout.
        findViewById(R.id.cover_border).setVisibility(show ? VISIBLE : INVISIBLE);
    }
}
