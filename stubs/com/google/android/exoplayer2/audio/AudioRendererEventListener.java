// Stand-in for ExoPlayer 2.6.1 (not served by any registry): hears of an audio renderer's events.
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;

public interface AudioRendererEventListener {

    void onAudioEnabled(DecoderCounters counters);

    void onAudioInputFormatChanged(Format format);

    void onAudioDisabled(DecoderCounters counters);
}
