package com.branovex.android.drm;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Builds DRMtoday licence requests: the environment's URI and the authentication headers.
 */
public class DrmTodayUriFactory {

    private DrmTodayUriFactory() {
    }

    /**
     * The environment URI; callers append the licence path of their DRM system.
     */
    @NonNull
    public static Uri.Builder createLicenseUri(@NonNull DrmTodayConfiguration configuration) {
        return Uri.parse(configuration.url).buildUpon();
    }

    /**
     * Adds "dt-custom-data" (the Base64 JSON of user id, session id, merchant and, when set,
     * asset and variant id) and, when there is one, the "x-dt-auth-token" header.
     */
    public static void appendRequestProperties(@NonNull DrmTodayConfiguration configuration, @NonNull Map<String, String> headers) {
        JSONObject customData = new JSONObject();
        try {
            customData.put("userId", configuration.userId);
            customData.put("sessionId", configuration.sessionId);
            customData.put("merchant", configuration.merchant);
            if (configuration.assetId != null && !configuration.assetId.isEmpty()) {
                customData.put("assetId", configuration.assetId);
            }
            if (configuration.variantId != null && !configuration.variantId.isEmpty()) {
                customData.put("variantId", configuration.variantId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        headers.put("dt-custom-data", Base64.encodeToString(customData.toString().getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP));
        if (configuration.authToken != null && !configuration.authToken.isEmpty()) {
            headers.put("x-dt-auth-token", configuration.authToken);
        }
    }
}
