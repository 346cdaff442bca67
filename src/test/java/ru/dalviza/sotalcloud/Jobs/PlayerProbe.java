package ru.dalviza.sotalcloud.Jobs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branovex.android.PlayerSDK;
import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdInterface;
import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.PlaybackState;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.sdk.googlecast.GoogleCastManager;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.AppRunner;
import ru.dalviza.sotalcloud.Menu.Panel.Item.MovieCoverView;
import ru.dalviza.sotalcloud.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Sees every playback the app's player controllers open, as an SDK controller plugin does: the
 * address, the states the controller reports and its errors (and ad events); plus the view look-ups
 * the player jobs share.
 */
final class PlayerProbe implements PlayerControllerPlugin {

    static final List<String> urls = new ArrayList<>();
    static final List<List<String>> events = new ArrayList<>();
    private static boolean registered;
    /** Playbacks before this index were checked already. */
    private static int checked;

    /**
     * For the player job tests: a probe that forgets what earlier tests saw; after each test no
     * Cast info provider and no activity is left.
     */
    static TestRule rule() {
        return new ExternalResource() {
            @Override
            protected void before() {
                reset();
            }

            @Override
            protected void after() {
                AppRunner.finishAll();
                forgetCastInfoProvider();
            }
        };
    }

    /** Registers the probe once per JVM and forgets what earlier tests saw. */
    private static void reset() {
        if (!registered) {
            PlayerSDK.register(new PlayerProbe());
            registered = true;
        }
        urls.clear();
        events.clear();
        checked = 0;
    }

    /** The player's controls panel installs a static Cast info provider; later tests expect none. */
    private static void forgetCastInfoProvider() {
        GoogleCastManager.setCastInfoProvider(null);
    }

    @Override
    public Component create(PlayerController playerController) {
        return new Component() {
            @Override
            public Class id() {
                return PlayerProbe.class;
            }

            @Override
            public void onOpenBundle(PlayerController controller, Bundle bundle) {
            }

            @Override
            public void onOpenState(PlayerController controller, PlaybackState state) {
                final List<String> seen = new ArrayList<>();
                urls.add(state.url);
                events.add(seen);
                controller.addPlayerListener(new AbstractPlayerListener() {
                    @Override
                    public void onStateChanged(PlayerController.State newState) {
                        seen.add(newState.toString());
                    }

                    @Override
                    public void onError(BranovexPlayerException e) {
                        seen.add("error " + e.getType());
                    }
                });
                if (controller.getAdController() != null) {
                    controller.getAdController().addListener(new AdInterface.Listener() {
                        @Override
                        public void onAdStarted(Ad ad) {
                            seen.add("ad started");
                        }

                        @Override
                        public void onAdCompleted() {
                            seen.add("ad completed");
                        }

                        @Override
                        public void onAdPlaybackPositionChanged(long position) {
                        }
                    });
                }
            }

            @Override
            public void onDestroy(PlayerController controller) {
            }
        };
    }

    /**
     * Waits until a new playback of an address ending so has ended with the licence error, and
     * checks it got that far: prepared, buffering, then the SDK's licence error (type 23).
     */
    static void assertPlayedToLicenceError(String addressEnd) {
        AppRunner.runUntil(() -> index(addressEnd) >= 0 && events.get(index(addressEnd)).contains("error 23"));
        int i = index(addressEnd);
        assertTrue("no playback of " + addressEnd + " in " + urls, i >= 0);
        List<String> seen = events.get(i);
        assertTrue(urls.get(i) + ": " + seen, seen.indexOf("Preparing") >= 0
                && seen.indexOf("Preparing") < seen.indexOf("Buffering") && seen.indexOf("Buffering") < seen.indexOf("error 23"));
        checked = i + 1;
    }

    private static int index(String addressEnd) {
        for (int i = checked; i < urls.size(); i++) if (urls.get(i).endsWith(addressEnd)) return i;
        return -1;
    }

    /** The message of the alert showing, as BaseActivity.showAlertLong shows errors; closes it. */
    static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no alert shown", dialog);
        assertTrue("the alert is closed", dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    static void assertLicenceAlert() {
        assertEquals("Unable to access License Loader (PlayerSDK.licenseLoader is null)", alertMessage());
    }

    /** The first shown view of the type (whose texts include the text, if given). */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (!root.isShown()) return null;
        if (type.isInstance(root) && (text == null || hasText(root, text))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.isShown() && hasText(child, text)) return true;
            }
        }
        return false;
    }

    /** From the main screen: The Silk Road's info and its play button. */
    static Activity startMovie() throws Exception {
        Activity main = AppRunner.signIn();
        View root = main.getWindow().getDecorView();
        AppRunner.runUntil(() -> find(root, MovieCoverView.class, "The Silk Road") != null);
        find(root, MovieCoverView.class, "The Silk Road").performClick();
        AppRunner.runUntil(() -> main.findViewById(R.id.play_icon) != null && main.findViewById(R.id.play_icon).isShown());
        main.findViewById(R.id.play_icon).performClick();
        return main;
    }

    /** From the main screen: The Silk Road's info, its play button, until the licence alert. */
    static Activity playMovie() throws Exception {
        Activity main = startMovie();
        assertPlayedToLicenceError("/streams/vod/201/manifest.mpd");
        assertLicenceAlert();
        return main;
    }
}
