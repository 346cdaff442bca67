/*
 * Blank view whose position and size come from public fields instead of layout parameters, and
 * which filters touches while its window is obscured.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class SelectPanelView extends View {

	//-----
	// MARK: - Public
	//-----

    public int left = 0;
    public int top = 0;

    public int width = 0;
    public int height = 0;

	//-----
	// MARK: - Init
	//-----

    public SelectPanelView(Context context) {
        super(context);
        // Each constructor turns on touch filtering, so touch events that arrive while another
        // window covers this one are dropped.
        setFilterTouchesWhenObscured(true);
    }

    public SelectPanelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setFilterTouchesWhenObscured(true);
    }

    public SelectPanelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFilterTouchesWhenObscured(true);
    }
    
	//-----
	// MARK: - Drawing
	//-----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored: the view reports the width and height fields, 0 by default,
        // so callers must set them before the next layout pass.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int newLeft, int newTop, int right, int bottom) {
        // Passes the stored left and top fields instead of the values given by the parent.
        super.onLayout(changed, left, top, right, bottom);
    }
}
