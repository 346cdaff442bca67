/*
 * Hosts a horizontal RecyclerView whose adapter turns each BaseVideoAsset into a PanelItem, built
 * by the PanelFabric builder for the asset's type. The adapter puts that item inside a row view
 * and tags the item view with a weak reference to its ViewHolder. getItemPaneByNum follows that
 * tag back to find the PanelItem at a laid-out position, which is how the owning panel moves TV
 * focus. setData applies data after 200 ms on the calling thread's Handler. setModuleDelegeate
 * reattaches the adapter so every row is rebuilt with the new delegate, and
 * setIndexOfBorderVisible redraws all rows so only the ChannelCover at that index shows its
 * border.
 */
package ru.dalviza.sotalcloud.Menu.Panel.ItemPanel;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.dalviza.sotalcloud.BaseActivity;
import ru.dalviza.sotalcloud.Menu.Assets.BaseAsset;
import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleDelegate;
import ru.dalviza.sotalcloud.Menu.Fabric.PanelFabric;
import ru.dalviza.sotalcloud.Menu.Panel.Item.ChannelCover;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItem;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItemBuilder;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;
import ru.dalviza.sotalcloud.Utility.View.ViewContainer;

public class ManualScrollPanelAdaptiveView extends BaseLayoutView {
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    PanelsViewAdapter adapter;
    ViewContainer container = null;

    public ManualScrollPanelAdaptiveView(@NonNull Context context, ManualScrollPanelAdaptive.OnClickItemListener onClickItemListener) {
        super(context, R.layout.panel_scroll_list_adaptive);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setBackgroundColor(style.general.backgroundColor());
        layoutManager.setItemPrefetchEnabled(true);
        // Prefetching two items lets the layout manager bind upcoming items ahead of scrolling, so
        // key navigation is more likely to find the next row already laid out.
        layoutManager.setInitialPrefetchItemCount(2);

        adapter = new PanelsViewAdapter(context);
        if (onClickItemListener != null) {
            adapter.setClickListener(new PanelsViewAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (null != onClickItemListener)
                        onClickItemListener.onItemClickedIndex(position);
                }
            });
        }
        recyclerView.setAdapter(adapter);
    }

    @NonNull
    public ViewContainer itemContainer() {
        // Looked up on first call and cached afterwards.
        if (container == null) {
            container = (ViewContainer) findViewById(R.id.container);
        }
        return container;
    }

    public void setData(List<BaseVideoAsset> dataList) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The list reference itself is handed to the adapter, not a copy.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setData(dataList);
                adapter.notifyDataSetChanged();
            }
        }, 200);

    }

    public static class PanelsViewAdapter extends RecyclerView.Adapter<PanelsViewAdapter.ViewHolder> {

        private List<BaseVideoAsset> mData;
        private LayoutInflater mInflater;
        private PanelsViewAdapter.ItemClickListener mClickListener;
        ModuleDelegate moduleDelegate;
        /**
         * Index of the row whose ChannelCover shows a border; -1 matches no position, so no border
         * is shown.
         */
        public int selectedPosition = -1;

        PanelsViewAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        // inflates the row layout from xml when needed
        @Override
        @NonNull
        public PanelsViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.recyclerview_row, parent, false);
            return new ViewHolder(view);
        }

        public void setData(List<BaseVideoAsset> dataList) {
            this.mData = dataList;

        }

        // builds the panel item for the asset at this position and puts it into the row
        @Override
        public void onBindViewHolder(@NonNull PanelsViewAdapter.ViewHolder holder, final int position) {
            // getItemCount reports 0 while mData is null, so binding happens only after setData.
            final BaseVideoAsset asset = mData.get(position);
            Context context = holder.itemView.getContext();
            PanelItemBuilder builder = null;
            // An exception from the factory is only printed; builder is then used as it stands.
            try {
                builder = PanelFabric.createItemBuilder(context, asset.type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final PanelItem item = builder.create(asset);
            holder.myPanelItem = item;
            if (mClickListener != null) {
                // The click uses the position captured at bind time and passes null as the view.
                // This listener on the item view handles the click in place of the holder's own
                // row listener.
                item.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mClickListener.onItemClick(null, position);
                    }
                });
            }

            if (item instanceof ChannelCover) {
                ((ChannelCover) item).view.setBorderVisibility(selectedPosition == position);
            }


            // A weak reference lets getItemPaneByNum reach the holder from the item view without
            // the view keeping the holder alive.
            WeakReference<ViewHolder> ref = new WeakReference<ViewHolder>(holder);
            item.view.setTag(ref);
            // Replaces whatever item view a recycled row held before, so each row contains exactly
            // one PanelItem view.
            holder.setPanelItem(item);

            item.setDelegate(moduleDelegate);


            // Style is applied last, after the delegate and border state are set.
            item.setStyle(BaseActivity.getBaseActivityStyle());
        }

        // total number of rows
        @Override
        public int getItemCount() {
            return mData != null ? mData.size() : 0;
        }

        public void setDelegate(ModuleDelegate moduleDelegate) {
            this.moduleDelegate = moduleDelegate;
        }

        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            PanelItem myPanelItem;

            ViewHolder(View itemView) {
                super(itemView);


                // Row padding comes from the block side margins and the stripe top and bottom
                // margins. It is left unchanged when no activity style is available.
                StyleService style = BaseActivity.getBaseActivityStyle();
                if (style != null) {
                    itemView.setPadding(
                            style.block.leftMargin(),
                            style.stripe.topMargin(),
                            style.block.rightMargin(),
                            style.stripe.bottomMargin());
                }
                itemView.setOnClickListener(this);
            }

            void setPanelItem(PanelItem item) {
                ((ViewGroup) this.itemView).removeAllViews();
                ((ViewGroup) this.itemView).addView(item.view);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) for a row that is being
                // removed, and that value is passed through unchanged.
                if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
            }

        }

        // convenience method for getting data at click position
        public BaseAsset getItemData(int id) {
            // Returns null only when no data is set. An id outside the list throws from List.get.
            return mData != null ? mData.get(id) : null;
        }

        // allows clicks events to be caught
        void setClickListener(PanelsViewAdapter.ItemClickListener itemClickListener) {
            this.mClickListener = itemClickListener;
        }

        public interface ItemClickListener {
            void onItemClick(View view, int position);
        }

    }

    public void setModuleDelegeate(ModuleDelegate delegate) {
        adapter.setDelegate(delegate);
        // Detaching and reattaching the adapter discards the bound rows, so each row is rebound
        // and picks up the new delegate in onBindViewHolder.
        recyclerView.setAdapter(null);
        recyclerView.setAdapter(adapter);
    }


    public PanelItem getItemPaneByNum(int num) {
        if (num < 0) {
            return null;
        }
        // findViewByPosition returns null for positions that are not laid out. The row's first
        // child is the item view set by setPanelItem, and its tag holds the WeakReference.
        ViewGroup v = (ViewGroup) layoutManager.findViewByPosition(num);
        if (v == null) {
            return null;
        }
        if (v.getChildAt(0) == null || v.getChildAt(0).getTag() == null) {
            return null;
        }
        WeakReference<PanelsViewAdapter.ViewHolder> ref = (WeakReference<PanelsViewAdapter.ViewHolder>) v.getChildAt(0).getTag();
        if (ref.get() == null) return null;
        final PanelsViewAdapter.ViewHolder holder = ref.get();
        return holder.myPanelItem;

    }

    void scrollToPosition(final int position_) {
        final int position;
        // Negative targets are clamped. For example, Left from index 1 asks for position -1, which
        // becomes 0.
        if (position_ < 0) {
            position = 0;
        } else {
            position = position_;
        }

        final Handler handler = new Handler();
        // The smooth scroll is posted to run on a later pass of the calling thread's looper rather
        // than immediately.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Call smooth scroll
                recyclerView.smoothScrollToPosition(position);
            }
        });
    }

    public void scrollToPositionFast(final int position_) {
        int position;
        if (position_ < 0) {
            position = 0;
        } else {
            position = position_;
        }
        // Jumps to the position without animation, using the same clamping as scrollToPosition.
        recyclerView.scrollToPosition(position);
    }

    void scrollToView(@NonNull View view) {

    }

    public void setIndexOfBorderVisible(int indexOfBorderVisible) {
        // Rebinding every row clears the border on the previously marked row and draws it on the
        // new one.
        adapter.selectedPosition = indexOfBorderVisible;
        adapter.notifyDataSetChanged();
    }

    public int getIndexOfBorderVisible(){
        return adapter.selectedPosition;
    }


}
