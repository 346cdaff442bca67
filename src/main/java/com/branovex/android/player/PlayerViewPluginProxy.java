/*
 * Builds one component from each plugin registered with the SDK, then acts as a single component
 * that forwards controller connect and disconnect events to all of them. PlayerView creates it
 * through create and calls the two event methods from setPlayerController. The order of
 * notification follows the HashMap, so it is unspecified.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.branovex.android.PlayerSDK;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"WeakerAccess"})
class PlayerViewPluginProxy implements PlayerViewPlugin.PlayerViewComponent {

    private static final String TAG = "PlayerViewPluginProxy";

    // Keyed by plugin class; the values are the components those plugins created.
    @NonNull
    private final Map<Class, PlayerViewPlugin.PlayerViewComponent> plugins;

    private PlayerViewPluginProxy(@NonNull Map<Class, PlayerViewPlugin.PlayerViewComponent> plugins) {
        this.plugins = plugins;
    }

    @NonNull
    public Map<Class, PlayerViewPlugin.PlayerViewComponent> getPlugins() {
        return plugins;
    }

    @Nullable
    @Override
    public Class id() {
        // Identifies the proxy itself, which is never stored in its own map.
        return PlayerViewPluginProxy.class;
    }

    // A plugin that throws or returns null adds nothing, and the loop goes on with the next one.
    // When two components report the same non-null id, the one stored first is kept and later ones
    // are skipped; components with a null id are never compared. Because the key is the plugin
    // class, a later plugin of the same class replaces an earlier entry.
    public static PlayerViewPluginProxy create() {
        final Map<Class, PlayerViewPlugin.PlayerViewComponent> components = new HashMap<Class, PlayerViewPlugin.PlayerViewComponent>();
        for (PlayerViewPlugin plugin : PlayerSDK.getPlayerViewPlugins()) {
            try {
                final PlayerViewPlugin.PlayerViewComponent component = plugin.create();
                if (component != null) {
                    final Class id = component.id();
                    boolean registered = false;
                    if (id != null) {
                        for (PlayerViewPlugin.PlayerViewComponent existing : components.values()) {
                            final Class existingId = existing.id();
                            if (existingId != null && id.equals(existingId)) {
                                Log.d(TAG, "View Component with id " + id.getSimpleName() + " already registered, skipping " + plugin.toString());
                                registered = true;
                                break;
                            }
                        }
                    }
                    if (!registered) {
                        Log.d(TAG, "Created Player View plugin " + plugin);
                        components.put(plugin.getClass(), component);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while creating PlayerViewComponent from PlayerViewPlugin " + plugin, e);
            }
        }

        return new PlayerViewPluginProxy(components);
    }

    @Override
    public void onPlayerControllerConnected(@NonNull IPlayerView playerView) {
        for (Map.Entry<Class, PlayerViewPlugin.PlayerViewComponent> e : plugins.entrySet()) {
            e.getValue().onPlayerControllerConnected(playerView);
        }
    }

    @Override
    public void onPlayerControllerDisconnected(@NonNull IPlayerView playerView) {
        for (Map.Entry<Class, PlayerViewPlugin.PlayerViewComponent> e : plugins.entrySet()) {
            e.getValue().onPlayerControllerDisconnected(playerView);
        }
    }
}
