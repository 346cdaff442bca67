/*
 * Lays out a long list of rows inside a vertical scroll container and keeps only the rows near the
 * viewport alive. Each scroll, resize or container change recomputes the visible range of rows
 * from startRow up to, but not including, finishRow. It then asks subclasses to free rows that
 * left the range and to show rows that entered it. Show work runs as RxJava Completables one at a
 * time from a FIFO queue, and the view pool is recycled through freeView and getView.
 */
package ru.dalviza.sotalcloud.Menu;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Utility.View.CustomVerticalScrollView;

public abstract class MassiveContentPanel<ModuleView extends View, ItemType> extends VisualElement<ModuleView> {

    /**
     * Default height used for every row; it stays 0 until setRowHeight is called unless
     * getRowHeight is overridden.
     */
    protected int rowHeight = 0;
    @Nullable
    private CustomVerticalScrollView container;
    private int startRow = 0;
    private int finishRow = 0;
    private final List<ItemType> viewCache = new ArrayList<>();
    private final List<ActivateRequest> showRequestList = new ArrayList<>();
    /**
     * True while the head of showRequestList is subscribed, so that only one show request runs at
     * a time.
     */
    private boolean isLoadingRequest = false;

    public MassiveContentPanel(@NonNull Context context, @NonNull ModuleView view) {
        super(context, view);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContent();
    }

    protected void clearContent() {
        // Frees only the rows in the current range; rows outside it were already freed when they
        // scrolled out.
        for (int i = startRow; i < finishRow; i++) {
            requestFreeRow(i);
        }
        startRow = 0;
        finishRow = 0;
    }

    protected void reloadContent() {
        clearContent();
        updateContent();
    }

    public void setContainer(@Nullable CustomVerticalScrollView container) {
        this.container = container;
        if (container != null) {
            // Every scroll event recomputes the visible range through updateContent.
            container.delegate = new CustomVerticalScrollView.Delegate() {
                @Override
                public void didScroll(int y) {
                    updateContent();
                }
            };
        }
        updateContent();
    }

    public void setRowHeight(int height) {
        rowHeight = height;
        updateContent();
    }

    protected void updateContent() {
        if (container == null) {
            return;
        }
        // Compares the old and new ranges so that only rows that changed are touched. For old 2 to
        // 6 and new 4 to 8, the first loop frees 2 and 3, the second frees nothing, the third
        // shows nothing, and the last shows 6 and 7. Rows 4 and 5 stay as they are.
        int prevStartRow = startRow;
        int prevFinishRow = finishRow;
        calculateVisibleRows();
        for (int i = prevStartRow; i < Math.min(startRow, prevFinishRow); i++) {
            requestFreeRow(i);
        }
        for (int i = Math.max(finishRow, prevStartRow); i < prevFinishRow; i++) {
            requestFreeRow(i);
        }
        for (int i = startRow; i < Math.min(prevStartRow, finishRow); i++) {
            requestShowRow(i);
        }
        for (int i = Math.max(prevFinishRow, startRow); i < finishRow; i++) {
            requestShowRow(i);
        }
    }

    /**
     * Walks rows from the top, at most 1000 of them. startRow is the row that crosses the
     * viewport's top edge, and finishRow is the first row whose top is at or below the bottom
     * edge. With scrollY 250, a height of 300 and rows of 100, row 2 spans -50 to 50, so startRow
     * is 2, and row 6 starts at 350, so finishRow is 6. If the bottom is never reached, finishRow
     * keeps its old value.
     */
    private void calculateVisibleRows() {
        if (container == null) {
            return;
        }
        int top = -container.getScrollY();
        int bottom = container.getHeight();
        for (int i = 0; i < 1000; i++) {
            int height = getRowHeight(i);
            if (top <= 0 && top + height > 0) {
                startRow = i;
            }
            if (top >= bottom) {
                finishRow = i;
                break;
            }
            top += height;
        }
    }

    /**
     * Scrolls by the smallest amount that brings the row fully into view. A row above the viewport
     * is scrolled to the top edge through a negative offset. A row below it has its bottom aligned
     * with the viewport's bottom, and a row already inside causes no scroll.
     */
    protected void scrollToRow(int row) {
        if (container == null) {
            return;
        }
        int top = -container.getScrollY();
        int bottom = container.getHeight();
        for (int i = 0; i < row; i++) {
            top += getRowHeight(i);
        }
        int height = getRowHeight(row);
        if (top < 0) {
            container.scrollBy(0, top);
        } else if (top + height > bottom) {
            container.scrollBy(0, top + height - bottom);
        }
    }

    @NonNull
    protected abstract Completable showRow(int rowIndex);

    protected abstract void freeRow(int rowIndex);


    /**
     * A row already waiting in the queue is not queued twice; otherwise showRow is called at once
     * to build its Completable, which runs when it reaches the head.
     */
    private void requestShowRow(int rowIndex) {
        for (ActivateRequest request : showRequestList) {
            if (request.rowIndex == rowIndex) {
                return;
            }
        }

        ActivateRequest request = new ActivateRequest(showRow(rowIndex), rowIndex);
        showRequestList.add(request);
        runShowRequest();
    }

    private void requestFreeRow(int rowIndex) {
        // Iterates backwards so that removal does not shift unvisited indices. If the removed
        // entry was the running head, its completion later sees a different head and frees the row
        // again.
        for (int i = showRequestList.size() - 1; i >= 0; i--) {
            if (showRequestList.get(i).rowIndex == rowIndex) {
                showRequestList.remove(i);
            }
        }
        freeRow(rowIndex);
    }

    private void runShowRequest() {
        if (isLoadingRequest) {
            return;
        }
        if (showRequestList.size() == 0) {
            return;
        }
        isLoadingRequest = true;
        ActivateRequest request = showRequestList.get(0);
        // The error is reported through the delegate before the error consumer below pops the
        // request and moves on, so one failing row does not stall the queue.
        request.request.doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable e) throws Exception {
                delegate.showError(e);
            }
        }).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                // If the finished request is no longer at the head, its row was freed while
                // loading, so the just-shown content is freed again instead of being kept.
                if (showRequestList.size() == 0 || showRequestList.get(0) != request) {
                    freeRow(request.rowIndex);
                } else {
                    showRequestList.remove(0);
                }
                isLoadingRequest = false;
                runShowRequest();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable e) throws Exception {
                if (showRequestList.size() > 0 && showRequestList.get(0) == request) {
                    showRequestList.remove(0);
                }
                isLoadingRequest = false;
                runShowRequest();
            }
        });
    }

    @NonNull
    protected abstract ItemType generateView();

    /**
     * Returns an item to the pool and ignores one that is already pooled.
     */
    protected void freeView(@NonNull ItemType item) {
        if (!viewCache.contains(item)) {
            viewCache.add(item);
        }
    }

    @NonNull
    protected ItemType getView() {
        if (viewCache.size() == 0) {
            return generateView();
        } else {
            return viewCache.remove(0);
        }

    }

    /**
     * The area is given in the panel view's coordinates; without a container it is the whole view.
     */
    protected Rect getVisibleArea() {
        if (container == null) {
            return new Rect(0, 0, view.getWidth(), view.getHeight());
        }
        return new Rect(
                0, container.getScrollY(),
                view.getWidth(), container.getScrollY() + container.getHeight()
        );
    }

    /**
     * Overriding this gives rows different heights; both the visible-range calculation and
     * scrollToRow use it.
     */
    protected int getRowHeight(int rowIndex) {
        return rowHeight;
    }

    /**
     * Pairs a row with its pending Completable; the completion handler compares instances by
     * identity to tell whether the running request was cancelled.
     */
    private class ActivateRequest {
        @NonNull
        final Completable request;
        final int rowIndex;

        ActivateRequest(@NonNull Completable request, int rowIndex) {
            this.request = request;
            this.rowIndex = rowIndex;
        }
    }
}
