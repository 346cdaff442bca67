// Stand-in for ExoPlayer 2.6.1 (not served by any registry): how an enabled renderer is configured.
package com.google.android.exoplayer2;

public final class RendererConfiguration {

    public static final RendererConfiguration DEFAULT = new RendererConfiguration(0);

    /**
     * 0 when tunneling is off.
     */
    public final int tunnelingAudioSessionId;

    public RendererConfiguration(int tunnelingAudioSessionId) {
        this.tunnelingAudioSessionId = tunnelingAudioSessionId;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RendererConfiguration
                && ((RendererConfiguration) obj).tunnelingAudioSessionId == tunnelingAudioSessionId;
    }

    @Override
    public int hashCode() {
        return tunnelingAudioSessionId;
    }
}
