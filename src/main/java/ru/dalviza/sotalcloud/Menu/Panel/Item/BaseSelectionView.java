/*
 * Adds a full-size overlay on top of a layout to show remote-control selection. The overlay is
 * measured to exactly the parent's size; it gets the style's selection background when selected
 * and no background otherwise.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class BaseSelectionView extends BaseLayoutView {
    @NonNull private final View selectionCover;

    public BaseSelectionView(@NonNull Context context, int layoutId) {
        super(context, layoutId);

        selectionCover = new View(context);
        selectionCover.setBackgroundColor(0x66FF0000);
        addView(selectionCover);

        // Starts unselected, which clears the overlay background set just above.
        changeSelection(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        selectionCover.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));
    }

    public void changeSelection(boolean selected) {
        selectionCover.setBackground(selected ? RemoteDeviceService.selectionBackground(style) : null);
    }
}
