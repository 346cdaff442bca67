package com.branovex.android.adverts;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.branovex.android.player.IPlayerView;

/**
 * Creates the ad sessions of one ad provider.
 */
public interface AdSessionProvider {

    /**
     * @param adPlayerView      the view the ads play in
     * @param adContainer       the view over it for the provider's own controls
     * @param contentPlayerView the view of the content the ads interrupt
     * @return the session, or null when the provider has none to offer
     */
    @Nullable
    AdSession create(Context context, @NonNull IPlayerView adPlayerView, @NonNull ViewGroup adContainer, @NonNull IPlayerView contentPlayerView);

    String getName();
}
