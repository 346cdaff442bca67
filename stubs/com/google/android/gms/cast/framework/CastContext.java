// Stand-in for Google Cast framework for the support library (not served by any registry): one per application, reads the app's OptionsProvider and owns the SessionManager.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class CastContext {

    private static final String OPTIONS_PROVIDER_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext sharedInstance;

    private final Context appContext;
    private final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context appContext, CastOptions castOptions) {
        this.appContext = appContext;
        this.castOptions = castOptions;
    }

    public static CastContext getSharedInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // This stub has no main-thread check, unlike the Cast library. A different application
        // context replaces the instance along with its SessionManager.
        if (sharedInstance == null || sharedInstance.appContext != appContext) {
            sharedInstance = new CastContext(appContext, readOptions(appContext));
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    private static CastOptions readOptions(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String name = info.metaData.getString(OPTIONS_PROVIDER_KEY);
            OptionsProvider provider = (OptionsProvider) Class.forName(name).newInstance();
            return provider.getCastOptions(context);
        } catch (Exception e) {
            throw new IllegalStateException("The manifest names no usable " + OPTIONS_PROVIDER_KEY, e);
        }
    }
}
