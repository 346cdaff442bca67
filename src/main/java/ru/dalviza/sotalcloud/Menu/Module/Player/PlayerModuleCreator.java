/*
 * Entry points for the player: create builds the module for an asset, and initPlayer configures
 * the player SDK once for the application. Plugins and the key store are set up before
 * PlayerSDK.init is called with the application context.
 */
package ru.dalviza.sotalcloud.Menu.Module.Player;

import android.app.Application;
import android.content.Context;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.MemoryKeyStore;
import com.branovex.sdk.ima.ImaPlugin;
import com.branovex.sdk.okhttp.OkHttpPlugin;
import com.branovex.sdk.oma.OmaPlugin;
import com.branovex.sdk.subtitles.SubtitlesPlugin;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import okhttp3.OkHttpClient;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;

public class PlayerModuleCreator {

    /**
     * Returns the module built by PlayerModuleBranovex.create.
     */
    public static ru.dalviza.sotalcloud.Menu.Module.Module create(Context context,BaseVideoAsset asset)
    {
        return PlayerModuleBranovex.create(context,asset);
    }


    public static void initPlayer(Application application)
    {
        // DRM keys are kept in memory by the player SDK's default key store.
        PlayerSDK.DEFAULT_KEY_STORE = new MemoryKeyStore();

        Stetho.initializeWithDefaults(application);

        // The player's HTTP client carries the Stetho network interceptor, so its requests can be
        // inspected the same way as the app's.
        OkHttpPlugin okHttpPlugin = new OkHttpPlugin(new OkHttpClient.Builder().addNetworkInterceptor(new StethoInterceptor()));
        PlayerSDK.register(okHttpPlugin);

        PlayerSDK.register(new OmaPlugin(false));

        PlayerSDK.register(new SubtitlesPlugin());

        // The ads plugin is enabled with IMA SDK settings set to English before it is registered.
        ImaPlugin imaPlugin = new ImaPlugin();
        imaPlugin.setEnabled(true);
        ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
        ImaSdkSettings sdkSettings = sdkFactory.createImaSdkSettings();
        sdkSettings.setLanguage("en");
        imaPlugin.setImaSdkSettings(sdkSettings);
        PlayerSDK.register(imaPlugin);

        // Initialization runs last, after every plugin has been registered.
        PlayerSDK.init(application.getApplicationContext());
    }
}
