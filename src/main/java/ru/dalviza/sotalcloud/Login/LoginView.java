/*
 * Wraps a login screen whose child views (login and password fields, sign-in button, icons,
 * background image, error and empty labels) are looked up by id on every call, so each method
 * needs those children inside this view. localeFields replaces the texts the layout holds with
 * values from LocaleService, using each text as the lookup key, and setStyle applies the style's
 * colours and background. showOperatorList places a collection of operators on top, and routes a
 * tapped operator to an OperatorSelector. The label methods switch between showing the error
 * label, the empty label or neither.
 */
package ru.dalviza.sotalcloud.Login;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.Single;

import java.util.List;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Menu.Assets.Operator;
import ru.dalviza.sotalcloud.Menu.Panel.Item.OperatorCover;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItem;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItemBuilder;
import ru.dalviza.sotalcloud.Menu.Panel.ItemPanel.CollectionPanel;
import ru.dalviza.sotalcloud.Menu.Panel.ItemPanel.ItemListPanel;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;
import ru.dalviza.sotalcloud.Utility.View.FillView;

public class LoginView extends FillView {

    public LoginView(Context context) {
        // Each shorter constructor forwards with null attrs or 0 defStyleAttr, so every path
        // reaches the one that stores the context.
        this(context, null);
    }

    public LoginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFilterTouchesWhenObscured(true);
        this.context = context;
    }

    /**
     * Used for locale lookups and background image loading; showOperatorList uses getContext()
     * instead.
     */
    private final Context context;

    /**
     * Each current hint or text is used as a key into the current locale. A null hint or text is
     * skipped, and calling this again looks up the already-translated text as a key.
     */
    public void localeFields() {
        CharSequence loginFieldHint = ((EditText)findViewById(R.id.login_field)).getHint();
        if (loginFieldHint != null) {
            String loginFieldNewHint = LocaleService.shared.getCurrentLocale(context).value(loginFieldHint.toString());
            ((EditText)findViewById(R.id.login_field)).setHint(loginFieldNewHint);
        }

        CharSequence passwordFieldHint = ((EditText)findViewById(R.id.password_field)).getHint();
        if (passwordFieldHint != null) {
            String passwordFieldNewHint = LocaleService.shared.getCurrentLocale(context).value(passwordFieldHint.toString());
            ((EditText)findViewById(R.id.password_field)).setHint(passwordFieldNewHint);
        }

        Button singInButton = (Button)findViewById(R.id.sign_in_button);
        CharSequence singInButtonText = singInButton.getText();
        if (singInButtonText != null) {
            String singInButtonNewText = LocaleService.shared.getCurrentLocale(context).value(singInButtonText.toString());
            singInButton.setText(singInButtonNewText);
        }
    }

    /**
     * Runs the action on a hardware Enter key or the IME Done action from the password field. It
     * returns false so the editor's default handling still runs.
     */
    public void setLoginAction(@NonNull final Runnable action) {
        ((EditText)findViewById(R.id.password_field)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || id == EditorInfo.IME_ACTION_DONE) {
                    action.run();
                }
                return false;
            }
        });
    }

    @NonNull
    public String getLogin() {
        // Returns an empty string when the field is blank.
        return ((EditText)findViewById(R.id.login_field)).getText().toString();
    }

    /**
     * Android's TextView treats a null login as empty text, so this also clears the field.
     */
    public void setLogin(@Nullable String login) {
        ((EditText)findViewById(R.id.login_field)).setText(login);
    }

    @NonNull
    public String getPassword() {
        return ((EditText)findViewById(R.id.password_field)).getText().toString();
    }

    /**
     * Receives the Operator behind the OperatorCover the user tapped in showOperatorList.
     */
    public interface OperatorSelector {
        void didSelectOperator(@NonNull Operator operator);
    }

    /**
     * The active colour goes to both icons, the error label and the sign-in button. The background
     * colour follows the same config-flag rule as the operator panel, and the image and its mode
     * come from the style.
     */
    public void setStyle(@NonNull StyleService style) {
        ((ColorImageView)findViewById(R.id.login_icon)).setColor(style.general.activeColor());
        ((ColorImageView)findViewById(R.id.password_icon)).setColor(style.general.activeColor());
        ColorImageView backgroundImage = (ColorImageView)findViewById(R.id.background_view);
        backgroundImage.setBackgroundColor(
                AppDecisionConfig.forceAndroidResBackgroundColors ?
                        getResources().getColor(R.color.mainBackgroundColor) :
                        style.general.backgroundColor()
        );
        backgroundImage.setImageLink(context, style.general.backgroundImage());
        backgroundImage.setMode(style.general.backgroundImageMode());

        ((TextView)findViewById(R.id.login_error_label)).setTextColor(style.general.activeColor());
        ((Button)findViewById(R.id.sign_in_button)).setTextColor(style.general.activeColor());
    }

    /**
     * Each call adds a new panel view over the form; nothing here removes an earlier one.
     */
    public void showOperatorList(@NonNull List<Operator> source, @NonNull OperatorSelector selector) {
        Context context = LoginView.this.getContext();
        PanelItemBuilder itemBuilder = new PanelItemBuilder(context);
        List<PanelItem> itemList = itemBuilder.create(source);
        // A tapped operator goes to the selector.
        for (PanelItem panelItem : itemList) {
            if (panelItem instanceof OperatorCover) {
                ((OperatorCover) panelItem).delegate = selector::didSelectOperator;
            }
        }
        ItemListPanel collectionPanel = CollectionPanel.base(context, Single.just(itemList));
        addView(collectionPanel.view);
    }

    /**
     * A null or empty text falls back to the localized "sign_in_login_error" string, and showing
     * the error hides the empty label. Any Throwable ends the call silently, so the steps after
     * the failing one are skipped.
     */
    public void showErrorLabel(@Nullable String text) {
        try {
            TextView errorLabel = (TextView)findViewById(R.id.login_error_label);
            errorLabel.setVisibility(View.VISIBLE);
            if (text != null && !text.isEmpty()) {
                errorLabel.setText(text);
            }
            else {
                errorLabel.setText(LocaleService.shared.getCurrentLocale(context).value("sign_in_login_error"));
            }
            findViewById(R.id.login_empty_label).setVisibility(View.GONE);
        }
        catch (java.lang.Throwable error) {
            return;
        }
    }

    /**
     * The error and empty labels are kept exclusive: showing one hides the other.
     */
    public void showEmptyLabel() {
        findViewById(R.id.login_error_label).setVisibility(View.GONE);
        findViewById(R.id.login_empty_label).setVisibility(View.VISIBLE);
    }

    public void hideErrorLabel() {
        findViewById(R.id.login_error_label).setVisibility(View.GONE);
        findViewById(R.id.login_empty_label).setVisibility(View.GONE);
    }
}
