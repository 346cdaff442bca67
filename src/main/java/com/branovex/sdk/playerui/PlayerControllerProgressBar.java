/*
 * Keeps a progress spinner in step with one PlayerController. bind adds a listener to the
 * controller, and both the controller's current state and each later state change go through
 * showState. The controller is held only weakly, and binding a new one first removes the listener
 * from the old one.
 */
package com.branovex.sdk.playerui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;

import java.lang.ref.WeakReference;

/**
 * A spinner that shows while the bound player prepares or buffers and is gone otherwise.
 */
public class PlayerControllerProgressBar extends ProgressBar {

    /**
     * A weak reference, so the bar does not keep the controller alive. It is null until the first
     * bind.
     */
    private WeakReference<PlayerController> controllerRef;
    /**
     * One listener is shared across binds, so removePlayerListener gets the same object that was
     * added.
     */
    private final PlayerListener playerListener = new AbstractPlayerListener() {
        @Override
        public void onStateChanged(@NonNull PlayerController.State state) {
            showState(state);
        }
    };

    public PlayerControllerProgressBar(Context context) {
        this(context, null);
    }

    public PlayerControllerProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public PlayerControllerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The bar starts hidden until a bind reports a state.
        setIndeterminate(true);
        setVisibility(GONE);
    }

    /**
     * Follows {@code controller} from now on; a controller bound before is let go.
     */
    public void bind(@NonNull PlayerController controller) {
        // If the old controller has already been collected, get returns null and there is nothing
        // to remove.
        PlayerController previous = controllerRef != null ? controllerRef.get() : null;
        if (previous != null) {
            previous.removePlayerListener(playerListener);
        }
        controllerRef = new WeakReference<>(controller);
        controller.addPlayerListener(playerListener);
        // Applies the current state right away, so the bar matches the controller before any
        // change arrives.
        showState(controller.getPlayerState());
    }

    /**
     * Preparing or Buffering gives VISIBLE; any other state gives GONE.
     */
    private void showState(PlayerController.State state) {
        setVisibility(state == PlayerController.State.Preparing
                || state == PlayerController.State.Buffering ? VISIBLE : GONE);
    }
}
