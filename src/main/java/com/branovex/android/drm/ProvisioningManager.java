package com.branovex.android.drm;

import android.support.annotation.NonNull;

import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.UUID;

/**
 * Provisions the device for a DRM system in the background.
 */
public class ProvisioningManager {

    public interface ProvisionedCallback {
        void onError(Exception exception);

        /**
         * @param response the provisioning server's answer, to hand to the MediaDrm
         */
        void onSuccess(Object response);
    }

    private ProvisioningManager() {
    }

    /**
     * Gets the provision request of the MediaDrm, has the callback execute it on a thread of its
     * own and reports the answer (or the failure) from that thread.
     */
    public static void sendProvisionRequest(@NonNull final UUID uuid, @NonNull final BranovexMediaDrm mediaDrm,
                                            @NonNull final MediaDrmCallback callback, @NonNull final ProvisionedCallback provisionedCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] response;
                try {
                    response = callback.executeProvisionRequest(uuid, mediaDrm.getProvisionRequest());
                } catch (Exception e) {
                    provisionedCallback.onError(e);
                    return;
                }
                provisionedCallback.onSuccess(response);
            }
        }, "DrmProvisioning").start();
    }
}
