/*
 * Shows PIN dialogs. The first is a non-cancelable numeric password prompt that passes the typed
 * text, or null on Cancel, to a caller's Action. The others are one-button message dialogs whose
 * titles come from locale keys. isActive is set true whenever a dialog opens and set false in the
 * handlers that close it. editText is replaced by each new prompt, so hideKeyboard and pinValue
 * always refer to the most recent prompt.
 */
package ru.dalviza.sotalcloud.Menu.Module.Settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Utility.Data.LocaleService;

public class CheckPinAlert {
    @NonNull
    private Context context;
    /**
     * Created anew on every prompt. It is null until the first prompt is shown.
     */
    private EditText editText;
    /**
     * Set true when any dialog is shown and false in each of the closing handlers below.
     */
    private boolean isActive = false;

    public CheckPinAlert(@NonNull Context context) {
        this.context = context;
    }

    public void showPinRequestAlert(@NonNull final Action action) {
        isActive = true;
        LocaleService.Locale locale = LocaleService.shared.getCurrentLocale(context);

        editText = new EditText(context);
        // Number class with the password variation: digit input, masked as it is typed.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        // With setCancelable(false), Back cannot dismiss the prompt, so it closes only through a
        // button or the editor action. The Cancel label is a literal string, not a locale value.
        final AlertDialog alert = new AlertDialog.Builder(context).setTitle(locale.value("parental_enter_pin_title")).setView(editText).setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                        dialog.cancel();
                        // Null tells the caller the prompt was cancelled, unlike OK with an empty
                        // field, which passes an empty string.
                        action.alertAction(null);
                        isActive = false;
                    }
                }).setPositiveButton(locale.value("settings_parental_control_ok_button"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                        dialog.cancel();
                        // The text is passed as typed, possibly empty. No validation happens here.
                        action.alertAction(pinValue());
                        isActive = false;
                    }
                }).create();

        // AlertDialog creates its buttons during show(), so the getButton calls must come after
        // it.
        alert.show();

        // With both buttons unfocusable, the text field is the only focusable control in the
        // dialog.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setFocusable(false);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(false);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either a hardware Enter key event or an IME Done or Next action. For IME
                // actions the event can be null, which is why it is checked before use.
                if ((event!=null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    hideKeyboard();
                    alert.cancel();
                    action.alertAction(pinValue());
                    isActive = false;
                }
                // Returning false leaves the event to the default editor handling.
                return false;
            }
        });
    }

    private void hideKeyboard() {
        // Skipped before any prompt exists, since editText is still null then.
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showInvalidPinError() {
        String errorText = LocaleService.shared.getCurrentLocale(context).value("parental_control_edit_pin_invalid_message");

        showPinAlert(errorText);
    }

    public void showIncorrectPinError() {
        String errorText = LocaleService.shared.getCurrentLocale(context).value("parental_control_invalid_pin");

        showPinAlert(errorText);
    }

    public void showChangePinMessage() {
        String errorText = LocaleService.shared.getCurrentLocale(context).value("parental_control_edit_success_message");

        showPinAlert(errorText);
    }

    public void showChangePinError() {
        String errorText = LocaleService.shared.getCurrentLocale(context).value("parental_control_edit_failure_message");

        showPinAlert(errorText);
    }

    /**
     * The text is used only as the title, with no message body. The single button sits in the
     * negative slot but uses the localized OK label.
     */
    private void showPinAlert(@NonNull String error) {
        isActive = true;
        LocaleService.Locale locale = LocaleService.shared.getCurrentLocale(context);

        new AlertDialog.Builder(context).setTitle(error).setCancelable(true).setNegativeButton(locale.value("settings_parental_control_ok_button"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                isActive = false;
            }
        }).create().show();
    }

    /**
     * Reads the current text of the most recent prompt's field.
     */
    private String pinValue() {
        return editText.getText().toString();
    }

    /**
     * Callback that receives the entered PIN, or null if the prompt was cancelled.
     */
    public interface Action {
        void alertAction(@Nullable String pin);
    }
}
