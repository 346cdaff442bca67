package ru.dalviza.sotalcloud.Jobs;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import ru.dalviza.sotalcloud.AppRunner;
import ru.dalviza.sotalcloud.Menu.Panel.Block.PanelContainerView;
import ru.dalviza.sotalcloud.Menu.Panel.Item.MovieCoverView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.dalviza.sotalcloud.Jobs.Ui.back;
import static ru.dalviza.sotalcloud.Jobs.Ui.drawableId;
import static ru.dalviza.sotalcloud.Jobs.Ui.module;
import static ru.dalviza.sotalcloud.Jobs.Ui.title;
import static ru.dalviza.sotalcloud.Jobs.Ui.waitTitle;

/**
 * The main screen after sign-in and the catalogue: home, main menu, top bar, channels, the movie
 * categories and genres, banners and search, each from the start like a user.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

    @Rule
    public final TestRule probe = PlayerProbe.rule();

    @Test
    public void homeShowsBannersAndRows() throws Exception {
        AppRunner.startBackend();
        BackendServer.clearBookmarks("994501112233");
        Activity app = AppRunner.signIn();
        Ui.waitFor(app, "Baku Kitchen");
        List<String> texts = AppRunner.texts(app);
        // the banner carousel (three home banners, looped), then the rows under their headers:
        // what runs now on the channels, then movies and series
        assertTrue(texts.containsAll(Arrays.asList("The Silk Road", "Nar Sport", "Little Lantern")));
        List<String> live = texts.subList(texts.indexOf("SEE SCHEDULE >"), texts.indexOf("Featured"));
        assertTrue(live.toString(), live.stream().anyMatch(text -> text.startsWith("Today / ")));
        assertTrue(texts.indexOf("Movies") < texts.lastIndexOf("Fire Temple"));
        assertTrue(texts.indexOf("TV Series") < texts.indexOf("Baku Kitchen"));
        assertEquals(R.drawable.main_logo, drawableId(app.findViewById(R.id.title_image)));

        // Recently Watched lists no title until one is played; Home opened again lists each played one
        assertNull(watched(app, null));
        for (String movie : new String[]{"Little Lantern", "The Glass Garden"}) {
            PlayerProbe.find(app.getWindow().getDecorView(), MovieCoverView.class, movie).performClick();
            Ui.waitForView(app, R.id.play_icon).performClick();
            PlayerProbe.assertPlayedToLicenceError("/manifest.mpd");
            back(app);
            back(app);
            Ui.openMenu(app, "Home");
            AppRunner.runUntil(() -> watched(app, movie) != null);
        }
        assertNotNull(watched(app, "Little Lantern"));
        assertNotNull(watched(app, "The Glass Garden"));
    }

    /** The Recently Watched row's cover of the title (with none, its first). */
    private static View watched(Activity app, String title) {
        View row = PlayerProbe.find(app.getWindow().getDecorView(), PanelContainerView.class, "Recently Watched");
        return row == null ? null : PlayerProbe.find(row, MovieCoverView.class, title);
    }

    @Test
    public void mainMenuItemsButtonsAndRemoteKeys() throws Exception {
        Activity app = AppRunner.signIn();
        // each item with the title, or else a text, of the module it opens
        String[][] items = {{"TV Channels", "TV Channels"}, {"TV Guide", "TV Guide"}, {"Movies", "TV shows"},
                {"Kids", "Cartoons"}, {"Catch Up", "Catch Up"}, {"Favorites", "Favorites"}, {"Account", "Account"}, {"Home", "Featured"}};
        for (String[] item : items) {
            Ui.openMenu(app, item[0]);
            AppRunner.runUntil(() -> app.findViewById(R.id.sign_out_button) == null);
            assertTrue(item[0], item[1].equals(title(app)) || Ui.waitFor(app, item[1]) != null);
        }
        // Account also opened the customer portal with the token
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().contains("/portal?token="));

        Ui.topLeft(app);
        Ui.waitFor(app, "Account");
        assertEquals(View.VISIBLE, app.findViewById(R.id.sign_out_button).getVisibility());
        app.findViewById(R.id.settings_button).performClick();
        waitTitle(app, "Settings");

        // a volume key leaves a phone a phone
        key(app, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(Device.Type.Phone, Device.getType());
        // remote keys: Back leaves Settings, Down selects the menu's first item, Right the second
        key(app, KeyEvent.KEYCODE_BACK);
        Ui.waitFor(app, "Account");
        key(app, KeyEvent.KEYCODE_DPAD_DOWN);
        key(app, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(app, KeyEvent.KEYCODE_DPAD_CENTER);
        waitTitle(app, "TV Channels");
        // on a TV, Back at the bottom of the stack opens the main menu
        key(app, KeyEvent.KEYCODE_BACK);
        Ui.waitFor(app, "Account");
    }

    @Test
    public void topBarMenuBackTitleDropDownAndSearch() throws Exception {
        Activity app = AppRunner.signIn();
        assertEquals(R.drawable.menu, drawableId(app.findViewById(R.id.left_button)));
        Ui.tap(app, "Fire Temple");
        waitTitle(app, "Fire Temple");
        assertEquals(R.drawable.back, drawableId(app.findViewById(R.id.left_button)));
        back(app);
        Ui.openMenu(app, "TV Channels");
        Ui.tap(app, "#1");
        waitTitle(app, "Nar Sport");
        module(app).findViewById(R.id.play_icon).performClick();
        // the player's title is a button, titled once the channel plays, with the channel browser
        // as its drop-down
        ViewGroup title = Ui.waitPlayerTitle(app, "Nar Sport");
        title.getChildAt(0).performClick();
        Ui.waitFor(app, "#3");
        title.getChildAt(0).performClick();
        AppRunner.runUntil(() -> Ui.find(app, "#3") == null);
        assertNull(Ui.find(app, "#3"));

        back(app);
        waitTitle(app, "Nar Sport");
        app.findViewById(R.id.search_button).performClick();
        Ui.waitFor(app, "For partial search use * at the end.");
    }

    @Test
    public void channelsShowBannerAndChannelsByNumber() throws Exception {
        Activity app = AppRunner.signIn();
        Ui.openMenu(app, "TV Channels");
        Ui.waitFor(app, "#6");
        assertEquals(Arrays.asList("TV Channels", "Nar Sport", "#1", "#2", "#3", "#4", "#5", "#6"), AppRunner.texts(app));
        // a swipe right on the one banner keeps it
        View touch = module(app).findViewById(R.id.touch_view);
        long now = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 150, 10, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 300, 10, 0));
        AppRunner.runUntil(() -> true);
        assertEquals("Nar Sport", AppRunner.texts(app).get(1));
    }

    @Test
    public void moviesMenuThenCategoryWithGenreTabs() throws Exception {
        Activity app = AppRunner.signIn();
        Ui.openMenu(app, "Movies");
        Ui.waitFor(app, "TV shows");
        // cartoons have their own menu item
        assertEquals(Arrays.asList("Featured", "TV shows", "Movies", "TV series"), AppRunner.texts(app));
        Ui.tap(app, "Movies");
        waitTitle(app, "Movies / Drama");
        Ui.waitFor(app, "Winter in Baku");
        assertTrue(AppRunner.texts(app).containsAll(Arrays.asList("Drama", "Action", "Fantasy", "Adventure", "Documentary")));
        Ui.tap(app, "Action");
        waitTitle(app, "Movies / Action");
        Ui.waitFor(app, "Storm Riders");
        assertNull(Ui.find(app, "Winter in Baku"));
        // the grid shows the genre's covers side by side, not one per screen
        Ui.tap(app, "Fantasy");
        Ui.waitFor(app, "The Glass Garden");
        assertNotNull(Ui.find(app, "Star Valley"));
        // each genre's banner replaces the one before
        assertEquals(1, ((ViewGroup) module(app).findViewById(R.id.banner_container)).getChildCount());
    }

    @Test
    public void kidsCategoryRowsAndGenreScreenThroughSeeAll() throws Exception {
        Activity app = AppRunner.signIn();
        Ui.openMenu(app, "Kids");
        waitTitle(app, "Cartoons");
        Ui.waitFor(app, "Family");
        List<String> texts = AppRunner.texts(app);
        // one titled row per genre of the category, each with its "see all" button
        assertEquals("SEE ALL >", texts.get(texts.indexOf("Animation") + 1));
        assertEquals("SEE ALL >", texts.get(texts.indexOf("Family") + 1));
        Ui.tap(app, "SEE ALL >");
        waitTitle(app, "Animation");
        Ui.waitFor(app, "Little Lantern");
        assertNull(Ui.find(app, "Fire Temple"));
        back(app);
        waitTitle(app, "Cartoons");
    }

    @Test
    public void bannerTapOpensItsAsset() throws Exception {
        Activity app = AppRunner.signIn();
        Ui.waitFor(app, "Featured");
        View touch = module(app).findViewById(R.id.touch_view);
        long now = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AppRunner.runUntil(() -> !title(app).isEmpty());
        assertTrue(title(app), Arrays.asList("The Silk Road", "Nar Sport", "Little Lantern").contains(title(app)));
        assertNotNull(module(app).findViewById(R.id.play_icon));
    }

    @Test
    public void searchFindsMoviesSeriesAndChannels() throws Exception {
        Activity app = AppRunner.signIn();
        app.findViewById(R.id.search_button).performClick();
        Ui.waitFor(app, "For partial search use * at the end.");
        List<String> empty = AppRunner.texts(app);
        search(app, "");
        assertEquals(empty, AppRunner.texts(app));

        search(app, "Baku");
        Ui.waitFor(app, "Baku Kitchen");
        assertTrue(AppRunner.texts(app).contains("Winter in Baku"));
        assertNull(Ui.find(app, "#1"));
        search(app, "Sport");
        Ui.waitFor(app, "#1");
        assertNull(Ui.find(app, "Baku Kitchen"));
        // a title word matches whole, or by its start with a trailing *
        search(app, "Glass*");
        Ui.waitFor(app, "The Glass Garden");
        search(app, "Glas");
        Ui.waitUnblocked(app);
        assertNull(Ui.find(app, "The Glass Garden"));
        search(app, "zzz");
        AppRunner.runUntil(() -> Ui.find(app, "#1") == null);
        assertEquals(Arrays.asList("zzz", "For partial search use * at the end."), AppRunner.texts(app));
        // while Search is on top, the search button opens no second one
        app.findViewById(R.id.search_button).performClick();
        back(app);
        assertTrue(Ui.find(app, "Featured") != null);
    }

    // helpers

    private static void key(Activity app, int code) {
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        AppRunner.runUntil(() -> true);
    }

    private static void search(Activity app, String text) {
        ((EditText) module(app).findViewById(R.id.search_field)).setText(text);
        module(app).findViewById(R.id.search_button).performClick();
    }
}
