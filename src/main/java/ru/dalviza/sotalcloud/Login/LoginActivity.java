/*
 * Runs the login screen. It pre-fills the last saved login and logs out first when started with
 * the Logout extra. On every resume it goes straight to the module screen if the user is already
 * authorized. signIn runs loginV2 and then the module preparation while the screen is blocked.
 * During login the request may call chooseOperator with a list, which shows the operator panel.
 * Picking an operator resumes the request through chooseOperator with a single operator. On
 * success the login is saved and ModuleController replaces this task.
 */
package ru.dalviza.sotalcloud.Login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.BaseActivity;
import ru.dalviza.sotalcloud.Menu.Assets.Operator;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleController;
import ru.dalviza.sotalcloud.Menu.Panel.Item.OperatorCover;
import ru.dalviza.sotalcloud.Net.AuthorizationRequest;
import ru.dalviza.sotalcloud.Net.RequestSource;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.DataManager;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.Device;

public class LoginActivity extends BaseActivity implements AuthorizationRequest.OperatorHandler,
        OperatorCover.Delegate
{
    private LoginView                           view;
    private AuthorizationRequest                request;
    @Nullable private LoginOperatorPanel        operatorPanelCover;

    /**
     * Recomputes the panel shift on every global layout pass, which includes the keyboard opening
     * or closing. It is registered in onCreate and removed in onDestroy.
     */
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            updateLoginPanel();
        }
    };

    /**
     * The Logout extra is read in onCreate, which then calls request.logout before the user can
     * sign in again.
     */
    @NonNull
    public static Intent   logoutIntent            (@NonNull Context context)
    {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("Logout", true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        view = (LoginView) findViewById(R.id.root_view);
        // Pre-fills the login saved by showModuleController after the last successful sign-in.
        view.setLogin(DataManager.loadData(this, "Login"));

        view.localeFields();

        // The view's own login action goes through the same signIn path; null is passed because
        // signIn ignores its View argument.
        view.setLoginAction(new Runnable()
        {
            @Override
            public void run()
            {
                signIn(null);
            }
        });

        request = new AuthorizationRequest(this);

        Intent intent = getIntent();
        if(intent != null && intent.getBooleanExtra("Logout", false)) {
            request.logout();
        }

        view.setBackgroundColor(AppDecisionConfig.forceAndroidResBackgroundColors ?
            getResources().getColor(R.color.mainBackgroundColor) :
            style.general.backgroundColor());

        addKeyboardListener();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        view.setStyle(style);

        // An already authorized session skips the form: modules are prepared and the module screen
        // opens. On failure only the screen block is released, leaving the login form usable.
        if(request.checkAuthorized())
        {
            blockScreenRequest()
                    .andThen(ModuleController.prepareRequest(this))
                    .subscribe(new Action()
                    {
                        @Override
                        public void run() throws Exception
                        {
                            showModuleController();
                        }
                    }, new Consumer<Throwable>()
                    {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception
                        {
                            unblockScreen();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy()
    {
        removeKeyboardListener();
        super.onDestroy();
    }

    /**
     * The request may call this off the main thread, so the call reposts itself to the UI thread
     * before it touches the keyboard, the screen block or the panel.
     */
    @Override
    public void chooseOperator(@NonNull List<Operator> operatorList)
    {
        if(Looper.myLooper() != Looper.getMainLooper())
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    chooseOperator(operatorList);
                }
            });
        }
        else
        {
            hideKeyboard();
            unblockScreen();
            showOperatorPanel(operatorList);
        }
    }

    /**
     * Called by the panel when the user picks an operator. The screen is blocked again because the
     * login request continues with that operator.
     */
    @Override
    public void chooseOperator(@NonNull Operator operator)
    {
        blockScreen();
        hideOperatorPanel();
        request.chooseOperator(operator);
    }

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
     * The shift is half the keyboard offset, moving upward. For example, a height of 1920 and a
     * visible bottom of 1200 give an offset of 720 and a shift of −360 px.
     */
    private void updateLoginPanel()
    {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int keyboardOffset = Device.getHeight() - r.bottom;
        findViewById(R.id.login_panel).animate().translationY(-0.5f * keyboardOffset).setDuration(200);
    }

    // ---------------------------------------Actions---------------------------------------
    @Override
    public void onBackPressed() {
        return;
    }
    public void signIn(View v)
    {
        view.hideErrorLabel();
        hideKeyboard();

        String login = this.view.getLogin();
        String password = this.view.getPassword();

        // Both fields must be filled; otherwise the empty label is shown and no request starts.
        if(!login.isEmpty() && !password.isEmpty())
        {
            Completable loginRequest = request.loginV2(this,
                    RequestSource.simple("username", login, "password", password));
            // The order is: block the screen, log in (which may pause for operator choice),
            // prepare modules, then switch to the main thread for the view work in both callbacks.
            blockScreenRequest()
                    .andThen(loginRequest)
                    .andThen(ModuleController.prepareRequest(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action()
                    {
                        @Override
                        public void run() throws Exception
                        {
                            hideOperatorPanel();
                            showModuleController();
                        }
                    }, new Consumer<Throwable>()
                    {
                        @Override
                        public void accept(@NonNull Throwable error) throws Exception
                        {
                            // On failure the error is shown and any open operator panel is closed
                            // so the form is reachable again.
                            showError(error);
                            hideOperatorPanel();
                        }
                    });
        }
        else
        {
            this.view.showEmptyLabel();
        }
    }

    /**
     * The login is saved before leaving so the next onCreate can pre-fill it. The flags clear the
     * task, so back from ModuleController does not return here.
     */
    private void showModuleController()
    {
        DataManager.saveData(this, "Login", this.view.getLogin());
        Intent intent = new Intent(this, ModuleController.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The panel is created once and reused. Its errors go to this activity's showError, and a
     * click on the panel itself hides it. It is added to the view only when not already attached,
     * then refilled and shown each time.
     */
    private void showOperatorPanel(@NonNull List<Operator> operatorList)
    {
        if(operatorPanelCover == null)
        {
            operatorPanelCover = new LoginOperatorPanel(this, this)
            {
                @Override
                void showError(Throwable error)
                {
                    LoginActivity.this.showError(error);
                }
            };
            operatorPanelCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    hideOperatorPanel();
                }
            });
        }

        operatorPanelCover.setItemList(operatorList, style);
        if (operatorPanelCover.getParent() == null)
        {
            view.addView(operatorPanelCover);
        }
        operatorPanelCover.show();
    }

    private void hideOperatorPanel()
    {
        if (operatorPanelCover != null) {
            operatorPanelCover.hide();
        }
    }

    /**
     * Key-up events are offered to the operator panel first and are consumed only if it handles
     * the key code.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if(event.getAction() == KeyEvent.ACTION_UP &&
           operatorPanelCover != null &&
           operatorPanelCover.handleKey(event.getKeyCode()))
        {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
