package ru.dalviza.sotalcloud.Utility.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit field of the password-reset form, declared in its layout.
 */
public class StyledEditText extends EditText {

    public StyledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
