package com.branovex.android.player;

import android.support.annotation.NonNull;
import android.view.Display;

/**
 * The display the video is shown on: the device's own, or a secondary (presentation) display
 * such as HDMI, Miracast or a cast route.
 */
public class DisplayInfo {

    public final int displayId;
    @NonNull
    public final String name;
    public final boolean secondary;
    /**
     * True when the display can show secure (protected) content.
     */
    public final boolean secure;

    DisplayInfo(@NonNull Display display) {
        this.displayId = display.getDisplayId();
        this.name = String.valueOf(display.getName());
        this.secondary = displayId != Display.DEFAULT_DISPLAY;
        this.secure = (display.getFlags() & Display.FLAG_SECURE) != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DisplayInfo)) {
            return false;
        }
        DisplayInfo that = (DisplayInfo) o;
        return displayId == that.displayId && secondary == that.secondary && secure == that.secure && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return 31 * displayId + name.hashCode();
    }

    @Override
    public String toString() {
        return "DisplayInfo{id=" + displayId + ", name='" + name + "', secondary=" + secondary + ", secure=" + secure + "}";
    }
}
