/*
 * Runs a two-step registration as one Completable. startRegister posts the given RequestSource on
 * the io scheduler and reads data.id from the JSON answer. It then hands a SingleEmitter to the
 * ConfirmationHandler and waits until an SMS code arrives, either through that emitter or through
 * enteredSMSCode. The code is posted to the finish command for that id. An "error" object in
 * either answer becomes an exception carrying the server's message, which ends the Completable
 * with an error; otherwise it completes after the finish request.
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

public class NarRegistrationRequest {

    //  Operator emitter
    private SingleEmitter<String> smsCodeEmitter;

    public NarRegistrationRequest(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    private final Context context;

    private final String linkRegistration = "https://api.example/nar/v1/registrations";
    /**
     * Built once per instance; the "error" field of its answer is examined in confirmationRequest
     * rather than here.
     */
    private final RequestFunction startRegistrationRequestFunction = RequestFunction.post(linkRegistration).checkError(false).setForceUseBodyParams(true);
    @NonNull
    public Completable startRegister(RequestSource source, @NonNull final ConfirmationHandler handler) {
        // Nothing is sent until subscription, and observeOn(io) moves the first POST off the
        // subscriber's thread. The last step discards the ConfirmationInfo, so callers only see
        // completion or an error.
        return Single.just(source).observeOn(Schedulers.io()).map(startRegistrationRequestFunction).flatMap(confirmationRequest(handler)).flatMapCompletable(new Function<ConfirmationInfo, CompletableSource>() {
            @Override
            public CompletableSource apply(@NonNull ConfirmationInfo confirmationInfo) throws Exception {
                return Completable.complete();
            }
        });
    }

    //  Confirmation Part
    @NonNull
    private Function<JSON, SingleSource<ConfirmationInfo>> confirmationRequest(@NonNull final ConfirmationHandler handler) {
        // Example: an answer of {"data":{"id":42}} yields a Single that waits for the code and
        // then posts to the registrations endpoint at 42/commands/finish. An answer with error but
        // no message gets the generic text.
        return new Function<JSON, SingleSource<ConfirmationInfo>>() {
            @Override
            public SingleSource<ConfirmationInfo> apply(@NonNull JSON jsonAnswer) throws Exception {
                if (jsonAnswer.has("error")) {
                    String errorMessage = jsonAnswer.getJSON("error").getString("message");
                    throw new Exception(errorMessage == null ? "Unknown error on registration request" : errorMessage);
                }
                int requestId = jsonAnswer.getJSON("data").getInt("id");
                // The code arrives on whatever thread calls onSuccess, so observeOn(io) moves the
                // finish request back to the io scheduler.
                return Single.create(confirmCodeHandlerSource(requestId, handler)).observeOn(Schedulers.io()).flatMap(confrimCodeOperatorFunction(requestId));
            }
        };
    }

    @NonNull
    private Function<String, SingleSource<ConfirmationInfo>> confrimCodeOperatorFunction(@NonNull final int requestId) {
        // The URL depends on the request id, so this function is built for each registration.
        final RequestFunction confrimRegistrationRequestFunction = RequestFunction.post(linkRegistration + "/" + requestId + "/commands/finish").checkError(false);
        return new Function<String, SingleSource<ConfirmationInfo>>() {
            @Override
            public SingleSource<ConfirmationInfo> apply(@NonNull final String smsCodeEnteredByUser) throws Exception {
                return Single.just(smsCodeEnteredByUser).map(new Function<String, RequestSource>() {
                    @Override
                    public RequestSource apply(@NonNull String s) throws Exception {
                        // The entered code is sent as the single "code" field.
                        return RequestSource.simple("code", smsCodeEnteredByUser);
                    }
                }).map(confrimRegistrationRequestFunction).map(new Function<JSON, ConfirmationInfo>() {
                    @Override
                    public ConfirmationInfo apply(@NonNull JSON jsonAnswer) throws Exception {
                        if (jsonAnswer.has("error")) {
                            String errorMessage = jsonAnswer.getJSON("error").getString("message");
                            throw new Exception(errorMessage == null ? "Unknown error on confirm registration request" : errorMessage);
                        }
                        // The string passed here is never read; reaching this line only signals
                        // that the finish request succeeded.
                        return new ConfirmationInfo("mayBeWiNotNeedAnyResults");
                    }
                });
            }
        };
    }

    @NonNull
    private SingleOnSubscribe<String> confirmCodeHandlerSource(@NonNull int requestId, @NonNull final ConfirmationHandler handler) {
        return new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull final SingleEmitter<String> emitter) throws Exception {
                // Each subscription replaces the stored emitter, so enteredSMSCode always answers
                // the most recent registration waiting for a code.
                smsCodeEmitter = emitter;
                handler.getSMSCodeFromUser(smsCodeEmitter);
            }
        };
    }

    /**
     * Must be called only after a subscription has stored an emitter; before that smsCodeEmitter
     * is null.
     */
    public void enteredSMSCode(@NonNull String smsCodeString) {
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
     * The handler may complete the emitter itself, or leave it to enteredSMSCode; calling onError
     * on it fails the registration Completable.
     */
    public interface ConfirmationHandler {
        void getSMSCodeFromUser(SingleEmitter<String> emitter);
    }
}
