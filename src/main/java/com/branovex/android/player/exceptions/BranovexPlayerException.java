package com.branovex.android.player.exceptions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Error reported to PlayerListener.onError. Severity 1 is a warning (playback goes on), severity 2
 * is fatal. The type names the failing area, see {@link #typeString(int)}.
 */
public class BranovexPlayerException extends Exception {

    private final int severity;
    private final int type;
    @Nullable
    private final String causeMessage;

    /**
     * The cause message is taken from the cause, if there is one.
     */
    public BranovexPlayerException(int severity, int type, @Nullable String message, @Nullable Throwable cause) {
        this(severity, type, message, cause, cause != null ? cause.getMessage() : null);
    }

    public BranovexPlayerException(int severity, int type, @Nullable String message, @Nullable Throwable cause, @Nullable String causeMessage) {
        super(message, cause);
        this.severity = severity;
        this.type = type;
        this.causeMessage = causeMessage;
    }

    public int getSeverity() {
        return severity;
    }

    public int getType() {
        return type;
    }

    /**
     * The detail meant for the user, e.g. the licence server's answer; may be null.
     */
    @Nullable
    public String getCauseMessage() {
        return causeMessage;
    }

    @NonNull
    public static String typeString(int type) {
        switch (type) {
            case 5:
                return "DECODER_INITIALIZATION";
            case 6:
                return "DECRYPTION";
            case 8:
                return "SDK_INITIALIZATION";
            case 9:
                return "UNSUPPORTED_CONTENT";
            case 11:
                return "PLAYBACK";
            case 15:
                return "DRMTODAY_LICENSE";
            case 16:
                return "DOWNLOAD";
            case 17:
                return "SECONDARY_DISPLAY";
            case 18:
                return "KEY_EXPIRED";
            case 19:
                return "DRM_LICENSE_FETCH";
            case 22:
                return "BEHIND_LIVE_WINDOW";
            case 23:
                return "PLAYER_LICENSE";
            case 25:
                return "DRM_SESSION";
            case 29:
                return "USER_ID_REQUIRED";
            default:
                return "TYPE_" + type;
        }
    }

    @Override
    public String toString() {
        return "BranovexPlayerException{severity=" + severity + ", type=" + typeString(type)
                + ", message=" + getMessage() + ", causeMessage=" + causeMessage + "}";
    }
}
