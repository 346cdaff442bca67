/*
 * Draws a record marker made of a MarkerView, which strokes a line down its left edge and along
 * its top, and a text label at the top right. layout(refX, refY, availableWidth) measures the
 * label and computes the marker's bounds from the reference point and the record and program style
 * sizes. onLayout then places both children inside those bounds. updateStyle pushes the label
 * style and the line colour and thickness into the children.
 */
package ru.dalviza.sotalcloud.Menu.Panel.ItemPanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Base.BaseView;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;

public class PanelItemMarker extends BaseView {
    private final MarkerView markerView;
    private final TextView markerLabel;

    public PanelItemMarker(Context context) {
        super(context);

        markerView = new MarkerView(context);
        addView(markerView);

        markerLabel = new TextView(context);
        addView(markerLabel);
        ViewService.changeViewSize(markerLabel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void layout(int refX, int refY, int availableWidth) {
        // An UNSPECIFIED spec lets the label report its natural text size.
        int s = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        markerLabel.measure(s, s);

        // Example: refX 100, markerLeftMargin 10, markerWidth 4, label width 60 and
        // markerLabelLeftMargin 6 give l = 90 and r = 160. The bottom sits one program image
        // height plus markerBottomPadding below refY.
        final int l = refX - style.record.markerLeftMargin();
        final int r = l + style.record.markerWidth() + markerLabel.getMeasuredWidth() + style.record.markerLabelLeftMargin();
        final int b = refY + style.program.imageSize().height + style.record.markerBottomPadding();
        // The top is raised by half the label height plus markerTopPadding. This puts the label's
        // vertical middle, and with it the marker's top line, at refY minus that padding.
        final int t = refY - (markerLabel.getMeasuredHeight() / 2 + style.record.markerTopPadding());
        layout(l, t, r, b);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        final int w = r - l;
        final int h = b - t;

        // Starting the line view half a label height down makes its top stroke run through the
        // middle of the label. The view is markerWidth wide and reaches the bottom.
        markerView.layout(0, markerLabel.getMeasuredHeight() / 2, style.record.markerWidth(), h);

        // The label is right-aligned at its measured size across the top edge.
        markerLabel.layout(w - markerLabel.getMeasuredWidth(), 0, w, markerLabel.getMeasuredHeight());
    }

    public void setMarkerValue(String date) {
        markerLabel.setText(date);
    }

    @Override
    protected void updateStyle() {
        super.updateStyle();
        style.record.updateMarkerLabel(context, markerLabel);
        markerView.setColor(style.record.markerColor());
        markerView.setThickness(style.record.markerThickness());
        // Colour and thickness are read only when drawing, so invalidate is needed for the change
        // to show.
        markerView.invalidate();
    }

    //---------------------------------------------------------------------------------------------
    private class MarkerView extends View {
        private final Paint paint = new Paint();

        public MarkerView(Context context) {
            super(context);
            setFilterTouchesWhenObscured(true);
        }

        public void setColor(@ColorInt int color) {
            paint.setColor(color);
        }

        public void setThickness(int thickness) {
            paint.setStrokeWidth(thickness);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            // Both lines start at the origin. A stroke is centred on its path, so half of a thick
            // line falls outside the view's left and top edges.
            canvas.drawLine(0, 0, 0, getHeight(), paint);
            canvas.drawLine(0, 0, getWidth(), 0, paint);
        }
    }
}
