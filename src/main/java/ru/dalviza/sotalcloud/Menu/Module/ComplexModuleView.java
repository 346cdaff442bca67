/*
 * Wraps the module_complex layout and exposes its top panel container, scroll view and panel
 * container, each looked up by id on every access. It also scrolls by the least amount needed to
 * bring a given view fully into sight.
 */
package ru.dalviza.sotalcloud.Menu.Module;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.View.CustomVerticalScrollView;

public class ComplexModuleView extends BaseLayoutView {

    public ComplexModuleView(Context context) {
        super(context, R.layout.module_complex);
    }

    @NonNull
    public ViewGroup topPanelContainer() {
        return findViewById(R.id.top_panel_container);
    }

    @NonNull
    public CustomVerticalScrollView scrollView() {
        return findViewById(R.id.scroll_view);
    }

    @NonNull
    public ViewGroup panelContainer() {
        return findViewById(R.id.panel_container);
    }

    public void setScrollDelegate(@Nullable CustomVerticalScrollView.Delegate delegate) {
        CustomVerticalScrollView scrollView = findViewById(R.id.scroll_view);
        scrollView.delegate = delegate;
    }

    /**
     * Compares screen coordinates. A view above the scroll view's top scrolls up by the gap; a
     * view whose bottom passes the scroll view's bottom scrolls down by the overflow; otherwise
     * nothing moves. For a scroll view at y 100 and 500 high, a view at y 550 and 100 high ends at
     * 650, past 600, so it scrolls down by 50.
     */
    public void scrollToView(@NonNull View view) {
        int[] viewLocation = {0, 0};
        view.getLocationOnScreen(viewLocation);
        int[] scrollViewLocation = {0, 0};
        scrollView().getLocationOnScreen(scrollViewLocation);

        // Scroll up
        if (viewLocation[1] < scrollViewLocation[1]) {
            int scrollOffset = scrollViewLocation[1] - viewLocation[1];
            scrollView().scrollBy(0, -scrollOffset);
        }
        // Scroll down
        else if (viewLocation[1] + view.getHeight() > scrollViewLocation[1] + scrollView().getHeight()) {
            int scrollOffset = viewLocation[1] + view.getHeight() - scrollViewLocation[1] - scrollView().getHeight();
            scrollView().scrollBy(0, scrollOffset);
        }
    }
}
