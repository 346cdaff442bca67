/*
 * Fetches Widevine licences and device provisioning for ExoPlayer's DRM session. executeKeyRequest
 * builds the licence URL from the shared DrmTodayConfiguration, adds the configuration's request
 * properties as headers, and posts the key request body there. executeProvisionRequest posts an
 * empty body to the request's default URL, with the signed request appended as a query parameter.
 * I/O failures on either path are rethrown as DrmTodayException with code 3, 4 or 5.
 */
package com.branovex.android.player;

import android.net.Uri;
import android.util.Log;

import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmTodayException;
import com.branovex.android.drm.DrmTodayUriFactory;
import com.branovex.android.drm.DrmUtils;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

/**
 * The Widevine twin of PlayreadyDrmTodayCallback: licence requests go to the DRMtoday Widevine
 * endpoint, provisioning to the URL supplied by the request.
 */
class WidevineDrmTodayCallback implements MediaDrmCallback {

    private static final String TAG = "WV-DRMTodayCallback";
    private static final String DRMTODAY_WIDEVINE_LICENSE_BASE_PATH = "license-proxy-widevine/cenc/";
    private final DrmTodayConfiguration configuration;

    WidevineDrmTodayCallback(DrmTodayConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        try {
            // The signed request bytes are appended as UTF-8 text after "&", which assumes the
            // default URL already has a query part.
            String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData(), "UTF-8");
            return DrmUtils.executePost(url, new byte[0], null);
        } catch (IOException e) {
            throw new DrmTodayException("Provisioning failed", 5, e);
        }
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        Uri.Builder uriBuilder = DrmTodayUriFactory.createLicenseUri(configuration);
        // appendEncodedPath adds the segment unescaped after whatever path createLicenseUri
        // already set on the builder.
        uriBuilder.appendEncodedPath(DRMTODAY_WIDEVINE_LICENSE_BASE_PATH);
        final Uri uri = uriBuilder.build();
        final HashMap<String, String> headers = new HashMap<String, String>();
        // The map is filled in place from the configuration and then sent as the HTTP headers of
        // the licence POST.
        DrmTodayUriFactory.appendRequestProperties(configuration, headers);

        Log.i(TAG, "Executing DRMToday request to : " + uri);

        try {
            return DrmUtils.executePost(uri, request.getData(), headers);
        } catch (FileNotFoundException e) {
            throw new DrmTodayException(PlayreadyDrmTodayCallback.LICENSE_NOT_FOUND, 3);
        } catch (IOException e) {
            throw new DrmTodayException("Error during license acquisition", 4, e);
        }
    }
}
