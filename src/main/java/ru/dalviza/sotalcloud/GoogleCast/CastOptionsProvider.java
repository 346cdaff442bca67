/*
 * Supplies the Cast framework's options. The receiver application ID comes from BuildConfig, and
 * both the media notification and the expanded controller open ExpandedControlsActivity.
 */
package ru.dalviza.sotalcloud.GoogleCast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

import ru.dalviza.sotalcloud.BuildConfig;

import org.jetbrains.annotations.NotNull;

public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(@NotNull Context context) {
        // Tapping the cast media notification opens ExpandedControlsActivity.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        // The receiver ID is fixed at build time through BuildConfig.RECEIVER_APPLICATION_ID, with
        // the media options above attached.
        return new CastOptions.Builder()
                .setReceiverApplicationId(BuildConfig.RECEIVER_APPLICATION_ID)
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(@NotNull Context context) {
        // Supplies no session providers beyond the standard cast session.
        return null;
    }

    public CastOptionsProvider() {
        super();
    }
}
