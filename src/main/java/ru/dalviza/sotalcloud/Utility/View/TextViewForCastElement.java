package ru.dalviza.sotalcloud.Utility.View;

import android.content.Context;
import android.widget.TextView;

/**
 * Text of one cast role in the item info; CastElement handles its touches.
 */
public class TextViewForCastElement extends TextView {

    public TextViewForCastElement(Context context) {
        super(context);
    }
}
