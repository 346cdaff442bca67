/*
 * Drives the signed-in app through the info screens of a movie, a series, a live channel and a
 * guide programme, checking the texts, icons and share intents each one shows. Each test starts
 * from AppRunner.signIn, moves with the Ui helpers that wait for titles and texts, and ends with
 * every activity finished. The favourites test ties the info screen's toggle to what the Favorites
 * screen lists when it is opened afterwards.
 */
package ru.dalviza.sotalcloud.Jobs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

import ru.dalviza.sotalcloud.AppRunner;
import ru.dalviza.sotalcloud.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.dalviza.sotalcloud.Jobs.Ui.back;
import static ru.dalviza.sotalcloud.Jobs.Ui.drawableId;
import static ru.dalviza.sotalcloud.Jobs.Ui.module;
import static ru.dalviza.sotalcloud.Jobs.Ui.waitTitle;

/** The info screens of movies, series, channels and programmes, and the favourites they feed. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    @After
    public void finishActivities() {
        // Finishing every activity keeps one test's screens and back stack out of the next test.
        AppRunner.finishAll();
    }

    @Test
    public void movieInfoShowsPosterRatingTagsCastTrailerFavouriteAndShare() throws Exception {
        Activity app = AppRunner.signIn();
        // Sign-in lands on the main screen, where the movie's cover is tapped by its title.
        Ui.tap(app, "Fire Temple");
        waitTitle(app, "Fire Temple");
        Ui.waitFor(app, "Actor: Rashad Mammadov");
        // containsAll ignores order and other texts, so only the presence of rating, year, genre
        // and director is checked.
        assertTrue(AppRunner.texts(app).containsAll(Arrays.asList("imdb 6.9", "2019", "Action", "Director: Murad Huseynov")));
        // The movie has one trailer, so the trailer container holds exactly one child view.
        assertEquals(1, ((ViewGroup) module(app).findViewById(R.id.trailer_container)).getChildCount());

        // Starting unfavourited, the first tap switches the icon to unfavorite and the second back
        // to favorite, so the movie ends as it began.
        toggleFavourite(app, R.drawable.unfavorite);
        toggleFavourite(app, R.drawable.favorite);
        module(app).findViewById(R.id.facebook_button).performClick();
        // startedUrl consumes the next started activity, so each share click is checked before the
        // next one; the link is URL-encoded, hence %2F around the asset id.
        assertTrue(startedUrl().matches("https://www\\.facebook\\.com/dialog/feed\\?.*&link=.*%2Fasset%2F202.*"));
        module(app).findViewById(R.id.twitter_button).performClick();
        assertTrue(startedUrl().matches("https://twitter\\.com/intent/tweet\\?text=.*%2Fasset%2F202"));

        // the poster's play opens the player, titled with the movie
        module(app).findViewById(R.id.play_icon).performClick();
        // Waits until the player's title bar appears with the movie's title before reading its
        // label.
        ViewGroup title = Ui.waitPlayerTitle(app, "Fire Temple");
        assertEquals("Fire Temple", ((TextView) title.findViewById(R.id.title_label)).getText().toString());
    }

    @Test
    public void seriesInfoShowsSeasonsAndTheirEpisodes() throws Exception {
        Activity app = AppRunner.signIn();
        Ui.tap(app, "Caspian Tales");
        waitTitle(app, "Caspian Tales");
        // The season header joins season number, year and episode count.
        Ui.waitFor(app, "SEASON 1 / 2022 / 3 EPISODES");
        assertTrue(AppRunner.texts(app).containsAll(Arrays.asList("Season 1", "Season 2",
                "1. Caspian Tales: The Lighthouse", "3. Caspian Tales: The Storm")));
        Ui.tap(app, "Season 2");
        Ui.waitFor(app, "1. Caspian Tales: New Harbour");
        // Picking Season 2 replaces the episode list, so season 1's first episode is gone.
        assertNull(Ui.find(app, "1. Caspian Tales: The Lighthouse"));
    }

    @Test
    public void channelInfoAndProgrammeInfo() throws Exception {
        Activity app = AppRunner.signIn();
        Ui.openMenu(app, "TV Channels");
        Ui.tap(app, "#1");
        waitTitle(app, "Nar Sport");
        // The comparison is exact and ordered, so any extra text on the channel's screen breaks
        // it.
        assertEquals(Arrays.asList("Nar Sport", "Nar Sport", "TV Channels"), AppRunner.texts(app));
        assertEquals(View.VISIBLE, module(app).findViewById(R.id.play_icon).getVisibility());

        back(app);
        waitTitle(app, "TV Channels");
        Ui.openMenu(app, "TV Guide");
        Ui.tap(app, "Goal Review");
        waitTitle(app, "Goal Review");
        // A programme's info shows its category and the channel it airs on.
        assertEquals(Arrays.asList("Goal Review", "Goal Review", "SHOW", "Goal Review on Nar Sport"), AppRunner.texts(app));
        // a programme is no favourite
        assertEquals(View.GONE, module(app).findViewById(R.id.favorite_button).getVisibility());
    }

    @Test
    public void favouritesListWhatIsAddedAndNotWhatIsRemoved() throws Exception {
        Activity app = AppRunner.signIn();
        Ui.tap(app, "Fire Temple");
        waitTitle(app, "Fire Temple");
        // Adds the movie, so the Favorites screen should list it.
        toggleFavourite(app, R.drawable.unfavorite);
        back(app);
        Ui.openMenu(app, "Favorites");
        waitTitle(app, "Favorites");
        Ui.waitFor(app, "Fire Temple");
        // each list under its own header, not the screen's title
        List<String> texts = AppRunner.texts(app);
        assertEquals(Arrays.asList("Favorites", "TV Channels", "Movies"), texts.subList(0, 3));
        // The movie's card joins year and genre with " / ".
        assertTrue(texts.contains("2019 / Action"));

        Ui.tap(app, "Fire Temple");
        waitTitle(app, "Fire Temple");
        // The second toggle removes the movie again.
        toggleFavourite(app, R.drawable.favorite);
        back(app);
        Ui.openMenu(app, "Favorites");
        waitTitle(app, "Favorites");
        // the lists are loaded before the screen shows
        assertTrue(AppRunner.texts(app).contains("Movies"));
        assertNull(Ui.find(app, "Fire Temple"));
    }

    /** Taps the favourite button and waits until it shows the given icon. */
    private static void toggleFavourite(Activity app, int icon) {
        module(app).findViewById(R.id.favorite_button).performClick();
        View image = module(app).findViewById(R.id.favorite_icon);
        // runUntil pumps the app until the icon matches; the assertEquals after it makes a timeout
        // fail instead of passing silently.
        AppRunner.runUntil(() -> drawableId(image) == icon);
        assertEquals(icon, drawableId(image));
    }

    private static String startedUrl() {
        // Reads the data URI of the next activity the application started, which a share button
        // launches.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }
}
