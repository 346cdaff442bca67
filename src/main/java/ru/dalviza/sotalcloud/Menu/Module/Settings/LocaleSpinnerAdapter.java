/*
 * Spinner adapter that lists the objects of a replaceable list. Each one is shown as its string
 * form in a TextView colored with the style's primary text color. A null list behaves as an empty
 * spinner.
 */
package ru.dalviza.sotalcloud.Menu.Module.Settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.dalviza.sotalcloud.Menu.Panel.Base.SpinnerPanelAdapter;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;

public class LocaleSpinnerAdapter extends SpinnerPanelAdapter {
    @NonNull
    private final Context context;
    /**
     * A raw List: items are shown through string concatenation, so any element type works, and a
     * null element shows as "null".
     */
    @Nullable
    private List localeObjectList;
    StyleService style;

    public LocaleSpinnerAdapter(@NonNull Context ctx, StyleService style) {
        super(ctx, R.layout.custom_spinner_dropdown_item);
        context = ctx;
        this.style = style;
    }

    public void setLocaleObjectList(@Nullable List localeObjectList) {
        this.localeObjectList = localeObjectList;
        // Tells the spinner to redraw with the new list.
        notifyDataSetChanged();
    }

    @Override
    protected void updateView(@NonNull View view, int position) {
        ((TextView)view).setText(getItem(position) + "");
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0, so getItem is never asked for a position.
        return localeObjectList == null ? 0 : localeObjectList.size();
    }

    @Override
    public Object getItem(int position) {
        if (localeObjectList == null) return null;
        return localeObjectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the items.
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = getLocaleView(pos, convertView);
        // Padding is cleared on the view built here. Drop-down rows are filled through updateView
        // in the base adapter.
        view.setPadding(0, 0, 0, 0);
        return view;
    }

    @NonNull
    private View getLocaleView(int position, View convertView) {
        // A recycled view is reused only if it is a TextView; otherwise a new one is created.
        TextView view = convertView instanceof TextView ? (TextView)convertView : new TextView(context);
        view.setTextColor(style.general.primaryTextColor());

        view.setText(getItem(position) + "");
        return view;
    }
}
