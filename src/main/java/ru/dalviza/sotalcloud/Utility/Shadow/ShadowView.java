package ru.dalviza.sotalcloud.Utility.Shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a shadow inside its own bounds: a rounded rectangle inset by the shadow radius, blurred by
 * that radius. Laid out shadowRadius larger than the view it shades, on every side.
 */
public class ShadowView extends View {
    @NonNull private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @Nullable private ShadowOption option;

    public ShadowView(Context context) {
        this(context, null);
    }

    public ShadowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Blurred shadow layers of shapes need a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void changeOption(@Nullable ShadowOption option) {
        this.option = option;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (option == null || option.shadowRadius <= 0) return;

        paint.setColor(option.color);
        paint.setShadowLayer(option.shadowRadius, 0, 0, option.color);
        float inset = option.shadowRadius;
        canvas.drawRoundRect(inset, inset, getWidth() - inset, getHeight() - inset,
                option.cornerRadius, option.cornerRadius, paint);
    }
}
