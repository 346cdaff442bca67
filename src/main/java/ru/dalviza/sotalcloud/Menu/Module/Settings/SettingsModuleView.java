/*
 * Inflates the settings layout, finds its widgets, and exposes the spinner and panel views at
 * package level so SettingsModule can wrap them for remote selection. Button clicks and spinner
 * selections are forwarded to the Runnables and LocaleListener the module supplies; the view holds
 * no settings logic of its own. It also fills the build label and applies style colours. The
 * reset-password button stays hidden until an action is set for it.
 */
package ru.dalviza.sotalcloud.Menu.Module.Settings;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import ru.dalviza.sotalcloud.BuildConfig;
import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.R;

public class SettingsModuleView extends BaseLayoutView {

    private final @NonNull TextView buildInfoLabel;
    /**
     * The fields without private are package-level so SettingsModule can read them when it builds
     * its selectable panels.
     */
    final @NonNull Spinner languageSpinner;
    final @NonNull View languagePanelView;
    private final @NonNull TextView parentalControlButton;
    final @NonNull View parentalControlPanelView;

    private final @NonNull TextView logout_button;
    final @NonNull View logout_panel;

    private final @NonNull TextView reset_password_button;
    final @NonNull View reset_password_panel;

    public SettingsModuleView(@NonNull Context context) {
        super(context, R.layout.module_settings);
        buildInfoLabel = (TextView)findViewById(R.id.build_info_label);
        languageSpinner = (Spinner)findViewById(R.id.language_spinner);
        languagePanelView = findViewById(R.id.language_panel);
        parentalControlButton = (TextView)findViewById(R.id.parental_control_button);
        parentalControlPanelView = findViewById(R.id.parental_control_panel);
        logout_button = (TextView)findViewById(R.id.logout_button);
        logout_panel = findViewById(R.id.logout_panel);
        reset_password_button = (TextView)findViewById(R.id.reset_password_button);
        reset_password_panel = findViewById(R.id.reset_password_panel);
        // The button is hidden by default; setResetPasswordButtonAction makes it visible.
        reset_password_button.setVisibility(GONE);
        // The build label shows the version name and code from BuildConfig, e.g. "1.2.38(2038)".
        buildInfoLabel.setText(BuildConfig.VERSION_NAME + "(" + BuildConfig.VERSION_CODE + ")");
        buildInfoLabel.setTextColor(style.general.secondaryTextColor());
        // The style customises both the spinner and its parent container.
        style.customizeLanguageSpinner(
                (Spinner)findViewById(R.id.language_spinner),
                findViewById(R.id.language_spinner_parent)
        );
    }

    public void setLocaleAdapter(@NonNull SpinnerAdapter adapter, int selection) {
        languageSpinner.setAdapter(adapter);
        // The adapter is set before the selection, so the position refers to its items.
        languageSpinner.setSelection(selection);
    }

    public void setLocaleListener(@NonNull final LocaleListener listener) {
        languageSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the spinner's current adapter and passed on as a plain
                // Object. A null item is skipped.
                Object item = languageSpinner.getAdapter().getItem(position);
                if (item != null) {
                    listener.changeLocale(item);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void updateStyle() {
        super.updateStyle();
        if (Build.VERSION.SDK_INT >= 21) {
        }
        // The parental-control button takes the style's active colour on each style update.
        parentalControlButton.setTextColor(style.general.activeColor());
    }

    public void setParentalControlAction(@NonNull final Runnable action) {
        parentalControlButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                action.run();
            }
        });
    }

    public void setLogoutButtonAction(@NonNull final Runnable action) {
        logout_button.setOnClickListener(new OnClickListener(){

                                             @Override
                                             public void onClick(View v) {
                                                 action.run();
                                             }
                                         }
        );
    }
    public void setResetPasswordButtonAction(@NonNull final Runnable action){
        // Setting an action also reveals the button, which the constructor hid.
        reset_password_button.setVisibility(VISIBLE);
        reset_password_button.setOnClickListener(new OnClickListener(){
                                                     @Override
                                                     public void onClick(View v) {
                                                         action.run();
                                                     }
                                                 }
        );
    }

    /**
     * The callback receives the adapter item untyped, so the receiver must cast it to the type its
     * adapter holds.
     */
    public interface LocaleListener {

        void changeLocale(@NonNull Object object);
    }
}
