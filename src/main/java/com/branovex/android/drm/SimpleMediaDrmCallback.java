/*
 * Runs both DRM server round trips through DrmUtils.executePost, choosing the target and headers
 * by request type and by the DRM system's UUID.
 */
package com.branovex.android.drm;

import android.support.annotation.NonNull;

import com.branovex.android.SdkConsts;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sends licence requests as they are to the configured licence server (PlayReady ones as SOAP
 * AcquireLicense calls) and provisioning requests to the URL the device names.
 */
public class SimpleMediaDrmCallback implements MediaDrmCallback {

    @NonNull
    private final DrmConfiguration configuration;

    public SimpleMediaDrmCallback(@NonNull DrmConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        // The provision data, decoded as UTF-8, becomes a signedRequest parameter of the device's
        // URL; the empty array makes executePost send a POST whose body has zero bytes.
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData(), Charset.forName("UTF-8"));
        return DrmUtils.executePost(url, new byte[0], null);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        Map<String, String> headers = new HashMap<>();
        // Headers set here replace the application/octet-stream Content-Type that executePost sets
        // first; other systems get an empty map and keep that default.
        if (SdkConsts.PLAYREADY_UUID.equals(uuid)) {
            headers.put("Content-Type", "text/xml");
            headers.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
        }
        return DrmUtils.executePost(configuration.url, request.getData(), headers);
    }
}
