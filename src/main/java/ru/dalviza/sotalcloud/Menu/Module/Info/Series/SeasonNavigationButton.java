/*
 * A season button in the season row: two labels for the season number and episode count, and a
 * marker shown only while selected. changeSelection stores the flag and recolours the labels from
 * the current style. updateViewStyle reapplies the layout and ends with the same update, so the
 * colours follow a new style. Center runs the click listener set by EpisodeBrowser.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info.Series;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Panel.Item.BaseSelectionView;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItem;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class SeasonNavigationButton extends PanelItem {

    /**
     * Kept so updateViewStyle can restore the selected look after a style change; false until
     * changeSelection runs.
     */
    private boolean isSelected;

    public SeasonNavigationButton(Context context) {
        super(context, new BaseSelectionView(context, R.layout.season_navigation_button));
    }

    public void setSeasonIndex (int index) {

        TextView textView = view.findViewById(R.id.season_label);
        textView.setText("Season " + index);

    }

    public void setSeasonSize (int size) {

        TextView textView = view.findViewById(R.id.episode_label);
        // The count is followed by the current locale's "episodes_title" value, e.g. 8 and then
        // that text.
        textView.setText(size + " " + LocaleService.shared.getCurrentLocale(context).value("episodes_title"));

    }

    public void changeSelection (boolean selected) {

        this.isSelected = selected;

        updateSelection();
    }

    private void updateSelection () {

        ((TextView)view.findViewById(R.id.season_label)).setTextColor(isSelected ? style.general.primaryTextColor() : style.general.secondaryTextColor());

        ((TextView)view.findViewById(R.id.episode_label)).setTextColor(isSelected ? style.general.primaryTextColor() : style.general.secondaryTextColor());

        // INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift when
        // the selection moves.
        view.findViewById(R.id.selector_marker).setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void updateViewStyle() {
        view.findViewById(R.id.selector_marker).setBackgroundColor(style.series.seasonMarkerColor());

        // Right margin only, which gives the spacing between neighbouring buttons in the row.
        changeViewMargins(view, new Rect(0, 0, style.series.seasonBarSpacing(), 0));

        TextView seasonLabel = view.findViewById(R.id.season_label);
        changeViewMargins(seasonLabel, new Rect(0, style.series.titleTopMargin(), 0, 0));
        style.series.updateSeasonTitleLabel(context, seasonLabel);

        TextView episodeLabel = view.findViewById(R.id.episode_label);
        changeViewMargins(episodeLabel, new Rect(0, style.series.infoTopMargin(), 0, 0));
        style.series.updateSeasonInfoLabel(context, episodeLabel);

        changeViewSize(R.id.selector_marker, null, style.series.seasonMarkerThickness());

        changeViewSize(view, style.series.itemSize());

        updateSelection();
    }


    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int repeat, KeyEvent keyEvent) {
        boolean handled = super.handleRemoteKey(key, repeat, keyEvent);

        if (handled) {
            return true;
        }

        // Center, when the base class declines it, acts as a click, so the remote selects the
        // season the same way a touch does.
        if (key == RemoteDeviceService.Key.Center) {
            view.callOnClick();
            return true;
        }


        return false;
    }
}
