/*
 * Manages MediaDrm sessions for one DRM scheme, chosen by uuid, behind the player's
 * DrmLicenseManager interface. acquireSession opens a primary session and, when key rotation is
 * on, secondary sessions, each tracked by a DrmData keyed by its DrmInitData. Key requests are
 * built on the playback looper and run on a dedicated request HandlerThread through the
 * MediaDrmCallback. Their responses are posted back to the playback looper, fed into MediaDrm,
 * stored as offline keys when configured, and mark the session as keyed. Provisioning starts on
 * NotProvisionedException or a provision event and resumes pending key requests when it succeeds.
 * openCount together with pendingRelease delays teardown so a later acquire can reuse sessions,
 * while load offers a blocking path for fetching licenses.
 */
package com.branovex.android.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.DeniedByServerException;
import android.media.MediaCryptoException;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.drm.BranovexMediaDrm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmLicenseManager;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.drm.KeyStore;
import com.branovex.android.drm.ProvisioningManager;
import com.branovex.android.drm.SimpleMediaDrmCallback;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class manages the life-cycle of MediaDrm sessions. It implements an internal
 * message loop that exchanges request/response traffic with the license server.
 * <p>
 * While a primary session is playing, key rotation is handled by opening secondary sessions.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class BranovexDrmSessionManager implements DrmLicenseManager<FrameworkMediaCrypto> {
    private static final String TAG = "DrmSessionManager";
    public static final String PLAYREADY_CUSTOM_DATA_KEY = "PRCustomData";
    /**
     * What codes for messages posted to postResponseHandler; MSG_KEYS is also the what code of
     * requests sent to the request thread.
     */
    private static final int MSG_PROVISION = 0;
    private static final int MSG_KEYS = 1;
    private static final int MSG_CLOSE_SESSION = 2;
    /**
     * Renderer kind this manager serves: Audio limits load to audio init data, and Other makes
     * later acquires share the first session.
     */
    private final TrackRendererPlugin.Type type;
    /**
     * Stays true on API 23 and above; below that it takes the configuration's keyRotation flag.
     * When false, openInternal closes and replaces the primary session instead of opening
     * secondary ones.
     */
    private boolean keyRotationEnabled = true;

    /**
     * Picks the license callback from the configuration type: a DrmTodayConfiguration gets a
     * Widevine or PlayReady specific callback depending on uuid, any other configuration gets
     * SimpleMediaDrmCallback, and a null configuration leaves callback null, which turns load and
     * queued key requests into no-ops. The manager registers with the controller before MediaDrm
     * is created, so registration happens even if creation then throws.
     */
    public BranovexDrmSessionManager(@NonNull UUID uuid,
                                     PlayerController playerController,
                                     DrmConfiguration drmConfiguration,
                                     HashMap<String, String> optionalKeyRequestParameters,
                                     TrackRendererPlugin.Type type) throws UnsupportedDrmException {
        this.uuid = uuid;
        this.playerController = playerController;
        this.drmConfiguration = drmConfiguration;
        this.type = type;
        this.sessions = new ConcurrentHashMap<>();
        if (this.playerController != null) {
            this.playerController.registerDrmSession(this);
        }
        if (drmConfiguration != null) {
            if (drmConfiguration instanceof DrmTodayConfiguration) {
                this.drmTodayConfiguration = (DrmTodayConfiguration) drmConfiguration;
                if (SdkConsts.WIDEVINE_UUID.equals(uuid)) {
                    this.callback = new WidevineDrmTodayCallback(this.drmTodayConfiguration);
                } else {
                    this.callback = new PlayreadyDrmTodayCallback(this.drmTodayConfiguration);
                }
            } else {
                this.callback = new SimpleMediaDrmCallback(drmConfiguration);
            }
        } else {
            this.callback = null;
        }

        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        // Any failure while creating or configuring MediaDrm becomes UnsupportedDrmException: an
        // unsupported scheme keeps its own reason code, and everything else is reported as an
        // instantiation error.
        try {
            this.mediaDrm = DrmUtils.createMediaDrm(uuid);
            // Below API 23 a secondary session shares the crypto of the primary one only through
            // the sessionSharing property, which needs API 19; on API 18 sharing is not enabled
            // and the problem is only logged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // session sharing required for Key-Rotation
                keyRotationEnabled = this.drmConfiguration.keyRotation;
                if (keyRotationEnabled) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mediaDrm.setPropertyString("sessionSharing", "enable");
                        Log.i(TAG, "Enabled Key-Rotation via session sharing");
                    } else {
                        Log.w(TAG, "Unable to enable session sharing on API < 19! Key-Rotation is not supported on this device!");
                    }
                } else {
                    Log.i(TAG, "Key-Rotation support not enabled");
                }
            }
        } catch (UnsupportedSchemeException e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME, e);
        } catch (Exception e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
        }
        // MediaDrm events reach MediaDrmEventListener, which forwards them to the playback looper
        // that acquireSession sets.
        mediaDrm.setOnEventListener(new MediaDrmEventListener());
    }

    /**
     * Widevine manager with no extra key request parameters.
     */
    public static BranovexDrmSessionManager newWidevineInstance(PlayerController playerController,
                                                                DrmConfiguration drmConfiguration,
                                                                TrackRendererPlugin.Type type)
            throws UnsupportedDrmException {
        return new BranovexDrmSessionManager(SdkConsts.WIDEVINE_UUID, playerController, drmConfiguration, null, type);
    }

    /**
     * PlayReady manager with no extra key request parameters.
     */
    public static BranovexDrmSessionManager newPlayreadyInstance(PlayerController playerController,
                                                                 DrmConfiguration drmConfiguration,
                                                                 TrackRendererPlugin.Type type)
            throws UnsupportedDrmException {
        return new BranovexDrmSessionManager(SdkConsts.PLAYREADY_UUID, playerController, drmConfiguration, null, type);
    }


    /**
     * DRM scheme of this manager; also the key used to pick scheme data out of DrmInitData.
     */
    final UUID uuid;
    private final BranovexMediaDrm mediaDrm;
    /**
     * Null only when constructed without a configuration.
     */
    @Nullable
    final MediaDrmCallback callback;
    private final HashMap<String, String> optionalKeyRequestParameters;
    private final PlayerController playerController;
    /**
     * Set only for a DrmTodayConfiguration; prepareInitData reads its merchant when it builds a
     * Widevine header.
     */
    private DrmTodayConfiguration drmTodayConfiguration;
    private DrmConfiguration drmConfiguration;
    /**
     * Both handlers run on the playback looper and are created once, on the first acquireSession.
     */
    MediaDrmHandler mediaDrmHandler;
    PostResponseHandler postResponseHandler;

    /**
     * One wrapper per distinct DrmInitData that was acquired. It is concurrent because the request
     * thread iterates it while the playback thread changes it.
     */
    private @NonNull
    final Map<DrmInitData, DrmSessionWrapper> sessions;
    /**
     * Number of acquired and not yet released sessions; while it is zero MediaDrmHandler drops
     * events.
     */
    private int openCount;
    /**
     * Session whose keys are current: the primary one, or the latest secondary after its key
     * response. Used for queryKeyStatus, restoreKeys and the blocking load.
     */
    private byte[] sessionId;
    /**
     * Set when openCount drops to zero; sessions stay open until the next acquire reuses or closes
     * them, or close() is called.
     */
    private boolean pendingRelease;
    /**
     * Offline id whose keys were already restored into sessionId, so later sessions for the same
     * id are marked keyed without restoring again.
     */
    private String restoredOfflineId;
    private FrameworkMediaCrypto mediaCrypto;
    /**
     * Fixed by the first acquireSession; a later call with another looper fails the state
     * assertion.
     */
    private Looper playbackLooper;
    /**
     * Guarded by this manager's monitor; written by onError and cleared by closeInternal.
     */
    private DrmSession.DrmSessionException lastException;
    /**
     * Worker thread and its handler that run license requests off the playback thread; both are
     * recreated on the first acquire after closeInternal.
     */
    private Handler postRequestHandler;
    private HandlerThread requestHandlerThread;
    /**
     * First MediaDrm session, whose id backs mediaCrypto.
     */
    private byte[] primarySessionId;
    /**
     * Secondary session that most recently received keys; it is closed and replaced when a newer
     * secondary gets its keys.
     */
    private byte[] additionalSessionId;

    /**
     * State reported by every wrapper. With no session it is 2 (opening); otherwise it is the
     * lowest state among sessions, so one session in error (1) makes the whole manager report 1.
     * For example, sessions in states 4 and 3 yield 3.
     */
    private int getState() {
        if (sessions.size() == 0) {
            return 2;
        } else {
            int maxState = 4;
            for (DrmSessionWrapper session : sessions.values()) {
                maxState = Math.min(session.drmData.state, maxState);
            }
            return maxState;
        }
    }

    /**
     * Returns 4 early when any keyed session lists the key id that DrmUtils.createUuid derives
     * from drmSchemeData, so that data can be decrypted while other sessions are still opening;
     * otherwise it falls back to the overall state.
     */
    private int getState(byte[] drmSchemeData) {
        if (drmSchemeData != null) {
            UUID targetUuid = DrmUtils.createUuid(drmSchemeData);
            for (DrmSessionWrapper session : sessions.values()) {
                if (session.drmData.state == 4 && session.drmData.supports(targetUuid)) {
                    return 4;
                }
            }
        }
        return getState();
    }

    private FrameworkMediaCrypto getMediaCrypto() {
        return mediaCrypto;
    }

    public DrmSession.DrmSessionException getError() {
        synchronized (this) {
            return lastException;
        }
    }

    /**
     * Throws IllegalStateException until a session id has been set by openInternal, load or
     * onKeyResponse.
     */
    private Map<String, String> queryKeyStatus() {
        if (sessionId == null) {
            throw new IllegalStateException();
        }
        return mediaDrm.queryKeyStatus(sessionId);
    }

    /**
     * Looks up the stored key set id for the configured offline id; null when there is no key
     * store or no offline id.
     */
    private byte[] getOfflineLicenseKeySetId() {
        KeyStore keyStore = playerController.getKeyStore();
        return keyStore != null && drmConfiguration.offlineId != null ? keyStore.get(drmConfiguration.offlineId) : null;
    }

    /**
     * Per-session record shared by the playback and request threads: the scheme data that starts
     * the license request, the MediaDrm session opened for it, and the key ids reported for its
     * last request.
     */
    class DrmData {
        // 0 closed, 1 error, 2 opening, 3 opened, 4 keys loaded
        int state;
        /**
         * True for sessions opened beside the primary one under key rotation; only these are
         * closed one by one when found stale.
         */
        boolean isSecondary;
        @NonNull
        DrmInitData.SchemeData schemeData;
        byte[] sessionId;
        @Nullable
        List<UUID> supportedKids;

        /**
         * New records start in state 2 (opening) until openInternal obtains a MediaDrm session.
         */
        DrmData(@NonNull DrmInitData.SchemeData schemeData) {
            this.schemeData = schemeData;
            state = 2;
        }

        /**
         * Linear match of a key id against supportedKids; false when either is null.
         */
        public boolean supports(UUID uuid) {
            if (uuid != null && supportedKids != null) {
                for (UUID supportedKid : supportedKids) {
                    if (uuid.equals(supportedKid)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * DrmInitData.get returns SchemeData, so this resolves to the SchemeData overload below
         * for this manager's uuid.
         */
        public boolean supports(DrmInitData drmInitData) {
            return supports(drmInitData.get(uuid));
        }

        /**
         * Extracts the key id from the PSSH payload with the Widevine or PlayReady header parser
         * that fits this manager's uuid. Any other scheme, or a payload that cannot be parsed,
         * gives a null kid and therefore false.
         */
        public boolean supports(DrmInitData.SchemeData schemeData) {
            if (schemeData != null && supportedKids != null) {
                UUID kid = null;
                if (uuid.equals(SdkConsts.WIDEVINE_UUID)) {
                    byte[] widvineHeader = DrmUtils.extractPsshData(SdkConsts.WIDEVINE_UUID, schemeData.data);
                    if (widvineHeader != null) {
                        kid = DrmUtils.getKIDFromWidevineHeader(widvineHeader);
                    }
                } else if (uuid.equals(SdkConsts.PLAYREADY_UUID)) {
                    byte[] playreadyHeader = DrmUtils.extractPsshData(SdkConsts.PLAYREADY_UUID, schemeData.data);
                    if (playreadyHeader != null) {
                        kid = DrmUtils.getKIDFromPlayreadySchemeData(playreadyHeader);
                    }
                }
                return supports(kid);
            } else {
                return false;
            }
        }
    }

    /**
     * Handle returned to the renderers. Apart from drmData every call goes to the manager, so all
     * wrappers report the same state, error and crypto.
     */
    final class DrmSessionWrapper implements DrmSession<FrameworkMediaCrypto> {
        @NonNull
        final DrmData drmData;

        DrmSessionWrapper(@NonNull DrmData data) {
            this.drmData = data;
        }

        @Override
        public int getState() {
            return BranovexDrmSessionManager.this.getState();
        }

        @Override
        public int getState(byte[] drmSchemeData) {
            return BranovexDrmSessionManager.this.getState(drmSchemeData);
        }

        @Override
        public DrmSessionException getError() {
            return BranovexDrmSessionManager.this.getError();
        }

        @Override
        public FrameworkMediaCrypto getMediaCrypto() {
            return BranovexDrmSessionManager.this.getMediaCrypto();
        }

        @Override
        public Map<String, String> queryKeyStatus() {
            return BranovexDrmSessionManager.this.queryKeyStatus();
        }

        @Override
        public byte[] getOfflineLicenseKeySetId() {
            return BranovexDrmSessionManager.this.getOfflineLicenseKeySetId();
        }
    }

    /**
     * Returned when no session could be opened: it always reports state 1 (error) with the given
     * cause, and has no crypto, key status or offline key set.
     */
    final class ErrorStateDrmSessionWrapper implements DrmSession<FrameworkMediaCrypto> {
        @NonNull
        final DrmSessionException error;

        ErrorStateDrmSessionWrapper(@NonNull Exception e) {
            error = new DrmSessionException(e);
        }

        @Override
        public int getState(byte[] drmSchemeData) {
            return getState();
        }

        @Override
        public int getState() {
            return 1;
        }

        @Override
        public DrmSessionException getError() {
            return error;
        }

        @Override
        public FrameworkMediaCrypto getMediaCrypto() {
            return null;
        }

        @Override
        public Map<String, String> queryKeyStatus() {
            return null;
        }

        @Override
        public byte[] getOfflineLicenseKeySetId() {
            return null;
        }
    }

    /**
     * Runs on the playback looper and turns MediaDrm events into provisioning or key requests;
     * events are dropped while nothing is acquired.
     */
    @SuppressLint("HandlerLeak")
    private class MediaDrmHandler extends Handler {

        public MediaDrmHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (openCount == 0) {
                return;
            }

            switch (msg.what) {
                // These events are not tied to one DrmData, so the no-argument postKeyRequest
                // scans every session for states 2 and 4.
                case ExoMediaDrm.EVENT_PROVISION_REQUIRED: {
                    postProvisionRequest();
                    break;
                }
                case ExoMediaDrm.EVENT_KEY_REQUIRED: {
                    postKeyRequest();
                    break;
                }
                case ExoMediaDrm.EVENT_KEY_EXPIRED: {
                    onError(new KeysExpiredException());
                    break;
                }
            }
        }

    }

    /**
     * Playback-looper side of the request thread: applies provisioning results and key responses,
     * and handles close requests for stale sessions.
     */
    @SuppressLint("HandlerLeak")
    private class PostResponseHandler extends Handler {

        public PostResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROVISION:
                    onProvisionResponse(msg.obj);
                    break;
                case MSG_KEYS:
                    onKeyResponse((RequestWrapper) msg.obj);
                    break;
                // drmData is the existing session that already supports the requested key id. It
                // is closed only when it is secondary, and its state and map entry stay as they
                // are.
                case MSG_CLOSE_SESSION: {
                    DrmData drmData = (DrmData) msg.obj;
                    if (mediaDrm != null && drmData.sessionId != null) {
                        if (drmData.isSecondary) {
                            Log.d(TAG, "Closing stale DRM session");
                            mediaDrm.closeSession(drmData.sessionId);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Key expiry is recorded directly through onError; other events are forwarded to the playback
     * looper unless its thread has ended.
     */
    private class MediaDrmEventListener implements ExoMediaDrm.OnEventListener<FrameworkMediaCrypto> {

        @Override
        public void onEvent(ExoMediaDrm<? extends FrameworkMediaCrypto> md, byte[] sessionId,
                            int event, int extra, byte[] data) {
            if (event == ExoMediaDrm.EVENT_KEY_EXPIRED) {
                onError(new KeysExpiredException());
            } else {
                if (playbackLooper.getThread().isAlive()) {
                    mediaDrmHandler.sendEmptyMessage(event);
                }
            }
        }

    }

    /**
     * Accepts init data that carries this scheme, or that prepareInitData can convert from the
     * other scheme, then checks the encryption scheme: none or cenc always pass, cbc1, cbcs and
     * cens only on API 24 and above, and unknown types pass.
     */
    @Override
    public boolean canAcquireSession(@NonNull DrmInitData drmInitData) {
        if (drmInitData.get(uuid) == null && prepareInitData(drmInitData) == null) {
            return false;
        }
        String schemeType = drmInitData.schemeType;
        if (schemeType == null || "cenc".equals(schemeType)) {
            // If there is no scheme information, assume patternless AES-CTR.
            return true;
        } else if ("cbc1".equals(schemeType) || "cbcs".equals(schemeType)
                || "cens".equals(schemeType)) {
            // AES-CBC and pattern encryption require API 24 or higher.
            return Util.SDK_INT >= 24;
        }
        // Unknown schemes, assume one of them is supported.
        return true;
    }

    /**
     * The step of openCount from 0 to 1 is a first acquire: it reuses a session left by a pending
     * release, or tears that down and opens a fresh primary session with provisioning allowed.
     * Later acquires share the first session when single-session mode is forced or type is Other;
     * otherwise they reuse or add a session through maybeAddSession. Any path that returns an
     * ErrorStateDrmSessionWrapper undoes the increment, so a failed acquire does not count as
     * open.
     */
    @Override
    public DrmSession<FrameworkMediaCrypto> acquireSession(Looper playbackLooper, DrmInitData drmInitData) {
        // Only one playback looper may be used for the manager's lifetime, because the handlers
        // are bound to it.
        Assertions.checkState(this.playbackLooper == null || this.playbackLooper == playbackLooper);

        Log.d(TAG, "Acquire session, open count is " + (openCount + 1));

        openCount++;
        if (openCount == 1) { // First acquire in a while
            // The previous release left sessions open. If the new init data maps to one of them it
            // is returned without reopening; otherwise everything is torn down before opening
            // afresh.
            if (pendingRelease) {
                pendingRelease = false;
                DrmSession<FrameworkMediaCrypto> reusableSession = maybeReuseSession(drmInitData);
                if (reusableSession != null) {
                    Log.d(TAG, "Reuse session with pending release");
                    return reusableSession;
                } else {
                    Log.d(TAG, "Release pending session");
                    closeInternal();
                }
            }
            // closeInternal clears the playback handlers' queues but keeps the handlers, whereas
            // it quits the request thread, so only the request thread needs recreating here.
            if (this.playbackLooper == null) {
                this.playbackLooper = playbackLooper;
                this.mediaDrmHandler = new MediaDrmHandler(playbackLooper);
                this.postResponseHandler = new PostResponseHandler(playbackLooper);
            }
            if (postRequestHandler == null) {
                requestHandlerThread = new HandlerThread("DrmRequestHandler");
                requestHandlerThread.start();
                postRequestHandler = new PostKeyRequestHandler(requestHandlerThread.getLooper());
            }

            // Neither this scheme's data nor convertible data exists, so the failure goes to
            // lastException and an error handle is returned instead of opening anything.
            DrmInitData.SchemeData data = prepareInitData(drmInitData);
            if (data == null) {
                // No key. This is a fatal error
                IllegalStateException exception = new IllegalStateException("Media does not support uuid: " + uuid);
                onError(exception);
                // Close open-count
                openCount--;
                Log.e(TAG, "Error acquiring session, open count is " + openCount);
                return new ErrorStateDrmSessionWrapper(exception);
            }
            // The first session becomes the primary one, and openInternal may start provisioning
            // because allowProvisioning is true.
            DrmSessionWrapper session = new DrmSessionWrapper(new DrmData(data));
            sessions.put(drmInitData, session);
            Log.i(TAG, "Acquiring DRM session for initial init data");
            openInternal(true, session.drmData);
            return session;
        } else {
            // Single-session mode hands back whichever wrapper the map iterates first, without
            // opening anything; an empty map yields an error handle.
            if (PlayerSDK.FORCE_SINGLE_DRM_SESSION || type == TrackRendererPlugin.Type.Other) {
                if (sessions.size() != 0) {
                    return sessions.entrySet().iterator().next().getValue();
                }
                openCount--;
                Log.e(TAG, "Error acquiring session, open count is " + openCount);
                return new ErrorStateDrmSessionWrapper(new IllegalStateException("Forced single drm session which is null"));
            }
            DrmSession<FrameworkMediaCrypto> session = maybeAddSession(drmInitData);
            if (session instanceof ErrorStateDrmSessionWrapper) {
                openCount--;
                Log.e(TAG, "Error acquiring session, open count is " + openCount);
            }
            return session;
        }
    }

    /**
     * Ignores the session argument and only counts down; a release at zero is ignored. Reaching
     * zero defers closing to the next acquire or to close().
     */
    @Override
    public void releaseSession(DrmSession<FrameworkMediaCrypto> session) {
        if (openCount > 0) {
            openCount--;
            Log.d(TAG, "Release session, open count is " + openCount);
            if (openCount == 0) {
                // We don't close here because a reusable session could be found in a later acquire()
                pendingRelease = true;
                Log.d(TAG, "Set session to pending release");
            }
        }
    }

    /**
     * Forces full teardown however many sessions are still acquired; a manager with nothing open
     * or pending is left untouched.
     */
    @Override
    public void close() {
        if (openCount > 0 || pendingRelease) {
            openCount = 0;
            pendingRelease = false;
            closeInternal();
        }
    }

    /**
     * Reuses a matching session when possible; otherwise it opens a new one with provisioning
     * disallowed, which under key rotation becomes a secondary session.
     */
    @NonNull
    private DrmSession<FrameworkMediaCrypto> maybeAddSession(@NonNull DrmInitData drmInitData) {
        DrmSession<FrameworkMediaCrypto> session = maybeReuseSession(drmInitData);
        if (session == null) {
            DrmInitData.SchemeData data = prepareInitData(drmInitData);
            if (data == null) {
                IllegalStateException exception = new IllegalStateException("Media does not support uuid: " + uuid);
                onError(exception);
                return new ErrorStateDrmSessionWrapper(exception);
            }
            DrmSessionWrapper wrapper = new DrmSessionWrapper(new DrmData(data));
            sessions.put(drmInitData, wrapper);
            openInternal(false, wrapper.drmData);
            session = wrapper;
        }
        return session;
    }

    /**
     * Tries an exact init-data match first: any state other than closed or error is reused, and on
     * API 23 and above a keyed session's id is made current on the shared MediaCrypto. Failing
     * that, any live session whose reported key ids include this init data's key id is reused.
     */
    @Nullable
    private DrmSession<FrameworkMediaCrypto> maybeReuseSession(@NonNull DrmInitData drmInitData) {
        DrmSessionWrapper initialSession = sessions.get(drmInitData);
        if (initialSession != null && initialSession.drmData.state != 0 && initialSession.drmData.state != 1) {
            // This session was explicitly requested with its init data, so reuse it.
            if (initialSession.drmData.state == 4
                    && initialSession.drmData.sessionId != null
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // A failure here moves the session to error or provisioning through
                    // onKeysError, yet the session is still returned.
                    mediaCrypto.getWrappedMediaCrypto().setMediaDrmSession(initialSession.drmData.sessionId);
                } catch (MediaCryptoException e) {
                    onKeysError(e, initialSession.drmData);
                }
            }
            Log.d(TAG, "Reuse existing session");
            return initialSession; // this session is still good
        } else {
            // Try to find an existing supporting session
            for (DrmSessionWrapper session : sessions.values()) {
                if (session.drmData.state != 0 && session.drmData.state != 1
                        && session.drmData.supports(drmInitData)) {
                    Log.d(TAG, "Reuse supported session");
                    return session;
                }
            }
        }
        Log.d(TAG, "No session to reuse");
        return null;
    }

    /**
     * Blocking license fetch on the calling thread. It opens a session when none exists,
     * provisioning inline if needed, then loads keys with video and/or audio init data depending
     * on the renderer type.
     */
    @Override
    public void load(DrmInitData videoData, DrmInitData audioData) throws Exception {
        if (callback == null) {
            Log.e(TAG, "Unable to store offline key: no loader callback specified!");
            return;
        }
        boolean didLoadKeys = false;

        // By default this function assumes it was called in our open flows. However if used during playback
        // this needs to be established here
        if (sessionId == null) {
            // Raising openCount from zero lets MediaDrmHandler handle events for this session; the
            // session is not added to the sessions map.
            try {
                if (openCount == 0) {
                    openCount++;
                }
                sessionId = mediaDrm.openSession();
                mediaCrypto = mediaDrm.createMediaCrypto(sessionId);
            } catch (NotProvisionedException e) {
                // Provisioning runs inline through the callback and the session is opened once
                // more; a second NotProvisionedException reaches the caller.
                ExoMediaDrm.ProvisionRequest request = mediaDrm.getProvisionRequest();
                byte[] response = callback.executeProvisionRequest(uuid, request);
                mediaDrm.provideProvisionResponse(response);
                sessionId = mediaDrm.openSession();
                mediaCrypto = mediaDrm.createMediaCrypto(sessionId);
            }
        }

        // Offline keys are requested only when an offline id and a key store exist.
        int keyType = isOfflineSupported() ? ExoMediaDrm.KEY_TYPE_OFFLINE : ExoMediaDrm.KEY_TYPE_STREAMING;
        Log.d(TAG, "License request key type: " + (keyType == ExoMediaDrm.KEY_TYPE_OFFLINE ? "offline" : "streaming"));

        // Load with the video and/or audio init data depending on the renderer type
        if (videoData != null && (type == null || type != TrackRendererPlugin.Type.Audio)) {
            Log.i(TAG, "Load license with video init data");
            didLoadKeys |= load(videoData, keyType);
        }
        if (audioData != null && (type == null || type == TrackRendererPlugin.Type.Audio)) {
            Log.i(TAG, "Load license with audio init data");
            didLoadKeys |= load(audioData, keyType);
        }
        // Fall back to the audio init data if nothing was loaded and there is no video init data
        if (!didLoadKeys && videoData == null && audioData != null) {
            Log.i(TAG, "Load license with audio-only init data");
            didLoadKeys |= load(audioData, keyType);
        }
        if (didLoadKeys) {
            Log.i(TAG, "License data loaded");
        }
    }

    /**
     * Blocking key request on sessionId. Returns true once the key response has been applied, even
     * if storing the offline key failed, and false only when there is no callback or no usable
     * scheme data; network and MediaDrm failures reach the caller.
     */
    private boolean load(DrmInitData drmInitData, int keyType) throws Exception {
        if (callback == null) {
            Log.e(TAG, "Unable to store offline key: no loader callback specified!");
            return false;
        }

        DrmInitData.SchemeData data = prepareInitData(drmInitData);
        if (data == null) {
            Log.e(TAG, "Unable to store offline key: no init data found!");
            return false;
        }
        ExoMediaDrm.KeyRequest request = mediaDrm.getKeyRequest(sessionId, data.data, data.mimeType, keyType, optionalKeyRequestParameters);
        byte[] response = callback.executeKeyRequest(uuid, request);
        byte[] keySetId = mediaDrm.provideKeyResponse(sessionId, response);
        playerController.getPlayerListeners().fireLicenseKeysLoaded();
        // We've received our license now:
        if (!storeOfflineKey(keySetId)) {
            Log.e(TAG, "Failed to store license");
        }
        return true;
    }

    /**
     * Carries one key request from the playback thread to the request thread and back;
     * responseData holds either the response bytes or the Exception the callback threw.
     */
    private static class RequestWrapper {
        final ExoMediaDrm.KeyRequest keyRequest;
        final DrmData drmData;
        Object responseData;
        final HashMap<String, String> optionalKeyRequestParameters;
        final int keyType;

        private RequestWrapper(ExoMediaDrm.KeyRequest keyRequest, DrmData drmData, HashMap<String, String> optionalKeyRequestParameters, int keyType) {
            this.keyRequest = keyRequest;
            this.drmData = drmData;
            this.optionalKeyRequestParameters = optionalKeyRequestParameters;
            this.keyType = keyType;
        }

        /**
         * Builds the MediaDrm key request from the DrmData's session and scheme data; throws
         * NotProvisionedException when the device needs provisioning first.
         */
        static RequestWrapper createKeyRequest(BranovexMediaDrm mediaDrm, DrmData drmData, int offline, HashMap<String, String> optionalKeyRequestParameters) throws NotProvisionedException {
            ExoMediaDrm.KeyRequest keyRequest = mediaDrm.getKeyRequest(drmData.sessionId, drmData.schemeData.data, drmData.schemeData.mimeType, offline, optionalKeyRequestParameters);
            return new RequestWrapper(keyRequest, drmData, optionalKeyRequestParameters, offline);
        }
    }


    /**
     * Runs on the request thread, running blocking license requests and posting each result back
     * to the playback looper.
     */
    @SuppressLint("HandlerLeak")
    private class PostKeyRequestHandler extends Handler {
        public PostKeyRequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (callback == null) {
                return;
            }
            RequestWrapper request = (RequestWrapper) msg.obj;
            Object response = null;
            DrmInitData.SchemeData schemeData = request.drmData.schemeData;
            // Before any network call, a live session that already reports this scheme data's key
            // id ends the request here; the requesting session stays in state 3.
            for (DrmSessionWrapper session : sessions.values()) {
                if (session.drmData.state != 0 && session.drmData.state != 1
                        && session.drmData.supports(schemeData)) {
                    postResponseHandler.obtainMessage(MSG_CLOSE_SESSION, session.drmData).sendToTarget();
                    return;
                }
            }
            // Only MSG_KEYS is handled; any other what code ends up as a RuntimeException
            // response.
            try {
                switch (msg.what) {
                    case MSG_KEYS:
                        response = callback.executeKeyRequest(uuid, request.keyRequest);
                        break;
                    default:
                        throw new RuntimeException();
                }
            } catch (Exception e) {
                response = e;
            }
            // The result is dropped once the playback thread has ended, because no handler could
            // apply it.
            if (playbackLooper.getThread().isAlive()) {
                request.responseData = response;

                // The supported KIDs are known once the request was made, even if it failed
                if (callback instanceof ExtendedMediaDrmCallback) {
                    request.drmData.supportedKids = ((ExtendedMediaDrmCallback) callback).getSupportedKeyIdsForLastRequest();
                }

                postResponseHandler.obtainMessage(msg.what, request).sendToTarget();
            }
        }
    }

    /**
     * Returns the scheme data to give MediaDrm for this uuid. When the init data lacks it, a
     * Widevine manager builds a Widevine PSSH from the PlayReady key id, and a PlayReady manager
     * builds a PlayReady header from the Widevine payload and the configured license url. The
     * result is then adjusted for device quirks, and for Widevine its key id is logged. Returns
     * null when nothing usable exists.
     */
    private DrmInitData.SchemeData prepareInitData(DrmInitData drmInitData) {
        // Try to retrieve our schemedata for this session
        DrmInitData.SchemeData result = drmInitData.get(uuid);
        if (result == null && uuid.equals(SdkConsts.WIDEVINE_UUID)) {
            DrmInitData.SchemeData playreadyData = drmInitData.get(SdkConsts.PLAYREADY_UUID);
            if (playreadyData != null) { // We got some playready data. We can create a cenc scheme header using its kid
                // Unwrap the Playready PSSH to get to the header that carries the KID
                byte[] schemeSpecificData = PsshAtomUtil.parseSchemeSpecificData(playreadyData.data, SdkConsts.PLAYREADY_UUID);
                if (schemeSpecificData == null) {
                    schemeSpecificData = playreadyData.data;
                }
                UUID kid = DrmUtils.getKIDFromPlayreadySchemeData(schemeSpecificData);
                Log.i(TAG, "Generating Widevine Header for KID: " + kid);
                // Uses the merchant from the DrmTodayConfiguration when there is one, otherwise a
                // fixed default.
                String merchant = drmTodayConfiguration == null ? "branovex" : drmTodayConfiguration.merchant;
                byte[] widevineCencHeader = DrmUtils.generateWidvineCencHeader(kid, merchant);
                // Finally build the PSSH atom for Widevine which we then inject as result
                byte[] psshData = PsshAtomUtil.buildPsshAtom(SdkConsts.WIDEVINE_UUID, widevineCencHeader);
                // The built data keeps the source's mime type but is tagged with this manager's
                // uuid.
                result = new DrmInitData.SchemeData(this.uuid, playreadyData.mimeType, psshData);
            }
        } else if (result == null && uuid.equals(SdkConsts.PLAYREADY_UUID)) {
            DrmInitData.SchemeData widevineData = drmInitData.get(SdkConsts.WIDEVINE_UUID);
            if (widevineData != null) {
                Log.i(TAG, "Generating Playready header");
                // Skip Widevine PSSH
                byte[] schemeSpecificData = PsshAtomUtil.parseSchemeSpecificData(widevineData.data, SdkConsts.WIDEVINE_UUID);
                if (schemeSpecificData == null) {
                    schemeSpecificData = widevineData.data;
                }
                // Reads drmConfiguration.url, so this conversion path depends on a configuration
                // being present.
                byte[] playreadyCencHeader = DrmUtils.generatePlayreadyHeader(schemeSpecificData, drmConfiguration.url);
                if (playreadyCencHeader == null) {
                    Log.w(TAG, "Unable to create Playready header from Widevine data!");
                } else {
                    // Finally build a PSSH atom and place this into the result
                    byte[] psshData = PsshAtomUtil.buildPsshAtom(SdkConsts.PLAYREADY_UUID, playreadyCencHeader);
                    result = new DrmInitData.SchemeData(this.uuid, widevineData.mimeType, psshData);
                }
            }
        }
        if (result == null) {
            return null;
        }
        // On older generation devices we need to unwrap this thing
        if (Util.SDK_INT < 21 && SdkConsts.WIDEVINE_UUID.equals(uuid)) {
            // Below API 21 the Widevine data is reduced to the bare header inside the PSSH atom;
            // if parsing fails the data passes through unchanged.
            byte[] strippedData = PsshAtomUtil.parseSchemeSpecificData(result.data, SdkConsts.WIDEVINE_UUID);
            if (strippedData != null) {
                result = new DrmInitData.SchemeData(uuid, result.mimeType, strippedData);
            }
        }
        // Amazon Fire TV devices get the raw Playready header, so unwrap the PSSH
        if (SdkConsts.PLAYREADY_UUID.equals(uuid)
                && Build.MANUFACTURER.equals("Amazon")
                && Build.MODEL.startsWith("AFT")) {
            // Both the manufacturer and the model prefix must match; other devices keep the full
            // PSSH atom.
            byte[] strippedData = PsshAtomUtil.parseSchemeSpecificData(result.data, SdkConsts.PLAYREADY_UUID);
            if (strippedData != null) {
                result = new DrmInitData.SchemeData(uuid, result.mimeType, strippedData);
            }
        }
        // Logging only: a key id that cannot be parsed never changes the returned data.
        if (SdkConsts.WIDEVINE_UUID.equals(uuid)) {
            // Try to extract the KID here and log it
            byte[] strippedData = PsshAtomUtil.parseSchemeSpecificData(result.data, SdkConsts.WIDEVINE_UUID);
            if (strippedData == null) {
                strippedData = result.data;
            }
            try {
                UUID kid = DrmUtils.getKIDFromWidevineHeader(strippedData);
                if (kid == null) {
                    Log.w(TAG, "Unable to extract KID from Widevine header!");
                } else {
                    Log.i(TAG, "Widevine KID: " + kid.toString());
                }
            } catch (Exception e) {
                Log.w(TAG, "Unable to read Widevine KID: " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Opens a MediaDrm session for drmData and posts its license request. With no primary session,
     * or with key rotation off, it reopens the primary session and rebuilds mediaCrypto from it;
     * otherwise it opens a secondary session that shares that crypto. A NotProvisionedException
     * resets the state to 2 and starts provisioning only when allowed; any other failure sets 1
     * and records the error.
     */
    private void openInternal(boolean allowProvisioning, DrmData drmData) {
        Log.d(TAG, "Open session");
        try {
            if (primarySessionId == null || !keyRotationEnabled) {
                // Close the old session, if there is one
                if (primarySessionId != null) {
                    // Only reached with key rotation disabled
                    mediaDrm.closeSessionSync(primarySessionId);
                }
                // Open a new base session
                primarySessionId = mediaDrm.openSession();
                // Update our crypto element
                mediaCrypto = mediaDrm.createMediaCrypto(primarySessionId);
                // sessionId follows the primary only here; a secondary session becomes current in
                // onKeyResponse once its keys arrive.
                sessionId = primarySessionId;
                drmData.sessionId = sessionId;
            } else {
                // open a new secondary session
                byte[] sessionId = mediaDrm.openSession();
                drmData.sessionId = sessionId;
                drmData.isSecondary = true;
            }

            // State 3 tells postKeyRequest() that a request is in flight, so it is not sent twice.
            drmData.state = 3;
            // Request the license
            postKeyRequest(drmData, optionalKeyRequestParameters);
        } catch (NotProvisionedException e) {
            if (allowProvisioning) {
                drmData.state = 2;
                postProvisionRequest();
            } else {
                drmData.state = 1;
                onError(e);
            }
        } catch (Exception e) {
            drmData.state = 1;
            onError(e);
        }
    }

    /**
     * Drops all queued work on the three handlers, quits the request thread, marks every DrmData
     * closed, empties the map, then closes the newest secondary and the primary session. The
     * playback-looper handlers are kept for the next acquire.
     */
    private void closeInternal() {
        Log.d(TAG, "Close sessions");
        // Reset internal states
        if (mediaDrmHandler != null) {
            mediaDrmHandler.removeCallbacksAndMessages(null);
        }
        if (postResponseHandler != null) {
            postResponseHandler.removeCallbacksAndMessages(null);
        }
        if (postRequestHandler != null) {
            postRequestHandler.removeCallbacksAndMessages(null);
            postRequestHandler = null;
        }
        if (requestHandlerThread != null) {
            requestHandlerThread.quit();
            requestHandlerThread = null;
        }

        for (DrmSessionWrapper wrapper : sessions.values()) {
            // Secondary sessions other than the newest keyed one are closed here
            if (wrapper.drmData.isSecondary && wrapper.drmData.sessionId != null
                    && !Arrays.equals(wrapper.drmData.sessionId, additionalSessionId)) {
                mediaDrm.closeSession(wrapper.drmData.sessionId);
            }
            wrapper.drmData.sessionId = null;
            wrapper.drmData.state = 0;
        }
        // Records were marked state 0 first, so a key response still in flight for them returns
        // early in onKeyResponse.
        sessions.clear();
        mediaCrypto = null;
        lastException = null;

        // Close the sessions.
        if (additionalSessionId != null) {
            mediaDrm.closeSession(additionalSessionId);
            additionalSessionId = null;
        }
        if (primarySessionId != null) {
            mediaDrm.closeSession(primarySessionId);
            primarySessionId = null;
        }
        // Reset the callback state
        if (callback != null && callback instanceof ExtendedMediaDrmCallback) {
            ((ExtendedMediaDrmCallback) callback).reset();
        }
        // Clearing the restored id makes the next session restore offline keys again.
        restoredOfflineId = null;
    }

    /**
     * Only records the latest failure; callers set session states themselves. The lock pairs with
     * getError so other threads read the latest value.
     */
    private void onError(final Exception exception) {
        synchronized (this) {
            lastException = new DrmSession.DrmSessionException(exception);
        }
    }

    /**
     * ProvisioningManager does the provisioning; its result, success or error, is posted to the
     * playback looper as MSG_PROVISION unless that thread has ended.
     */
    private void postProvisionRequest() {
        ProvisioningManager.sendProvisionRequest(uuid, this.mediaDrm, callback, new ProvisioningManager.ProvisionedCallback() {
            @Override
            public void onError(Exception exception) {
                if (playbackLooper.getThread().isAlive()) {
                    postResponseHandler.obtainMessage(MSG_PROVISION, exception).sendToTarget();
                }
            }

            @Override
            public void onSuccess(Object response) {
                if (playbackLooper.getThread().isAlive()) {
                    postResponseHandler.obtainMessage(MSG_PROVISION, response).sendToTarget();
                }
            }
        });
    }

    /**
     * A null response skips straight to key requests, and an Exception is recorded. Bytes go to
     * MediaDrm before waiting sessions are retried; sessions in state 2 without a MediaDrm session
     * are opened by postKeyRequest().
     */
    private void onProvisionResponse(Object response) {
        if (response == null) {
            postKeyRequest();
        } else if (response instanceof Exception) {
            onError((Exception) response);
        } else {
            try {
                mediaDrm.provideProvisionResponse((byte[]) response);
                postKeyRequest();
            } catch (DeniedByServerException e) {
                onError(e);
            }
        }
    }

    /**
     * Uses stored offline keys when they can be restored; otherwise it builds the key request on
     * this thread and hands it to the request thread. A NotProvisionedException while building
     * sends the session back to provisioning.
     */
    private void postKeyRequest(DrmData drmData, HashMap<String, String> optionalKeyRequestParameters) {
        try {

            // If we are set to restore keys we need to check them
            if (maybeRestoreOfflineKey(drmData)) {
                // Keys restored, nothing to request
            } else {
                // Get the key type
                int keyType = isOfflineSupported() ? ExoMediaDrm.KEY_TYPE_OFFLINE : ExoMediaDrm.KEY_TYPE_STREAMING;
                // Get the actual key request
                RequestWrapper request = RequestWrapper.createKeyRequest(mediaDrm, drmData, keyType, optionalKeyRequestParameters);
                // Post this key request
                postRequestHandler.obtainMessage(MSG_KEYS, request).sendToTarget();
            }
        } catch (NotProvisionedException e) {
            onKeysError(e, drmData);
        }
    }

    /**
     * Retries every session waiting for keys (state 2) and requests keys again for keyed sessions
     * (state 4), which is how a key-required event during playback renews licenses. Sessions
     * without a MediaDrm session are opened first, without provisioning, and sessions in state 3
     * are skipped because a request is in flight.
     */
    private void postKeyRequest() {
        for (DrmSessionWrapper wrapper : sessions.values()) {
            if (wrapper.drmData.state == 2) {
                if (wrapper.drmData.sessionId != null) {
                    postKeyRequest(wrapper.drmData, optionalKeyRequestParameters);
                } else {
                    openInternal(false, wrapper.drmData);
                }
            } else if (wrapper.drmData.state == 4) { // license rotation
                Log.i(TAG, "Requesting license after license renewal");
                if (wrapper.drmData.supportedKids != null) {
                    // when we request keys, the existing kids are going to be invalid
                    Log.d(TAG, "Clear supported KIDs for existing session");
                    wrapper.drmData.supportedKids.clear();
                }
                if (wrapper.drmData.sessionId != null) {
                    postKeyRequest(wrapper.drmData, optionalKeyRequestParameters);
                } else {
                    openInternal(false, wrapper.drmData);
                }
            }
        }
    }

    /**
     * Returns true when the session can use offline keys. If keys for the same offline id were
     * already restored, the session is just marked keyed and a secondary duplicate is closed.
     * Otherwise the stored key set is restored into sessionId, not drmData.sessionId, and
     * listeners are told. A missing key set or a failed restore returns false so a network request
     * is made.
     */
    private boolean maybeRestoreOfflineKey(DrmData drmData) {
        if (isOfflineSupported()) {
            if (restoredOfflineId != null && restoredOfflineId.equals(drmConfiguration.offlineId)) {
                drmData.state = 4;
                if (drmData.isSecondary) {
                    // Cleanup duplicate
                    mediaDrm.closeSession(drmData.sessionId);
                    drmData.sessionId = null;
                }
                return true;
            } else {
                byte[] keySetId = playerController.getKeyStore().get(drmConfiguration.offlineId);
                // Nothing is stored for this id yet, so the method falls through to false.
                if (keySetId == null) { // Offline initData is not loaded yet

                } else {
                    try {
                        mediaDrm.restoreKeys(sessionId, keySetId);
                        drmData.state = 4;
                        restoredOfflineId = drmConfiguration.offlineId;
                        Log.d(TAG, "Restored keys for " + drmConfiguration.offlineId);

                        Map<String, String> map = queryKeyStatus();
                        for (Map.Entry<String, String> keyStatus : map.entrySet()) {
                            Log.i(TAG, "License Key Status for restored Offline License: " + keyStatus.getKey() + " -> " + keyStatus.getValue());
                        }
                        playerController.getPlayerListeners().fireLicenseKeysLoaded();
                        return true;
                    } catch (Exception e) {
                        Log.e(TAG, "Error while restoring Keys. Trying to send a new key request!", e);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Needs a configuration with a non-empty offline id and a key store from the controller.
     */
    private boolean isOfflineSupported() {
        return drmConfiguration != null && drmConfiguration.offlineId != null && !drmConfiguration.offlineId.isEmpty() && playerController.getKeyStore() != null;
    }

    /**
     * Runs on the playback looper and ignores responses for sessions closed in the meantime;
     * failures go to onKeysError. On success the keys go to the request's session, are stored
     * offline if configured, and the session becomes 4. A secondary session then replaces the
     * previous secondary: the old entry is removed and closed, and on API 23 and above the shared
     * MediaCrypto switches to the new session.
     */
    private void onKeyResponse(RequestWrapper request) {
        if (mediaDrm == null || request.drmData.state == 0) {
            return;
        }
        if (request.responseData instanceof Exception) {
            onKeysError((Exception) request.responseData, request.drmData);
        } else {
            try {
                byte[] keySetId = mediaDrm.provideKeyResponse(request.drmData.sessionId, (byte[]) request.responseData);
                // We've received our license now:
                if (isOfflineSupported()) {
                    Log.i(TAG, "Offline storage requested. Trying to store license.");
                    if (!storeOfflineKey(keySetId)) {
                        Log.e(TAG, "Failed to store license");
                    }
                }
                request.drmData.state = 4;
                // Check if this was a new secure session
                if (request.drmData.isSecondary) {
                    if (additionalSessionId != null) {
                        // Mark the previous secondary session as closed
                        for (DrmSessionWrapper wrapper : sessions.values()) {
                            if (Arrays.equals(wrapper.drmData.sessionId, additionalSessionId)) {
                                wrapper.drmData.state = 0;
                                // Removing through values() drops this wrapper's map entry; the
                                // loop stops right after.
                                sessions.values().remove(wrapper);
                                break;
                            }
                        }
                        // Close the old session
                        mediaDrm.closeSession(additionalSessionId);
                    }
                    additionalSessionId = request.drmData.sessionId;
                    // Key status queries and offline restores now use the new secondary session.
                    sessionId = additionalSessionId;

                    // Switch the crypto to the new session
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Below API 23 no switch is made and the crypto stays bound to the primary
                        // session.
                        mediaCrypto.getWrappedMediaCrypto().setMediaDrmSession(additionalSessionId);
                    }
                }

                Map<String, String> map = queryKeyStatus();
                for (Map.Entry<String, String> keyStatus : map.entrySet()) {
                    Log.i(TAG, "License Key Status: " + keyStatus.getKey() + " -> " + keyStatus.getValue());
                }
                playerController.getPlayerListeners().fireLicenseKeysLoaded();
            } catch (Exception e) {
                onKeysError(e, request.drmData);
            }
        }
    }

    /**
     * Stores keySetId under the offline id. Returns false for a null id, when offline storage is
     * unavailable, or for Widevine when key status reports PersistAllowed with a value other than
     * True; a missing PersistAllowed entry counts as allowed. For example, {PersistAllowed: False}
     * gives false, while an empty map stores the key.
     */
    private boolean storeOfflineKey(byte[] keySetId) {
        if (keySetId == null) {
            Log.e(TAG, "Unable to store offline key: no keySetID");
            return false;
        }
        if (!isOfflineSupported()) {
            Log.e(TAG, "Unable to store offline key: no offline storage supported! Offline ID: " + (drmConfiguration != null && drmConfiguration.offlineId != null ? drmConfiguration.offlineId : "<not-specified>") + " KeyStore: " + (playerController.getKeyStore() != null ? "yes" : "no"));
            return false;
        }

        // Check if we can store this license: Widevine reports it with "PersistAllowed"
        boolean licensePersistAllowed = true;
        if (SdkConsts.WIDEVINE_UUID.equals(uuid)) {
            licensePersistAllowed = false;
            // Reads status from sessionId, the current session.
            Map<String, String> map = mediaDrm.queryKeyStatus(sessionId);
            if (map.containsKey("PersistAllowed") && !map.get("PersistAllowed").equalsIgnoreCase("True")) {
            } else {
                licensePersistAllowed = true;
            }
        }
        if (!licensePersistAllowed) {
            Log.e(TAG, "Unable to store offline key: Widevine license does not permit storage!");
            return false;
        }

        Log.d(TAG, "Storing key set ID for " + drmConfiguration.offlineId);
        playerController.getKeyStore().add(drmConfiguration.offlineId, keySetId);
        Map<String, String> map = queryKeyStatus();
        for (Map.Entry<String, String> keyStatus : map.entrySet()) {
            Log.i(TAG, "License Key Status for stored License: " + keyStatus.getKey() + " -> " + keyStatus.getValue());
        }

        return true;
    }

    /**
     * Provisioning errors put the session back to state 2 and start provisioning, after which
     * postKeyRequest() retries it. Any other error sets state 1, which makes getState() report 1
     * for every wrapper.
     */
    private void onKeysError(Exception error, DrmData drmData) {
        if (error instanceof NotProvisionedException) {
            drmData.state = 2;
            postProvisionRequest();
        } else {
            drmData.state = 1;
            onError(error);
        }
    }

}
