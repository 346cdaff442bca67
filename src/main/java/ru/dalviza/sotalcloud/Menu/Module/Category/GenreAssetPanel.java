/*
 * Shows a vertically scrolling grid of movie covers for the chosen category and genre, loading
 * assets in small pages as rows are shown. The base panel calls showRow and freeRow for each row.
 * showRow fetches only the indices of that row not yet in assetList, builds covers for it, inserts
 * them on the main thread in row order, and then resizes the container. freeRow detaches a row's
 * covers again. assetList holds fetched assets by absolute index, coverList holds the attached
 * covers by row, and updateSize turns assetCount and the first attached row into the container's
 * top margin and height. Remote arrow keys move the TV selection across the attached covers.
 */
package ru.dalviza.sotalcloud.Menu.Module.Category;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Category;
import ru.dalviza.sotalcloud.Menu.Assets.Genre;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.MassiveContentPanel;
import ru.dalviza.sotalcloud.Menu.Panel.Item.MovieCover;
import ru.dalviza.sotalcloud.Net.AssetRequest;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.ViewContainer;

public class GenreAssetPanel extends MassiveContentPanel<ViewContainer, MovieCover> {
    private @Nullable Category category;
    private @Nullable Genre genre;
    /**
     * Covers per row, taken from the container's column count; row r maps to asset indices r *
     * rowSize up to (r + 1) * rowSize - 1.
     */
    private int rowSize = 1;
    /**
     * One past the highest asset index any page has returned; it only feeds the content height in
     * updateSize.
     */
    private int assetCount = 0;
    /**
     * Set once a request returns fewer assets than it asked for; until then updateSize reserves
     * one extra row below the loaded ones.
     */
    private boolean isReachAssetListEnd = false;
    /**
     * Fetched assets keyed by absolute position in the year-descending result; a missing key means
     * that index has not been loaded.
     */
    private final SparseArray<BaseVideoAsset> assetList = new SparseArray<>();
    /**
     * Attached covers keyed by row; SparseArray keeps its keys ascending, which findRowViewIndex,
     * findFirstActiveRow and the selection code rely on for row order.
     */
    private final SparseArray<List<MovieCover>> coverList = new SparseArray<>();

    public GenreAssetPanel(@NonNull Context context, @NonNull ViewContainer container) {
        super(context, container);
        container.delegate = new ViewContainer.Delegate() {
            @Override
            public void updateContent(int columnCount, int height) {
                // The container reports its measured column count and row height; only positive
                // values that differ from the current ones are applied, so a repeated report does
                // not rerun setRowSize's reload.
                if (rowHeight != height && height > 0) setRowHeight(height);
                if (rowSize != columnCount && columnCount > 0) setRowSize(columnCount);
            }
        };
        // The device height serves as row height until the container reports a measured one.
        setRowHeight(Device.getHeight());
    }

    public void setCategory(@Nullable Category category) {
        this.category = category;
        // Indices belong to the previous filter's result, so every cached asset, the count and the
        // end flag are dropped before reloading.
        assetList.clear();
        assetCount = 0;
        isReachAssetListEnd = false;
        reloadContent();
    }

    public void setGenre(@Nullable Genre genre) {
        // Same reset as setCategory, for the genre filter.
        this.genre = genre;
        assetList.clear();
        assetCount = 0;
        isReachAssetListEnd = false;
        reloadContent();
    }

    public void setRowSize(int rowSize) {
        // Cached assets keep their absolute indices; only the row boundaries change, so the rows
        // are rebuilt without refetching.
        this.rowSize = rowSize;
        reloadContent();
    }

    @Override
    protected @NonNull Completable showRow(final int row) {
        // itemIndex is one past the row's last index. Example: rowSize 4, row 2 spans 8..11 and
        // itemIndex is 12; if 8 and 9 are loaded the first loop stops at realPackSize 2 and offset
        // 10, and if 11 is also loaded the second loop leaves a request of offset 10, limit 1.
        int itemIndex = rowSize * (row + 1);
        int realPackSize = rowSize;
        // skip already loaded assets at the start of the row
        while ((realPackSize > 0) && (assetList.get(itemIndex - realPackSize) != null)) {
            realPackSize--;
        }
        final int offset = itemIndex - realPackSize;
        // skip already loaded assets at the end of the row
        while ((realPackSize > 0) && (assetList.get(offset + realPackSize - 1) != null)) {
            realPackSize--;
        }

        Completable assetRequest;
        // When every index of the row is already cached, no request is made.
        if (realPackSize > 0) {
            final Integer categoryId = category == null ? null : category.id;
            final Integer genreId = genre == null ? null : genre.id;
            final int assetPackSize = realPackSize;
            assetRequest = AssetRequest
                    .load()
                    .orderBy("-year")
                    .offset(offset)
                    .limit(assetPackSize)
                    .useV2(true)
                    .category(categoryId)
                    .genre(genreId)
                    .getThreadRequest()
                    .flatMapCompletable(new Function<List<BaseVideoAsset>, CompletableSource>() {
                        @Override
                        public CompletableSource apply(@NonNull List<BaseVideoAsset> assetList) throws Exception {
                            // A page fills indices offset to offset + size - 1; a page shorter
                            // than requested means the result list has ended.
                            assetCount = Math.max(assetCount, offset + assetList.size());
                            isReachAssetListEnd = isReachAssetListEnd || (assetList.size() < assetPackSize);

                            for (int itemIndex = 0; itemIndex < assetList.size(); itemIndex++) {
                                BaseVideoAsset asset = assetList.get(itemIndex);
                                // The lambda parameter shadows the field, so the cache is written
                                // through the qualified name.
                                GenreAssetPanel.this.assetList.put(offset + itemIndex, asset);
                            }
                            return Completable.complete();
                        }
                    });
        } else {
            // observeOn(Schedulers.io()) makes the completion, and with it the cover generation
            // subscribed by andThen, run on an IO thread in this branch.
            assetRequest = Completable.complete().observeOn(Schedulers.io());
        }
        // Covers are built first, attached on the main thread, and only then is the size
        // recomputed, so the top margin and height account for the new row.
        return assetRequest
                .andThen(generateCoversForRow(row))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(layoutCoversForRow(row))
                .andThen(
                        Completable.fromAction(new Action() {
                            @Override
                            public void run() throws Exception {
                                updateSize();
                            }
                        })
                );
    }

    /**
     * Takes a cover from getView for each cached asset of the row, in column order; unloaded
     * indices get no cover, so the list can be shorter than rowSize or empty.
     */
    private @NonNull Single<List<MovieCover>> generateCoversForRow(final int row) {
        return Single.create(new SingleOnSubscribe<List<MovieCover>>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<List<MovieCover>> e) throws Exception {
                List<MovieCover> rowItemList = new ArrayList<>(rowSize);
                int itemIndex = row * rowSize;
                for (int column = 0; column < rowSize; column++) {
                    BaseVideoAsset asset = assetList.get(itemIndex + column);
                    if (asset != null) {
                        MovieCover cover = getView();
                        cover.setAsset(asset);
                        rowItemList.add(cover);
                    }
                }
                e.onSuccess(rowItemList);
            }
        });
    }

    private @NonNull Function<List<MovieCover>, CompletableSource> layoutCoversForRow(final int row) {
        return new Function<List<MovieCover>, CompletableSource>() {
            @Override
            public CompletableSource apply(@NonNull List<MovieCover> coverList) throws Exception {
                // The row is recorded before its views are inserted; they go in front of the first
                // cover of the next attached row, keeping container children ordered by row even
                // when rows arrive out of order.
                GenreAssetPanel.this.coverList.put(row, coverList);
                int viewIndex = findRowViewIndex(row + 1);
                for (MovieCover cover : coverList) {
                    if (cover.getAsset() == null) {
                        continue;
                    }
                    view.addView(cover.view, viewIndex);
                    viewIndex += 1;
                }
                return Completable.complete();
            }
        };
    }

    @Override
    protected void freeRow(int row) {
        // A row that was never attached is ignored; otherwise its covers are detached and handed
        // back through freeView.
        List<MovieCover> coverList = this.coverList.get(row);
        if (coverList == null) return;
        for (MovieCover cover : coverList) {
            view.removeView(cover.view);
            freeView(cover);
        }
        this.coverList.remove(row);
        // Removing a row can change the first attached row, and with it the top margin.
        updateSize();
    }

    @Override
    protected @NonNull MovieCover generateView() {
        MovieCover movieCover = new MovieCover(context);
        // Each new cover is registered as a child element of this panel.
        addChild(movieCover);
        return movieCover;
    }

    @Override
    protected void updateViewStyle() {
        super.updateViewStyle();
        updateSize();
    }

    private void updateSize() {
        if (rowSize == 0) return;

        // Rounds up to whole rows. Example: assetCount 10, rowSize 4 gives 9 / 4 + 1 = 3 rows;
        // assetCount 0 gives -1 / 4 + 1 = 1, since Java integer division truncates toward zero.
        int rowCount = (assetCount - 1) / rowSize + 1;
        int contentHeight = rowCount * rowHeight;
        // While more assets may exist, one extra row of height keeps room below the loaded rows.
        if (!isReachAssetListEnd) {
            contentHeight += rowHeight;
        }
        // Rows above the first attached one have no views, so the top margin moves the attached
        // covers down to that row's position.
        Rect margin = new Rect(style.block.leftMargin(), findFirstActiveRow() * rowHeight, style.block.rightMargin(), 0);
        ViewService.changeViewMargins(view, margin);
        ViewService.changeViewSize(view, null, contentHeight);
        view.requestLayout();
    }

    /**
     * Returns the child index of the first cover in the nearest attached, non-empty row at or
     * after startRow, or the child count (append at the end) when there is no such row or its view
     * is not among the children.
     */
    private int findRowViewIndex(int startRow) {
        List<MovieCover> rowCoverList = null;
        for (int keyIndex = 0; keyIndex < coverList.size(); keyIndex++) {
            int row = coverList.keyAt(keyIndex);
            if (row < startRow) continue;
            List<MovieCover> candidate = coverList.get(row);
            if (candidate.size() > 0) {
                rowCoverList = candidate;
                break;
            }
        }
        if (rowCoverList == null) {
            return view.getChildCount();
        } else {
            View rowView = rowCoverList.get(0).view;
            for (int viewIndex = 0; viewIndex < view.getChildCount(); viewIndex++) {
                if (rowView == view.getChildAt(viewIndex)) {
                    return viewIndex;
                }
            }
            return view.getChildCount();
        }
    }

    /**
     * Lowest row key that has at least one cover, or 0 when nothing is attached.
     */
    private int findFirstActiveRow() {
        for (int keyIndex = 0; keyIndex < coverList.size(); keyIndex++) {
            int row = coverList.keyAt(keyIndex);
            List<MovieCover> rowCoverList = coverList.get(row);
            if (rowCoverList.size() > 0) return row;
        }
        return 0;
    }

    @Override
    protected @Nullable List<? extends VisualElement> selectionList() {
        // The attached covers, flattened in ascending row order, are this panel's selectable
        // elements.
        List<VisualElement> list = new ArrayList<>();
        for (int keyIndex = 0; keyIndex < coverList.size(); keyIndex++) {
            int row = coverList.keyAt(keyIndex);
            list.addAll(coverList.get(row));
        }
        return list;
    }

    @Override
    public void enableTVSelection() {
        super.enableTVSelection();
        SelectionInfo currentSelection = find(getTvSelection());
        // select the first cover if the current selection isn't in this panel
        if (currentSelection == null) {
            // changeSelection(null) picks the first cover of the lowest non-empty attached row.
            changeSelection(null);
        }
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int keyCode, KeyEvent event) {
        if (super.handleRemoteKey(key, keyCode, event)) return true;

        // Positions are indexes into coverList and into a row's list, so Up and Down step to the
        // neighbouring attached row and keep the column. A move past either end, or onto a row too
        // short for the column, returns false (unhandled). With no current selection, any arrow
        // key selects the first cover.
        SelectionInfo currentSelection = find(getTvSelection());
        switch (key) {
            case Left:
                if (currentSelection != null) currentSelection.itemIndex -= 1;
                return changeSelection(currentSelection);
            case Right:
                if (currentSelection != null) currentSelection.itemIndex += 1;
                return changeSelection(currentSelection);
            case Up:
                if (currentSelection != null) currentSelection.rowIndex -= 1;
                return changeSelection(currentSelection);
            case Down:
                if (currentSelection != null) currentSelection.rowIndex += 1;
                return changeSelection(currentSelection);
            default:
                return false;
        }
    }

    /**
     * Scans the attached rows for the element; null means it is not one of this panel's covers.
     */
    private @Nullable SelectionInfo find(@Nullable VisualElement selectedElement) {
        if (selectedElement == null) return null;

        for (int rowIndex = 0; rowIndex < coverList.size(); rowIndex++) {
            int rowKey = coverList.keyAt(rowIndex);
            List<MovieCover> coverRow = coverList.get(rowKey);
            if (!coverRow.contains(selectedElement)) continue;

            int itemIndex = coverRow.indexOf(selectedElement);
            return new SelectionInfo(rowIndex, itemIndex);
        }
        return null;
    }

    private boolean changeSelection(@Nullable SelectionInfo selectionInfo) {
        if (selectionInfo == null) {
            for (int rowIndex = 0; rowIndex < coverList.size(); rowIndex++) {
                int rowKey = coverList.keyAt(rowIndex);
                List<MovieCover> coverRow = coverList.get(rowKey);
                if (coverRow == null || coverRow.isEmpty()) continue;

                changeTVSelection(coverRow.get(0));
                return true;
            }
            return false;
        } else if ((selectionInfo.rowIndex < 0) || (selectionInfo.rowIndex >= coverList.size())) {
            return false;
        } else {
            // rowIndex is a position among coverList's ascending keys, so it is turned back into a
            // row key here.
            int rowKey = coverList.keyAt(selectionInfo.rowIndex);
            List<MovieCover> coverRow = coverList.get(rowKey);
            if ((coverRow == null) || (coverRow.size() <= selectionInfo.itemIndex) || (selectionInfo.itemIndex < 0)) {
                return false;
            } else {
                changeTVSelection(coverRow.get(selectionInfo.itemIndex));
                return true;
            }
        }
    }

    /**
     * rowIndex is a position in coverList's ascending keys, not a row number; itemIndex is the
     * position within that row's cover list.
     */
    private class SelectionInfo {
        int rowIndex;
        int itemIndex;

        SelectionInfo(int rowIndex, int itemIndex) {
            this.rowIndex = rowIndex;
            this.itemIndex = itemIndex;
        }
    }
}
