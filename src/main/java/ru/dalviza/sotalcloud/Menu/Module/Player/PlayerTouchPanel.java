/*
 * A view laid over the player captures every touch and, through a delegate, decides whether to
 * close the top bar, reveal hidden controls, pass the gesture to the visible controls or hide
 * them. The down event of a gesture picks the outcome and sets a flag. Move and up events of the
 * same gesture are forwarded only if the controls accepted that down event. The delegate's hide
 * timer is stopped on each down and resumed on each up, so it does not run while a press is in
 * progress.
 */
package ru.dalviza.sotalcloud.Menu.Module.Player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PlayerTouchPanel extends View {
    /**
     * Defaults to a no-op that reports nothing visible or open. Touches before a real delegate is
     * set therefore only reach empty methods and are never forwarded.
     */
    @NonNull
    public Delegate delegate = new Delegate() {
        @Override
        public void show() {
        }

        @Override
        public void hide() {
        }

        @Override
        public void closeTopBarPanel() {
        }

        @Override
        public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
            return false;
        }

        @Override
        public boolean isVisible() {
            return false;
        }

        @Override
        public boolean topBarPanelIsOpen() {
            return false;
        }

        @Override
        public void resumeHideTimer() {

        }

        @Override
        public void stopHideTimer() {

        }
    };
    /**
     * Set during a down event only when the delegate consumed it, and cleared at the start of
     * every down. It decides whether the rest of that gesture is forwarded.
     */
    private boolean needToDispatchEvent;

    public PlayerTouchPanel(Context context) {
        this(context, null);
    }

    public PlayerTouchPanel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerTouchPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Drops touches that arrive while another window covers this view.
        setFilterTouchesWhenObscured(true);
        setupTouchListener();
    }

    private void setupTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getAction() is compared without masking, so multi-touch pointer events match no
                // case and are simply consumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handleTouchDown(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        handleTouchUp(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        handleTouchMove(event);
                        break;
                }
                // Always returns true, so this view keeps the whole gesture and views beneath it
                // never receive it.
                return true;
            }
        });
    }

    // A tap first closes the top bar, then shows hidden controls; only when the controls are
    // visible is the gesture offered to them, and if they don't take it the controls are hidden.
    private void handleTouchDown(MotionEvent event) {
        // Cleared before any early return, so a gesture that only closes the top bar or shows the
        // controls forwards none of its later events.
        needToDispatchEvent = false;
        delegate.stopHideTimer();
        if (delegate.topBarPanelIsOpen()) {
            delegate.closeTopBarPanel();
            return;
        }

        if (!delegate.isVisible()) {
            delegate.show();
            return;
        }

        if (delegate.dispatchTouchEvent(event)) {
            needToDispatchEvent = true;
            return;
        }
        delegate.hide();
    }

    private void handleTouchMove(MotionEvent event) {
        if (needToDispatchEvent) {
            delegate.dispatchTouchEvent(event);
        }
    }

    /**
     * Runs for every gesture, including ones that only closed the top bar or showed the controls,
     * so the timer stopped on down is always resumed.
     */
    private void handleTouchUp(MotionEvent event) {
        if (needToDispatchEvent) {
            delegate.dispatchTouchEvent(event);
        }
        delegate.resumeHideTimer();
    }

    /**
     * Implemented by the controls overlay. dispatchTouchEvent returns whether the controls
     * consumed the event, and that result decides the rest of the gesture.
     */
    public interface Delegate {
        void stopHideTimer();

        void resumeHideTimer();

        void show();

        void hide();

        void closeTopBarPanel();

        boolean dispatchTouchEvent(@NonNull MotionEvent event);

        boolean isVisible();

        boolean topBarPanelIsOpen();
    }
}
