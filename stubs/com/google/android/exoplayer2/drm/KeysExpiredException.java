// Stand-in for ExoPlayer 2.6.1 (not served by any registry): the DRM keys expired.
package com.google.android.exoplayer2.drm;

public final class KeysExpiredException extends Exception {
}
