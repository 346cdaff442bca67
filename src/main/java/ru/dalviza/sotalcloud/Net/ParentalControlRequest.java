/*
 * Wraps the server's parental control endpoints as RxJava Singles and Completables. Each call
 * starts from a RequestSource on the IO scheduler, runs one RequestFunction and reads fields of
 * the JSON reply, and most public methods return their results on the Android main thread. The
 * state endpoint carries the on/off flag, the PIN, the device id and the blocked channel ids, so
 * getPin, getDeviceID and getBlockList each send their own state request. The changing calls send
 * the current PIN fetched from the server and fail with "Unknown error" when the reply's result is
 * 0 or missing. checkAssetAvailability asks the user for a PIN only when a blocked channel or one
 * of its schedules is opened while control is on.
 */
package ru.dalviza.sotalcloud.Net;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.Schedule;
import ru.dalviza.sotalcloud.Menu.Module.Settings.CheckPinAlert;
import ru.dalviza.sotalcloud.Utility.Data.JSON;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;

public class ParentalControlRequest
{
    /**
     * The state request behind checkState, getPin, getDeviceID and getBlockList. Each of those
     * calls sends it again and does not reuse an earlier reply.
     */
    private final RequestFunction checkStateParentalControlFunction = RequestFunction.getStandard(RequestLinkService.Type.checkStateParentalControl);
    private final RequestFunction checkPinParentalControlFunction = RequestFunction.getStandard(RequestLinkService.Type.checkPinParentalControl);
    /**
     * The endpoints that change state are sent as POST requests, while the two read endpoints
     * above use the standard request.
     */
    private final RequestFunction enableParentalControlFunction = RequestFunction.post(RequestLinkService.Type.enableParentalControl);
    private final RequestFunction disableParentalControlFunction = RequestFunction.post(RequestLinkService.Type.disableParentalControl);
    private final RequestFunction editPinParentalControlFunction = RequestFunction.post(RequestLinkService.Type.editParentalControl);
    private final RequestFunction addToListParentalControlFunction = RequestFunction.post(RequestLinkService.Type.addToListParentalControl);
    private final RequestFunction removeFromListParentalControlFunction = RequestFunction.post(RequestLinkService.Type.removeFromListParentalControl);
    
    
    /**
     * Emits whether parental control is on, and delivers the result on the main thread for UI
     * callers.
     */
    @NonNull
    public Single<Boolean> checkState()
    {
        return Single.just(RequestSource.empty()).observeOn(Schedulers.io())
                .map(checkStateParentalControlFunction)
                .map(new Function<JSON, Boolean>()
                {
                    @Override
                    public Boolean apply(@NonNull JSON json) throws Exception
                    {
                        // A reply without a "state" flag in "status" counts as enabled, because
                        // the default is true.
                        return json.getJSON("status").getBoolean("state", true);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }
    
    /**
     * Reads "pin" from the top level of the state reply, not from "status", and falls back to
     * "0000" when it is absent. It adds no main-thread switch because it is only chained inside
     * other requests here.
     */
    @NonNull
    private Single<String> getPin()
    {
        return Single.just(RequestSource.empty()).observeOn(Schedulers.io())
                .map(checkStateParentalControlFunction)
                .map(new Function<JSON, String>()
                {
                    @Override
                    public String apply(@NonNull JSON json) throws Exception
                    {
                        return json.getString("pin", "0000");
                    }
                });
    }
    
    /**
     * Reads "device_id" from the "status" object, giving 0 when it is absent. It is used only to
     * build the enable and disable requests.
     */
    @NonNull
    private Single<Integer> getDeviceID()
    {
        return Single.just(RequestSource.empty()).observeOn(Schedulers.io())
                .map(checkStateParentalControlFunction)
                .map(new Function<JSON, Integer>()
                {
                    @Override
                    public Integer apply(@NonNull JSON json) throws Exception
                    {
                        return json.getJSON("status").getInt("device_id", 0);
                    }
                });
    }
    
    /**
     * Sends the entered code as "pin" and emits status.state, which is true when the flag is
     * missing. checkAssetAvailability handles a wrong PIN arriving as an error with the message
     * "invalid pin", not only as false.
     */
    @NonNull
    public Single<Boolean> checkPin(@NonNull final String code)
    {
        return Single.just(RequestSource.simple("pin", code)).observeOn(Schedulers.io())
                .map(checkPinParentalControlFunction)
                .map(new Function<JSON, Boolean>()
                {
                    @Override
                    public Boolean apply(@NonNull JSON json) throws Exception
                    {
                        return json.getJSON("status").getBoolean("state", true);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * Emits the ids of blocked channels from status.channels, and an empty list when that array is
     * empty.
     */
    @NonNull
    public Single<List<Integer>> getBlockList()
    {
        return Single.just(RequestSource.empty()).observeOn(Schedulers.io())
                .map(checkStateParentalControlFunction)
                .map(new Function<JSON, List<Integer>>()
                {
                    @Override
                    public List<Integer> apply(@NonNull JSON json) throws Exception
                    {

                        JSON status = json.getJSON("status");

                        JSON channels = status.getJSON("channels");
    
                        // The list is sized to the array length, so filling it never has to grow
                        // it.
                        List<Integer> list = new ArrayList<>(channels.length());
    
                        for(int i = 0; i < channels.length(); i++)
                        {
                            list.add(channels.getInt(i));
                        }
                        
                        return list;
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }
    
    /**
     * Fetches the current PIN first, because the add endpoint needs it together with "channel_id".
     * getPin already moved the chain to the IO scheduler, so the request runs there.
     */
    @NonNull
    public Completable addChannelToBlockList(@NonNull final Channel channel)
    {
        return getPin().map(new Function<String, RequestSource>()
        {
            @Override
            public RequestSource apply(@NonNull String pin) throws Exception
            {
                return RequestSource.simple("pin", pin, "channel_id", channel.id);
            }
        })
        .map(addToListParentalControlFunction)
        .flatMapCompletable(new Function<JSON, CompletableSource>()
        {
            @Override
            public CompletableSource apply(@NonNull JSON json) throws Exception
            {
                // A reply without "result" reads as 0 and so is treated as a failure, the same way
                // an explicit 0 is.
                int result = json.getInt("result", 0);

                if(result == 0)
                {
                    throw new Exception("Unknown error");
                }

                return Completable.complete();
            }
        })
        .observeOn(AndroidSchedulers.mainThread());
    }
    
    /**
     * Same flow as addChannelToBlockList, but it sends the PIN and channel id to the remove
     * endpoint.
     */
    @NonNull
    public Completable removeChannelFromBlockList(@NonNull final Channel channel)
    {
        return getPin().map(new Function<String, RequestSource>()
        {
            @Override
            public RequestSource apply(@NonNull String pin) throws Exception
            {
                return RequestSource.simple("pin", pin, "channel_id", channel.id);
            }
        })
        .map(removeFromListParentalControlFunction)
        .flatMapCompletable(new Function<JSON, CompletableSource>()
        {
            @Override
            public CompletableSource apply(@NonNull JSON json) throws Exception
            {
                int result = json.getInt("result", 0);
                
                if(result == 0)
                {
                    throw new Exception("Unknown error");
                }
                
                return Completable.complete();
            }
        })
        .observeOn(AndroidSchedulers.mainThread());
    }
    
    /**
     * The steps run in a fixed order. Control is enabled first if it is off, then the PIN is read,
     * then the edit is sent with the old and new PIN, so the edit never runs while control is off.
     */
    @NonNull
    public Completable changePinCode(@NonNull final String newPin)
    {
        //Enable parental control
        return checkState()
                .flatMapCompletable(new Function<Boolean, CompletableSource>()
                {
                    @Override
                    public CompletableSource apply(@NonNull Boolean state) throws Exception
                    {
                        // When the state is false, the chain waits for enableParentalControl to
                        // finish before it moves on. When control is already on, it moves on at
                        // once.
                        if(!state)
                        {
                            return enableParentalControl();
                        }
                        else
                        {
                            return Completable.complete();
                        }
                    }
                })
                .andThen(getPin())
                .map(new Function<String, RequestSource>()
                {
                    @Override
                    public RequestSource apply(@NonNull String pin) throws Exception
                    {
                        // old_pin is the PIN read after the enable step, so it matches what the
                        // server holds at the time of the edit.
                        return RequestSource.simple("old_pin", pin, "new_pin", newPin);
                    }
                })
                .map(editPinParentalControlFunction)
                .flatMapCompletable(new Function<JSON, CompletableSource>()
                {
                    @Override
                    public CompletableSource apply(@NonNull JSON json) throws Exception
                    {
                        int result = json.getInt("result", 0);

                        if(result == 0)
                        {
                            throw new Exception("Unknown error");
                        }

                        return Completable.complete();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
    
    /**
     * Sends the current PIN and device id to the enable endpoint. It stays private and has no
     * main-thread switch because changePinCode switches threads at its end.
     */
    @NonNull
    private Completable enableParentalControl()
    {
        Single<String> singlePin = getPin();
        Single<Integer> singleDeviceID = getDeviceID();
    
        // zipWith subscribes to both state requests and builds the parameters only when both have
        // succeeded. If either one fails, the whole Completable fails.
        return singlePin.zipWith(singleDeviceID, new BiFunction<String, Integer, RequestSource>()
        {
            @Override
            public RequestSource apply(@NonNull final String pin, @NonNull Integer deviceId) throws Exception
            {
                return RequestSource.simple("pin", pin, "device_id", deviceId);
            }
        })
        .map(enableParentalControlFunction)
        .flatMapCompletable(new Function<JSON, CompletableSource>()
        {
            @Override
            public CompletableSource apply(@NonNull JSON json) throws Exception
            {
                int result = json.getInt("result", 0);
        
                if(result == 0)
                {
                    throw new Exception("Unknown error");
                }
        
                return Completable.complete();
            }
        });
    }
    
    /**
     * Works the same way as enableParentalControl, but sends to the disable endpoint and delivers
     * completion on the main thread.
     */
    @NonNull
    public Completable disableParentalControl()
    {
        Single<String> singlePin = getPin();
        Single<Integer> singleDeviceID = getDeviceID();
        
        return singlePin.zipWith(singleDeviceID, new BiFunction<String, Integer, RequestSource>()
        {
            @Override
            public RequestSource apply(@NonNull final String pin, @NonNull Integer deviceId) throws Exception
            {
                return RequestSource.simple("pin", pin, "device_id", deviceId);
            }
        })
        .map(disableParentalControlFunction)
        .flatMapCompletable(new Function<JSON, CompletableSource>()
        {
            @Override
            public CompletableSource apply(@NonNull JSON json) throws Exception
            {
                int result = json.getInt("result", 0);
                
                if(result == 0)
                {
                    throw new Exception("Unknown error");
                }
                
                return Completable.complete();
            }
        })
        .observeOn(AndroidSchedulers.mainThread());
    }
    
    /**
     * Emits true when the asset may be played. For a blocked channel it emits the PIN check
     * result, or an error when the prompt is cancelled or the PIN check fails.
     */
    @NonNull
    public Single<Boolean> checkAssetAvailability(@NonNull final Context context, @NonNull BaseVideoAsset asset)
    {
        //Check if this is channel or schedule

        final int channelID;
        
        // A schedule is checked through the id of its channel, so blocking a channel also blocks
        // every programme on it.
        if(asset instanceof Schedule)
        {
            channelID = ((Schedule)asset).channel.id;
        }
        else if (asset instanceof Channel)
        {
            channelID = ((Channel)asset).id;
        }
        else
        {
            // Assets that are neither a channel nor a schedule are never blocked, and no request
            // is sent for them.
            return Single.just(true);
        }
        
        //Create check pin request single
        final Single<Boolean> pinRequest = Single.create(new SingleOnSubscribe<Boolean>()
        {
            // Single.create is lazy, so the alert appears only if the flatMap below returns
            // pinRequest. Both checkState and getBlockList switch to the main thread, so zip emits
            // there, and the alert is built on the main thread.
            @Override
            public void subscribe(@NonNull final SingleEmitter<Boolean> emitter) throws Exception
            {
                CheckPinAlert alert = new CheckPinAlert(context);

                alert.showPinRequestAlert(new CheckPinAlert.Action()
                {
                    @Override
                    public void alertAction(@Nullable String pin)
                    {
                        // A null pin comes from the alert without a code. The Single then fails
                        // with the localized "parental_enter_pin_title" text as its message.
                        if(pin == null)
                        {
                            emitter.onError(new Throwable(LocaleService.shared.getCurrentLocale(context).value("parental_enter_pin_title")));

                            return;
                        }
                        
                        checkPin(pin).subscribe(new Consumer<Boolean>()
                        {
                            @Override
                            public void accept(@NonNull Boolean state) throws Exception
                            {
                                // Forwards the server's answer, which can be false. Only a true
                                // answer lets playback go on.
                                emitter.onSuccess(state);
                            }
                        }, new Consumer<Throwable>()
                        {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception
                            {
                                // Only an error whose message is exactly "invalid pin" is replaced
                                // with the localized invalid-PIN text. Every other error is passed
                                // on unchanged.
                                if(throwable.getLocalizedMessage() != null && throwable.getLocalizedMessage().equals("invalid pin"))
                                {
                                    emitter.onError(new Throwable(LocaleService.shared.getCurrentLocale(context).value("parental_control_invalid_pin")));
                                }
                                else
                                {
                                    emitter.onError(throwable);
                                }
                            }
                        });
                    }
                });
            }
        });
        
        // Both requests run and their results are combined. If either one fails, the check fails
        // without showing the prompt.
        return checkState()
                .zipWith(getBlockList(), new BiFunction<Boolean, List<Integer>, Boolean>()
                {
                    @Override
                    public Boolean apply(@NonNull Boolean parentalControlState, @NonNull List<Integer> channelList) throws Exception
                    {
                        // A channel counts as blocked only when control is on and its id is in the
                        // list. For example, state true, list [5, 12] and channel 12 give true, so
                        // the PIN prompt is shown. The int id is boxed before contains compares it
                        // by value.
                        return parentalControlState && channelList.contains(channelID);
                    }
                })
                .flatMap(new Function<Boolean, SingleSource<? extends Boolean>>()
                {
                    @Override
                    public SingleSource<? extends Boolean> apply(@NonNull Boolean isBlocked) throws Exception
                    {
                        if (isBlocked)
                        {
                            return pinRequest;
                        }
                        else
                        {
                            return Single.just(true);
                        }
                    }
                });
    }
    
}
