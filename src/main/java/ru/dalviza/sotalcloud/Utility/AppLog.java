package ru.dalviza.sotalcloud.Utility;

import android.support.annotation.NonNull;
import android.util.Log;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * The app's log: messages and errors go to logcat under one tag.
 */
public class AppLog {
    private static final String tag = "SotalCloud";

    public static void log(String message) {
        Log.d(tag, message);
    }

    public static void error(Throwable error) {
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }

    /**
     * An error the user is shown.
     */
    public static void criticalError(Throwable error) {
        Log.e(tag, "Critical: " + error.getMessage(), error);
    }

    /**
     * Subscribes to a Completable only to log its error.
     */
    @NonNull
    public static CompletableObserver errorSubscriber() {
        return new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                error(e);
            }
        };
    }

    @NonNull
    public static Consumer<Throwable> errorConsumer() {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                error(throwable);
            }
        };
    }
}
