package ru.dalviza.sotalcloud.Utility.Shadow;

import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;

import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.Style.ColorParser;

/**
 * A soft shadow around a rounded rectangle. Radii are in pixels.
 */
public class ShadowOption {
    /** Blur radius: how far the shadow reaches past the shape. */
    public float shadowRadius;
    @ColorInt public int color = 0x80000000;
    public int cornerRadius = 0;

    /**
     * Reads a style value "radius [color]": the radius in style units, scaled by the device, and
     * an optional ColorParser color, half-transparent black by default. Example: "3 000000B3".
     * Null, empty or unreadable text gives null, meaning no shadow.
     */
    @Nullable
    public static ShadowOption parseOption(@Nullable String value) {
        if (value == null || value.trim().isEmpty()) return null;
        String[] parts = value.trim().split("[\\s,]+");
        ShadowOption option = new ShadowOption();
        try {
            option.shadowRadius = Float.parseFloat(parts[0]) * Device.getScale();
        } catch (NumberFormatException e) {
            return null;
        }
        if (parts.length > 1) {
            option.color = ColorParser.parse(parts[1]);
        }
        return option;
    }
}
