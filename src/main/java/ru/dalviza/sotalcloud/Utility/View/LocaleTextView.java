/*
 * TextView that treats any text it is given as a localization key and displays the current
 * locale's value for it. Each instance registers itself with LocaleService. localeDidChange reruns
 * the lookup on the stored key, so the displayed text follows language changes.
 */
package ru.dalviza.sotalcloud.Utility.View;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.dalviza.sotalcloud.BaseActivity;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;

/**
 * TextView with required localization.
 */

public class LocaleTextView extends AppCompatTextView implements LocaleService.Listener {

    public LocaleTextView(Context context) {
        this(context, null);
    }

    public LocaleTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocaleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFilterTouchesWhenObscured(true);
        LocaleService.shared.addListener(this);
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        // The color is read from the base activity style at construction; it changes later only if
        // updateTextColorFromStyle is called again.
        updateTextColorFromStyle();
    }

    void updateTextColorFromStyle() {
        setTextColor(BaseActivity.getBaseActivityStyle().general.primaryTextColor());
    }

    /**
     * Store localization value from resources.
     */
    private String textValue;
    /**
     * Neither field has an initializer, so values stored when TextView's constructor calls setText
     * for XML text survive; an initializer would run afterwards and reset them.
     */
    private TextView.BufferType bufferType;
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        bufferType = type;
        // Only the raw key is kept; styled spans in the incoming text are lost through toString.
        textValue = text == null ? null : text.toString();
        updateValue();
    }

    /**
     * Update value
     */
    @Override
    public void localeDidChange() {
        updateValue();
    }

    public void updateValue() {
        String result = textValue;
        Context context = getContext();
        if(context != null && textValue != null) {
            result = LocaleService.shared.getCurrentLocale(context).value(textValue);
        }
        // A null key is passed through unchanged, and TextView shows it as empty text.
        super.setText(result, bufferType);
    }
}
