/*
 * Arranges children in wrapping lines: onMeasure measures each visible child at its own size and
 * sums the line widths and heights, onLayout applies the same wrap rule to place them, and
 * reportContent then posts the first child's column count and row height to the delegate. Both
 * passes add each child's margins, and a BaseView's margin inset, through space(). The
 * layout-params overrides give every child MarginLayoutParams, which space() relies on.
 */
package ru.dalviza.sotalcloud.Utility.View;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import ru.dalviza.sotalcloud.Menu.Base.BaseView;
import ru.dalviza.sotalcloud.Utility.Data.Inset;

/**
 * Lays its children out in reading order, line by line, wrapping when the next child would pass
 * the width. Unbounded in width (in a horizontal scroller) it is one line; bounded (in a vertical
 * scroller) it is a grid. Each child takes its margins plus, for a BaseView, its margin inset.
 */
public class ViewContainer extends ViewGroup {

    public interface Delegate {
        /**
         * How many children of the first one's size fit in a line, and that child's line height.
         */
        void updateContent(int columnCount, int height);
    }

    @Nullable public Delegate delegate;
    /**
     * Set during onMeasure from the first visible child and read by reportContent after layout;
     * the reported pair remembers what the delegate last received, so a layout with the same
     * values posts nothing.
     */
    private int columnCount = 0;
    private int rowHeight = 0;
    private int reportedColumnCount = 0;
    private int reportedRowHeight = 0;

    public ViewContainer(Context context) {
        super(context);
    }

    public ViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPadding(@NonNull Inset padding) {
        setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width means no line limit: every child stays on one line and lineWidth is
        // never used to wrap.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int contentWidth = 0;
        columnCount = 0;
        rowHeight = 0;
        // Children keep their own size: a child that matches its parent would otherwise take the
        // whole container.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, unspecified, unspecified);
            Inset space = space(child);
            int itemWidth = space.left + child.getMeasuredWidth() + space.right;
            int itemHeight = space.top + child.getMeasuredHeight() + space.bottom;

            // The first visible child sets the grid: with a 1000 px line and a 300 px item
            // (margins included), 1000 / 300 gives 3 columns; an item wider than the line still
            // gives 1, and an unbounded line or a zero-width item gives the child count, GONE
            // children included.
            if (columnCount == 0) {
                columnCount = unbounded || itemWidth <= 0 ? getChildCount() : Math.max(1, lineWidth / itemWidth);
                rowHeight = itemHeight;
            }
            // The x > 0 test stops a child that is wider than the line from leaving an empty line
            // before it; such a child starts its own line and overflows it.
            if (!unbounded && x > 0 && x + itemWidth > lineWidth) {
                y += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            x += itemWidth;
            contentWidth = Math.max(contentWidth, x);
            lineHeight = Math.max(lineHeight, itemHeight);
        }

        // Content plus padding is the wanted size; resolveSize caps it at an AT_MOST limit, and an
        // EXACTLY spec replaces it.
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int lineWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            Inset space = space(child);
            int itemWidth = space.left + child.getMeasuredWidth() + space.right;
            // Wraps by the same rule as onMeasure, here against the width this container was
            // given, and places each child inside its left and top space.
            if (x > 0 && x + itemWidth > lineWidth) {
                y += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x + space.left;
            int top = getPaddingTop() + y + space.top;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += itemWidth;
            lineHeight = Math.max(lineHeight, space.top + child.getMeasuredHeight() + space.bottom);
        }

        reportContent();
    }

    /**
     * Tells the delegate once per change, after this layout pass, since it usually changes the
     * children.
     */
    private void reportContent() {
        if (delegate == null || columnCount == 0) return;
        if (columnCount == reportedColumnCount && rowHeight == reportedRowHeight) return;
        reportedColumnCount = columnCount;
        reportedRowHeight = rowHeight;
        // The values are copied before posting, and the delegate is checked again when the
        // runnable runs, since it may have been cleared in the meantime.
        final int columns = columnCount;
        final int height = rowHeight;
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) delegate.updateContent(columns, height);
            }
        });
    }

    @NonNull
    private Inset space(@NonNull View child) {
        Inset space = child instanceof BaseView ? ((BaseView) child).getMarginInset() : new Inset();
        // The cast holds because checkLayoutParams and generateLayoutParams leave every child with
        // MarginLayoutParams.
        MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
        space.left += params.leftMargin;
        space.top += params.topMargin;
        space.right += params.rightMargin;
        space.bottom += params.bottomMargin;
        return space;
    }

    //region Layout params

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        // Returning false for other params makes addView convert them through
        // generateLayoutParams(ViewGroup.LayoutParams).
        return params instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        // Margins are copied from MarginLayoutParams; from plain params only the width and height
        // carry over, and the margins stay zero.
        return params instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) params) : new MarginLayoutParams(params);
    }

    //endregion
}
