/*
 * Runs app startup. Device, Firebase and network setup happen once in onCreate, and every resume
 * checks connectivity before loading localization and styles and opening a login screen. Control
 * reaches loadStyle either directly when the connection check succeeds or through the callback of
 * the missing-internet message. loadStyle ends in showLoginActivity on both its success and error
 * paths, so the user moves on even when loading fails.
 */
package ru.dalviza.sotalcloud.Init;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.firebase.FirebaseApp;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import ru.dalviza.sotalcloud.BaseActivity;
import ru.dalviza.sotalcloud.Login.CustomLoginCreator;
import ru.dalviza.sotalcloud.Login.LoginActivity;
import ru.dalviza.sotalcloud.Net.RequestLinkService;
import ru.dalviza.sotalcloud.Utility.AppLog;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;
import ru.dalviza.sotalcloud.Utility.View.AlertMessage;

public class InitActivity extends BaseActivity {

    //region On Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These run once per creation, before onResume, so they are in place before checkInternet
        // starts the loading chain.
        initDevice();
        initFirebase();
        initNetSystem();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this activity repeats the check and the whole
        // loading chain.
        checkInternet();
    }
    //endregion

    //region Init
    private void initDevice() {
        Device.init(this);
    }

    private void initFirebase() {
        FirebaseApp.initializeApp(this);
    }

    private void initNetSystem() {
        RequestLinkService.instance.initialize(this);
    }
    //endregion

    //region Internet checking Methods
    private void checkInternet() {
        // Completion leads to loadStyle, and any error shows the missing-internet message instead.
        AlertMessage.checkInternetConnection(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        loadStyle();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        showInternetMissingMessage();
                    }
                });
    }

    private void showInternetMissingMessage() {
        // The runnable given here leads to loadStyle, the same step the success path takes.
        AlertMessage.showInternetMissingMessage(this, new Runnable() {
            @Override
            public void run() {
                loadStyle();
            }
        });
    }
    //endregion

    //region Style Methods
    private void loadStyle() {
        // The style request runs first, then observeOn moves the localization and style steps onto
        // the IO thread, and the final observeOn brings the result back to the main thread before
        // starting an activity.
        loadStyleRequest(this)
                .observeOn(Schedulers.io())
                .andThen(Completable.fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        LocaleService.prepareLocalizationFromServer(InitActivity.this);
                    }
                }))
                .andThen(Completable.fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Exceptions from the style steps are swallowed, so a style failure does
                        // not reach the error consumer and the chain still completes.
                        try {
                            StyleService.prepareRootStylesFromServer(InitActivity.this);
                            StyleService.mergeStylesWithServer();
                        } catch (Exception ignore) {
                        }
                    }
                }))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        showLoginActivity();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Failures from the request or localization are logged, and startup still
                        // proceeds to the login screen.
                        AppLog.error(throwable);

                        showLoginActivity();
                    }
                });
    }

    private void showLoginActivity() {
        // haveCustomLogin returns a constant true, so the custom login intent is the one started.
        if (CustomLoginCreator.haveCustomLogin()) {
            Intent intent = CustomLoginCreator.runCustomLoginActivity(InitActivity.this);
            startActivity(intent);
        } else {
            Intent intent = new Intent(InitActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }
    //endregion
}
