/*
 * Builds the app's StyleService, preferring style values from the remote structure request over a
 * bundled plist resource. Both sources are flattened into one key-to-value map by the overloaded
 * copyAllStyleValues, then handed to StyleService.parseFunction. Any error on the remote path
 * switches to the local source through onErrorResumeNext. That includes the exceptions thrown on
 * purpose for configuration flags or an empty device section.
 */
package ru.dalviza.sotalcloud.Net;

import android.content.Context;
import android.support.annotation.NonNull;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Utility.Data.DataManager;
import ru.dalviza.sotalcloud.Utility.Data.JSON;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;

public class StyleRequest extends BaseRequest<StyleService> {
    private final static RequestFunction styleRequestFunction = RequestFunction.getStandard(RequestLinkService.Type.structure);
    private final Context context;

    @NonNull
    public static StyleRequest load(Context context) {
        return new StyleRequest(context);
    }

    @NonNull
    private static Single<String> getDefaultStyleSource(@NonNull final Context context) {
        // Single.create defers reading the raw resource until subscription, so the bundled style
        // is loaded only when the fallback is used.
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<String> e) throws Exception {
                // The TV-only resource is chosen only when the config flag is set and the device
                // reports itself as a TV.
                e.onSuccess((AppDecisionConfig.useTVStyleForAllDeviceWithRemoteControls && Device.getType() == Device.Type.TV) ?
                        DataManager.loadRaw(context, ru.dalviza.sotalcloud.R.raw.default_style_tv_only) : DataManager.loadRaw(context, ru.dalviza.sotalcloud.R.raw.default_style));
            }
        });
    }

    private static Function<String, Map<String, Object>> parseStyleXMLSource() {
        return new Function<String, Map<String, Object>>() {
            @Override
            public Map<String, Object> apply(@NonNull String s) throws Exception {
                Map<String, Object> source = DataManager.parsePlist(s);
                Map<String, Object> styleSource = new HashMap<>();

                copyAllStyleValues(source, styleSource);

                return styleSource;
            }
        };
    }

    private static Function<JSON, Map<String, Object>> parseStyleJSONSource () {
        return new Function<JSON, Map<String, Object>>() {
            @Override
            public Map<String, Object> apply(@NonNull JSON json) throws Exception {
                // Throwing here forces the bundled style through the fallback in getRequest.
                if (AppDecisionConfig.forceAndroidResBackgroundColors) {
                    throw new Exception("No style info");
                }

                JSON source = json.getJSON("data").getJSON("style.json");
                Map<String, Object> styleSource = new HashMap<>();

                // The device section is read from the top level of the reply, replacing the data /
                // style.json object assigned above. TV devices use the tablet section, and that
                // object is kept only for device types outside these cases.
                switch (Device.getType()) {
                    case Phone: {
                        source = json.getJSON("phone");
                        break;
                    }
                    case Tablet: {
                        source = json.getJSON("tablet");
                        break;
                    }
                    case TV: {
                        source = json.getJSON("tablet");
                        break;
                    }
                }

                // An empty section or the local-home-panel flag both end in an exception, which
                // again selects the bundled style.
                if (!AppDecisionConfig.useOnlyLocalHomePanel && source.length() != 0) {
                    copyAllStyleValues(source, styleSource);
                    return styleSource;
                } else {
                    throw new Exception("No style info");
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static void copyAllStyleValues(Map<String, Object> source, Map<String, Object> styleSource) {
        // Flattens nested maps depth first, so {a: {color: 1}, size: 2} becomes {color: 1, size:
        // 2}. Equal keys at different levels overwrite each other, and the one visited last in the
        // source map's iteration order wins.
        for (String key : source.keySet()) {
            Object object = source.get(key);
            if (object instanceof Map) {
                copyAllStyleValues((Map<String, Object>) object, styleSource);
            } else {
                styleSource.put(key, object);
            }
        }
    }

    private static void copyAllStyleValues(JSON json, Map<String, Object> styleSource) {
        for (String key : json.keyList()) {
            JSON object = json.getJSON(key);
            // A key whose value reads as a non-empty JSON object is descended into. Anything else
            // is stored as an Integer when it reads as one, or else as its string, which may be
            // null.
            if (object.length() > 0) {
                copyAllStyleValues(object, styleSource);
            } else {
                Integer value = json.getInteger(key, null);
                if (value != null) {
                    styleSource.put(key, value);
                } else {
                    styleSource.put(key, json.getString(key, null));
                }
            }
        }
    }

    protected StyleRequest(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    protected Single<StyleService> getRequest() {
        Single<StyleService> defaultStyleService = getDefaultStyleSource(this.context)
                .map(parseStyleXMLSource())
                .map(StyleService.parseFunction());

        return Single.just(RequestSource.empty())
                .map(styleRequestFunction)
                .map(parseStyleJSONSource())
                .map(StyleService.parseFunction())
                .onErrorResumeNext(defaultStyleService);
    }
}
