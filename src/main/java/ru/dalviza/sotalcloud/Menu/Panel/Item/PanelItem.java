/*
 * Base for tappable panel entries that wrap a view. Both a click and the remote Center key go to
 * onTap, which subclasses override. Resume and TV-selection changes are passed on to the view when
 * it is a BaseCoverView or a BaseSelectionView. Subclasses also get helpers that measure text by
 * font, for fitting titles into a fixed width.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Item;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Utility.Data.Size;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class PanelItem<ViewType extends View> extends VisualElement<ViewType> {
    public PanelItem(Context context, ViewType v) {
        super(context, v);

        // This click listener is registered once per item, so subclasses only override onTap
        // instead of adding their own listeners.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTap();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only cover views are refreshed on resume; other view types are left alone.
        if (view instanceof BaseCoverView)
            ((BaseCoverView) view).update();
    }

    public void onTap() { }

    public void layoutMarker(boolean show) { }

    @Nullable
    public String markerValue() { return null; }

    protected void restrainTitleLabel(int titleResId, int descriptionResId, int maxWidth) {
        TextView title = view.findViewById(titleResId);
        View description = view.findViewById(descriptionResId);

        // One line's height against two lines' height including font spacing; their difference is
        // about one line advance.
        int height = getTextSize("0", title).height;
        int doubleHeight = getTextSize("0\n0", title).height;

        // A title too wide for one line gets two lines and no extra margin. Otherwise it gets one
        // line and a bottom margin on the description equal to one line advance, so the block
        // takes roughly the same height either way.
        if (getTextSize(title.getText().toString(), title).width > maxWidth) {
            title.setLines(2);

            changeViewMargins(description, new Rect(0, 0, 0, 0));
        } else {
            title.setLines(1);

            changeViewMargins(description, new Rect(0, 0, 0, doubleHeight - height));
        }
    }

    protected Size getTextSize(String text, TextView view) {
        return getTextSize(text, view.getTypeface(), view.getTextSize());
    }

    /**
     * Splits the text at newlines. Width is the widest line's bounds. Height is the last line's
     * bounds height plus, for each later line, font spacing minus one, floored at the end.
     * Example: "0\n0" with a glyph height of 14 and spacing of 20 gives 14 + 19 = 33. A trailing
     * newline adds nothing, because the loop stops once the rest is empty.
     */
    protected Size getTextSize(String text, Typeface typeface, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);

        Size result = new Size();

        float advance = 0.0f;
        String string = text;
        while (string.length() > 0) {
            int position = string.indexOf("\n");
            String substring;
            if (position >= 0) {
                substring = string.substring(0, position);
                string = string.substring(position + 1);
            } else {
                substring = string;
                string = "";
            }

            Rect bounds = new Rect();
            paint.getTextBounds(substring, 0, substring.length(), bounds);

            // Spacing is added only when the previous line measured a nonzero height.
            if (result.height > 0)
                advance += paint.getFontSpacing() - 1.0f;

            result.width = Math.max(result.width, bounds.width());
            result.height = bounds.height();
        }

        result.height += Math.floor(advance);

        return result;
    }

    @Override
    public void enableTVSelection() {
        super.enableTVSelection();

        if (view instanceof BaseSelectionView)
            ((BaseSelectionView) view).changeSelection(true);
    }

    @Override
    public void disableTVSelection() {
        super.disableTVSelection();

        if (view instanceof BaseSelectionView)
            ((BaseSelectionView) view).changeSelection(false);
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int direction, KeyEvent event) {
        // Only Center is consumed; any other key returns false so other handlers can take it.
        if (key == RemoteDeviceService.Key.Center) {
            onTap();
            return true;
        }

        return false;
    }
}
