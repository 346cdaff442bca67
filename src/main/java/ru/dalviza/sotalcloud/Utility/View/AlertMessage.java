/*
 * Shows localized, non-cancelable dialogs about a missing network, and checks for the network by
 * resolving the API server's host name. showInternetMissingMessage wires its Retry button to
 * checkInternetConnection. Only when that Completable completes is the dialog dismissed and the
 * optional action run, on the main thread. checkInternetConnection looks up the configured host
 * off the main thread and either completes or fails with UnknownHostException. showErrorMessage is
 * an independent, cancelable dialog showing a throwable's localized message.
 */
package ru.dalviza.sotalcloud.Utility.View;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.InetAddress;
import java.net.UnknownHostException;

import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;

/**
 * Message box:
 *  - show message about missing inter connection
 *  - check internet connection
 */

public class AlertMessage {

    /**
     * Show default message "The internet connection is missing"
     */
    public static void showInternetMissingMessage(@NonNull final Context context) {
        // With a null action, a successful retry only closes the dialog.
        showInternetMissingMessage(context, null);
    }

    /**
     * Show default message "The internet connection is missing".
     * @param action Running when the network is found
     */
    public static void showInternetMissingMessage(@NonNull final Context context, @Nullable final Runnable action) {
        // The message and the button caption are looked up as keys in the current locale, so their
        // text follows the language that LocaleService selects.
        final LocaleService.Locale locale = LocaleService.shared.getCurrentLocale(context);
        // setCancelable(false) stops Back and outside taps from closing the dialog, so a
        // successful retry is the only way it closes.
        final AlertDialog alert = new AlertDialog.Builder(context)
                .setMessage(locale.value("no_internet_message"))
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setNeutralButton(locale.value("retry_button"), null)
                .create();
        // The dialog is shown before getButton is called, because the button does not exist until
        // then.
        alert.show();
        Button btn = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
        // Replacing the button's listener after show skips the dialog's default dismiss-on-press,
        // so a failed check leaves the dialog up for another try.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // try to check internet connection
                checkInternetConnection(context)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Action() {
                            @Override
                            public void run() throws Exception {
                                // network is found
                                alert.dismiss();
                                if(action != null) {
                                    action.run();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            // A failed lookup is swallowed: the dialog stays open and nothing is
                            // reported.
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                // check is failed
                            }
                        });
            }
        });
    }

    /**
     * Check API server address
     * @return Result of attempting check internet connection
     */
    @NonNull
    public static Completable checkInternetConnection(@NonNull final Context context) {
        // The lookup runs again on each subscription, on an io thread: andThen subscribes its
        // source on the thread where the upstream completion is observed, and the last observeOn
        // before it is Schedulers.io().
        return Completable.complete()
                .observeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .andThen(new CompletableSource() {
                    @Override
                    public void subscribe(@NonNull CompletableObserver e) {
                        boolean isAvailable = false;

                        String baseLink = ru.dalviza.sotalcloud.Net.RequestUtility.serverUrl(context.getString(R.string.api_server_address)).host();
                        if (baseLink.startsWith("http://")) {
                            baseLink = baseLink.substring("http://".length());
                        }
                        if (baseLink.startsWith("https://")) {
                            baseLink = baseLink.substring("https://".length());
                        }
                        if (baseLink.endsWith("/")) {
                            baseLink = baseLink.substring(0, baseLink.length() - 1);
                        }

                        // отправка запроса на хост
                        try {
                            // getByName blocks while resolving, which is why this must stay off
                            // the main thread; an unresolvable name throws UnknownHostException
                            // and leads to the error branch.
                            String ipAddr = InetAddress.getByName(baseLink).toString();
                            isAvailable = !ipAddr.equals("");
                        } catch (UnknownHostException e1) {
                            isAvailable = false;
                        }

                        // результат
                        if (isAvailable) {
                            e.onComplete();
                        } else {
                            e.onError(new UnknownHostException(baseLink));
                        }
                    }
                });
    }

    /**
     * Show default message with self error
     */
    public static void showErrorMessage(@NonNull final Context context, @NonNull final Throwable e) {
        // Cancelable, with an OK button that keeps the dialog's default dismiss; the caption is
        // fixed text rather than a locale key.
        final AlertDialog alert = new AlertDialog.Builder(context)
                .setMessage(e.getLocalizedMessage())
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(true)
                .setNeutralButton("OK", null)
                .create();
        alert.show();
    }
}
