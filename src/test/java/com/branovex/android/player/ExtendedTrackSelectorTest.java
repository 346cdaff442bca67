/*
 * Builds a track group array from an inline DASH manifest and runs the SDK's ExtendedTrackSelector
 * over it, using the video and audio renderer capabilities of the clear plugin. setUp parses the
 * manifest and turns each adaptation set into one TrackGroup of its representations' formats. It
 * then builds a selector whose listener stores each ModelSelection it receives in a field.
 * select() calls selectTracks and then onSelectionActivated with the result's info, and the tests
 * read the captured selection only after that. The tests cover the quality list, the HD filter,
 * the binding of an ID3 group to a metadata renderer, and the audio language preference.
 */
package com.branovex.android.player;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;
import com.google.android.exoplayer2.util.MimeTypes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The SDK's track selection over the track groups of a DASH manifest, with the renderers of the
 * clear content plugin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtendedTrackSelectorTest {

    /**
     * One period holds three adaptation sets: a video set with 360p, 720p and 1080p
     * representations at rising bandwidth, and two single-representation audio sets that differ
     * only in language. Their order fixes the group indices (video 0, English 1, German 2), and
     * the audio test relies on index 2.
     */
    private static final String MPD = "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT10M\">"
            + "<Period start=\"PT0S\">"
            + "<AdaptationSet mimeType=\"video/mp4\" codecs=\"avc1.4d401f\">"
            + "<Representation id=\"v360\" width=\"640\" height=\"360\" bandwidth=\"800000\"/>"
            + "<Representation id=\"v720\" width=\"1280\" height=\"720\" bandwidth=\"2500000\"/>"
            + "<Representation id=\"v1080\" width=\"1920\" height=\"1080\" bandwidth=\"5000000\"/>"
            + "</AdaptationSet>"
            + "<AdaptationSet mimeType=\"audio/mp4\" codecs=\"mp4a.40.2\" lang=\"en\"><Representation id=\"a-en\" bandwidth=\"128000\"/></AdaptationSet>"
            + "<AdaptationSet mimeType=\"audio/mp4\" codecs=\"mp4a.40.2\" lang=\"de\"><Representation id=\"a-de\" bandwidth=\"128000\"/></AdaptationSet>"
            + "</Period></MPD>";

    private TrackGroupArray groups;
    /**
     * The array index is the renderer index: 0 is video and 1 is audio, and the ID3 test appends a
     * third slot.
     */
    private RendererCapabilities[] capabilities;
    /**
     * Only the listener's onTrackSelectionChanged writes this field, so it stays null until a
     * selection is activated.
     */
    private ExtendedTrackSelector.ModelSelection selection;
    private ExtendedTrackSelector selector;

    @Before
    public void setUp() throws Exception {
        // The URI serves only as the manifest's base address; the bytes are read from the string
        // above.
        DashManifest manifest = new DashManifestParser().parse(Uri.parse("http://localhost/movie.mpd"),
                new ByteArrayInputStream(MPD.getBytes(StandardCharsets.UTF_8)));
        List<TrackGroup> list = new ArrayList<>();
        // Each adaptation set becomes one TrackGroup in manifest order, so group i is adaptation
        // set i.
        for (AdaptationSet set : manifest.getPeriod(0).adaptationSets) {
            Format[] formats = new Format[set.representations.size()];
            for (int i = 0; i < formats.length; i++) {
                formats[i] = set.representations.get(i).format;
            }
            list.add(new TrackGroup(formats));
        }
        groups = new TrackGroupArray(list.toArray(new TrackGroup[0]));

        TrackRendererPlugin.TrackRendererBuilder clear = new ClearTrackRendererPlugin().create();
        // Capabilities for Video and Audio come from the clear plugin's builder with null as the
        // third argument; their order must match the renderer indices the tests assert on.
        capabilities = new RendererCapabilities[]{
                clear.getRendererCapabilities(RuntimeEnvironment.getApplication(), TrackRendererPlugin.Type.Video, null),
                clear.getRendererCapabilities(RuntimeEnvironment.getApplication(), TrackRendererPlugin.Type.Audio, null)};

        // Only onTrackSelectionChanged records anything; the unsupported-content and no-renderer
        // callbacks are empty, so a test sees such a failure only as a null selection.
        selector = new ExtendedTrackSelector(new VideoTrackSelection.Factory(), null, new ExtendedTrackSelector.EventListener() {
            @Override
            public void onUnsupportedContent(int type, int reasonMask) {
            }

            @Override
            public void onNoRendererFound(int type) {
            }

            @Override
            public void onTrackSelectionChanged(ExtendedTrackSelector.ModelSelection modelSelection) {
                selection = modelSelection;
            }
        }, false);
        // Raising both resolution caps to Integer.MAX_VALUE stops size limits from dropping
        // representations, so in the HD test only setVideoHdEnabled removes qualities.
        selector.setVideoMaxResolution(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * selectTracks must run before onSelectionActivated, because the listener is expected to fire
     * on activation; the non-null check fails any run in which it did not.
     */
    private void select() throws Exception {
        TrackSelectorResult result = selector.selectTracks(capabilities, groups);
        selector.onSelectionActivated(result.info);
        assertNotNull(selection);
    }

    /**
     * Keeps the qualities' order, so comparing the label lists also checks how the qualities are
     * ordered.
     */
    private static List<String> labels(List<VideoTrackQuality> qualities) {
        List<String> labels = new ArrayList<>();
        for (VideoTrackQuality quality : qualities) {
            labels.add(quality.getLabel());
        }
        return labels;
    }

    @Test
    public void qualityListComesFromTheManifest() throws Exception {
        select();
        // The single video adaptation set gives one video track whose qualities are its three
        // representations, labelled width x height in manifest order; index 1 is 720p, and its
        // 2500000 bandwidth is its bitrate.
        assertEquals(1, selection.playerModel.getVideoTracks().size());
        List<VideoTrackQuality> qualities = selection.selectedVideoTrack.getQualities();
        assertEquals(Arrays.asList("640x360", "1280x720", "1920x1080"), labels(qualities));
        assertEquals(2500000, qualities.get(1).getBitrate());
    }

    @Test
    public void hdFilterRemovesHdQualities() throws Exception {
        // With HD disabled only 640x360 is left, so both 1280x720 and 1920x1080 are treated as HD
        // here.
        selector.setVideoHdEnabled(false);
        select();
        assertEquals(Collections.singletonList("640x360"), labels(selection.selectedVideoTrack.getQualities()));
    }

    @Test
    public void id3GroupIsBoundToTheMetadataRenderer() throws Exception {
        // Copies the three manifest groups and appends an ID3 text-sample group at index 3, while
        // the metadata renderer sits at index 2, so the pairing cannot come from matching
        // positions.
        TrackGroup[] all = new TrackGroup[groups.length + 1];
        for (int i = 0; i < groups.length; i++) {
            all[i] = groups.get(i);
        }
        all[groups.length] = new TrackGroup(Format.createTextSampleFormat("id3", MimeTypes.APPLICATION_ID3, null, Format.NO_VALUE, 0, null, Format.NO_VALUE, null));
        // Grows the capability array to three; slot 2 is a MetadataRenderer on the main looper
        // with a null output.
        capabilities = Arrays.copyOf(capabilities, 3);
        capabilities[2] = new MetadataRenderer(null, Looper.getMainLooper());
        TrackSelectorResult result = selector.selectTracks(capabilities, new TrackGroupArray(all));
        // Checks the raw TrackSelectorResult without activating it, since this test does not need
        // the listener.
        assertTrue(result.renderersEnabled[2]);
        assertEquals(all[groups.length], result.selections.get(2).getTrackGroup());
    }

    @Test
    public void preferredAudioLanguageIsSelected() throws Exception {
        select();
        List<AudioTrack> audio = selection.playerModel.getAudioTracks();
        assertEquals(2, audio.size());
        // Without a preference and without a default flag the first track plays.
        assertEquals("en", selection.selectedAudioTrack.getLanguage());

        // The second select() reuses the same selector and groups, so only the preference moves
        // the choice, to group 2 (the German set), as getOriginalGroupIndex confirms.
        selector.setPreferredAudioLanguage("de");
        select();
        assertEquals("de", selection.selectedAudioTrack.getLanguage());
        assertEquals(2, selection.selectedAudioTrack.getOriginalGroupIndex());
    }
}
