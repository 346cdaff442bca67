/*
 * Runs a two-step password reset as one Completable. startResetPassword posts the given
 * RequestSource on the io scheduler and reads data.id from the JSON answer. It then hands a
 * SingleEmitter to the ConfirmationHandler and waits for an SMSCodeAndNewPassword, delivered
 * either through that emitter or through enteredSMSCode. The code and new password are posted to
 * the acknowledge command for that id. An "error" object in either answer becomes an exception
 * with the server's message, and that ends the Completable with an error.
 */
package ru.dalviza.sotalcloud.Login;

import android.content.Context;
import android.support.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import ru.dalviza.sotalcloud.Net.RequestFunction;
import ru.dalviza.sotalcloud.Net.RequestSource;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class NarResetPasswordRequest {

    //  Operator emitter
    private SingleEmitter<SMSCodeAndNewPassword> smsCodeEmitter;

    public NarResetPasswordRequest(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    private final Context context;

    private final String passwordResets = "https://api.example/nar/v1/password-resets";
    /**
     * Built once per instance; the "error" field of its answer is checked in confirmationRequest,
     * not here.
     */
    private final RequestFunction startPasswordResetsRequestFunction = RequestFunction.post(passwordResets).checkError(false).setForceUseBodyParams(true);
    @NonNull
    public Completable startResetPassword(RequestSource source, @NonNull final ConfirmationHandler handler) {
        // Nothing is sent until subscription, and observeOn(io) keeps the first POST off the
        // subscriber's thread. The final step drops the ConfirmationInfo, leaving only completion
        // or an error.
        return Single.just(source).observeOn(Schedulers.io()).map(startPasswordResetsRequestFunction).flatMap(confirmationRequest(handler)).flatMapCompletable(new Function<ConfirmationInfo, CompletableSource>() {
            @Override
            public CompletableSource apply(@NonNull ConfirmationInfo confirmationInfo) throws Exception {
                return Completable.complete();
            }
        });
    }



    //  Confirmation Part
    @NonNull
    private Function<JSON, SingleSource<ConfirmationInfo>> confirmationRequest(@NonNull final ConfirmationHandler handler) {
        // Example: an answer of {"data":{"id":7}} produces a Single that waits for the user's code
        // and password, then posts them to 7/commands/acknowledge under the password-resets
        // endpoint. An error without a message gets the generic text.
        return new Function<JSON, SingleSource<ConfirmationInfo>>() {
            @Override
            public SingleSource<ConfirmationInfo> apply(@NonNull JSON jsonAnswer) throws Exception {
                if (jsonAnswer.has("error")) {
                    String errorMessage = jsonAnswer.getJSON("error").getString("message");
                    throw new Exception(errorMessage == null ? "Unknown error on reset password request" : errorMessage);
                }
                int requestId = jsonAnswer.getJSON("data").getInt("id");
                // The user's input arrives on the thread that calls onSuccess, so observeOn(io)
                // moves the acknowledge request back onto the io scheduler.
                return Single.create(confirmCodeHandlerSource(requestId, handler)).observeOn(Schedulers.io()).flatMap(confrimCodeOperatorFunction(requestId));
            }
        };
    }

    @NonNull
    private Function<SMSCodeAndNewPassword, SingleSource<ConfirmationInfo>> confrimCodeOperatorFunction(@NonNull final int requestId) {
        // Built for each reset because the URL includes the request id.
        final RequestFunction confrimRegistrationRequestFunction = RequestFunction.post(passwordResets + "/" + requestId + "/commands/acknowledge").checkError(false);
        return new Function<SMSCodeAndNewPassword, SingleSource<ConfirmationInfo>>() {
            @Override
            public SingleSource<ConfirmationInfo> apply(@NonNull final SMSCodeAndNewPassword smsCodeEnteredByUser) throws Exception {
                return Single.just(smsCodeEnteredByUser).map(new Function<SMSCodeAndNewPassword, RequestSource>() {
                    @Override
                    public RequestSource apply(@NonNull SMSCodeAndNewPassword password) throws Exception {
                        // Both fields come from the captured smsCodeEnteredByUser; the mapped
                        // parameter is the same object.
                        return RequestSource.simple("code", smsCodeEnteredByUser.smscode, "password", smsCodeEnteredByUser.password);
                    }
                }).map(confrimRegistrationRequestFunction).map(new Function<JSON, ConfirmationInfo>() {
                    @Override
                    public ConfirmationInfo apply(@NonNull JSON jsonAnswer) throws Exception {
                        if (jsonAnswer.has("error")) {
                            String errorMessage = jsonAnswer.getJSON("error").getString("message");
                            throw new Exception(errorMessage == null ? "Unknown error on confirm reset password request" : errorMessage);
                        }
                        // The string is never read; reaching this line only means the acknowledge
                        // request succeeded.
                        return new ConfirmationInfo("mayBeWiNotNeedAnyResults");
                    }
                });
            }
        };
    }

    @NonNull
    private SingleOnSubscribe<SMSCodeAndNewPassword> confirmCodeHandlerSource(@NonNull int requestId, @NonNull final ConfirmationHandler handler) {
        return new SingleOnSubscribe<SMSCodeAndNewPassword>() {
            @Override
            public void subscribe(@NonNull final SingleEmitter<SMSCodeAndNewPassword> emitter) throws Exception {
                // A new subscription overwrites the stored emitter, so enteredSMSCode answers only
                // the latest reset that is waiting.
                smsCodeEmitter = emitter;
                handler.getSMSCodeFromUser(smsCodeEmitter);
            }
        };
    }

    /**
     * Valid only after a subscription has stored an emitter; until then smsCodeEmitter is null.
     */
    public void enteredSMSCode(@NonNull SMSCodeAndNewPassword smsCodeString) {
        smsCodeEmitter.onSuccess(smsCodeString);
    }

    private class ConfirmationInfo {

        ConfirmationInfo(@NonNull String phone) {
            userPhone = phone;
        }

        @NonNull final
        String userPhone;
    }

    /**
     * The handler can complete the emitter directly or leave it to enteredSMSCode; calling onError
     * on it fails the reset Completable.
     */
    public interface ConfirmationHandler {
        void getSMSCodeFromUser(SingleEmitter<SMSCodeAndNewPassword> emitter);
    }

    /**
     * Mutable holder filled by UI code; smscode becomes the "code" field and password the
     * "password" field of the acknowledge request.
     */
    public static class SMSCodeAndNewPassword {
        public String smscode;
        public String password;
    }
}
