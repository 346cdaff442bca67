/*
 * Base Spinner adapter that inflates drop-down rows from one layout, passes them to subclasses to
 * fill, and remembers the view last returned for each position so a panel can look it up by index.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SpinnerPanelAdapter extends BaseAdapter implements SpinnerAdapter {

    // Drop-down views by position, so the panel can highlight the selected one
    private final List<View> viewList = new ArrayList<>();

    //-----
    // MARK: - Init and Destroy
    //-----

    @NonNull
    private final Context context;
    /**
     * Layout inflated for each drop-down row when no view is given for reuse.
     */
    private final int layoutID;

    protected SpinnerPanelAdapter(@NonNull Context context, int layoutID) {
        this.context = context;
        this.layoutID = layoutID;
    }

    //-----
    // MARK: - Visible
    //-----

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutID, parent, false);
        }

        // Pads the list with nulls so the position exists; a first call for position 3 on an empty
        // list adds four entries before setting index 3.
        while (viewList.size() <= position) {
            viewList.add(null);
        }

        viewList.set(position, convertView);
        updateView(convertView, position);

        return convertView;
    }

    @Nullable
    public View getViewAtIndex(int index) {
        // Positions not yet drawn, or beyond the list, return null instead of throwing.
        if (viewList.size() <= index) {
            return null;
        } else {
            return viewList.get(index);
        }
    }

    //-----
    // MARK: - Redefine
    //-----

    protected abstract void updateView(@NonNull View convertView, int position);
}
