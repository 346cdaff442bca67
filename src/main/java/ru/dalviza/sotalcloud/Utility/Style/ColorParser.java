package ru.dalviza.sotalcloud.Utility.Style;

import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;

/**
 * Reads the style colours: "RRGGBB" (opaque) or "RRGGBBAA", with an optional leading '#'.
 */
public class ColorParser
{
    /**
     * Anything else, null included, gives 0 (transparent), as a missing colour does.
     */
    @ColorInt
    public static int parse(@Nullable String color)
    {
        if (color == null)
            return 0;

        String hex = color.startsWith("#") ? color.substring(1) : color;
        try
        {
            if (hex.length() == 6)
                return 0xFF000000 | Integer.parseInt(hex, 16);
            if (hex.length() == 8)
            {
                int rgba = (int) Long.parseLong(hex, 16);
                return (rgba >>> 8) | (rgba << 24);
            }
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
        return 0;
    }
}
