package com.branovex.sdk.ima;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.adverts.AdRequest;

/**
 * Specific {@link AdRequest} for the IMA {@link com.branovex.android.adverts.AdSession}.
 */
public class ImaAdRequest extends AdRequest {

  private static final String KEY_TAG_URL = "KEY_TAG_URL";

  /**
   * Constructs an IMA specific ad request.
   * @param adTagUrl The IMA ad tag.
   */
  public ImaAdRequest(@NonNull String adTagUrl) {
    super(ImaPlugin.PROVIDER_NAME);
    // Stored in the bundle so getTagUrl can read it back from a plain AdRequest.
    getBundle().putString(KEY_TAG_URL, adTagUrl);
  }

  /**
   * Returns null for a request from another provider or one without a tag URL, so requestAds then
   * returns false.
   */
  @Nullable
  /*package*/ static String getTagUrl(@NonNull AdRequest request) {
    if (request.getProviderName().equals(ImaPlugin.PROVIDER_NAME)) {
      return request.getBundle().getString(KEY_TAG_URL);
    }
    return null;
  }
}
