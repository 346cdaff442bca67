/*
 * Plays live channels, a movie, its trailer, a series episode, catch-up, a recording and a VAST
 * pre-roll through the app's player, reaching each by clicking views as a user would. PlayerProbe,
 * registered as an SDK plugin through the rule, records every playback's address and events.
 * assertPlayedToLicenceError waits for the first playback of an address after those already
 * checked and then moves the mark past it, so consecutive calls must follow the order in which
 * playbacks open. Each playback ends in the licence error, and assertLicenceAlert both checks and
 * closes the alert it raises.
 */
package ru.dalviza.sotalcloud.Jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.TracksController;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrackQuality;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;
import ru.dalviza.sotalcloud.AppRunner;
import ru.dalviza.sotalcloud.Net.Favorite;
import ru.dalviza.sotalcloud.Menu.Panel.Block.PanelContainerView;
import ru.dalviza.sotalcloud.Menu.Panel.Item.MovieCoverView;
import ru.dalviza.sotalcloud.Menu.Panel.Item.ProgramCoverView;
import ru.dalviza.sotalcloud.Menu.Panel.Item.RecordCoverView;
import ru.dalviza.sotalcloud.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ru.dalviza.sotalcloud.Jobs.PlayerProbe.assertLicenceAlert;
import static ru.dalviza.sotalcloud.Jobs.PlayerProbe.assertPlayedToLicenceError;
import static ru.dalviza.sotalcloud.Jobs.PlayerProbe.find;
import static ru.dalviza.sotalcloud.Jobs.PlayerProbe.playMovie;
import static ru.dalviza.sotalcloud.Jobs.Ui.tap;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player's jobs from the main screen after sign-in. The app declares no licence key, so each
 * playback gets as far as buffering and then stops with the SDK's licence error, which the player
 * shows in an alert.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    @Rule
    public final TestRule probe = PlayerProbe.rule();

    private static void assertPlayerShown(Activity main, String title) {
        // The player module is added asynchronously, so wait until it exists and is shown before
        // asserting.
        AppRunner.runUntil(() -> main.findViewById(R.id.player_view) != null && main.findViewById(R.id.player_view).isShown());
        PlayerView player = main.findViewById(R.id.player_view);
        assertNotNull("no player module", player);
        assertTrue(player.isShown());
        // The title is searched only inside the top bar; a null title skips the check, as for a
        // recording whose title is not asserted.
        if (title != null) assertNotNull("top bar " + title + " in " + AppRunner.texts(main), find(main.findViewById(R.id.top_bar), TextView.class, title));
    }

    @Test
    public void liveChannelSwitchesByButtonsAndChannelBrowser() throws Exception {
        Activity main = AppRunner.signIn();
        View home = main.getWindow().getDecorView();
        // The Live row loads asynchronously, so wait for its first programme cover.
        AppRunner.runUntil(() -> find(home, ProgramCoverView.class, null) != null);
        // The Live row's programme on Nar Sport (lcn 1).
        find(home, ProgramCoverView.class, null).performClick();
        // The first channel's stream opens first; the alert must be closed before the next buttons
        // are clicked.
        assertPlayedToLicenceError("/streams/live/101/master.m3u8");
        assertPlayerShown(main, "Nar Sport");
        assertLicenceAlert();

        View next = main.findViewById(R.id.next_asset_button), previous = main.findViewById(R.id.previous_asset_button);
        // On the first channel there is no previous one, so its button is hidden.
        assertEquals(View.GONE, previous.getVisibility());
        next.performClick();
        assertPlayedToLicenceError("/streams/live/102/master.m3u8");
        // Once off the first channel, previous appears and leads back.
        assertTrue(previous.isShown());
        previous.performClick();
        assertPlayedToLicenceError("/streams/live/101/master.m3u8");
        // Three switches opened exactly three playbacks, with no extra or repeated opening.
        assertEquals(3, PlayerProbe.urls.size());

        // The title opens the channel browser; its third channel plays.
        tap(main, "Nar Sport");
        tap(main, "#3");
        assertPlayedToLicenceError("/streams/live/103/master.m3u8");
        assertPlayerShown(main, "Nar Kids");
    }

    /** Goes back to the screen holding the view (a press while a screen still slides in is ignored: press again). */
    private static void back(Activity main, int viewShownThen) {
        main.onBackPressed();
        // If this wait times out because the press was ignored while a screen slid in, the check
        // below presses back once more.
        AppRunner.runUntil(() -> main.findViewById(viewShownThen) != null && main.findViewById(viewShownThen).isShown());
        if (!main.findViewById(viewShownThen).isShown()) {
            main.onBackPressed();
            AppRunner.runUntil(() -> main.findViewById(viewShownThen).isShown());
        }
    }

    @Test
    public void movieTrailerEpisodeAndCatchUpPlayFromTheirScreens() throws Exception {
        Activity main = playMovie();
        View root = main.getWindow().getDecorView();
        assertPlayerShown(main, "The Silk Road");

        // Back to the movie's info screen, whose trailer container holds the trailer views.
        back(main, R.id.trailer_container);
        ((ViewGroup) main.findViewById(R.id.trailer_container)).getChildAt(0).performClick();
        // The trailer plays from a DASH manifest under the trailer path.
        assertPlayedToLicenceError("/streams/trailer/201/manifest.mpd");
        assertLicenceAlert();

        back(main, R.id.trailer_container);
        // The info screen is left with one more press to reach the main screen.
        main.onBackPressed();
        AppRunner.runUntil(() -> find(root, MovieCoverView.class, "Caspian Tales") != null);
        find(root, MovieCoverView.class, "Caspian Tales").performClick();
        tap(main, "2. Caspian Tales: Fishermen");
        assertPlayedToLicenceError("/streams/vod/312/manifest.mpd");
        // The player titles an episode with an E prefix before its numbered name.
        assertPlayerShown(main, "E2. Caspian Tales: Fishermen");
        assertLicenceAlert();

        // Back to the episode browser, then once more to the main screen.
        back(main, R.id.episode_browser_container);
        main.onBackPressed();
        // Both the Catch Up panel and its programme covers load asynchronously, so wait for both.
        AppRunner.runUntil(() -> find(root, PanelContainerView.class, "Catch Up") != null
                && find(find(root, PanelContainerView.class, "Catch Up"), ProgramCoverView.class, null) != null);
        find(find(root, PanelContainerView.class, "Catch Up"), ProgramCoverView.class, null).performClick();
        // The catch-up address is only known to end in /master.m3u8, so the latest recorded
        // address is checked for its catch-up path.
        assertPlayedToLicenceError("/master.m3u8");
        assertTrue(PlayerProbe.urls.toString(), PlayerProbe.urls.get(PlayerProbe.urls.size() - 1).contains("/streams/catchup/"));
        assertLicenceAlert();
    }

    @Test
    public void finishedRecordingPlaysFromTheMainScreen() throws Exception {
        // The backend must be running before the recording is added, so the main screen loaded at
        // sign-in shows it; the finally block removes it so other tests see none.
        AppRunner.startBackend();
        BackendServer.addFinishedRecording("994501112233", 102);
        try {
            Activity main = AppRunner.signIn();
            View root = main.getWindow().getDecorView();
            AppRunner.runUntil(() -> find(root, RecordCoverView.class, null) != null);
            // the card's bottom margin lies below it, not above
            View card = find(root, RecordCoverView.class, null);
            // The card starts right at its parent's top padding, so no margin lies above it.
            assertEquals(((View) card.getParent()).getPaddingTop(), card.getTop());
            find(root, RecordCoverView.class, null).performClick();
            assertPlayedToLicenceError("/master.m3u8");
            // This is the test's only playback, so it sits at index 0.
            assertTrue(PlayerProbe.urls.toString(), PlayerProbe.urls.get(0).contains("/streams/record/"));
            assertPlayerShown(main, null);
            assertLicenceAlert();
        } finally {
            BackendServer.removeRecordings("994501112233");
        }
    }

    private static int imageOf(Activity main, int id) {
        return Ui.drawableId(main.findViewById(id));
    }

    @Test
    public void controlsActAsFarAsTheLicenceErrorLetsThem() throws Exception {
        Activity main = playMovie();
        // The controller is read after the licence error has stopped it.
        PlayerController controller = ((PlayerView) main.findViewById(R.id.player_view)).getPlayerController();

        // Fast-forward and rewind step the speed and show it.
        main.findViewById(R.id.presto_fastforward_button).performClick();
        // One fast-forward step shows speed 2.00 and disables the button; one rewind step returns
        // it to 1.00.
        assertEquals("2.00", ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.presto_fastforward_button).isEnabled());
        main.findViewById(R.id.presto_rewind_button).performClick();
        assertEquals("1.00", ShadowToast.getTextOfLatestToast());
        assertEquals(1.0f, controller.getSpeed(), 0f);

        // Play, skip and the seek bar find no player after the licence error: nothing plays or moves.
        main.findViewById(R.id.playButton).performClick();
        main.findViewById(R.id.presto_skip_forward_button).performClick();
        main.findViewById(R.id.presto_skip_back_button).performClick();
        SeekBar seekBar = main.findViewById(R.id.timeSeekBar);
        assertTrue(seekBar.isShown());
        // Calls the seek bar's listener directly with a user change to 60000, as a drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        // With no stream, the controller stays Idle at position 0 and the play button keeps its
        // play icon.
        assertEquals(PlayerController.State.Idle, controller.getPlayerState());
        assertEquals(0, controller.getPosition());
        assertEquals(R.drawable.icon_play, imageOf(main, R.id.playButton));

        // The favourite button adds the movie on the backend, and takes it off again.
        assertEquals(R.drawable.favorite, imageOf(main, R.id.favoritesButton));
        main.findViewById(R.id.favoritesButton).performClick();
        AppRunner.runUntil(() -> imageOf(main, R.id.favoritesButton) == R.drawable.unfavorite);
        // 201 is the movie's asset id, the same one as in its stream path.
        assertFavoriteOnBackend(201, true);
        main.findViewById(R.id.favoritesButton).performClick();
        AppRunner.runUntil(() -> imageOf(main, R.id.favoritesButton) == R.drawable.favorite);
        assertFavoriteOnBackend(201, false);
    }

    private static void assertFavoriteOnBackend(int id, boolean favorite) {
        // A one-element array holds the flag, because the lambda may only capture an effectively
        // final variable.
        final boolean[] loaded = {false};
        // Favorite.update reloads the favourites, and runUntil pumps until it completes before
        // isFavorite is read.
        Favorite.update().subscribe(() -> loaded[0] = true);
        AppRunner.runUntil(() -> loaded[0]);
        assertEquals(favorite, Favorite.isFavorite(id));
    }

    @Test
    public void trackButtonsSelectFromTheTracksTheControllerHolds() throws Exception {
        Activity main = playMovie();
        // The licence error stops the controller before it can report the stream's tracks. With a
        // controller holding them, each button lists them and selects one.
        TracksController tracks = new TracksController(main);
        for (String language : new String[]{"English", "Russian"}) {
            AudioTrack track = new AudioTrack(1);
            track.setName(language);
            tracks.audioTracks.add(track);
        }
        for (String language : new String[]{"English", "Azerbaijani"}) {
            SubtitleTrack track = new SubtitleTrack();
            track.setName(language);
            tracks.subtitleTracks.add(track);
        }
        for (int bitrate : new int[]{800000, 2500000, 5000000}) tracks.videoTrack.addQuality(new VideoTrackQuality(bitrate));
        ((PlayerView) main.findViewById(R.id.player_view)).setPlayerController(tracks);
        main.findViewById(R.id.ccButton).performClick();
        AlertDialog captions = ShadowAlertDialog.getLatestAlertDialog();
        // Two subtitles plus a "none" entry placed last give three items.
        assertEquals(3, captions.getListView().getCount());
        assertEquals("none", captions.getListView().getItemAtPosition(2));
        // Item 1 selects the second subtitle track.
        shadowOf(captions).clickOnItem(1);
        assertSame(tracks.subtitleTracks.get(1), tracks.subtitleTrack);

        main.findViewById(R.id.langTextView).performClick();
        AlertDialog audio = ShadowAlertDialog.getLatestAlertDialog();
        // The audio list has no extra entry, so index 1 is the second track, Russian.
        assertEquals("Russian", audio.getListView().getItemAtPosition(1));
        shadowOf(audio).clickOnItem(1);
        assertSame(tracks.audioTracks.get(1), tracks.audioTrack);

        main.findViewById(R.id.qualityButton).performClick();
        // The quality picker is a DialogFragment; pending transactions must run before it can be
        // found by its "qualities" tag.
        main.getFragmentManager().executePendingTransactions();
        AppRunner.runUntil(() -> main.getFragmentManager().findFragmentByTag("qualities") != null);
        AlertDialog qualities = (AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag("qualities")).getDialog();
        // Four items for three qualities: one entry precedes them, so position 3 selects quality
        // index 2, the 5000000 bitrate.
        assertEquals(4, qualities.getListView().getCount());
        shadowOf(qualities.getListView()).performItemClick(3);
        assertSame(tracks.videoTrack.getQualities().get(2), tracks.videoQuality);
    }

    @Test
    public void vastOperatorPlaysAPreRollBeforeContent() throws Exception {
        AppRunner.startBackend();
        // VAST is enabled only around playMovie; the finally block turns it off so later tests get
        // no ads.
        BackendServer.vastEnabled(true);
        try {
            playMovie();
        } finally {
            BackendServer.vastEnabled(false);
        }
        // The operator's VAST tag names the pre-roll; the ad player opens it while content waits.
        assertEquals(2, PlayerProbe.urls.size());
        assertTrue(PlayerProbe.urls.get(1).endsWith("/ads/preroll.mp4"));
        // No playback plugin of the SDK plays MP4, so the ad player fails and the break ends.
        assertEquals("[error 11]", PlayerProbe.events.get(1).toString());
        List<String> content = PlayerProbe.events.get(0);
        // The content's listener saw the ad start before it completed.
        assertTrue(content.toString(), content.indexOf("ad started") >= 0 && content.indexOf("ad started") < content.indexOf("ad completed"));
    }
}
