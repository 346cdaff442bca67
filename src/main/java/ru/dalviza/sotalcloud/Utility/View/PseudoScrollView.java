package ru.dalviza.sotalcloud.Utility.View;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pseudo scroll view. Synchronize some scroll views by one horizontal list and one vertical list.
 * Intercept touch.
 * Some children scroll views must be added to outside of this view.
 * Create list of scroll views which will be synchronized in horizontal/vertical directions.
 * Add horizontal/vertical scroll views to the list.
 * Add touch view to the list of touch views in the order from back to front.
 */

public class PseudoScrollView extends ViewGroup {

    // lists of views
    public final List<HorizontalScrollView> horizontalScrollList = new ArrayList<>();
    public final List<ScrollView> verticalScrollList = new ArrayList<>();
    public final List<View> touchViewList = new ArrayList<>();

    // containers
    private final HorizontalScrollView horizontalScrollView;
    private final ScrollView verticalScrollView;
    private final View pseudoContentView;
    {
        // Instance initializers run after the super constructor and before the constructor body.
        // So getContext() works here, and all three views exist when createContent runs.
        pseudoContentView = new View(this.getContext()) {

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The size from setContentSize becomes the scroll range of the nested scroll
                // views. It is 0×0 until that call, so nothing scrolls.
                setMeasuredDimension(contentWidth, contentHeight);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Stores the touch in screen coordinates, so the click handler can compare it with
                // views placed anywhere on screen.
                int[] currentScreenPosition = {0, 0};
                this.getLocationOnScreen(currentScreenPosition);
                lastTouchPosition.x = Math.round(event.getX()) + currentScreenPosition[0];
                lastTouchPosition.y = Math.round(event.getY()) + currentScreenPosition[1];
                // The super call does click detection, which fires the click listener set in
                // createContent.
                return super.onTouchEvent(event);
            }
        };
    }
    {
        verticalScrollView = new ScrollView(this.getContext()) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // Copies the inner vertical offset to every view in verticalScrollList.
                verticalScroll(t);
            }
        };
    }
    {
        horizontalScrollView = new HorizontalScrollView(this.getContext()) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // Copies the inner horizontal offset to every view in horizontalScrollList.
                horizontalScroll(l);
            }
        };
    }

    public PseudoScrollView(Context context) {
        this(context, null);
    }

    public PseudoScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PseudoScrollView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFilterTouchesWhenObscured(true);

        createContent(context);
    }

    /**
     * Scroll to position x.
     * See super.setScrollX(int value).
     */

    @Override
    public void setScrollX(int value) {
        // Moves the inner scroll view, whose onScrollChanged then updates the listed views.
        horizontalScrollView.setScrollX(value);
    }

    /**
     * Scroll to position y.
     * See super.setScrollY(int value).
     */

    @Override
    public void setScrollY(int value) {
        verticalScrollView.setScrollY(value);
    }

    //  ******* MARK: - Create content

    private void createContent(final Context context) {
        // reset scroll bars
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        horizontalScrollView.setVerticalScrollBarEnabled(false);
        verticalScrollView.setHorizontalScrollBarEnabled(false);
        verticalScrollView.setVerticalScrollBarEnabled(false);

        // hierarchy
        verticalScrollView.addView(pseudoContentView);
        // The horizontal scroll view wraps the vertical one, which wraps the sized content, so one
        // content view gives a range on both axes.
        horizontalScrollView.addView(verticalScrollView);
        addView(horizontalScrollView);

        // setup click event
        pseudoContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // try to call click event from scroll views
                int[] currentScreenPosition = {0, 0};
                // The first listed view whose screen rectangle holds the last touch gets the
                // click. Edges count as inside, and detached views are skipped.
                for(int i = 0; i < touchViewList.size(); i++) {
                    View childView = touchViewList.get(i);
                    if(childView.getParent() == null) {
                        continue;
                    }
                    childView.getLocationOnScreen(currentScreenPosition);
                    if(lastTouchPosition.x >= currentScreenPosition[0] &&
                            lastTouchPosition.y >= currentScreenPosition[1] &&
                            lastTouchPosition.x <= currentScreenPosition[0] + childView.getWidth() &&
                            lastTouchPosition.y <= currentScreenPosition[1] + childView.getHeight()) {
                        childView.callOnClick();
                        // find only one scroll view
                        return;
                    }
                }
            }
        });
    }

    //  ******* MARK: - Intercept touch and measure

    private final Point lastTouchPosition = new Point();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // pseudo scroll view occupies the current parent area
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only the single child is measured, at exactly this view's spec size, whatever the spec
        // mode.
        getChildAt(0).measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getChildAt(0).layout(0, 0, r - l, b - t);
    }

    //  ******* MARK: - Scroll views synchronize

    private int contentWidth;
    private int contentHeight;

    /**
     * Update horizontal scroll views.
     */
    private void horizontalScroll(final int position) {
        for(HorizontalScrollView childView : horizontalScrollList) {
            // Each listed view applies the offset within its own scroll range.
            childView.scrollTo(position, 0);
        }
    }

    /**
     * Update vertical scroll views.
     */
    private void verticalScroll(final int position) {
        for(ScrollView childView : verticalScrollList) {
            childView.scrollTo(0, position);
        }
    }

    /**
     * Set size of main parent scroll view.
     */
    public void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
        // The content is laid out again so the scroll range picks up the new size.
        pseudoContentView.requestLayout();
    }

    /**
     * Scroll to horizontal position.
     */
    public void setHorizontalScroll(int position) {
        // Changing the offset goes through onScrollChanged, so the listed views follow.
        horizontalScrollView.scrollTo(position, 0);
    }
}
