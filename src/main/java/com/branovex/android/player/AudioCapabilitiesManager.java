/*
 * Holds one process-wide copy of the audio capabilities of the current output and refreshes it
 * each time the system broadcasts an HDMI audio plug change. getInstance builds the single
 * instance on first use. Its constructor reads the capabilities once and then registers the
 * receiver. The receiver and getAudioCapabilities both lock the instance, so a caller on another
 * thread gets the value the receiver last stored.
 */
package com.branovex.android.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.google.android.exoplayer2.audio.AudioCapabilities;

/**
 * The audio capabilities of the current output, kept up to date as HDMI sinks come and go.
 */
public class AudioCapabilitiesManager {

    /**
     * Set by the first getInstance call and never cleared here, so the receiver registered in the
     * constructor stays registered for the life of the process.
     */
    private static AudioCapabilitiesManager instance;

    @NonNull
    private AudioCapabilities audioCapabilities;

    private AudioCapabilitiesManager(@NonNull final Context context) {
        // Read once before registering, so the field already holds a value before the first plug
        // broadcast arrives.
        audioCapabilities = AudioCapabilities.getCapabilities(context);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                synchronized (AudioCapabilitiesManager.this) {
                    audioCapabilities = AudioCapabilities.getCapabilities(context);
                }
            }
        };
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG);
        // On API 33 and later the receiver is registered as not exported, so other apps cannot
        // deliver this broadcast to it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @NonNull
    public static synchronized AudioCapabilitiesManager getInstance(@NonNull Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's, so an Activity passed in
            // is not held by the singleton.
            instance = new AudioCapabilitiesManager(context.getApplicationContext());
        }
        return instance;
    }

    @NonNull
    public synchronized AudioCapabilities getAudioCapabilities() {
        return audioCapabilities;
    }
}
