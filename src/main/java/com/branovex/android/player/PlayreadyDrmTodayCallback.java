/*
 * Answers ExoPlayer's media DRM callbacks by posting requests over HTTP. Provisioning posts the
 * request data to the URL the request supplies, with no extra headers; key requests go to a
 * license URI built from the configuration plus a fixed path, with headers from the same
 * configuration. IO failures from either post are rethrown as DrmTodayException with distinct
 * codes.
 */
package com.branovex.android.player;

import android.annotation.TargetApi;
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

@TargetApi (18)
class PlayreadyDrmTodayCallback implements MediaDrmCallback {

    private static final String TAG = "PR-DRMTodayCallback";
    // Added with appendEncodedPath, so it goes in as-is without percent-encoding and its slashes
    // split it into path segments.
    private static final String DRMTODAY_PLAYREADY_LICENSE_BASE_PATH = "license-proxy-headerauth/drmtoday/RightsManager.asmx";
    public static final String LICENSE_NOT_FOUND = "License Key not found";
    private final DrmTodayConfiguration configuration;

    @SuppressWarnings("unused")
    public PlayreadyDrmTodayCallback(DrmTodayConfiguration configuration) {
        this.configuration = configuration;
    }
    
    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        final String url = request.getDefaultUrl();
        final byte[] body = request.getData();

        byte[] response;
        try {
            response = DrmUtils.executePost(url, body, null);
            return response;
        } catch (IOException e) {
            // Any IOException becomes a provisioning DrmTodayException that keeps the cause.
            throw new DrmTodayException("Provisioning failed", 5, e);
        }
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        Uri.Builder uriBuilder = DrmTodayUriFactory.createLicenseUri(configuration);
        uriBuilder.appendEncodedPath(DRMTODAY_PLAYREADY_LICENSE_BASE_PATH);
        final Uri uri = uriBuilder.build();
        final HashMap<String, String> headers = new HashMap<String, String>();
        DrmTodayUriFactory.appendRequestProperties(configuration, headers);

        Log.i(TAG, "Executing DRMToday request to : " + uri);

        try {
            final byte[] response = DrmUtils.executePost(uri, request.getData(), headers);
            return response;
        } catch (FileNotFoundException e) {
            throw new DrmTodayException(LICENSE_NOT_FOUND, 3);
        } catch (IOException e) {
            throw new DrmTodayException("Error during license acquisition", 4, e);
        }
    }

}
