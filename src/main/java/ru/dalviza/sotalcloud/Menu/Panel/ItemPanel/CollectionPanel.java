/*
 * Lays loaded items out in a collection container and places a marker before each item that starts
 * a new marker value. Remote keys move the selection by view geometry in four directions. A helper
 * finds the target item from layout bounds. The parent's one-step Left/Right move is then repeated
 * until that item is selected. Marker views are pooled and reused across reloads, and restyling
 * reaches all of them.
 */
package ru.dalviza.sotalcloud.Menu.Panel.ItemPanel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItem;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;

public class CollectionPanel extends ItemListPanel<CollectionPanelView> {

    /**
     * Pool of marker views that only grows; markers not needed after a reload stay here set to
     * GONE.
     */
    private final List<PanelItemMarker> markerList = new ArrayList<>();

    /**
     * Constructor
     */

    @NonNull
    public static CollectionPanel base(@NonNull Context context, @NonNull Single<List<PanelItem>> loadRequest) {
        // Both factories differ only in the view type, which decides the container's top and
        // bottom margins.
        return new CollectionPanel(context, loadRequest, CollectionPanelView.baseView(context));
    }

    @NonNull
    public static CollectionPanel myTV(@NonNull Context context, @NonNull Single<List<PanelItem>> loadRequest) {
        return new CollectionPanel(context, loadRequest, CollectionPanelView.myTVView(context));
    }

    private CollectionPanel(@NonNull Context context, @NonNull Single<List<PanelItem>> loadRequest, @NonNull CollectionPanelView view) {
        super(context, view, loadRequest);
    }

    /**
     * Items
     */

    @Override
    protected void clearContainer() {
        view.contentView.removeAllViews();
    }

    @Override
    protected void setItemList(@NonNull List<PanelItem> itemList) {
        super.setItemList(itemList);

        // Runs after the parent has added the item views, since markers are attached to those
        // views.
        updateMarkers();
    }

    @Override
    protected void updateItemContainer() {
        // Views are added in list order, which the find methods rely on when they scan indices as
        // layout order.
        for (PanelItem item : itemList) {
            view.contentView.addView(item.view);
        }
    }

    /**
     * Markers
     */

    @Override
    public void setStyle(@NonNull StyleService style) {
        super.setStyle(style);

        // Restyles every pooled marker, hidden ones included, so a reused marker already has the
        // current style.
        for (PanelItemMarker marker : markerList) {
            marker.setStyle(style);
        }
    }

    /**
     * Walks the items keeping the last marker value. E.g. values A, A, null, A, B give markers on
     * items 0 and 4 only, because a null value neither gets a marker nor resets the run.
     */
    private void updateMarkers() {
        hideMarkers();

        int currentMarkerIndex = 0;
        String currentMarkerValue = null;

        for (PanelItem item : itemList) {
            String itemMarkerValue = item.markerValue();
            if (itemMarkerValue != null && !itemMarkerValue.equals(currentMarkerValue)) {

                // Tells the item it carries a marker; every other item is told false, so stale
                // flags from an earlier list are cleared.
                item.layoutMarker(true);
                PanelItemMarker marker = getMarker(currentMarkerIndex);
                marker.setMarkerValue(itemMarkerValue);
                view.addMarkerForItem(marker, item.view);

                currentMarkerIndex++;
                currentMarkerValue = itemMarkerValue;
            } else {

                item.layoutMarker(false);
            }
        }
    }

    /**
     * Hides every pooled marker and drops the view's item-to-marker mapping before markers are
     * assigned again.
     */
    private void hideMarkers() {
        for (PanelItemMarker marker : markerList) {
            marker.setVisibility(View.GONE);
        }

        view.clearMarkers();
    }

    @NonNull
    private PanelItemMarker getMarker(int markerIndex) {
        if (markerList.size() > markerIndex) {
            PanelItemMarker marker = markerList.get(markerIndex);
            marker.setVisibility(View.VISIBLE);
            return marker;
        } else {
            PanelItemMarker marker = new PanelItemMarker(context);
            marker.setStyle(style);
            markerList.add(marker);
            return marker;
        }
    }

    /**
     * Move
     */

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key remoteKey, int keyCode, KeyEvent event) {
        // Each direction resolves a target item; with no target the key is reported unhandled
        // without moving. Otherwise parent steps repeat until the target is selected or a step
        // fails.
        switch (remoteKey) {
            case Left: {
                VisualElement nextSelection = findLeftSelection();
                if (nextSelection == null) {
                    return false;
                }
                while (getTvSelection() != nextSelection) {
                    if (!super.handleRemoteKey(RemoteDeviceService.Key.Left, keyCode, event)) {
                        break;
                    }
                }
                return true;
            }
            case Right: {
                VisualElement nextSelection = findRightSelection();
                if (nextSelection == null) {
                    return false;
                }
                while (getTvSelection() != nextSelection) {
                    if (!super.handleRemoteKey(RemoteDeviceService.Key.Right, keyCode, event)) {
                        break;
                    }
                }
                return true;
            }
            case Up: {
                VisualElement nextSelection = findTopSelection();
                if (nextSelection == null) {
                    return false;
                }
                while (getTvSelection() != nextSelection) {
                    // An item above always has a smaller index, so it is reached by stepping Left;
                    // Down likewise steps Right.
                    if (!super.handleRemoteKey(RemoteDeviceService.Key.Left, keyCode, event)) {
                        break;
                    }
                }
                return true;
            }
            case Down: {
                VisualElement nextSelection = findBottomSelection();
                if (nextSelection == null) {
                    return false;
                }
                while (getTvSelection() != nextSelection) {
                    if (!super.handleRemoteKey(RemoteDeviceService.Key.Right, keyCode, event)) {
                        break;
                    }
                }
                return true;
            }
        }
        // Keys other than the four directions go straight to the parent.
        return super.handleRemoteKey(remoteKey, keyCode, event);
    }

    /**
     * Find Selections
     */

    @Nullable
    private VisualElement findLeftSelection() {
        VisualElement tvSelection = getTvSelection();
        if (tvSelection == null) {
            return null;
        }

        Integer selectionIndex = getSelectionIndex();
        if (selectionIndex == null) {
            return null;
        }

        PanelItem nextSelection = null;
        View tvSelectionView = tvSelection.view;

        for (int index = selectionIndex - 1; index >= 0; --index) {
            PanelItem item = itemList.get(index);
            View itemView = item.view;

            if (itemView.getBottom() < tvSelectionView.getTop()) {
                break;
            } else if (itemView.getRight() <= tvSelectionView.getLeft()) {
                nextSelection = item;
                break;
            }
        }

        return nextSelection;
    }

    @Nullable
    private VisualElement findTopSelection() {
        VisualElement tvSelection = getTvSelection();
        if (tvSelection == null) {
            return null;
        }

        Integer selectionIndex = getSelectionIndex();
        if (selectionIndex == null) {
            return null;
        }

        PanelItem nextSelection = null;
        View tvSelectionView = tvSelection.view;

        for (int index = selectionIndex - 1; index >= 0; --index) {
            PanelItem item = itemList.get(index);
            View itemView = item.view;

            if (itemView.getBottom() <= tvSelectionView.getTop()
                    && itemView.getRight() > tvSelectionView.getLeft()
                    && itemView.getLeft() < tvSelectionView.getRight()) {
                nextSelection = item;
                break;
            }
        }

        return nextSelection;
    }

    @Nullable
    private VisualElement findRightSelection() {
        VisualElement tvSelection = getTvSelection();
        if (tvSelection == null) {
            return null;
        }

        Integer selectionIndex = getSelectionIndex();
        if (selectionIndex == null) {
            return null;
        }

        PanelItem nextSelection = null;
        View tvSelectionView = tvSelection.view;

        for (int index = selectionIndex + 1; index < itemList.size(); ++index) {
            PanelItem item = itemList.get(index);
            View itemView = item.view;

            if (itemView.getTop() > tvSelectionView.getBottom()) {
                break;
            } else if (itemView.getLeft() >= tvSelectionView.getRight()) {
                nextSelection = item;
                break;
            }
        }

        return nextSelection;
    }

    @Nullable
    private VisualElement findBottomSelection() {
        VisualElement tvSelection = getTvSelection();
        if (tvSelection == null) {
            return null;
        }

        Integer selectionIndex = getSelectionIndex();
        if (selectionIndex == null) {
            return null;
        }

        PanelItem nextSelection = null;
        View tvSelectionView = tvSelection.view;

        for (int index = selectionIndex + 1; index < itemList.size(); ++index) {
            PanelItem item = itemList.get(index);
            View itemView = item.view;

            if (itemView.getTop() >= tvSelectionView.getBottom()
                    && itemView.getRight() > tvSelectionView.getLeft()
                    && itemView.getLeft() < tvSelectionView.getRight()) {
                nextSelection = item;
                break;
            }
        }

        return nextSelection;
    }

    @Nullable
    private Integer getSelectionIndex() {
        VisualElement tvSelection = getTvSelection();
        if (tvSelection == null) {
            return null;
        }

        if (!itemList.contains(tvSelection)) {
            return null;
        }

        return itemList.indexOf(tvSelection);
    }
}
