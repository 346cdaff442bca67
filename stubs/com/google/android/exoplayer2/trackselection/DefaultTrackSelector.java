// Stand-in for ExoPlayer 2.6.1 (not served by any registry): the viewport fitting the fork makes public.
package com.google.android.exoplayer2.trackselection;

import android.graphics.Point;

public class DefaultTrackSelector {

    /**
     * The size video of the given shape takes when fitted into the viewport, which is first turned
     * to the video's orientation if orientationMayChange.
     */
    public static Point getMaxVideoSizeInViewport(boolean orientationMayChange, int viewportWidth,
                                                  int viewportHeight, int videoWidth, int videoHeight) {
        if (orientationMayChange && (videoWidth > videoHeight) != (viewportWidth > viewportHeight)) {
            int swap = viewportWidth;
            viewportWidth = viewportHeight;
            viewportHeight = swap;
        }
        long width = viewportWidth;
        long height = viewportHeight;
        if ((long) videoWidth * viewportHeight >= (long) videoHeight * viewportWidth) {
            // Wider than the viewport: full width.
            height = ((long) viewportWidth * videoHeight + videoWidth - 1) / videoWidth;
        } else {
            width = ((long) viewportHeight * videoWidth + videoHeight - 1) / videoHeight;
        }
        return new Point((int) Math.min(width, Integer.MAX_VALUE), (int) Math.min(height, Integer.MAX_VALUE));
    }
}
