/*
 * Base view for asset covers that show a poster image and a favorite marker, plus text measuring
 * helpers for fitting a title under a cover. setAsset stores the asset and calls update. update
 * reads the favorite flag and poster from the asset and pushes them to whichever of the two
 * optional views the layout contains. Subclasses supply the favorite icon margins and the cover
 * size through two overridable methods that updateStyle applies.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Item;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Resource;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.Size;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;
import ru.dalviza.sotalcloud.Utility.View.NetImageView;

public class BaseCoverView extends BaseSelectionView {
    /**
     * Both views are optional because the subclass chooses the layout id; every use below checks
     * them for null.
     */
    @Nullable private final ColorImageView favoriteIcon = (ColorImageView) findViewById(R.id.favorite_icon);
    @Nullable private final NetImageView imageView = (NetImageView) findViewById(R.id.cover_image);
    @Nullable private BaseVideoAsset asset;

    public BaseCoverView(@NonNull Context context, int layoutId) {
        super(context, layoutId);

        // Only a cover image that exists in the layout is registered in the inherited image view
        // list.
        if (imageView != null) {
            imageViewList.add(imageView);
        }
    }

    public void update() {
        // With no asset the defaults apply: the favorite icon is hidden and the image gets a null
        // resource.
        boolean isFavorite = false;
        Resource imageResource = null;

        if (asset != null) {
            isFavorite = asset.isFavorite();
            imageResource = asset.resourceStore.getPoster();
        }

        if (favoriteIcon != null) {
            favoriteIcon.setVisibility(isFavorite ? VISIBLE : GONE);
        }
        if (imageView != null) {
            imageView.setResource(imageResource);
        }
    }

    protected void setAsset(@Nullable BaseVideoAsset asset) {
        this.asset = asset;
        update();
    }

    @Override
    protected void updateStyle() {
        super.updateStyle();

        if (favoriteIcon != null) {
            favoriteIcon.setColor(style.general.activeColor());
            ViewService.changeViewMargins(favoriteIcon, favoriteIconMargins());

            ViewService.changeViewSize(imageView, coverSize());
        }
    }

    /**
     * Defaults to an empty Rect; subclasses override it with style values.
     */
    @NonNull
    protected Rect favoriteIconMargins() {
        return new Rect();
    }

    @NonNull
    protected Size coverSize() {
        return new Size();
    }

    /**
     * Keeps the label block the same height whether the title takes one line or two. A title wider
     * than coverWidth gets two lines and no spacer margin. Otherwise it gets one line, plus a
     * bottom margin on the spacer view equal to the extra height of a second line. Example:
     * lineHeight 20 and title2LineHeight 45 give a 25 pixel margin under a one-line title.
     */
    protected void restrainTitleLabel(int labelID, int shadowID, int coverWidth) {
        TextView titleLabel = (TextView) findViewById(labelID);
        View emptySpace = findViewById(shadowID);

        int lineHeight = getTextSize("0", titleLabel).height;
        int title2LineHeight = getTextSize("0\n0", titleLabel).height;
        int titleWidth = getTextSize(titleLabel.getText().toString(), titleLabel).width;
        if (titleWidth > coverWidth) {
            titleLabel.setLines(2);
            ViewService.changeViewMargins(emptySpace, new Rect(0, 0, 0, 0));
        } else {
            titleLabel.setLines(1);
            ViewService.changeViewMargins(emptySpace, new Rect(0, 0, 0, title2LineHeight - lineHeight));
        }
    }

    protected Size getTextSize(String text, TextView textView) {
        return getTextSize(text, textView.getTypeface(), textView.getTextSize());
    }

    /**
     * Measures multi-line text by splitting at newlines. The width is the widest line's bounds
     * width. The height is the last measured line's bounds height, plus the font spacing minus one
     * for each later line once a non-zero height was seen, floored at the end. Example: "0\n0"
     * with line height 14 and font spacing 18.75 gives 14 + floor(17.75) = 31. An empty string
     * skips the loop and returns a zero Size.
     */
    protected Size getTextSize(String text, Typeface typeface, float textSize) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);

        Size result = new Size();
        float spacing = 0;

        while (text.length() > 0) {
            int newLineID = text.indexOf("\n");
            String lineText;
            // A trailing newline leaves an empty remainder, which ends the loop without measuring
            // an empty line.
            if (newLineID >= 0) {
                lineText = text.substring(0, newLineID);
                text = text.substring(newLineID + 1);
            } else {
                lineText = text;
                text = "";
            }

            Rect bounds = new Rect();
            textPaint.getTextBounds(lineText, 0, lineText.length(), bounds);

            if (result.height > 0) {
                spacing += textPaint.getFontSpacing() - 1;
            }
            result.width = Math.max(result.width, bounds.width());
            result.height = bounds.height();
        }

        result.height += Math.floor(spacing);
        return result;
    }
}
