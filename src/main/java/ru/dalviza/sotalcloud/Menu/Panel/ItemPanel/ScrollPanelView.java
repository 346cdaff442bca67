/*
 * Wraps the CustomHorizontalScrollView from the panel_scroll_list layout and forwards a scroll
 * delegate to it. It exposes the item container, looked up once and then cached. scrollToView
 * compares screen positions to scroll the shortest distance that brings a child fully into view.
 */
package ru.dalviza.sotalcloud.Menu.Panel.ItemPanel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.View.CustomHorizontalScrollView;
import ru.dalviza.sotalcloud.Utility.View.ViewContainer;

public class ScrollPanelView extends BaseLayoutView {
    @NonNull
    private final CustomHorizontalScrollView scrollView;
    ViewContainer container = null;
    public ScrollPanelView(@NonNull Context context) {
        super(context, R.layout.panel_scroll_list);

        scrollView = (CustomHorizontalScrollView) findViewById(R.id.scroll_view);
    }

    @NonNull
    public ViewContainer itemContainer() {
        if (container == null) {
            container = (ViewContainer) findViewById(R.id.container);
        }
        return container;
    }

    public void setDelegate(CustomHorizontalScrollView.Delegate delegate){
        scrollView.delegate = delegate;
    }

    void scrollToView(@NonNull View view) {
        int[] viewLoc = {0, 0};
        view.getLocationOnScreen(viewLoc);

        int[] scrollViewLoc = {0, 0};
        scrollView.getLocationOnScreen(scrollViewLoc);

        // Example: a scroll view at x 0 with width 1000 and a child at x 950 with width 100 ends
        // at 1050, so the view scrolls right by 50. A child at x -30 scrolls back by 30 instead,
        // and a child already inside causes no scroll.
        if (viewLoc[0] < scrollViewLoc[0]) {
            final int dX = scrollViewLoc[0] - viewLoc[0];
            scrollView.scrollBy(-dX, 0);
        } else if (viewLoc[0] + view.getWidth() > scrollViewLoc[0] + scrollView.getWidth()) {
            final int dX = viewLoc[0] + view.getWidth() - scrollViewLoc[0] - scrollView.getWidth();
            scrollView.scrollBy(dX, 0);
        }
    }
}
