/*
 * Runs the login screen: it fills the login field with the last saved value, localizes and styles
 * the widgets, and signs in with a normalized phone number and password through
 * AuthorizationRequest. On success it prepares ModuleController and replaces the whole task with
 * it. If the request reports several operators, they are shown in an overlay panel, and the chosen
 * one is passed back to the request. The intent can carry extras that log out first or trigger one
 * automatic sign-in. The language spinner changes the locale and recreates the activity.
 */
package ru.dalviza.sotalcloud.Login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.BaseActivity;
import ru.dalviza.sotalcloud.Menu.Assets.Operator;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleController;
import ru.dalviza.sotalcloud.Menu.Module.Settings.LocaleSpinnerAdapter;
import ru.dalviza.sotalcloud.Menu.Module.Settings.SettingsModuleView;
import ru.dalviza.sotalcloud.Menu.Panel.Item.OperatorCover;
import ru.dalviza.sotalcloud.Net.AuthorizationRequest;
import ru.dalviza.sotalcloud.Net.RequestSource;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.ButtonTextStateColor;
import ru.dalviza.sotalcloud.Utility.Data.DataManager;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.UIUtility;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;

/**
 * Acts as both the request's operator handler and the operator panel's delegate, so operator lists
 * and errors arrive from the request and the chosen operator arrives from the panel.
 */
public class CustomNarLoginActivity extends BaseActivity implements AuthorizationRequest.OperatorHandler, OperatorCover.Delegate {

    private LoginView view;
    private AuthorizationRequest request;
    /**
     * Created with the looper of the constructing thread, which for an activity is the main
     * thread, so the delayed auto sign-in runs on the UI thread.
     */
    private final Handler autoSignInHandler = new Handler();
    /**
     * Stays true from scheduling until the delayed runnable fires, and is saved in
     * onSaveInstanceState.
     */
    private boolean autoSignInPending = false;

    /**
     * Built on the first operator list and reused after that; hiding it does not clear this
     * reference.
     */
    @Nullable
    private LoginOperatorPanel operatorPanelCover;

    @NonNull
    public static Intent logoutIntent(@NonNull Context context) {
        Intent intent = new Intent(context, CustomNarLoginActivity.class);
        intent.putExtra("Logout", true);
        return intent;
    }

    @NonNull
    public static Intent runLogin(@NonNull Context context, String login, String password) {
        Intent intent = new Intent(context, CustomNarLoginActivity.class);
        // When these extras are present, onCreate fills both fields and signs in automatically, once.
        intent.putExtra("RegisteredLogin", login);
        intent.putExtra("RegisteredPassword", password);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nar_activity_login);
        view = (LoginView) findViewById(R.id.root_view);
        // Prefills the field with the login saved by showModuleController after the last
        // successful sign-in.
        view.setLogin(DataManager.loadData(this, "Login"));
        localeFields();
        view.setLoginAction(new Runnable() {
            @Override
            public void run() {
                signIn(null);
            }
        });
        request = new AuthorizationRequest(this);
        Intent intent = getIntent();
        // Logout runs on every creation with this intent, including recreation after a locale
        // change.
        if (intent != null && intent.getBooleanExtra("Logout", false)) {
            request.logout();
        }
        // Runs on a fresh start, or on recreation when the saved flag shows the delayed sign-in
        // had not fired yet. A recreation after it fired skips it, so credentials are not resent.
        if (intent != null && intent.getStringExtra("RegisteredLogin") != null
                && (savedInstanceState == null || savedInstanceState.getBoolean("AutoSignInPending", false))) {
            final String login = intent.getStringExtra("RegisteredLogin");
            final String pass = intent.getStringExtra("RegisteredPassword");
            ((EditText)findViewById(R.id.login_field)).setText(login);
            ((EditText)findViewById(R.id.password_field)).setText(pass);
            autoSignInPending = true;
            // The 300 ms delay gives the layout time to settle; onDestroy removes the callback, so
            // a destroyed activity never signs in.
            autoSignInHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoSignInPending = false;
                    signIn(view);
                }
            }, 300);
        }

        // The config flag forces the color resource over the style's background color; setStyle
        // applies the same choice to the background image view.
        view.setBackgroundColor(AppDecisionConfig.forceAndroidResBackgroundColors ? getResources().getColor(R.color.mainBackgroundColor) : style.general.backgroundColor());
        addKeyboardListener();
    }

    public void localeFields(){
        localeField(R.id.login_field);
        localeField(R.id.password_field);

        localeTextView(R.id.caption);

        localeButton(R.id.sign_in_button);
        localeButton(R.id.run_registration_button);
        localeButton(R.id.run_restet_password_button);


        // The button stays visible but cannot be pressed, and half alpha marks it as disabled.
        if (AppDecisionConfig.disableNarRegistrationFunc) {
            findViewById(R.id.run_registration_button).setEnabled(false);
            findViewById(R.id.run_registration_button).setAlpha(0.5f);
        }
        view.invalidate();
    }

    public void setStyle(){
        ((ColorImageView)findViewById(R.id.login_icon)).setColor(style.general.activeColor());
        ((ColorImageView)findViewById(R.id.password_icon)).setColor(style.general.activeColor());

        ColorImageView cover = (ColorImageView)findViewById(R.id.background_view);
        cover.setBackgroundColor(AppDecisionConfig.forceAndroidResBackgroundColors ? getResources().getColor(R.color.mainBackgroundColor)  : style.general.backgroundColor());
        cover.setImageLink(this, style.general.backgroundImage());
        cover.setMode(style.general.backgroundImageMode());

        ((Button)findViewById(R.id.sign_in_button)).setTextColor(new ButtonTextStateColor(style.general.narRegistratioActionsColor(), Color.WHITE));
        ((Button)findViewById(R.id.run_registration_button)).setTextColor(new ButtonTextStateColor(style.general.narRegistratioActionsColor(), Color.WHITE));
        ((Button)findViewById(R.id.run_restet_password_button)).setTextColor(new ButtonTextStateColor(style.general.narRegistratioActionsColor(), Color.WHITE));

        ((TextView)findViewById(R.id.login_error_label)).setTextColor(style.general.narRegistratonErrorColor());

        style.customizeFrameForLogin((EditText)findViewById(R.id.login_field));
        style.customizeFrameForLogin((EditText)findViewById(R.id.password_field));

        findViewById(R.id.separator1).setVisibility(View.GONE);

        Spinner spinner = (Spinner) findViewById(R.id.language_spinner);
        style.customizeLanguageSpinner(spinner, findViewById(R.id.language_spinner_parent));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Style and spinner are set again on every resume, so changes made elsewhere show up when
        // the user returns.
        setStyle();
        // An existing session skips the form: the screen is blocked, modules are prepared, and the
        // user moves on. On failure the screen is only unblocked and the form stays usable.
        if (request.checkAuthorizedNar()) {
            blockScreenRequest()
                    .andThen(ModuleController.prepareRequest(this))
                    .subscribe(() -> showModuleController(), e -> unblockScreen());
        }
        initLocaleSpinner();
    }

    @Override
    protected void onDestroy() {
        removeKeyboardListener();
        // Drops the pending auto sign-in runnable, if any, so it cannot touch a destroyed
        // activity.
        autoSignInHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A recreated activity runs the auto sign-in only if this one had not run it yet.
        outState.putBoolean("AutoSignInPending", autoSignInPending);
    }

    @Override
    public void showError(Throwable e) {
        // Turns the exception message into localized text through LocaleService and unblocks the
        // screen that signIn or chooseOperator blocked.
        view.showErrorLabel(LocaleService.getErrorText(this, e.getMessage()));
        unblockScreen();
    }

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
        }
    };

    private void addKeyboardListener() {
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private void removeKeyboardListener() {
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private void updateLoginPanel() {
        //TODO may be need show messages or other
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // The visible frame's bottom edge gives the keyboard height. For example, with a 1920 px
        // height and r.bottom of 1200, the keyboard is 720 px and the panel slides up 360 px.
        int keyboardHeight = Device.getHeight() - (r.bottom);
        findViewById(R.id.login_panel).animate().translationY(-0.5f * keyboardHeight).setDuration(200);
    }

    public void registration(View view) {
        startActivity(new Intent(CustomNarLoginActivity.this, CustomNarRegistrationActivity.class));
    }

    public void resetPassword(View view) {
        startActivity(new Intent(CustomNarLoginActivity.this, CustomNarResetPasswordActivity.class));
    }

    public void signIn(View view) {
        this.view.hideErrorLabel();
        hideKeyboard();
        // The check below runs after normalization, so input that normalizes to an empty string
        // counts as empty.
        String login = UIUtility.preparePhoneNumForNar(this.view.getLogin());
        String password = this.view.getPassword();

        // No request is sent when either field is blank; only the empty-fields label is shown.
        if (login.isEmpty() || password.isEmpty()) {
            this.view.showEmptyLabel();
            return;
        }

        Completable authorization = request.loginV2NAR(this, RequestSource.simple("msisdn", login, "password", password));
        // The order is fixed: block the UI, authorize, then prepare modules, and each step starts
        // only when the last one completes. observeOn moves the final callbacks to the main
        // thread, because they start an activity and change views.
        blockScreenRequest()
                .andThen(authorization)
                .andThen(ModuleController.prepareRequest(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideOperatorPanel();
                        showModuleController();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        showError(throwable);
                        hideOperatorPanel();
                    }
                });
    }

    private void showModuleController() {
        // Saves the text exactly as typed, not the normalized number, so the next onCreate
        // restores what the user entered.
        DataManager.saveData(this, "Login", view.getLogin());
        CustomLoginCreator.tryToSaveLanguageToBackend(LocaleService.shared.getCurrentLocale(this).code.toUpperCase());
        Intent intent = new Intent(this, ModuleController.class);
        // Clearing the task removes this login screen from the back stack, and finish() ends the
        // current instance.
        intent.addFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void chooseOperator(@NonNull List<Operator> operatorList) {
        // The request may call this from a background thread, so the call is reposted to the UI
        // thread before it touches views.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chooseOperator(operatorList);
                }
            });
            return;
        }
        hideKeyboard();
        // Unblocks the screen that signIn blocked, so the user can tap the panel while the
        // authorization chain waits for a choice.
        unblockScreen();
        showOperatorPanel(operatorList);
    }

    @Override
    public void chooseOperator(@NonNull Operator operator) {
        // Blocks the screen again while the request continues with the chosen operator; the signIn
        // subscription then hides the panel on success or failure.
        blockScreen();
        hideOperatorPanel();
        request.chooseOperator(operator);
    }

    private void showOperatorPanel(@NonNull List<Operator> operatorList) {
        if (operatorPanelCover == null) {
            // Errors raised inside the panel go through this activity's showError, so the error
            // label and screen unblocking are handled the same way as elsewhere.
            operatorPanelCover = new LoginOperatorPanel(this, this) {
                @Override
                void showError(Throwable e) {
                    CustomNarLoginActivity.this.showError(e);
                }
            };
            // A tap on the panel itself, not on one of its items, closes it.
            operatorPanelCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideOperatorPanel();
                }
            });
        }
        operatorPanelCover.setItemList(operatorList, style);
        // The panel is added to the root view only once; later calls just swap its items and show
        // it again.
        if (operatorPanelCover.getParent() == null) {
            view.addView(operatorPanelCover);
        }
        operatorPanelCover.show();
    }

    private void hideOperatorPanel() {
        if (operatorPanelCover != null) {
            operatorPanelCover.hide();
        }
    }

    //NAR back button block!!!!!
    @Override
    public void onBackPressed() {
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On key release the operator panel gets the first chance to handle the key, and a key it
        // consumes is not dispatched further.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (operatorPanelCover != null) {
                if (operatorPanelCover.handleKey(event.getKeyCode())) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }








    Spinner languageSpinner;

    private void initLocaleSpinner(){
        languageSpinner = (Spinner) findViewById(R.id.language_spinner);

        LocaleSpinnerAdapter adapter = new LocaleSpinnerAdapter(this, style);
        List<LocaleService.Locale> list = LocaleService.shared.getLocaleList();
        LocaleService.Locale selectdValue = LocaleService.shared.getCurrentLocale(this);

        adapter.setLocaleObjectList(list);

        // Gives the listener's change check its starting value; it is -1 if the current locale is
        // not in the list.
        lastSelectedPosition = list.indexOf(selectdValue);

        setLocaleAdapter(adapter, list.indexOf(selectdValue));

        final CustomNarLoginActivity context = this;

        // A new locale is applied locally, sent to the backend in upper case, and then the
        // activity is recreated so every text is loaded again.
        setLocaleListener(new SettingsModuleView.LocaleListener() {
            @Override
            public void changeLocale(@NonNull Object object) {
                LocaleService.shared.changeCurrentLocale(context, (LocaleService.Locale) object);
                CustomLoginCreator.tryToSaveLanguageToBackend(((LocaleService.Locale) object).code.toUpperCase());
                relaunchActivity();
            }
        });
    }

    void relaunchActivity(){
        recreate();
    }

    int lastSelectedPosition = -1;

    public void setLocaleAdapter(@NonNull SpinnerAdapter adapter, int selectedPosition) {
        languageSpinner.setAdapter(adapter);
        languageSpinner.setSelection(selectedPosition);
    }


    /**
     * Counts selection callbacks for the lifetime of this instance and is never reset; a recreated
     * activity starts again from zero.
     */
    int check = 0;

    public void setLocaleListener(@NonNull final SettingsModuleView.LocaleListener listener) {
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first selection callback comes from the initial setup, not from the user
                check++;
                if (check > 1) {
                    // Once the counter is past 1, a callback that re-selects the current position
                    // (for example after initLocaleSpinner runs again on resume) is filtered out
                    // here, so only a real change recreates the activity.
                    if (lastSelectedPosition != position) {
                        Object object = languageSpinner.getAdapter().getItem(position);
                        if (object != null) {
                            listener.changeLocale(object);
                        }
                        lastSelectedPosition = position;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
