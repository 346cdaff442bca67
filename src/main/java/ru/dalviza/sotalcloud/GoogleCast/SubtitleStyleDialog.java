/*
 * Shows a dialog where the user picks subtitle colors, an edge type, a font family and a font
 * scale, then turns those choices into values on request. The constructor inflates the layout,
 * builds label-to-value tables, binds them to spinners through adapters, and wires up the seek bar
 * and the confirm button. On confirm, the registered listener receives the dialog itself and reads
 * the choices through the getters. Each getter maps the spinner's selected position back to a
 * label through its adapter, and then to a value.
 */
package ru.dalviza.sotalcloud.GoogleCast;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import ru.dalviza.sotalcloud.R;

/**
 * Класс для диалога настроек стиля субтитров
 */
public class SubtitleStyleDialog extends Dialog {

    //region Fields
    private OnDialogSubmitListener dialogSubmitListener;
    //endregion

    //region Views
    public final Spinner spinnerBackgroundColor;
    public final Spinner spinnerForegroundColor;
    public final Spinner spinnerEdgeColor;
    public final Spinner spinnerEdgeType;
    public final Spinner spinnerWindowColor;
    /**
     * Shows the current font scale as text and is updated from the seek bar listener, so it always
     * mirrors the seek bar position.
     */
    public final TextView textViewScale;
    public final SeekBar seekBarFontScale;
    public final Spinner spinnerFontFamily;
    //endregion

    //region fieldsForView
    private final HashMap<String, Integer> colorsMap;
    /**
     * One adapter is shared by all four color spinners because their labels are identical; each
     * spinner still keeps its own selected position.
     */
    public final ArrayAdapter<String> colorsAdapter;
    /**
     * A plain HashMap, so the adapter built from its keys lists edge types in hash order rather
     * than insertion order; getEdgeType looks values up by label, so the mapping stays correct
     * whatever the order.
     */
    private final HashMap<String, Integer> edgeTypesMap;
    public final ArrayAdapter<String> edgeTypesAdapter;
    private final ArrayList<String> fontFamilyList;
    private final ArrayAdapter<String> fontFamilyAdapter;
    //endregion

    //region Constructors
    public SubtitleStyleDialog(@NonNull Context context) {
        super(context);

        // Must run before the findViewById calls below, since those views only exist once this
        // layout is set.
        setContentView(R.layout.dialog_subtitles_style);

        //region findViews
        spinnerBackgroundColor = findViewById(R.id.spinner_background_colors);
        spinnerForegroundColor = findViewById(R.id.spinner_foreground_colors);
        spinnerEdgeColor = findViewById(R.id.spinner_edge_colors);
        spinnerEdgeType = findViewById(R.id.spinner_edge_type);
        spinnerWindowColor = findViewById(R.id.spinner_window_colors);
        textViewScale = findViewById(R.id.textview_font_scale);
        seekBarFontScale = findViewById(R.id.seek_bar_font_scale);
        spinnerFontFamily = findViewById(R.id.spinner_font_family);
        //endregion

        //region initialize
        colorsMap = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so spinner positions match this order: Cyan is 0,
        // Red is 1, Black is 2 and Green is 3.
        colorsMap.put("Cyan", Color.CYAN);
        colorsMap.put("Red", Color.RED);
        colorsMap.put("Black", Color.BLACK);
        colorsMap.put("Green", Color.GREEN);
        colorsMap.put("Blue", Color.BLUE);
        colorsMap.put("White", Color.WHITE);
        colorsMap.put("Magenta", Color.MAGENTA);
        colorsMap.put("Yellow", Color.YELLOW);
        colorsMap.put("Transparent", Color.TRANSPARENT);

        colorsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item);
        // Labels are added in the colorsMap key order, which keeps each adapter position paired
        // with the same label that getSpinnerColor looks up.
        colorsAdapter.addAll(colorsMap.keySet());

        // Edge type codes: 0 none, 1 outline, 2 drop shadow, 3 raised, 4 depressed
        edgeTypesMap = new HashMap<>();
        edgeTypesMap.put("None", 0);
        edgeTypesMap.put("Outline", 1);
        edgeTypesMap.put("Drop Shadow", 2);
        edgeTypesMap.put("Raised", 3);
        edgeTypesMap.put("Depressed", 4);

        edgeTypesAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item);
        edgeTypesAdapter.addAll(edgeTypesMap.keySet());

        fontFamilyList = new ArrayList<>();
        fontFamilyList.add("sans-serif");
        fontFamilyList.add("serif");
        fontFamilyList.add("monospace");

        // This adapter wraps fontFamilyList directly, and getFontFamily returns the selected
        // string itself with no lookup table.
        fontFamilyAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, fontFamilyList);
        //endregion

        //region setAdapters
        spinnerBackgroundColor.setAdapter(colorsAdapter);
        // With the color order above, the defaults are Cyan background, Red foreground, Black edge
        // and Green window.
        spinnerBackgroundColor.setSelection(0);

        spinnerForegroundColor.setAdapter(colorsAdapter);
        spinnerForegroundColor.setSelection(1);

        spinnerEdgeColor.setAdapter(colorsAdapter);
        spinnerEdgeColor.setSelection(2);

        spinnerWindowColor.setAdapter(colorsAdapter);
        spinnerWindowColor.setSelection(3);

        spinnerEdgeType.setAdapter(edgeTypesAdapter);

        spinnerFontFamily.setAdapter(fontFamilyAdapter);
        //endregion

        //region Listeners
        seekBarFontScale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is divided by 25, so progress 25 shows "1.00" and progress 50 shows
                // "2.00"; Locale.US keeps the decimal point regardless of the device locale.
                textViewScale.setText(String.format(Locale.US, "%.2f", progress / 25.0));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.button_confirm_subtitles_style).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, clicking confirm does nothing, and this code does not close
                // the dialog either way.
                if (dialogSubmitListener != null)
                    dialogSubmitListener.onDialogSubmit(SubtitleStyleDialog.this);
            }
        });
        //endregion

        //region basicSettings
        seekBarFontScale.setProgress(25);
        //endregion
    }

    //endregion

    //region Public Methods
    public void setOnDialogSubmitListener(@Nullable OnDialogSubmitListener onDialogSubmitListener) {
        this.dialogSubmitListener = onDialogSubmitListener;
    }

    public int getBackgroundColor() {
        return getSpinnerColor(spinnerBackgroundColor);
    }

    public int getForegroundColor() {
        return getSpinnerColor(spinnerForegroundColor);
    }

    public int getEdgeColor() {
        return getSpinnerColor(spinnerEdgeColor);
    }

    public int getWindowColor() {
        return getSpinnerColor(spinnerWindowColor);
    }

    public int getEdgeType() {
        // Converts the selected position to a label through the adapter, then to an edge type
        // code, for example "Outline" becomes 1.
        String type = edgeTypesAdapter.getItem(spinnerEdgeType.getSelectedItemPosition());
        return edgeTypesMap.get(type);
    }

    public float getFontScale() {
        // Uses the same divisor as the label, so the returned float matches the displayed text,
        // for example progress 40 gives 1.6.
        return seekBarFontScale.getProgress() / 25.0f;
    }

    private int getSpinnerColor(Spinner sp) {
        // Resolves the position to a color name through the shared adapter, then to the Color int,
        // for example position 1 gives "Red" and Color.RED.
        String color = colorsAdapter.getItem(sp.getSelectedItemPosition());
        return colorsMap.get(color);
    }

    public String getFontFamily() {
        return fontFamilyAdapter.getItem(spinnerFontFamily.getSelectedItemPosition());
    }
    //endregion

    //region SubClasses
    public interface OnDialogSubmitListener {
        /**
         * Receives the dialog itself so the handler can call the getters for every chosen value.
         */
        void onDialogSubmit(SubtitleStyleDialog dialogPlayerSettings);
    }
    //endregion

}
