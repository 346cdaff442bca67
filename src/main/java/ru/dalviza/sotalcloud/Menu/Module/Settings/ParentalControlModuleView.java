/*
 * Shows the channels as a list whose adapter also holds the blocked channel ids, which the module
 * reads and edits directly. A touch click and the remote Center key both look up the adapter item
 * and pass it to the same ChannelSelectListener. Moving, showing and hiding the remote selection
 * are forwarded to the adapter.
 */
package ru.dalviza.sotalcloud.Menu.Module.Settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import javax.annotation.Nullable;

import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Base.BaseView;

public class ParentalControlModuleView extends BaseView {

    private @NonNull
    final ListView channelListView;

    public final @NonNull ParentalControlAdapter adapter;

    private @Nullable ChannelSelectListener listener;

    public ParentalControlModuleView(@NonNull Context context) {
        super(context);
        channelListView = new ListView(context);
        // The list itself takes no focus; remote navigation moves the adapter's own selection
        // index instead.
        channelListView.setFocusable(false);
        adapter = new ParentalControlAdapter(context, style);
        channelListView.setAdapter(adapter);
        addView(channelListView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes exactly the size the list measures under the same specs.
        channelListView.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(channelListView.getMeasuredWidth(), channelListView.getMeasuredHeight());
    }

    public void setChannelList(@NonNull List<Channel> channelList) {
        // The list reference is stored rather than copied, then the adapter is told to redraw.
        adapter.channelList = channelList;
        adapter.notifyDataSetChanged();
    }

    public void setChannelSelectListener(@NonNull final ChannelSelectListener listener) {
        this.listener = listener;
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click whose position resolves to no item is ignored.
                Channel item = (Channel)adapter.getItem(position);
                if (item != null) {
                    listener.onSelectChannel(item);
                }
            }
        });
    }

    public boolean selectNext() {
        return adapter.selectNext();
    }

    public boolean selectPrevious() {
        return adapter.selectPrevious();
    }

    public void hideSelection() {
        adapter.hideSelection();
    }

    public void showSelection() {
        adapter.showSelection();
    }

    public void activeSelection() {
        // The item comes from the adapter's selection index rather than a click position. The
        // listener is null-checked because this method can run before setChannelSelectListener.
        Channel item = (Channel)adapter.getItem(adapter.getSelectionIndex());
        if (listener != null && item != null) {
            listener.onSelectChannel(item);
        }
    }

    public interface ChannelSelectListener {

        void onSelectChannel(@NonNull Channel channel);
    }
}
