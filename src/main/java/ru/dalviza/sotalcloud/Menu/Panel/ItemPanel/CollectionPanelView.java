/*
 * Hosts the item container and the floating marker views of a collection panel. A map from item
 * view to marker lets each layout pass move every marker to its item's current position relative
 * to this view. The container's margins come from the style, with the top and bottom chosen by the
 * view type.
 */
package ru.dalviza.sotalcloud.Menu.Panel.ItemPanel;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;

public class CollectionPanelView extends BaseLayoutView {

    @NonNull
    private final Type type;

    @NonNull
    public final ViewGroup contentView;

    /**
     * Keyed by item view; markers are added to this layout directly, not to the content container.
     */
    private final Map<View, PanelItemMarker> markerList = new HashMap<>();

    /**
     * Constructor
     */

    @NonNull
    public static CollectionPanelView baseView(@NonNull Context context) {
        return new CollectionPanelView(context, Type.Base);
    }

    @NonNull
    public static CollectionPanelView myTVView(@NonNull Context context) {
        return new CollectionPanelView(context, Type.MyTVList);
    }

    private CollectionPanelView(@NonNull Context context,
                                @NonNull Type type) {
        super(context, R.layout.panel_collection_list);
        this.type = type;

        contentView = (ViewGroup) findViewById(R.id.collection_container);
    }

    /**
     * Marker
     */

    public void clearMarkers() {
        // Removes marker views from the layout and forgets them; the marker objects stay available
        // for reuse.
        for (View markerView : markerList.values()) {
            removeView(markerView);
        }
        markerList.clear();
    }

    public void addMarkerForItem(@NonNull PanelItemMarker marker, @NonNull View view) {
        markerList.put(view, marker);
        addView(marker);
    }

    /**
     * Layout
     */

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Screen coordinates of item and container are subtracted to get the item's offset inside
        // this view, which works although items sit inside contentView. E.g. container at (0,100)
        // and item at (240,160) put the marker at (240,60) with the item's height.
        int[] containerGlobalPosition = new int[]{0, 0};
        getLocationOnScreen(containerGlobalPosition);

        for (View itemView : this.markerList.keySet()) {
            PanelItemMarker marker = this.markerList.get(itemView);

            int[] itemGlobalPosition = new int[]{0, 0};
            itemView.getLocationOnScreen(itemGlobalPosition);

            marker.layout(itemGlobalPosition[0] - containerGlobalPosition[0], itemGlobalPosition[1] - containerGlobalPosition[1], itemView.getHeight());
        }
    }

    /**
     * Style
     */

    @Override
    protected void updateStyle() {
        super.updateStyle();

        Rect margin = new Rect();
        margin.left = style.block.leftMargin();
        margin.right = style.block.rightMargin();
        // Left and right margins always come from the block style; only top and bottom depend on
        // the type.
        switch (type) {
            case Base:
                margin.top = style.grid.topMargin();
                margin.bottom = style.grid.bottomMargin();
                break;
            case MyTVList:
                margin.top = style.myTV.listingTopMargin();
                margin.bottom = style.myTV.listingBottomMargin();
                break;
        }
        ViewService.changeViewMargins(contentView, margin);
    }

    /**
     * Definition
     */

    private enum Type {
        Base,
        MyTVList
    }
}
