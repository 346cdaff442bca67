package ru.dalviza.sotalcloud.Utility;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import ru.dalviza.sotalcloud.Utility.Style.StyleService;

/**
 * Remote control keys and the highlight of the element they select.
 */
public class RemoteDeviceService {
    public enum Key {Up, Down, Left, Right, Center, Back}

    /**
     * The remote key of a key code, or null for any other key.
     */
    @Nullable
    public Key checkKeyCode(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: return Key.Up;
            case KeyEvent.KEYCODE_DPAD_DOWN: return Key.Down;
            case KeyEvent.KEYCODE_DPAD_LEFT: return Key.Left;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return Key.Right;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER: return Key.Center;
            case KeyEvent.KEYCODE_BACK: return Key.Back;
            default: return null;
        }
    }

    /**
     * A frame in the style's active color. Each call gives a new drawable.
     */
    @NonNull
    public static Drawable selectionBackground(@NonNull StyleService style) {
        return StyleService.createFrame(style, style.general.activeColor());
    }
}
