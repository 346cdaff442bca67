/*
 * Registers an IMA ad session provider with Adverts and builds ImaAdSession instances on request.
 * register adds this plugin as a provider, and create then returns a new session built with
 * whatever settings are stored at that moment, or null while disabled. Changing the settings or
 * the enabled flag affects only sessions created afterwards.
 */
package com.branovex.sdk.ima;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;

import com.branovex.android.Plugin;
import com.branovex.android.adverts.AdSession;
import com.branovex.android.adverts.AdSessionProvider;
import com.branovex.android.adverts.Adverts;
import com.branovex.android.player.IPlayerView;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

public class ImaPlugin extends Plugin implements AdSessionProvider {

  private static final String TAG = "ImaPlugin";
  /**
   * Shared with ImaAdRequest, whose constructor tags requests with it and whose getTagUrl reads a
   * tag URL only from requests carrying it.
   */
  static final String PROVIDER_NAME = "IMA";
  private boolean enabled = true;
  @Nullable private ImaSdkSettings imaSdkSettings;

  @Override protected void register() {
    Log.i(TAG, "Plugin registered: "+getName());
    Adverts.addSessionProvider(this);
  }

  @Override
   public AdSession create(
       Context context,
       @NonNull IPlayerView adPlayerView,
       @NonNull ViewGroup adContainer,
       @NonNull IPlayerView contentPlayerView) {
    // Callers must handle a null session when the plugin is disabled.
    return enabled ?
        new ImaAdSession(context, imaSdkSettings, adPlayerView, adContainer, contentPlayerView) : null;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Sets the {@link ImaSdkSettings} used when creating the
   * {@link com.google.ads.interactivemedia.v3.api.AdsLoader} of new sessions.
   * @param imaSdkSettings Settings used for IMA SDK.
   */
  public void setImaSdkSettings(@Nullable ImaSdkSettings imaSdkSettings) {
    this.imaSdkSettings = imaSdkSettings;
  }

  @Nullable
  public ImaSdkSettings getImaSdkSettings() {
    return imaSdkSettings;
  }

  @Override public String getId() {
    return "plugin_ima";
  }

  @NonNull @Override public String getName() {
    return PROVIDER_NAME;
  }
}
