/*
 * Fetches operator and platform settings from the server and keeps the latest results in static
 * fields, which any code can read through the two getters. getRequest runs the standard
 * operator-info request, parses its "data" object with Gson into OperatorInfoV2, stores it, and
 * passes its language list to LocaleService. loadAndApply runs that request through the inherited
 * getThreadRequest and then getPlatformInfo, which stores the first platform entry.
 * getOperatorInfoOnGuestToken first gets a device token, then does the same operator fetch, and
 * clears the token afterwards. saveLanguageToOperatorNar sends a language change as a PATCH.
 */
package ru.dalviza.sotalcloud.Net;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;

import ru.dalviza.sotalcloud.Utility.Data.JSON;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;

public class OperatorInfoRequest extends BaseRequest<OperatorInfoRequest.OperatorInfoV2>
{
    /**
     * Static and shared by every instance. It is written by each successful operator parse in
     * getRequest or getOperatorInfoOnGuestToken, and stays null until one of them completes.
     */
    private static OperatorInfoV2 savedOperatorInfo;
    /**
     * Set only when the platform response holds at least one entry, so an empty reply keeps the
     * previous value, or null.
     */
    private static PlatformInfoV2 savedPlatformInfo;
    /**
     * Used by both getRequest and getOperatorInfoOnGuestToken, so both operator fetches go to the
     * same endpoint type.
     */
    private static final RequestFunction getOperatorInfoRequestRequest = RequestFunction.getStandard(RequestLinkService.Type.getOperatorInfo);
    /**
     * Gson fills the public fields of the V2 classes by matching field names to JSON keys, so
     * renaming a field stops it from being filled.
     */
    static Gson gson = new Gson();
    
    /**
     * Completable.fromSingle drops the operator object and only signals success. andThen
     * subscribes to the platform request only after that, so if the operator load fails, the
     * platform load is skipped and the whole chain ends in that error.
     */
    public  static CompletableSource loadAndApply()
    {
        return Completable.fromSingle(create().getThreadRequest())
                .andThen(getPlatformInfo());
    }
    
    @NonNull
    public static OperatorInfoRequest create()
    {
        return new OperatorInfoRequest();
    }
    
    @Override
    @NonNull
    protected Single<OperatorInfoV2> getRequest()
    {
        // Starts from an empty RequestSource, so no parameters are sent. Unlike the other methods
        // here, this chain adds no observeOn, so the request runs on whatever thread subscribes.
        return Single.just(RequestSource.empty())
        .map(getOperatorInfoRequestRequest)
        .map(new Function<JSON, OperatorInfoV2>()
        {
            @Override
            public OperatorInfoV2 apply(@NonNull JSON json) throws Exception
            {
                // The "data" node is turned back into text for Gson. Keys missing from it leave
                // the Java defaults in place: 0, false or null.
                OperatorInfoV2 operatorInfo = gson.fromJson(json.get("data").toString(), OperatorInfoV2.class);
                
                savedOperatorInfo = operatorInfo;
                
                return operatorInfo;
            }
        })
        .map(new Function<OperatorInfoV2, OperatorInfoV2>()
        {
            @Override
            public OperatorInfoV2 apply(@NonNull OperatorInfoV2 operatorInfo) throws Exception
            {
                // This is a separate map step that runs after the object has been saved, so
                // savedOperatorInfo is already set even if the locale update throws.
                LocaleService.setVisibleOnOperatorLanguages(operatorInfo.localization_languages);
                
                return operatorInfo;
            }
        });
    }
    
    /**
     * Returns null until an operator load has succeeded.
     */
    public static OperatorInfoV2 getSavedOperatorInfo()
    {
        return savedOperatorInfo;
    }
    
    public static PlatformInfoV2 getSavedPlatformInfo()
    {
        return savedPlatformInfo;
    }
    
    /**
     * The Completable carries no data. Callers learn the result by reading getSavedPlatformInfo
     * after it completes.
     */
    @NonNull
    public static Completable getPlatformInfo()
    {
        //=== Platform info from sdp
        String platformInfoUrl = "https://discovery.tvplatform.example/sdp/v2/platforms?type[eq]=android";
        // Unlike the standard request types used elsewhere in this class, this function is built
        // from a literal URL that filters platforms to the android type.
        RequestFunction platformInfoRequestFunction = RequestFunction.getCustom(platformInfoUrl);
        
        return Single.just(RequestSource.empty())
                .map(platformInfoRequestFunction)
                .map(new Function<JSON, PlatformInfoV2>()
                {
                    @Override
                    public PlatformInfoV2 apply(@NonNull JSON json) throws Exception
                    {
                        Log.e("", json.toString());
                        
                        String jsonPart = json.get("data").toString();
                        
                        // The "data" node is read as an array. With several platforms in it, only
                        // index 0 is kept.
                        PlatformInfoV2[] platformInfoList = gson.fromJson(jsonPart, PlatformInfoV2[].class);
    
                        // Covers both a null result from Gson and an empty array. In either case
                        // savedPlatformInfo keeps its previous value.
                        if(platformInfoList != null && platformInfoList.length > 0)
                        {
                            savedPlatformInfo = platformInfoList[0];
                        }
                        
                        //Rx does not allow null values, the value itself is not used
                        return new PlatformInfoV2();
                    }
                })
                .flatMapCompletable(new Function<OperatorInfoRequest.PlatformInfoV2, CompletableSource>()
                {
                    @Override
                    public CompletableSource apply(@NonNull PlatformInfoV2 platformInfoV2) throws Exception
                    {
                        // The placeholder value is dropped here, and completion is the only signal
                        // the caller receives.
                        return Completable.complete();
                    }
                });
    }

    /**
     * Gson target for one platform entry. The time fields are kept as raw strings and are not
     * parsed.
     */
    public static class PlatformInfoV2
    {
        public int id;
        public String name;
        public String app_url;
        public String type;
        public String create_time;
        public String update_time;
    }
    
    /**
     * Gson target for the operator "data" object. Each field is read only from a key spelled
     * exactly like it, namel included.
     */
    public static class OperatorInfoV2
    {
        public int id;
        public boolean npvr;
        public String ui_theme;
        public boolean vast_enabled;
        public String vast_url;
        public String customer_portal_url;
        public String namel;
        public String user_agreement;
        public String ext_id;
        /**
         * Passed to LocaleService in getRequest. It is null when the reply has no such key.
         */
        public ArrayList<String> localization_languages;
    }
    
    /**
     * Instance field used only by getOperatorInfoOnGuestToken to get a device token before the
     * operator request.
     */
    private final RequestFunction deviceTokenRequestFunctionNar = RequestFunction.getStandard(RequestLinkService.Type.tokenDeviceV2);

    @NonNull
    public Completable saveLanguageToOperatorNar(String language)
    {
        // Targets the current user's record, and the new language is sent as the "language"
        // parameter.
        String loadUrl = "https://discovery.tvplatform.example/nar/v1/users/me";

        RequestFunction loadRequestFunction = RequestFunction.patch(loadUrl)
                .checkError(false)
                .setForceUseBodyParams(true);

        // observeOn moves the request and every later step to the IO scheduler. The chain never
        // switches back, so subscribers see completion on an IO thread.
        return Single.just(RequestSource.simple("language", language)).observeOn(Schedulers.io())
                .map(loadRequestFunction)
                .map(new Function<JSON, String>()
                {
                    @Override
                    public String apply(@NonNull JSON json) throws Exception
                    {
                        // The reply is only logged. Completion of the Completable is the only
                        // result this method reports.
                        Log.e("", json.toString());

                        //Rx does not allow null values, the value itself is not used
                        return "";
                    }
                })
                .flatMapCompletable(new Function<String, CompletableSource>()
                {
                    @Override
                    public CompletableSource apply(@NonNull String response) throws Exception
                    {
                        return Completable.complete();
                    }
                });
    }

    @NonNull
    public Completable getOperatorInfoOnGuestToken()
    {
        Single.just(RequestSource.simple()).observeOn(Schedulers.io());

        // The timestamp is taken with new Date() when this method is called, not when the
        // Completable is subscribed, so a subscription made later sends the older time.
        return Single.just(RequestSource.simple("client_id", "YOUR_CLIENT_ID",
                "timestamp", new Date(),
                "device_id", "1234560")).observeOn(Schedulers.io())
                .map(deviceTokenRequestFunctionNar)
                .map(new Function<JSON, RequestSource>()
                {
                    @Override
                    public RequestSource apply(@NonNull JSON json) throws Exception
                    {
                        // The "token" from the device-token reply goes to
                        // RequestFunction.setAccessToken. The map order makes sure this happens
                        // before the operator request below is made.
                        RequestFunction.setAccessToken(json.getString("token"));

                        // The operator request needs no parameters, so an empty simple source is
                        // passed on.
                        return RequestSource.simple();
                    }
                }).observeOn(Schedulers.io())
                .map(getOperatorInfoRequestRequest)
                .map(new Function<JSON, OperatorInfoV2>()
                {
                    @Override
                    public OperatorInfoV2 apply(@NonNull JSON json) throws Exception
                    {
                        OperatorInfoV2 operatorInfo = gson.fromJson(json.get("data").toString(), OperatorInfoV2.class);

                        savedOperatorInfo = operatorInfo;

                        // The access token is cleared only after the operator data has been parsed
                        // and saved. If the operator request or the parse fails, this step never
                        // runs and the token stays set.
                        RequestFunction.setAccessToken(null);

                        return operatorInfo;
                    }
                })
                .flatMapCompletable(new Function<OperatorInfoV2, CompletableSource>()
                {
                    @Override
                    public CompletableSource apply(@NonNull OperatorInfoV2 operatorInfo) throws Exception
                    {
                        return Completable.complete();
                    }
                });
    }
}
