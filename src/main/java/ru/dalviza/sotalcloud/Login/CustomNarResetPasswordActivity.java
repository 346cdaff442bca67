/*
 * Runs a two-step password reset. In step one the user enters a phone number, and the reset
 * request starts. When the request calls getSMSCodeFromUser with an emitter, the screen switches
 * to step two. There the user types the SMS code and the new password twice, and the emitter
 * receives the code and password. When the whole request completes on the main thread, a dialog
 * confirms success, and OK opens the login activity with the login and new password. The control
 * fields must be filled by controlsInflate before either step layout or the step-two handler runs,
 * which onCreate ensures.
 */
package ru.dalviza.sotalcloud.Login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import ru.dalviza.sotalcloud.Net.RequestSource;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.ButtonTextStateColor;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.UIUtility;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;
import ru.dalviza.sotalcloud.Utility.View.StyledEditText;

public class CustomNarResetPasswordActivity extends BaseActivity implements NarResetPasswordRequest.ConfirmationHandler {

    private LoginView                           view;
    private NarResetPasswordRequest             request;
    @Nullable private LoginOperatorPanel        operatorPanelCover;

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
        }
    };

    @NonNull
    public static Intent   logoutIntent            (@NonNull Context context)
    {
        Intent intent = new Intent(context, CustomNarResetPasswordActivity.class);
        intent.putExtra("Logout", true);
        return intent;
    }

    /**
     * The order matters: the layout must be set before any findViewById, and controlsInflate must
     * fill the control fields before prepareForStep1 uses them, or it throws a
     * NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.nar_activity_reset_password);

        view = (LoginView) findViewById(R.id.root_view);
        localeFields();

        // The activity is passed to the request and implements
        // NarResetPasswordRequest.ConfirmationHandler.
        request = new NarResetPasswordRequest(this);

        view.setBackgroundColor(AppDecisionConfig.forceAndroidResBackgroundColors ?
                getResources().getColor(R.color.mainBackgroundColor) :
                style.general.backgroundColor());

        addKeyboardListener();
        controlsInflate();
        setStyle();
        prepareForStep1();
    }

    /**
     * Puts localized text on the four input fields, both buttons and the title, then applies the
     * login frame styling to the same four inputs.
     */
    public void localeFields()
    {
        localeField(R.id.login_field);
        localeField(R.id.confirm_code_field);
        localeField(R.id.password_confirm_field);
        localeField(R.id.password_field);
        localeButton(R.id.run_reset_passowrd_button);
        localeButton(R.id.run_confirm_reset_button);
        localeTextView(R.id.titleTextView);
        style.customizeFrameForLogin((EditText) findViewById(R.id.login_field));
        style.customizeFrameForLogin((EditText) findViewById(R.id.confirm_code_field));
        style.customizeFrameForLogin((EditText)findViewById(R.id.password_confirm_field));
        style.customizeFrameForLogin((EditText)findViewById(R.id.password_field));
    }


    @Override
    public void onBackPressed()
    {
            finish();
    }

    /**
     * Style is reapplied on every resume, before super.onResume, so colours and the background
     * image follow the current style.
     */
    @Override
    protected void onResume()
    {
        setStyle();

        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        removeKeyboardListener();
        super.onDestroy();
    }

    /**
     * Shows the message as localized error text and releases the screen blocked for the request.
     * It serves as the error consumer for the reset chain.
     */
    @Override
    public void showError(Throwable error)
    {
        view.showErrorLabel(LocaleService.getErrorText(this, error.getMessage()));
        unblockScreen();
    }
    private void addKeyboardListener()
    {
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private void removeKeyboardListener()
    {
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * The keyboard offset is the display height minus the visible frame's bottom. For example,
     * with a height of 1920 and a bottom of 1120 the offset is 800, and the panel slides up 400 px
     * over 200 ms. With no keyboard the bottom equals the height, so the panel returns to 0.
     */
    private void updateLoginPanel()
    {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int keyboardOffset = Device.getHeight() - r.bottom;
        findViewById(R.id.login_panel).animate().translationY(-0.5f * keyboardOffset).setDuration(200);
    }

    /**
     * Click handler for step one; the View argument is not used. After this point, control passes
     * to getSMSCodeFromUser and then back to the subscribe callbacks here.
     */
    public void beginResetPassword(View v)
    {
        view.hideErrorLabel();
        hideKeyboard();
        // Declared final because the OK listener of the success dialog captures it to log in with
        // the same number.
        final String login = UIUtility.preparePhoneNumForNar(this.view.getLogin());

        // An empty number after preparation shows the empty label and sends no request.
        if(login.isEmpty()) {
            view.showEmptyLabel();
            return;
        }

        JSONObject params = new JSONObject();

        try {
            params.put("msisdn", login);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // While this Completable runs, the request may call getSMSCodeFromUser to collect the code
        // and the new password.
        Completable req = request.startResetPassword(RequestSource.single("user", params), this);

        // The screen block completes first, then the reset request runs. Results are moved to the
        // main thread because both callbacks touch views and show dialogs.
        blockScreenRequest()
            .andThen(req)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action()
            {
                @Override
                public void run() throws Exception
                {
                    unblockScreen();
                    AlertDialog.Builder builder = new AlertDialog.Builder(CustomNarResetPasswordActivity.this);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Step two only emitted a result when this confirmation text equalled
                            // the password field, so either field gives the new password.
                            String password = password_confirm_field.getText().toString();
                            // Starts login with the number and new password, then finishes so the
                            // reset screen is not left behind.
                            Intent intent = CustomNarLoginActivity.runLogin(CustomNarResetPasswordActivity.this, login, password);
                            startActivity(intent);
                            finish();
                        }
                    });

                    builder.setMessage(LocaleService.getText(CustomNarResetPasswordActivity.this, "pass_change_successful"));
                    builder.show();
                }
            }, new Consumer<Throwable>()
            {
                @Override
                public void accept(@NonNull Throwable error) throws Exception
                {
                    showError(error);
                }
            });
    }

    /**
     * Every colour follows the style unless AppDecisionConfig forces the resource background
     * colour.
     */
    public void setStyle()
    {
        ColorImageView backgroundView = (ColorImageView) findViewById(R.id.background_view);
        backgroundView.setBackgroundColor(AppDecisionConfig.forceAndroidResBackgroundColors ?
                getResources().getColor(R.color.mainBackgroundColor) :
                style.general.backgroundColor());
        backgroundView.setImageLink(this, style.general.backgroundImage());
        backgroundView.setMode(style.general.backgroundImageMode());

        ((ColorImageView) findViewById(R.id.login_icon)).setColor(style.general.activeColor());
        ((ColorImageView) findViewById(R.id.password_confirm_icon)).setColor(style.general.activeColor());
        ((ColorImageView) findViewById(R.id.code_icon)).setColor(style.general.activeColor());
        ((Button) findViewById(R.id.run_confirm_reset_button)).setTextColor(new ButtonTextStateColor(style.general.narRegistratioActionsColor(), Color.WHITE));
        ((Button) findViewById(R.id.run_reset_passowrd_button)).setTextColor(new ButtonTextStateColor(style.general.narRegistratioActionsColor(), Color.WHITE));
        ((TextView) findViewById(R.id.login_error_label)).setTextColor(style.general.narRegistratonErrorColor());
    }



    /**
     * Key-up events go first to the operator panel when one exists. They are consumed only if the
     * panel reports it handled the key code; otherwise normal dispatch runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if((event.getAction() == KeyEvent.ACTION_UP) && operatorPanelCover != null &&
                operatorPanelCover.handleKey(event.getKeyCode()))
        {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The request may call this from a background thread, so the call reposts itself to the UI
     * thread. There it hides the keyboard, releases the screen block and shows step two.
     */
    @Override
    public void getSMSCodeFromUser(final SingleEmitter<NarResetPasswordRequest.SMSCodeAndNewPassword> smsEmiter) {

        if(Looper.myLooper() != Looper.getMainLooper())
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    getSMSCodeFromUser(smsEmiter);
                }
            });
        }
        else
        {
            hideKeyboard();
            unblockScreen();
            showSecondStep(smsEmiter);
        }

    }

    /**
     * The emitter gets onSuccess only when all three fields are filled and both passwords match.
     * Otherwise an alert is shown and the emitter stays pending, so the user can correct the input
     * and press again.
     */
    private void showSecondStep(final SingleEmitter<NarResetPasswordRequest.SMSCodeAndNewPassword> smsEmiter)
    {
        prepareForStep2();

        run_confirm_reset_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String confirn_code = confirm_code_field.getText().toString();
                String new_password = password_field.getText().toString();
                String password_confirm = password_confirm_field.getText().toString();
                if(!confirn_code.isEmpty() && !new_password.isEmpty() && !password_confirm.isEmpty())
                {
                    // Compares the new password with its confirmation; for example, "abc" and
                    // "abd" trigger the mismatch alert and nothing is emitted.
                    String pass_fiel_txt = ((EditText)findViewById(R.id.password_field)).getText().toString();
                    String pass_confirm_fiel_txt = ((EditText)findViewById(R.id.password_confirm_field)).getText().toString();
                    if(!pass_fiel_txt.equals(pass_confirm_fiel_txt))
                    {
                        showAlert(LocaleService.getText(CustomNarResetPasswordActivity.this, "pass_and_confirm_pass_must_be_same"));
                        return;
                    }
                    else
                    {
                        NarResetPasswordRequest.SMSCodeAndNewPassword codeNPass = new NarResetPasswordRequest.SMSCodeAndNewPassword();
                        codeNPass.smscode = confirm_code_field.getText().toString();
                        codeNPass.password = password_confirm_field.getText().toString();
                        // The screen is blocked before the code is emitted because the request
                        // continues in the background after onSuccess.
                        blockScreen();
                        smsEmiter.onSuccess(codeNPass);
                        return;
                    }
                }
                else
                    showAlert(LocaleService.getText(CustomNarResetPasswordActivity.this, "empty_login"));
            }
        });

        // Shown once, when step two first appears, to prompt for the code and new password.
        showAlert(LocaleService.getText(CustomNarResetPasswordActivity.this, "please_enter_sms_code_and_new_password"));
    }

    /**
     * Filled by controlsInflate in onCreate; they are null before it runs.
     */
    Button run_reset_passowrd_button, run_confirm_reset_button;
    View login_icon, login_field, code_icon, password_confirm_icon, code_icon_sepator;
    StyledEditText confirm_code_field, password_confirm_field, password_field;

    public void    controlsInflate() {
        login_icon = findViewById(R.id.login_icon);
        login_field = findViewById(R.id.login_field);
        run_reset_passowrd_button = (Button) findViewById(R.id.run_reset_passowrd_button);
        run_confirm_reset_button = (Button) findViewById(R.id.run_confirm_reset_button);

        code_icon = findViewById(R.id.code_icon);
        confirm_code_field = (StyledEditText) findViewById(R.id.confirm_code_field);
        password_confirm_field = (StyledEditText) findViewById(R.id.password_confirm_field);
        password_field = (StyledEditText) findViewById(R.id.password_field);
        password_confirm_icon = findViewById(R.id.password_confirm_icon);
        code_icon_sepator = findViewById(R.id.code_icon_sepator);
    }

    /**
     * Step one shows only the login field and the reset button; every step-two control is set to
     * GONE.
     */
    public void prepareForStep1()
    {
        login_icon.setEnabled(true);
        login_field.setEnabled(true);

        run_reset_passowrd_button.setVisibility(View.VISIBLE);
        login_field.setVisibility(View.VISIBLE);

        run_confirm_reset_button.setVisibility(View.GONE);
        code_icon.setVisibility(View.GONE);
        confirm_code_field.setVisibility(View.GONE);
        password_confirm_field.setVisibility(View.GONE);
        password_field.setVisibility(View.GONE);
        password_confirm_icon.setVisibility(View.GONE);
        code_icon_sepator.setVisibility(View.GONE);
    }

    /**
     * Only the confirm button and the three inputs become visible. The code icon, confirm icon and
     * separator hidden in step one stay hidden.
     */
    public void prepareForStep2()
    {
        login_icon.setEnabled(false);
        login_field.setEnabled(false);

        run_reset_passowrd_button.setVisibility(View.GONE);
        login_field.setVisibility(View.GONE);

        run_confirm_reset_button.setVisibility(View.VISIBLE);
        confirm_code_field.setVisibility(View.VISIBLE);
        password_confirm_field.setVisibility(View.VISIBLE);
        password_field.setVisibility(View.VISIBLE);
    }


}
