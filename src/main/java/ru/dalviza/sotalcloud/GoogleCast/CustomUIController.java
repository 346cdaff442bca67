/*
 * UI controller bound to a button: it enables the button only while the remote player is playing
 * or paused, and keeps it visible in every state.
 */
package ru.dalviza.sotalcloud.GoogleCast;

import android.view.View;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;

import org.jetbrains.annotations.NotNull;

public class CustomUIController extends UIController {
    @NotNull private final View mView;

    @Override
    public void onMediaStatusUpdated() {
        boolean enabled;
        // Any other player state, such as buffering or idle, disables the view but leaves it
        // visible.
        switch (getRemoteMediaClient().getPlayerState()) {
            case MediaStatus.PLAYER_STATE_PLAYING:
            case MediaStatus.PLAYER_STATE_PAUSED:
                enabled = true;
                break;
            default:
                enabled = false;
                break;
        }
        mView.setEnabled(enabled);
        mView.setVisibility(View.VISIBLE);
    }

    public CustomUIController(@NotNull View mView) {
        super();
        this.mView = mView;
    }
}
