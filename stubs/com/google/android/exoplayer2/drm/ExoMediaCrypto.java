// Stand-in for ExoPlayer 2.6.1 (not served by any registry): crypto for a DRM session.
package com.google.android.exoplayer2.drm;

public interface ExoMediaCrypto {
}
