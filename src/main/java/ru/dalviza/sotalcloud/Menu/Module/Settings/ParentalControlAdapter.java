/*
 * List adapter for the parental-control channel list. Each row shows a channel's poster and title,
 * and a block icon that is visible when the channel's id is in channelBlockList. A selection
 * index, moved one row at a time by selectNext and selectPrevious, decides which row gets the
 * remote-control highlight, and only while the highlight is shown. Both lists are public; changes
 * to them appear once the adapter is notified, which the selection methods do.
 */
package ru.dalviza.sotalcloud.Menu.Module.Settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;
import ru.dalviza.sotalcloud.Utility.View.NetImageView;

public class ParentalControlAdapter extends BaseAdapter {

    @NonNull
    private final LayoutInflater layoutInflater;
    /**
     * Holds the ids of blocked channels. contains compares the boxed ids by value.
     */
    @NonNull
    public final List<Integer> channelBlockList = new ArrayList<>();
    @Nullable
    public List<Channel> channelList;
    @NonNull
    private final Context context;
    @NonNull
    private final StyleService style;
    private boolean isShowSelection = false;
    /**
     * Starts at 0. selectNext and selectPrevious move it only within 0 to getCount() - 1.
     */
    private int selectionIndex = 0;


    public ParentalControlAdapter(@NonNull Context context, @NonNull StyleService style) {
        this.context = context;
        this.style = style;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return channelList == null ? 0 : channelList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        if (channelList != null && channelList.size() > position) {
            return channelList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        Channel channel = (Channel)getItem(position);
        // A missing channel gets id 0.
        return channel == null ? 0 : channel.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.parental_control_channel_cell, parent, false);
        }

        Channel channel = (Channel)getItem(position);
        if (channel != null) {
            ((NetImageView)convertView.findViewById(R.id.channel_icon)).setResource(channel.resourceStore.getPoster());
            ((TextView)convertView.findViewById(R.id.channel_title)).setText(channel.title);

            ColorImageView blockIcon = convertView.findViewById(R.id.block_icon);
            blockIcon.setColor(style.general.activeColor());

            if (channelBlockList.contains(channel.id)) {
                blockIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so every row keeps the same
                // layout.
                blockIcon.setVisibility(View.INVISIBLE);
            }
        }

        // Setting null on other rows clears a highlight a recycled view may still carry.
        Drawable selectionBG = (isShowSelection && position == selectionIndex) ? RemoteDeviceService.selectionBackground(style) : null;
        convertView.findViewById(R.id.selection_view).setBackground(selectionBG);

        return convertView;
    }

    public boolean selectNext() {
        // With 5 channels the index stops at 4 and later calls return false. With an empty list,
        // getCount() - 1 is -1, so this always returns false.
        if (selectionIndex >= (getCount() - 1)) return false;

        // Moving the index also turns the highlight on.
        selectionIndex += 1;
        showSelection();

        return true;
    }

    public boolean selectPrevious() {
        // At the first row this returns false and leaves the index at 0.
        if (selectionIndex <= 0) return false;

        selectionIndex -= 1;
        showSelection();

        return true;
    }

    public void hideSelection() {
        isShowSelection = false;
        notifyDataSetChanged();
    }

    public void showSelection() {
        isShowSelection = true;
        notifyDataSetChanged();
    }

    public int getSelectionIndex() {
        return selectionIndex;
    }
}
