/*
 * Holds a process-wide list of ad session providers, each added once and read back in registration
 * order through a view callers cannot modify.
 */
package com.branovex.android.adverts;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registered ad providers, asked in registration order for a session of each player.
 */
public class Adverts {

    private static final List<AdSessionProvider> sessionProviders = new CopyOnWriteArrayList<>();

    private Adverts() {
    }

    public static void addSessionProvider(@NonNull AdSessionProvider provider) {
        // contains compares with equals, so a provider equal to one already added is ignored.
        if (!sessionProviders.contains(provider)) {
            sessionProviders.add(provider);
        }
    }

    @NonNull
    public static List<AdSessionProvider> getSessionProviders() {
        return Collections.unmodifiableList(sessionProviders);
    }
}
