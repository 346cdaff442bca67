/*
 * Runs a two-step phone registration screen. The user enters a number and a password twice, and
 * the activity checks them and starts a registration request. That request later asks this
 * activity for an SMS code. The NarRegistrationRequest made in onCreate takes this activity as its
 * confirmation handler, and getSMSCodeFromUser swaps the form to a code field whose confirm button
 * completes the emitter the request passed in. On success a dialog leads to the login screen with
 * the same credentials; on failure the error is shown and the data form comes back.
 */
package ru.dalviza.sotalcloud.Login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.Completable;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.BaseActivity;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Net.OperatorInfoRequest;
import ru.dalviza.sotalcloud.Net.RequestSource;
import ru.dalviza.sotalcloud.Utility.ButtonTextStateColor;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.UIUtility;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;

public class CustomNarRegistrationActivity extends BaseActivity implements NarRegistrationRequest.ConfirmationHandler {

    /**
     * Optional panel that gets the first chance at released keys in dispatchKeyEvent; while it is
     * null, every key goes to default handling.
     */
    @Nullable private LoginOperatorPanel operatorPanelCover;

    /**
     * Built in onCreate with this activity as handler; perform_registration starts it and
     * codeEntered feeds it a code.
     */
    private NarRegistrationRequest request;
    private LoginView view;

    /**
     * Builds an intent that opens this activity with the boolean extra "Logout" set to true.
     */
    @NonNull public static Intent logoutIntent(@NonNull Context context) {
        Intent intent = new Intent(context, CustomNarRegistrationActivity.class);
        intent.putExtra("Logout", true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nar_activity_registration);
        view = (LoginView) findViewById(R.id.root_view);
        localeFields();

        // The view's own login action runs the same path as the registration button, with no
        // button argument.
        view.setLoginAction(new Runnable() {
            @Override
            public void run() {
                perform_registration(null);
            }
        });
        request = new NarRegistrationRequest(this);

        // The config flag picks the app resource colour over the style colour; setStyle makes the
        // same choice for the background image view.
        if (AppDecisionConfig.forceAndroidResBackgroundColors) {
            view.setBackgroundColor(getResources().getColor(R.color.mainBackgroundColor));
        } else
            view.setBackgroundColor(style.general.backgroundColor());


        // Paired with removeKeyboardListener in onDestroy so the decor view's observer does not
        // keep the listener after the activity is gone.
        addKeyboardListener();
    }

    public void localeFields() {
        localeField(R.id.login_field);
        localeField(R.id.password_field);
        localeField(R.id.password_confirm_field);
        localeField(R.id.confirm_code_field);
        localeButton(R.id.run_registration_button);
        localeButton(R.id.confirm_registration_button);
        localeTextView(R.id.titleTextView);
        localeButton(R.id.terms_of_use_link);
        // After the localised texts are set, the four input fields get the login frame styling
        // from the shared style.
        style.customizeFrameForLogin((EditText) findViewById(R.id.login_field));
        style.customizeFrameForLogin((EditText) findViewById(R.id.password_field));
        style.customizeFrameForLogin((EditText) findViewById(R.id.password_confirm_field));
        style.customizeFrameForLogin((EditText) findViewById(R.id.confirm_code_field));
    }

    /**
     * Called from onResume, so the colours and background image are applied again each time the
     * screen comes back to the front.
     */
    public void setStyle() {
        ((ColorImageView) findViewById(R.id.login_icon)).setColor(style.general.activeColor());
        ((ColorImageView) findViewById(R.id.password_icon)).setColor(style.general.activeColor());
        ((ColorImageView) findViewById(R.id.password_confirm_icon)).setColor(style.general.activeColor());
        ColorImageView backgroundView = ((ColorImageView) findViewById(R.id.background_view));
        if (AppDecisionConfig.forceAndroidResBackgroundColors) {
            backgroundView.setBackgroundColor(getResources().getColor(R.color.mainBackgroundColor));
        } else
            backgroundView.setBackgroundColor(style.general.backgroundColor());
        backgroundView.setImageLink(this, style.general.backgroundImage());
        backgroundView.setMode(style.general.backgroundImageMode());
        ((Button) findViewById(R.id.terms_of_use_link)).setTextColor(style.general.secondaryTextColor());
        ((Button) findViewById(R.id.run_registration_button)).setTextColor(new ButtonTextStateColor(style.general.narRegistratioActionsColor(), Color.WHITE));
        ((Button) findViewById(R.id.confirm_registration_button)).setTextColor(new ButtonTextStateColor(style.general.narRegistratioActionsColor(), Color.WHITE));
        ((TextView) findViewById(R.id.login_error_label)).setTextColor(style.general.narRegistratonErrorColor());
    }

    @Override
    public void onBackPressed() {
        // Closes the screen without going through the superclass back handling.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStyle();
    }

    @Override
    protected void onDestroy() {
        removeKeyboardListener();
        super.onDestroy();
    }

    @Override
    public void showError(Throwable e) {
        // The exception message is mapped to localised error text, and the screen is unblocked so
        // the user can retry.
        view.showErrorLabel(LocaleService.getErrorText(this, e.getMessage()));
        unblockScreen();
    }

    private void addKeyboardListener() {
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private void removeKeyboardListener() {
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * The same instance is passed to add and remove, which lets the removal find the registered
     * listener; its callback does nothing.
     */
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
        }
    };

    private void updateLoginPanel() {
        Rect visibleBounds = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleBounds);
        // The gap between the device height and the bottom of the visible frame is taken as the
        // area the keyboard covers. For example, a height of 1920 and a bottom of 1200 give 720,
        // and the panel slides up by 360 over 200 ms.
        int heightDifference = Device.getHeight() - visibleBounds.bottom;

        findViewById(R.id.login_panel).animate()
                .translationY(-0.5f * heightDifference)
                .setDuration(200);
    }

    public void goTermsOfUseLink(View view) {
        // The completion handler does not read a result; it reads the operator info cached by
        // OperatorInfoRequest. When that info is absent, or the request fails, nothing opens.
        OperatorInfoRequest.create().getOperatorInfoOnGuestToken()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (OperatorInfoRequest.getSavedOperatorInfo() != null) {
                            String url = OperatorInfoRequest.getSavedOperatorInfo().user_agreement;

                            // The agreement URL is handed to any app that can view it.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Hides the credential inputs and shows the code field, terms link and confirm button. Each
     * call sets a new click listener bound to the given emitter.
     */
    public void prepareForEnterCode(final SingleEmitter<String> smsEmiter) {
        findViewById(R.id.login_field).setVisibility(View.GONE);
        findViewById(R.id.password_field).setVisibility(View.GONE);
        findViewById(R.id.password_confirm_field).setVisibility(View.GONE);
        findViewById(R.id.run_registration_button).setVisibility(View.GONE);
        findViewById(R.id.confirm_code_field).setVisibility(View.VISIBLE);
        findViewById(R.id.terms_of_use_link).setVisibility(View.VISIBLE);
        findViewById(R.id.confirm_registration_button).setVisibility(View.VISIBLE);
        findViewById(R.id.confirm_registration_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = ((EditText) findViewById(R.id.confirm_code_field)).getText().toString();
                // The screen is blocked before the code goes to the emitter, so the user cannot
                // submit again while the request goes on.
                blockScreen();
                smsEmiter.onSuccess(code);
            }
        });
    }

    /**
     * Reverses prepareForEnterCode and brings back the credential form; it runs after a failed
     * registration.
     */
    public void prepareForEnterData() {
        findViewById(R.id.login_field).setVisibility(View.VISIBLE);
        findViewById(R.id.password_field).setVisibility(View.VISIBLE);
        findViewById(R.id.password_confirm_field).setVisibility(View.VISIBLE);
        findViewById(R.id.run_registration_button).setVisibility(View.VISIBLE);
        findViewById(R.id.confirm_code_field).setVisibility(View.GONE);
        findViewById(R.id.terms_of_use_link).setVisibility(View.GONE);
        findViewById(R.id.confirm_registration_button).setVisibility(View.GONE);
    }

    public void perform_registration(View button) {
        view.hideErrorLabel();
        this.hideKeyboard();
        final String password = ((EditText) findViewById(R.id.password_field)).getText().toString();
        final String passwordConfirm = ((EditText) findViewById(R.id.password_confirm_field)).getText().toString();
        // The number is normalised before the empty check, so the check looks at the processed
        // value and not at the raw text.
        final String login = UIUtility.preparePhoneNumForNar(view.getLogin());
        if (!login.isEmpty() && !password.isEmpty() && !passwordConfirm.isEmpty()) {
            // A password mismatch ends the method before any request is built, leaving only the
            // error label.
            if (!password.equals(passwordConfirm)) {
                view.showErrorLabel(LocaleService.getText(this, "pass_and_confirm_pass_must_be_same"));
                unblockScreen();
                return;
            }
            JSONObject content = new JSONObject();
            // If a put fails, the error is only printed and the request still goes out with
            // whatever fields were added.
            try {
                content.put("msisdn", login);
                content.put("password", password);
                // The language is the current locale code in upper case.
                content.put("language", LocaleService.shared.getCurrentLocale(view.getContext()).code.toUpperCase());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Passing this activity lets the request call getSMSCodeFromUser and showError during
            // the flow.
            Completable r = request.startRegister(RequestSource.single("user", content), this);
            // The blocking step finishes before the registration Completable is subscribed.
            // Results arrive on the main thread, so the dialog and view calls below run on the UI
            // thread.
            blockScreenRequest().andThen(r).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            unblockScreen();
                            AlertDialog.Builder b = new AlertDialog.Builder(CustomNarRegistrationActivity.this);
                            b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The login screen opens with the just-registered number and
                                    // password, and this screen closes.
                                    Intent intent = CustomNarLoginActivity.runLogin(CustomNarRegistrationActivity.this, login, password);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            b.setMessage(LocaleService.getText(CustomNarRegistrationActivity.this, "registration_successful"));

                            b.show();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            showError(throwable);
                            // After an error during the code step, the credential form is shown
                            // again so the user can start over.
                            prepareForEnterData();
                        }
                    });
        } else {
            // This covers the case where any of the number, password or confirmation is empty
            // after normalisation.
            view.showEmptyLabel();
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // Only key-up events go to the panel, and a key it handles is consumed here.
            if (operatorPanelCover != null && operatorPanelCover.handleKey(event.getKeyCode())) return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void getSMSCodeFromUser(final SingleEmitter<String> smsEmiter) {
        // The request may call this off the main thread; in that case the call is posted again on
        // the UI thread and returns, so the lines below run only on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getSMSCodeFromUser(smsEmiter);
                }
            });
            return;
        }
        hideKeyboard();
        // Unblocking here lets the user type the code while the request waits on the emitter.
        unblockScreen();
        prepareForEnterCode(smsEmiter);
    }

    /**
     * This is a dialog alternative to the inline code field, with a number-only input in the
     * dialog.
     */
    private void showAlertForEnterCode(final SingleEmitter<String> smsEmiter) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(LocaleService.getText(this, "please_enter_sms_code"));
        alert.setMessage(LocaleService.getText(this, "terms_of_use_header"));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                smsEmiter.onSuccess(input.getText().toString());
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel fails the emitter with an error, so the waiting request gets a failure
                // instead of a code.
                smsEmiter.onError(new Throwable("Sms code not entered"));
                dialog.cancel();
            }
        });

        alert.show();
    }

    /**
     * Blocks the screen, then passes the code straight to the request and not through an emitter.
     */
    public void codeEntered(@NonNull String code) {
        blockScreen();
        request.enteredSMSCode(code);
    }
}
