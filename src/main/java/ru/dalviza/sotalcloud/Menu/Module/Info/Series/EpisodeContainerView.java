/*
 * Builds a frame holding a horizontal scroll view whose only child is a horizontal row.
 * addView(View) and removeAllViews are redirected to that row. A cover that is a BaseView gets
 * margins from its own margin inset; any other view gets none.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info.Series;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import ru.dalviza.sotalcloud.Menu.Base.BaseView;
import ru.dalviza.sotalcloud.Utility.Data.Inset;

/**
 * Horizontally scrolling row of episode covers. addView and removeAllViews work on the row, and
 * each cover is spaced by its own margin inset.
 */
public class EpisodeContainerView extends BaseView {
    @NonNull private final LinearLayout row;

    public EpisodeContainerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // super.addView with index -1 appends the scroll view to the frame itself, and going
        // through super keeps it out of the row that the override fills.
        super.addView(scrollView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (child instanceof BaseView) {
            Inset inset = ((BaseView) child).getMarginInset();
            // Margins of neighbouring covers add up, so two covers with left and right insets of 8
            // end up 16 apart.
            params.setMargins(inset.left, inset.top, inset.right, inset.bottom);
        }
        row.addView(child, params);
    }

    @Override
    public void removeAllViews() {
        // Only the row is cleared; the scroll view and row stay in place, so covers can be added
        // again.
        row.removeAllViews();
    }
}
