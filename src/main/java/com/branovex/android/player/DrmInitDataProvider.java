package com.branovex.android.player;

/**
 * Marks a player plugin whose DRM init data comes from the manifest rather than from the media
 * segments (Smooth Streaming carries it in the manifest's protection header). No member of it is
 * used yet.
 */
public interface DrmInitDataProvider {
}
