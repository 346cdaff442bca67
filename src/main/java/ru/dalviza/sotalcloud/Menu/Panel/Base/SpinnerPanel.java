/*
 * Lets a remote control drive a Spinner: a background on a foreground view shows TV selection, and
 * selectionIndex tracks which drop-down row is highlighted. Center opens the drop-down and
 * highlights row 0, Up and Down move the highlight, a second Center applies it with setSelection,
 * and Back clears it. Row highlighting depends on a SpinnerPanelAdapter that has recorded each
 * drop-down row's view.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class SpinnerPanel extends VisualElement<Spinner> {

    //-----
    // MARK: - UI
    //-----

    @NonNull
    private final View foreground;

    /**
     * Null while no drop-down row is highlighted; otherwise a row index between 0 and count-1.
     */
    @Nullable
    private Integer selectionIndex;

    //-----
    // MARK: - Init and Destroy
    //-----

    public SpinnerPanel(@NonNull Context context, @NonNull Spinner spinner, @NonNull View foreground) {
        super(context, spinner);
        this.foreground = foreground;
    }

    //-----
    // MARK: - Visible
    //-----

    @Override
    public void enableTVSelection() {
        super.enableTVSelection();
        foreground.setBackground(RemoteDeviceService.selectionBackground(style));
    }

    @Override
    public void disableTVSelection() {
        super.disableTVSelection();
        // Leaving TV selection removes the row highlight and resets the index to null, so the next
        // Center opens the drop-down again.
        selectSpinnerView(null);
        foreground.setBackground(null);
    }

    //-----
    // MARK: - Event
    //-----

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int keyCode, KeyEvent event) {
        switch (key) {
            case Center:

                if (selectionIndex == null) {
                    // performClick opens the drop-down and row 0 is highlighted at once; if that
                    // row's view is not recorded yet, no background is set.
                    view.performClick();
                    selectSpinnerView(0);
                } else {
                    view.setSelection(selectionIndex);
                }

                return true;

            case Up:

                // Returns true only when the highlight moved; at the first row, or with no
                // highlight, false lets the key pass on.
                if (selectionIndex != null && selectionIndex > 0) {
                    selectSpinnerView(selectionIndex-1);
                    return true;
                }

                break;

            case Down:

                // With 5 rows, index 4 is the last, so Down from 4 is not handled.
                if (selectionIndex != null && selectionIndex < view.getCount()-1) {
                    selectSpinnerView(selectionIndex+1);
                    return true;
                }

                break;

            case Back:

                // Back is consumed only while a row is highlighted.
                if (selectionIndex != null) {
                    selectSpinnerView(null);
                    return true;
                }

                break;
        }

        return false;
    }

    //-----
    // MARK: - Drawing
    //-----

    private void selectSpinnerView(Integer index) {
        // The old row loses its background before the index changes, because getSpinnerView reads
        // selectionIndex; in the other order the old highlight would stay.
        View currentView = getSpinnerView();
        if (currentView != null) {
            currentView.setBackground(null);
        }

        selectionIndex = index;
        currentView = getSpinnerView();
        if (currentView != null) {
            currentView.setBackground(RemoteDeviceService.selectionBackground(style));
        }
    }

    @Nullable
    private View getSpinnerView() {
        if (selectionIndex == null) {
            return null;
        }

        SpinnerAdapter adapter = view.getAdapter();
        // Only a SpinnerPanelAdapter records row views; with any other adapter no row highlight is
        // drawn.
        if (adapter != null && adapter instanceof SpinnerPanelAdapter) {
            SpinnerPanelAdapter panelAdapter = (SpinnerPanelAdapter)adapter;
            return panelAdapter.getViewAtIndex(selectionIndex);
        } else {
            return null;
        }
    }
}
