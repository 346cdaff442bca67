// Stand-in for ExoPlayer 2.6.1 (not served by any registry): a TrackSelector's answer (not final in the fork).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.Util;

public class TrackSelectorResult {

    public final TrackGroupArray groups;
    public final boolean[] renderersEnabled;
    public final TrackSelectionArray selections;
    public final Object info;
    /**
     * Null for a renderer that stays disabled.
     */
    public final RendererConfiguration[] rendererConfigurations;

    public TrackSelectorResult(TrackGroupArray groups, boolean[] renderersEnabled, TrackSelectionArray selections,
                               Object info, RendererConfiguration[] rendererConfigurations) {
        this.groups = groups;
        this.renderersEnabled = renderersEnabled;
        this.selections = selections;
        this.info = info;
        this.rendererConfigurations = rendererConfigurations;
    }

    /**
     * Whether the renderer at index would play the same with other as with this result. The
     * player asks the result in use, passing the new one.
     */
    public boolean isEquivalent(TrackSelectorResult other, int index) {
        return other != null
                && renderersEnabled[index] == other.renderersEnabled[index]
                && Util.areEqual(selections.get(index), other.selections.get(index))
                && Util.areEqual(rendererConfigurations[index], other.rendererConfigurations[index]);
    }
}
