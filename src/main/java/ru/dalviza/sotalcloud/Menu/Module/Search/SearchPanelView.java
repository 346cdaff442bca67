/*
 * Inflates the search panel layout and holds its text field, search button and helper label.
 * Pressing Enter or D-pad center in the field clicks the search button and hides the keyboard
 * through the context cast to ModuleController, so the view only works inside such a context. It
 * gives SearchPanel the raw field text and the button, colors the icons and helper text from the
 * style, sets side margins and width, and moves focus and the soft keyboard on request.
 */
package ru.dalviza.sotalcloud.Menu.Module.Search;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleController;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;
import ru.dalviza.sotalcloud.Utility.View.LocaleTextView;

public class SearchPanelView extends BaseLayoutView {
    @NonNull
    private final EditText searchField;
    @NonNull
    private final View searchButton;
    @NonNull
    private final LocaleTextView search_helper;

    public SearchPanelView(@NonNull Context context) {
        super(context, R.layout.panel_search);

        searchField = findViewById(R.id.search_field);
        // The placeholder is looked up in the current locale when the view is built.
        searchField.setHint(LocaleService.shared.getCurrentLocale(context).value("search_placeholder"));

        searchButton = findViewById(R.id.search_button);

        search_helper = findViewById(R.id.search_helper);

        searchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press starts one search. Returning true
                // consumes it, and every other key or key-up falls through to the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // callOnClick goes through the listener SearchPanel installs, including its
                    // empty-text check.
                    searchButton.callOnClick();
                    ((ModuleController)context).hideKeyboard();
                    return true;
                }
                return false;
            }
        });
    }

    //
    // Search
    //

    @NonNull
    public String searchValue() {
        // The text is returned untrimmed, so "abc " and "abc" count as different queries for
        // SearchPanel's cache.
        return searchField.getText().toString();
    }

    @NonNull
    public View searchButton() {
        return searchButton;
    }

    //
    // Style
    //

    @Override
    protected void updateStyle() {
        super.updateStyle();

        ((ColorImageView)findViewById(R.id.search_icon)).setColor(style.general.activeColor());
        ((ColorImageView)findViewById(R.id.search_button)).setColor(style.general.activeColor());

        search_helper.setTextColor(style.general.secondaryTextColor());

        // The 50-unit margin is scaled by the device factor. For example, a scale of 2 gives 100
        // on each side.
        int marginPadding = Math.round(50 * Device.getScale());

        ViewService.changeViewMargins(findViewById(R.id.content_view), new Rect(marginPadding, 0, marginPadding, 0));
        // The content width is the screen width minus both margins. With a width of 1920 and a
        // margin of 100, this gives 1720.
        ViewService.changeViewSize(findViewById(R.id.content_view), Device.getWidth() - 2 * marginPadding, null);
    }

    void setFocus(InputMethodManager inputMethodManager) {
        // The keyboard is requested before the field takes focus.
        inputMethodManager.showSoftInput(searchField, 1);
        searchField.requestFocus();
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        // Besides clearing the view's own focus, this also clears the text field's focus.
        searchField.clearFocus();
    }
}
