/*
 * Holds static switches and intent builders that decide which login and password-reset screens are
 * opened. It also has a fire-and-forget call that saves the chosen language to the backend.
 */
package ru.dalviza.sotalcloud.Login;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import ru.dalviza.sotalcloud.Net.OperatorInfoRequest;

public class CustomLoginCreator {

    //region Consts
    private static final String TAG = "CustomLoginCreator";
    //endregion

    //region Public Methods
    public static boolean haveCustomLogin() {
        // Returns a constant, so callers such as InitActivity always take the custom login branch.
        return true;
    }

    public static boolean haveResetPassword() {
        return true;
    }

    public static void tryToSaveLanguageToBackend(String languageCode) {
        // The subscription is not kept, success does nothing, and a failure is only logged under
        // TAG, so callers get no result either way.
        OperatorInfoRequest.create()
                .saveLanguageToOperatorNar(languageCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Log.e(TAG, throwable.toString());
                    }
                });
    }
    //endregion

    public static Intent runCustomLoginActivity(Context context) {
        // Only builds the intent, and the caller must start it.
        return new Intent(context, CustomNarLoginActivity.class);
    }

    public static Intent runResetLoginActivity(Context context) {
        // Like runCustomLoginActivity, this returns an intent for the caller to start.
        return new Intent(context, CustomNarResetPasswordActivity.class);
    }
}
