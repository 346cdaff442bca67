/*
 * Puts a TracksController holding two audio tracks, two subtitle tracks and two video qualities
 * behind a PlayerView, binds a PlayerControllerView to it, and exercises its audio, subtitle and
 * quality dialogs. Each dialog is a DialogFragment looked up by tag after pending transactions and
 * main-looper tasks have run. Its list has one extra entry at position 0, so a tap at position i+1
 * selects track i on the controller, and each tap must close the dialog.
 */
package com.branovex.sdk.playerui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.branovex.android.player.PlayerView;
import com.branovex.android.player.TracksController;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.sdk.playerui.PlayerControllerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The controls' quality, audio and subtitle buttons open a dialog that lists the controller's
 * tracks, checks the current one and selects the one tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionDialogsTest {

    private Activity activity;
    private TracksController controller;
    private PlayerControllerView controls;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new TracksController(activity);
        // Audio and subtitles get the same languages in the order en then de, so list position 2
        // is the German track in both dialogs.
        for (String language : new String[]{"en", "de"}) {
            AudioTrack audio = new AudioTrack(1);
            audio.setLanguage(language);
            audio.setName("Audio " + language);
            controller.audioTracks.add(audio);
            SubtitleTrack subtitle = new SubtitleTrack();
            subtitle.setLanguage(language);
            subtitle.setName("Subtitles " + language);
            controller.subtitleTracks.add(subtitle);
        }
        // Two qualities, so the quality list shows Auto followed by two entries.
        for (int bitrate : new int[]{800000, 2500000}) {
            controller.videoTrack.addQuality(new VideoTrackQuality(bitrate));
        }
        PlayerView playerView = new PlayerView(activity);
        // The controller is set on the view before the controls are bound to it.
        playerView.setPlayerController(controller);
        controls = new PlayerControllerView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(playerView);
        root.addView(controls);
        activity.setContentView(root);
        // All show methods in the tests run after this bind.
        controls.bind(playerView);
    }

    @Test
    public void audioDialogSelectsTheTappedTrack() {
        controls.showAudioSelection();
        ListView list = shownList("select_audio");
        // The default entry first, then the tracks.
        assertEquals(3, list.getCount());
        assertEquals("Audio de", list.getItemAtPosition(2));
        // No audio track has been set, so the leading default entry at position 0 is the checked
        // one.
        assertEquals(0, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(2);
        // Position 2 maps to index 1 of the track list, the German track.
        assertSame(controller.audioTracks.get(1), controller.audioTrack);
        assertClosed("select_audio");
    }

    @Test
    public void subtitleDialogSelectsTheTappedTrack() {
        // Preselecting English makes its row, at position 1, the checked one when the dialog
        // opens.
        controller.subtitleTrack = controller.subtitleTracks.get(0);
        controls.showSubtitleSelection();
        ListView list = shownList("select_subtitle");
        assertEquals(3, list.getCount());
        assertEquals("Disable", list.getItemAtPosition(0));
        assertEquals(1, list.getCheckedItemPosition());
        // Tapping position 2 picks the German subtitles, index 1 of the track list.
        shadowOf(list).performItemClick(2);
        assertSame(controller.subtitleTracks.get(1), controller.subtitleTrack);
        assertClosed("select_subtitle");
    }

    @Test
    public void qualityDialogFixesTheTappedQualityAndAutoReturnsToAdaptive() {
        controls.showVideoQualitySelection();
        ListView list = shownList("qualities");
        assertEquals(3, list.getCount());
        assertEquals("Auto", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(2);
        // Position 2 is list index 1, the 2500000 quality, which becomes the fixed quality.
        assertSame(controller.videoTrack.getQualities().get(1), controller.videoQuality);
        assertClosed("qualities");

        // The reopened dialog shows the fixed quality checked at position 2, and tapping Auto at
        // position 0 clears the quality back to null.
        controls.showVideoQualitySelection();
        list = shownList("qualities");
        assertEquals(2, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(0);
        assertNull(controller.videoQuality);
    }

    /**
     * Fragment transactions and dialog creation are posted, so both are flushed before the tag
     * lookup; the dialog is then read as an AlertDialog to reach its list.
     */
    private ListView shownList(String tag) {
        FragmentManager fragments = activity.getFragmentManager();
        fragments.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag(tag);
        return ((AlertDialog) dialog.getDialog()).getListView();
    }

    /**
     * The dismissal is flushed the same way, and then the tag must no longer be found in the
     * fragment manager.
     */
    private void assertClosed(String tag) {
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(tag));
    }
}
