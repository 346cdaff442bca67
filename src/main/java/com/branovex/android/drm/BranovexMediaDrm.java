/*
 * Wraps one platform MediaDrm for a DRM scheme UUID and adapts its listeners, requests and crypto
 * objects to ExoPlayer's interfaces. The UUID is kept so createMediaCrypto can build a MediaCrypto
 * for the same scheme on an open session. Sessions follow the platform order: openSession, then a
 * key request and response or restoreKeys, then closeSession; the provisioning calls serve when
 * those throw NotProvisionedException. release frees the platform object and is package private.
 */
package com.branovex.android.drm;

import android.media.DeniedByServerException;
import android.media.MediaCrypto;
import android.media.MediaCryptoException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.media.UnsupportedSchemeException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The platform MediaDrm of one DRM system, with requests in ExoPlayer's types. closeSession runs
 * in the background, since closing may block; closeSessionSync closes at once.
 */
public class BranovexMediaDrm {

    @NonNull
    private final MediaDrm mediaDrm;
    @NonNull
    private final UUID uuid;

    BranovexMediaDrm(@NonNull UUID uuid) throws UnsupportedSchemeException {
        this.uuid = uuid;
        // Throws UnsupportedSchemeException when the device lacks the scheme, so an instance
        // always holds a working MediaDrm.
        this.mediaDrm = new MediaDrm(uuid);
    }

    @Nullable
    public String getPropertyString(@NonNull String name) {
        return mediaDrm.getPropertyString(name);
    }

    public void setPropertyString(@NonNull String name, @NonNull String value) {
        mediaDrm.setPropertyString(name, value);
    }

    /**
     * The listener gets null for the ExoMediaDrm argument.
     */
    public void setOnEventListener(@Nullable final ExoMediaDrm.OnEventListener<FrameworkMediaCrypto> listener) {
        // A null listener clears the platform listener instead of wrapping null.
        mediaDrm.setOnEventListener(listener == null ? null : new MediaDrm.OnEventListener() {
            @Override
            public void onEvent(@NonNull MediaDrm md, @Nullable byte[] sessionId, int event, int extra, @Nullable byte[] data) {
                // The platform MediaDrm cannot be passed on, since it is not an ExoMediaDrm.
                listener.onEvent(null, sessionId, event, extra, data);
            }
        });
    }

    @NonNull
    public byte[] openSession() throws NotProvisionedException, ResourceBusyException {
        return mediaDrm.openSession();
    }

    public void closeSession(@NonNull final byte[] sessionId) {
        // Each call starts its own thread and returns at once; the session id array is read later
        // on that thread, so changing it after the call changes which session gets closed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                closeSessionSync(sessionId);
            }
        }, "DrmSessionClose").start();
    }

    public void closeSessionSync(@NonNull byte[] sessionId) {
        mediaDrm.closeSession(sessionId);
    }

    @NonNull
    public Map<String, String> queryKeyStatus(@NonNull byte[] sessionId) {
        return mediaDrm.queryKeyStatus(sessionId);
    }

    @NonNull
    public FrameworkMediaCrypto createMediaCrypto(@NonNull byte[] sessionId) throws MediaCryptoException {
        // Each call creates a new MediaCrypto bound to the given session of this scheme.
        return new FrameworkMediaCrypto(new MediaCrypto(uuid, sessionId));
    }

    @NonNull
    public ExoMediaDrm.ProvisionRequest getProvisionRequest() {
        // The platform request is fetched once here; both adapter getters read from that same
        // request.
        final MediaDrm.ProvisionRequest request = mediaDrm.getProvisionRequest();
        return new ExoMediaDrm.ProvisionRequest() {
            @Override
            public byte[] getData() {
                return request.getData();
            }

            @Override
            public String getDefaultUrl() {
                return request.getDefaultUrl();
            }
        };
    }

    public void provideProvisionResponse(@NonNull byte[] response) throws DeniedByServerException {
        mediaDrm.provideProvisionResponse(response);
    }

    @NonNull
    public ExoMediaDrm.KeyRequest getKeyRequest(@NonNull byte[] scope, @Nullable byte[] init, @Nullable String mimeType, int keyType,
                                                @Nullable HashMap<String, String> optionalParameters) throws NotProvisionedException {
        // keyType is one of MediaDrm's KEY_TYPE constants; scope is a session id, or a key set id
        // when releasing offline keys.
        final MediaDrm.KeyRequest request = mediaDrm.getKeyRequest(scope, init, mimeType, keyType, optionalParameters);
        return new ExoMediaDrm.KeyRequest() {
            @Override
            public byte[] getData() {
                return request.getData();
            }

            public String getDefaultUrl() {
                return request.getDefaultUrl();
            }
        };
    }

    /**
     * @return the key set id for offline keys, empty for streaming keys
     */
    @Nullable
    public byte[] provideKeyResponse(@NonNull byte[] scope, @NonNull byte[] response) throws NotProvisionedException, DeniedByServerException {
        return mediaDrm.provideKeyResponse(scope, response);
    }

    public void restoreKeys(@NonNull byte[] sessionId, @NonNull byte[] keySetId) {
        // Loads keys saved earlier under keySetId into an open session without a licence server
        // request.
        mediaDrm.restoreKeys(sessionId, keySetId);
    }

    void release() {
        mediaDrm.release();
    }
}
