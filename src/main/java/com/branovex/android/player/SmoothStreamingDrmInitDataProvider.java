package com.branovex.android.player;

/**
 * The DRM init data provider of Smooth Streaming content.
 */
public class SmoothStreamingDrmInitDataProvider implements DrmInitDataProvider {
}
