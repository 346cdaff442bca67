package ru.dalviza.sotalcloud.Utility;

import android.os.Build;
import android.support.annotation.NonNull;

/**
 * Readable device name for the backend.
 */
public class DeviceName {

    /**
     * Manufacturer and model, e.g. "Samsung SM-G930F". A model that already starts with the
     * manufacturer is used alone.
     */
    @NonNull
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String name = model.toLowerCase().startsWith(manufacturer.toLowerCase()) ? model : manufacturer + " " + model;
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
