// Stand-in for Youbora lib6 (not served by any registry): collects the view events of its adapters; with no Youbora service here, online events go to the log and offline ones are kept until fireOfflineEvents.
package com.npaw.youbora.lib6.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.npaw.youbora.lib6.adapter.PlayerAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class Plugin {

    private static final String TAG = "Youbora";
    private static final String OFFLINE_STORE = "youbora_offline_events";

    private Options options;
    private Context context;
    private PlayerAdapter adapter;
    private PlayerAdapter adsAdapter;

    public Plugin(Options options) {
        this.options = options;
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    public void setApplicationContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public PlayerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(PlayerAdapter adapter) {
        this.adapter = adapter;
        adapter.setPlugin(this);
    }

    public PlayerAdapter getAdsAdapter() {
        return adsAdapter;
    }

    public void setAdsAdapter(PlayerAdapter adsAdapter) {
        this.adsAdapter = adsAdapter;
        adsAdapter.setPlugin(this);
    }

    public void fireInit() {
        send("init", "");
    }

    public void fireError(String code, String message, String metadata) {
        send("error", "code=" + code + " msg=" + message + " metadata=" + metadata);
    }

    /** Sends the events stored for this account while offline, then forgets them. */
    public void fireOfflineEvents() {
        SharedPreferences store = store();
        String key = options.getAccountCode();
        if (store == null || key == null) {
            return;
        }
        try {
            JSONArray events = new JSONArray(store.getString(key, "[]"));
            for (int i = 0; i < events.length(); i++) {
                Log.i(TAG, "offline " + events.getString(i));
            }
        } catch (JSONException e) {
            Log.w(TAG, "Dropping unreadable offline events: " + e.getMessage());
        }
        // The stored array is removed even when it could not be read, so unreadable events are
        // lost.
        store.edit().remove(key).apply();
    }

    /** Called by the adapters for each view event. */
    public void send(String event, String params) {
        String line = event + " " + params;
        SharedPreferences store = store();
        String key = options.getAccountCode();
        if (options.isOffline() && store != null && key != null) {
            try {
                // Offline events go to SharedPreferences as one JSON array per account code;
                // without a context or an account code they are logged even when offline.
                store.edit().putString(key, new JSONArray(store.getString(key, "[]")).put(line).toString()).apply();
            } catch (JSONException e) {
                Log.w(TAG, "Cannot store offline event: " + e.getMessage());
            }
        } else {
            Log.i(TAG, line);
        }
    }

    private SharedPreferences store() {
        return context != null ? context.getSharedPreferences(OFFLINE_STORE, Context.MODE_PRIVATE) : null;
    }
}
