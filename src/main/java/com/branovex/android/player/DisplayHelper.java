package com.branovex.android.player;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.MediaRouter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;

import com.branovex.android.SdkConsts;
import com.branovex.android.drm.DrmConfiguration;

/**
 * Watches the live video route of the MediaRouter and applies the secondary display policy
 * (SdkConsts.SECONDARY_DISPLAY_* flags) of a PlayerController.
 */
public class DisplayHelper {

    private DisplayHelper() {
    }

    /**
     * The device's own display is always allowed. On a secondary display, ALLOW_ALWAYS wins over
     * NEVER; otherwise clear content needs ALLOW_UNPROTECTED_CONTENT and protected content needs
     * ALLOW_SECURE_DISPLAY and a secure display.
     */
    public static boolean secondaryDisplayAllowed(@NonNull DisplayInfo displayInfo, int secondaryDisplayFlags, @Nullable DrmConfiguration drmConfiguration) {
        if (!displayInfo.secondary || (secondaryDisplayFlags & SdkConsts.SECONDARY_DISPLAY_ALLOW_ALWAYS) != 0) {
            return true;
        }
        if ((secondaryDisplayFlags & SdkConsts.SECONDARY_DISPLAY_NEVER) != 0) {
            return false;
        }
        if (drmConfiguration == null) {
            return (secondaryDisplayFlags & SdkConsts.SECONDARY_DISPLAY_ALLOW_UNPROTECTED_CONTENT) != 0;
        }
        return (secondaryDisplayFlags & SdkConsts.SECONDARY_DISPLAY_ALLOW_SECURE_DISPLAY) != 0 && displayInfo.secure;
    }

    @NonNull
    public static MediaRouterCallback createCallback(@NonNull Context context, @NonNull PlayerController controller) {
        return new MediaRouterCallback(context, controller);
    }

    /**
     * Registers the callback. The current display is reported on the next main looper pass, after
     * the player being prepared exists, so a secondary display that is already connected is
     * checked too.
     */
    public static void addCallback(@NonNull Context context, @NonNull final MediaRouterCallback callback) {
        final MediaRouter router = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        if (router != null) {
            router.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, callback);
            callback.controller.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.update(router);
                }
            });
        }
    }

    public static void removeCallback(@NonNull Context context, @Nullable MediaRouterCallback callback) {
        MediaRouter router = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        if (router != null && callback != null) {
            router.removeCallback(callback);
        }
    }

    /**
     * Tells its controller about each change of the display the live video route presents on.
     */
    public static class MediaRouterCallback extends MediaRouter.SimpleCallback {
        @NonNull
        private final Context context;
        @NonNull
        private final PlayerController controller;
        @Nullable
        private DisplayInfo current;

        MediaRouterCallback(@NonNull Context context, @NonNull PlayerController controller) {
            this.context = context;
            this.controller = controller;
        }

        @Override
        public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
            update(router);
        }

        @Override
        public void onRouteUnselected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
            update(router);
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            update(router);
        }

        @Override
        public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            update(router);
        }

        void update(@NonNull MediaRouter router) {
            MediaRouter.RouteInfo route = router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
            Display display = route != null ? route.getPresentationDisplay() : null;
            if (display == null) {
                DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                display = displayManager != null ? displayManager.getDisplay(Display.DEFAULT_DISPLAY) : null;
            }
            if (display == null) {
                return;
            }
            DisplayInfo info = new DisplayInfo(display);
            if (!info.equals(current)) {
                current = info;
                controller.onDisplayInfoChanged(info);
            }
        }
    }
}
