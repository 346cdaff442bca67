package ru.dalviza.sotalcloud.Utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import ru.dalviza.sotalcloud.Utility.Data.DataManager;

/**
 * Kind and screen of the device, read once per activity start by init. Sizes are in pixels for
 * the orientation the app uses on that kind: portrait on a phone, landscape otherwise.
 */
public class Device {
    public enum Type {Phone, Tablet, TV}

    private static final String kindKey = "Device kind";

    private static boolean isInit = false;
    @NonNull private static Type type = Type.Phone;
    private static int width = 0;
    private static int height = 0;
    private static float scale = 1;

    /**
     * A TV is a television UI mode, a leanback system or a device once saved as TV. Otherwise a
     * smallest width of 600 dp or more makes a tablet.
     */
    public static void init(@NonNull Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (isTV(context)) {
            type = Type.TV;
        } else {
            type = configuration.smallestScreenWidthDp >= 600 ? Type.Tablet : Type.Phone;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        width = type == Type.Phone ? shortSide : longSide;
        height = type == Type.Phone ? longSide : shortSide;
        scale = metrics.density;
        isInit = true;
    }

    public static boolean isInit() {
        return isInit;
    }

    public static boolean isTV(@NonNull Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return uiMode == Configuration.UI_MODE_TYPE_TELEVISION
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK)
                || Type.TV.name().equals(DataManager.loadData(context, kindKey));
    }

    /**
     * A remote control was used: the device counts as a TV from now on, also after a restart.
     */
    public static void saveDeviceKindAsTV(@NonNull Context context) {
        DataManager.saveData(context, kindKey, Type.TV.name());
        type = Type.TV;
    }

    @NonNull
    public static Type getType() {
        return type;
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    /** Pixels per style unit (the display density). */
    public static float getScale() {
        return scale;
    }
}
