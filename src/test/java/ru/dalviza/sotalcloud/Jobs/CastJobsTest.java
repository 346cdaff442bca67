/*
 * Checks casting from the player, with PlayerProbe's rule around each test. PlayerProbe's
 * playMovie or startMovie brings the app to the movie, the media route button starts a cast
 * session, and receiver() reads that session's RemoteMediaClient from the shared CastContext. The
 * first test then works the buttons of ExpandedControlsActivity, whose dialogs are found as the
 * latest alert dialog or dialog, so each click must come before its check. The second test sets
 * the static AppDecisionConfig.useSeparatePlayer and restores it in finally, so later tests keep
 * the player inside the screen.
 */
package ru.dalviza.sotalcloud.Jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.branovex.sdk.playerui.PlayerControllerView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.AppRunner;
import ru.dalviza.sotalcloud.GoogleCast.ExpandedControlsActivity;
import ru.dalviza.sotalcloud.Menu.Module.Player.SimplePlaybackDemo;
import ru.dalviza.sotalcloud.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalviza.sotalcloud.Jobs.PlayerProbe.assertPlayedToLicenceError;
import static ru.dalviza.sotalcloud.Jobs.PlayerProbe.playMovie;
import static ru.dalviza.sotalcloud.Jobs.PlayerProbe.startMovie;

/**
 * Casting from the player: the cast button connects the stand-in receiver, the app loads the asset
 * there, and the expanded controls choose the receiver's tracks and subtitle style; and the
 * separate player activity with its controls and cast button.
 */
@RunWith(RobolectricTestRunner.class)
public class CastJobsTest {

    @Rule
    public final TestRule probe = PlayerProbe.rule();

    /**
     * Fails with "no cast session" if the route button did not connect. The tests read the loaded
     * media, active tracks and text style from the returned client.
     */
    private static RemoteMediaClient receiver() {
        CastSession session = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager().getCurrentCastSession();
        assertNotNull("no cast session", session);
        return session.getRemoteMediaClient();
    }

    @Test
    public void castButtonLoadsTheMovieOnTheReceiverAndExpandedControlsChooseItsTracks() throws Exception {
        Activity main = playMovie();
        main.findViewById(R.id.media_route_button).performClick();
        RemoteMediaClient receiver = receiver();
        // The wait's result is not asserted. If the media never arrives, the assertions below fail
        // instead, and the wait goes past media that has one track or none.
        AppRunner.runUntil(() -> receiver.getMediaInfo() != null && receiver.getMediaInfo().getMediaTracks().size() > 1);
        MediaInfo media = receiver.getMediaInfo();
        assertTrue(media.getContentId(), media.getContentId().endsWith("/streams/vod/201/manifest.mpd"));
        assertEquals("application/dash+xml", media.getContentType());
        // The DRM licence address is sent to the receiver in the load's custom data, under the
        // Widevine key.
        assertEquals(AppDecisionConfig.drmLink, media.getCustomData().getJSONObject("drm").getString("com.widevine.alpha"));
        // The receiver read the stream: three video qualities, audio en and ru, subtitles en and az.
        assertEquals(7, media.getMediaTracks().size());

        // The Cast notification and mini controller open the app's expanded controls.
        ExpandedControlsActivity controls = Robolectric.buildActivity(ExpandedControlsActivity.class).setup().get();
        // The buttons are wired up asynchronously, so the first click waits until button 0 is
        // enabled and has a listener.
        AppRunner.runUntil(() -> controls.getButtonImageViewAt(0).isEnabled() && controls.getButtonImageViewAt(0).hasOnClickListeners());
        controls.getButtonImageViewAt(0).performClick();
        choose("Quality selection", 2);
        controls.getButtonImageViewAt(1).performClick();
        // Reads the label of audio row 1 before choosing it, so choosing item 1 is shown to mean
        // Russian.
        ListView rows = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("Russian", ((TextView) rows.getAdapter().getView(1, null, rows)).getText().toString());
        choose("Audio selection", 1);
        controls.getButtonImageViewAt(2).performClick();
        choose("Subtitle selection", 1);
        // 1080p (track 3), Russian audio (5), Azerbaijani subtitles (7).
        assertEquals("[3, 5, 7]", Arrays.toString(receiver.getMediaStatus().getActiveTrackIds()));
        // The last of the seven tracks must be the Azerbaijani text track.
        assertEquals(MediaTrack.TYPE_TEXT, media.getMediaTracks().get(6).getType());
        assertEquals("az", media.getMediaTracks().get(6).getLanguage());

        controls.getButtonImageViewAt(3).performClick();
        // The style picker is a plain Dialog, not an AlertDialog, so it is taken from
        // ShadowDialog.
        Dialog style = ShadowDialog.getLatestDialog();
        ((Spinner) style.findViewById(R.id.spinner_foreground_colors)).setSelection(5);
        ((SeekBar) style.findViewById(R.id.seek_bar_font_scale)).setProgress(50);
        ((Spinner) style.findViewById(R.id.spinner_font_family)).setSelection(2);
        style.findViewById(R.id.button_confirm_subtitles_style).performClick();
        TextTrackStyle sent = receiver.getTextTrackStyle();
        // Pins the mapping from spinner position 5, progress 50 and font position 2 to the style
        // that was sent: white, scale 2.0 and monospace.
        assertEquals(Color.WHITE, sent.getForegroundColor());
        assertEquals(2.0f, sent.getFontScale(), 0f);
        assertEquals("monospace", sent.getFontFamily());
    }

    /**
     * Works on the newest alert dialog, so it must follow the click that opens it; if the title
     * does not match, it fails before clicking.
     */
    private static void choose(String title, int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(item);
    }

    @Test
    public void separatePlayerOpensTheAddressWithItsControlsAndCastButton() throws Exception {
        // A static flag that the rest of the app reads; the finally block resets it even when an
        // assertion fails.
        AppDecisionConfig.useSeparatePlayer = true;
        try {
            Activity main = startMovie();
            Activity demo = AppRunner.next(main);
            assertTrue(demo instanceof SimplePlaybackDemo);
            assertPlayedToLicenceError("/streams/vod/201/manifest.mpd");
            assertTrue(((PlayerControllerView) demo.findViewById(R.id.player_controls)).isShown());

            demo.findViewById(R.id.media_route_button).performClick();
            assertTrue(receiver().getMediaInfo().getContentId().endsWith("/streams/vod/201/manifest.mpd"));
            // Here the app starts ExpandedControlsActivity by itself after casting, whereas the
            // first test built it directly.
            assertTrue(AppRunner.next(demo) instanceof ExpandedControlsActivity);
        } finally {
            AppDecisionConfig.useSeparatePlayer = false;
        }
    }
}
