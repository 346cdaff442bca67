/*
 * Maps offline ids to key set ids in a HashMap guarded by the instance lock; adding an existing id
 * replaces its entry, and arrays are stored and returned without copying.
 */
package com.branovex.android.drm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * A key store that lives as long as the process.
 */
public class MemoryKeyStore implements KeyStore {

    private final Map<String, byte[]> keys = new HashMap<>();

    @Nullable
    @Override
    public synchronized byte[] get(@NonNull String id) {
        return keys.get(id);
    }

    @Override
    public synchronized void add(@NonNull String id, @NonNull byte[] keySetId) {
        keys.put(id, keySetId);
    }
}
