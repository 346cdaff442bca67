/*
 * Keeps a process-wide list of native library names, starting with gnustl_shared, and a list of
 * callbacks. load() passes the names to System.loadLibrary once, in registration order, and then
 * runs the callbacks. Setting ENABLED to false makes load do nothing.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CLLibraryLoader {
    private static final String TAG = CLLibraryLoader.class.getSimpleName();

    private static final List<String> DEFAULT_LIBRARIES = Collections.singletonList("gnustl_shared");

    private static final List<String> libraries = new ArrayList<>(DEFAULT_LIBRARIES);
    private static final List<PostLoadAction> postLoadActions = new ArrayList<>();
    private static boolean librariesLoaded = false;


    public static boolean ENABLED = true;

    private CLLibraryLoader() {
    }

    public static void register(@NonNull String libraryName) {
        Log.d(TAG, "Registering library:" + libraryName);
        // A name registered after loading is still added to the list, but load returns early from
        // then on, so it is not loaded here.
        if (librariesLoaded && !libraries.contains(libraryName)) {
            Log.w(TAG, "Libraries are already loaded, unable to add " + libraryName);
        }
        if (!libraries.contains(libraryName)) {
            libraries.add(libraryName);
        }
    }

    public static void register(@NonNull PostLoadAction postLoadAction) {
        Log.d(TAG, "Registering post load action:" + postLoadAction);
        if (librariesLoaded) {
            // Actions run only inside load, so one registered after loading could never run; it is
            // rejected instead.
            throw new IllegalStateException("Libraries are already loaded");
        }
        postLoadActions.add(postLoadAction);
    }

    public static void load() {
        if (librariesLoaded || !ENABLED) return;

        // Iterates over a copy. If a load throws, librariesLoaded stays false and a later call
        // retries the whole list.
        List<String> toLoad = new ArrayList<>(libraries);
        for (String library : toLoad) {
            Log.d(TAG, "Loading library: " + library);
            System.loadLibrary(library);
        }
        librariesLoaded = true;
        for (PostLoadAction postLoadAction : postLoadActions) {
            Log.d(TAG, "Executing post load action: " + postLoadAction);
            postLoadAction.onPostLoad();
        }
    }

    public interface PostLoadAction {
        void onPostLoad();
    }
}
