/*
 * Runs a horizontal carousel that advances one item every 5750 ms on a timer and also moves on
 * swipes or on remote Left/Right keys while the panel holds TV selection. Every manual move first
 * restarts the timer, so the next automatic step comes a full period later. The current index is
 * kept between 1 and size-2. At either end it snaps without animation to the opposite end and then
 * animates one step. The timer runs only while the panel is Active: resume and list loading start
 * it through a posted runnable, and pause cancels it.
 */
package ru.dalviza.sotalcloud.Menu.Panel.ItemPanel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;

import io.reactivex.Single;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.dalviza.sotalcloud.Menu.Base.BaseView;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItem;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.Inset;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.View.CustomHorizontalScrollView;
import ru.dalviza.sotalcloud.Utility.View.SmartOnTouchListener;

public class AutoScrollPanel extends ScrollPanel {

    private final CustomHorizontalScrollView scrollView;

    /**
     * Index into itemList of the item centred on screen and selected; tap and selection check it
     * against the list size because it can exceed a short or not yet loaded list.
     */
    private int currentElement = 1;
    /**
     * Null while paused or before the first start; each start replaces it with a fresh Timer.
     */
    private Timer timer;
    /**
     * Set by enable/disableTVSelection; only while true are remote Left/Right used to move the
     * carousel.
     */
    private boolean isSelected = false;

    public AutoScrollPanel(Context context, @NonNull Single<List<PanelItem>> loadRequest) {
        super(context, loadRequest);

        scrollView = (CustomHorizontalScrollView) view.findViewById(R.id.scroll_view);
        scrollView.enableTouch();

        view.findViewById(R.id.touch_view).setOnTouchListener(new SmartOnTouchListener(context) {
            @Override
            public void swipeLeft(MotionEvent e1, MotionEvent e2) {
                startAutoScroll();
                moveToNext();
            }

            @Override
            public void swipeRight(MotionEvent e1, MotionEvent e2) {
                startAutoScroll();
                moveToPrevious();
            }

            @Override
            public void tap(MotionEvent e) {
                // The index starts at 1, so an empty or one-item list must not be indexed.
                if (currentElement < itemList.size()) {
                    itemList.get(currentElement).onTap();
                }
            }
        });
    }

    // Starts the scroll unless the panel was paused before the post ran.
    private final Runnable startWhenActive = new Runnable() {
        @Override
        public void run() {
            // Checked at run time because the post may execute after onPause has already cancelled
            // the timer.
            if (state == State.Active) {
                startAutoScroll();
            }
        }
    };

    @Override
    protected void setItemList(@NonNull List<PanelItem> itemList) {
        super.setItemList(itemList);
        updateSelection();

        // The list may arrive after onResume, so the scroll is started once it is laid out.
        view.post(startWhenActive);
    }

    @Override
    public void onResume() {
        super.onResume();

        view.post(startWhenActive);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    /**
     * Instant
     */

    private void startAutoScroll() {
        // Snaps to the current item so the view matches currentElement before the timer is
        // replaced.
        updateScrollPosition(false);
        if (timer != null) {
            timer.cancel();
        }

        // With zero or one item no timer is created; moves also need at least three items, so two
        // items only snap.
        if (itemList.size() > 1) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the move is posted to the view
                    // to touch the UI on the main thread.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            moveToNext();
                        }
                    });
                }
            }, 5750, 5750);
        }
    }

    private void moveToPrevious() {
        // Fewer than three items leave no interior range 1..size-2 to move in, so nothing happens.
        if (itemList.size() < 3) {
            return;
        }
        // Wrap: with 5 items and current 1, the index snaps to 3 without animation, then the
        // decrement animates to 2.
        if (currentElement == 1) {
            currentElement = itemList.size() - 2;
            updateScrollPosition(false);
        }

        currentElement--;
        updateScrollPosition(true);
        updateSelection();
    }

    private void moveToNext() {
        if (itemList.size() < 3) {
            return;
        }
        // Wrap: with 5 items and current 3, the index snaps to 1 without animation, then the
        // increment animates to 2.
        if (currentElement == itemList.size() - 2) {
            currentElement = 1;
            updateScrollPosition(false);
        }

        currentElement++;
        updateScrollPosition(true);
        updateSelection();
    }

    /**
     * Location
     */

    private void updateScrollPosition(boolean animated) {
        int position = calculatePosition();
        if (animated) {
            scrollView.scrollTo(position, 0, 750);
        } else {
            scrollView.scrollTo(position, 0, 0);
        }
    }

    /**
     * Assumes every item has the current item's width and horizontal margin and offsets by half
     * the spare screen width to centre it; e.g. screen 1000, item 600, inset 40, index 2: margin
     * 200, result 2*640-200 = 1080.
     */
    private int calculatePosition() {
        // An index past the list's end falls back to scroll position 0.
        if (itemList.size() <= currentElement) {
            return 0;
        } else {
            PanelItem currentItem = itemList.get(currentElement);

            Inset marginInset = ((BaseView) currentItem.view).getMarginInset();
            int margin = (Device.getWidth() - currentItem.view.getWidth()) / 2;

            return currentElement * (currentItem.view.getWidth() + marginInset.horizontalInset()) - margin;
        }
    }

    /**
     * Selection
     */

    @Override
    public void enableTVSelection() {
        super.enableTVSelection();

        isSelected = true;
        updateSelection();
    }

    @Override
    public void disableTVSelection() {
        super.disableTVSelection();

        isSelected = false;
        // Passing null clears the highlighted item.
        changeTVSelection(null);
    }

    private void updateSelection() {
        if (itemList.size() > currentElement && currentElement >= 0) {
            changeTVSelection(itemList.get(currentElement));
        }
    }

    /**
     * Controller
     */

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int keyCode, KeyEvent event) {
        // Only while selected are Left/Right taken for the carousel and always reported as
        // handled; other keys, or all keys when unselected, go to the parent.
        if (isSelected) {
            switch (key) {
                case Left:
                    startAutoScroll();
                    moveToPrevious();
                    return true;
                case Right:
                    startAutoScroll();
                    moveToNext();
                    return true;
                default:
                    return super.handleRemoteKey(key, keyCode, event);
            }
        }

        return super.handleRemoteKey(key, keyCode, event);
    }
}
