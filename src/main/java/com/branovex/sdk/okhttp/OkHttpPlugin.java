package com.branovex.sdk.okhttp;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.player.PlaybackState;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;

import okhttp3.OkHttpClient;

/**
 * Sends the HTTP requests of every PlayerController (manifests, segments, subtitles) through one
 * OkHttp client built from the given builder, so its interceptors see the player's traffic.
 */
public class OkHttpPlugin extends Plugin {

    @NonNull
    private final OkHttpClient client;

    public OkHttpPlugin(@NonNull OkHttpClient.Builder clientBuilder) {
        this.client = clientBuilder.build();
    }

    @Override
    protected void register() {
        PlayerSDK.register(new PlayerControllerPlugin() {
            /**
             * Called when a controller is built or destroyed; either way it has its default data
             * source factory then, which the OkHttp one wraps.
             */
            @Override
            public Component create(PlayerController playerController) {
                playerController.setDataSourceFactory(new OkHttpDataSourceFactory(client, playerController.getDataSourceFactory()));
                return new Component() {
                    @Override
                    public Class id() {
                        return OkHttpPlugin.class;
                    }

                    @Override
                    public void onOpenBundle(@NonNull PlayerController controller, @NonNull Bundle bundle) {
                    }

                    @Override
                    public void onOpenState(@NonNull PlayerController controller, @NonNull PlaybackState state) {
                    }

                    @Override
                    public void onDestroy(@NonNull PlayerController controller) {
                    }
                };
            }
        });
    }

    @Override
    public String getId() {
        return "plugin_okhttp";
    }
}
