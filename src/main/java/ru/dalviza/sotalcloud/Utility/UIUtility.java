package ru.dalviza.sotalcloud.Utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.annotation.NonNull;
import android.support.v7.app.MediaRouteButton;
import android.view.View;

/**
 * Small helpers of the login and player screens.
 */
public class UIUtility {

    /**
     * The NAR login is the mobile number in the form 994XXXXXXXXX. Everything but digits is
     * dropped, and a local number gets the country code: "+994 (70) 123-45-67", "0701234567" and
     * "701234567" all give "994701234567". Input without digits gives "".
     */
    @NonNull
    public static String preparePhoneNumForNar(@NonNull String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.startsWith("00")) {
            digits = digits.substring(2);
        }
        if (digits.length() == 10 && digits.startsWith("0")) {
            digits = digits.substring(1);
        }
        if (digits.length() == 9) {
            digits = "994" + digits;
        }
        return digits;
    }

    /**
     * Draws the Cast button in one color, e.g. "#cccccc", through a layer paint that tints
     * whatever the button draws.
     */
    public static void fixMediaRouteButton(@NonNull Context context, @NonNull MediaRouteButton button, @NonNull String color) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN));
        button.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }
}
