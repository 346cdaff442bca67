/*
 * Covers the TV guide, catch-up and records screens, each reached from sign-in through the menu.
 * The helpers read the flat list of shown texts from AppRunner.texts, where a programme's time
 * follows its title, and pickDate drives the guide's date dialog. The records test signs in with a
 * second account instead of the default one. Every test's activities are finished afterwards.
 */
package ru.dalviza.sotalcloud.Jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.dalviza.sotalcloud.AppRunner;
import ru.dalviza.sotalcloud.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** TV guide, catch-up and records, each from the sign-in as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    @After
    public void finishActivities() {
        // Finishing every activity keeps one test's screens out of the next test.
        AppRunner.finishAll();
    }

    /** The title of the programme shown with this time, or null. */
    private static String titleAt(Activity activity, String time) {
        List<String> shown = AppRunner.texts(activity);
        int index = shown.indexOf(time);
        // index > 0 excludes both a missing time (-1) and a time at position 0, which has no title
        // before it; either gives null.
        return index > 0 ? shown.get(index - 1) : null;
    }

    /** The times shown with Nar Kids' programmes. */
    private static List<String> kidsTimes(Activity activity) {
        List<String> shown = AppRunner.texts(activity), times = new ArrayList<>();
        // Starting at 1 gives each text a predecessor; a text is taken as a time when the text
        // before it is one of Nar Kids' three titles.
        for (int i = 1; i < shown.size(); i++)
            if (Arrays.asList("Little Explorers", "Robot Friends", "Bedtime Stories").contains(shown.get(i - 1))) times.add(shown.get(i));
        return times;
    }

    /** The number the records status panel shows as still available. */
    private static int freeRecords(Activity activity) {
        for (String text : AppRunner.texts(activity))
            if (text.matches("YOU HAVE \\d+ RECORDS AVAILABLE")) return Integer.parseInt(text.split(" ")[2]);
        // A missing status panel fails with the shown texts in the message.
        throw new AssertionError("no records status: " + AppRunner.texts(activity));
    }

    private static Calendar tomorrow() {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls month and year, so 31 January gives 1 February.
        day.add(Calendar.DAY_OF_MONTH, 1);
        return day;
    }

    private static void pickDate(Activity activity, Calendar day) {
        // Waiting for channel "#1" ensures the guide has loaded before its date filter is clicked.
        Ui.waitFor(activity, "#1");
        activity.findViewById(R.id.date_filter).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The date label shows the picked day as dd.MM.yyyy.
        Ui.waitFor(activity, new SimpleDateFormat("dd.MM.yyyy").format(day.getTime()));
    }

    @Test
    public void epgShowsChannelsProgrammesNowMarkerFiltersAndOpensAProgramme() throws Exception {
        Activity activity = AppRunner.signIn();
        Ui.openMenu(activity, "TV Guide");
        Ui.waitFor(activity, new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
        // Only the 90-minute channel has this slot; its title moves on by one each day.
        AppRunner.runUntil(() -> titleAt(activity, "00:00 - 01:30") != null);
        String today = titleAt(activity, "00:00 - 01:30");
        assertTrue(AppRunner.texts(activity).containsAll(Arrays.asList("TV Guide", "All", "#1", "#6", "Morning Kick-off", "World Today")));

        // The time line draws a label per step and, last, the current time as its marker.
        String before = new SimpleDateFormat("HH:mm").format(new Date());
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.time_line).draw(canvas);
        ShadowCanvas drawn = Shadows.shadowOf(canvas);
        String marker = drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).text;
        assertTrue(marker, marker.equals(before) || marker.equals(new SimpleDateFormat("HH:mm").format(new Date())));
        // The first label drawn is the start of the day.
        assertEquals("00:00", drawn.getDrawnTextEvent(0).text);

        // Another day loads that day's programmes, also on the channel whose programme crosses
        // midnight (its 25-minute slots start at other times each day).
        List<String> todayKids = kidsTimes(activity);
        pickDate(activity, tomorrow());
        // Waits for the slot's title to change to the next day's one.
        assertTrue(AppRunner.runUntil(() -> titleAt(activity, "00:00 - 01:30") != null && !today.equals(titleAt(activity, "00:00 - 01:30"))));
        boolean ownDay = AppRunner.runUntil(() -> !kidsTimes(activity).isEmpty() && Collections.disjoint(todayKids, kidsTimes(activity)));
        assertTrue(kidsTimes(activity).toString(), ownDay);

        // The genre filter keeps the channels of the picked genre.
        activity.findViewById(R.id.genre_filter_label_text_view).performClick();
        AlertDialog genres = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the genre list is Animation.
        assertEquals("Animation", genres.getListView().getAdapter().getItem(1));
        Shadows.shadowOf(genres).clickOnItem(1);
        // Waits until the filter has removed channel #1 and the kids' programmes are shown.
        AppRunner.runUntil(() -> Ui.find(activity, "#1") == null && Ui.find(activity, "Little Explorers") != null);
        List<String> shown = AppRunner.texts(activity);
        assertTrue(shown.containsAll(Arrays.asList("Animation", "#3", "Little Explorers")));
        assertFalse(shown.contains("#1") || shown.contains("Morning Kick-off"));

        Ui.tap(activity, "Robot Friends");
        // The programme's info line names the programme and its channel.
        Ui.waitFor(activity, "Robot Friends on Nar Kids");
    }

    @Test
    public void catchUpShowsPastProgrammesPerChannelAndPlaysAnEndedOne() throws Exception {
        Activity activity = AppRunner.signIn();
        Ui.openMenu(activity, "Catch Up");
        // Waits for the first channel's row before reading the texts.
        Ui.waitFor(activity, "Nar Sport");
        List<String> shown = AppRunner.texts(activity);
        // every channel with catch-up has its row, not only the first
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Nar News", "Nar Kids", "Nar Cinema", "Nar Travel")));
        // The text after the channel name is its first programme's title, and the text after that
        // ends with its length.
        String first = shown.get(shown.indexOf("Nar Sport") + 1);
        assertTrue(shown.get(shown.indexOf(first) + 1), shown.get(shown.indexOf(first) + 1).endsWith(" / 30 min"));

        ViewGroup player = activity.findViewById(R.id.module_full_container);
        Ui.tap(activity, first);
        // Tapping an ended programme puts a player module into the full-size container.
        assertTrue(AppRunner.runUntil(() -> player.getChildCount() > 0));
    }

    @Test
    public void recordAFutureProgrammeThenSeeAndDeleteItOnTheRecordsScreen() throws Exception {
        Activity activity = AppRunner.signIn("994502223344", "secret22");
        Ui.openMenu(activity, "TV Guide");
        pickDate(activity, tomorrow());
        // Tomorrow's 00:00 - 00:30 slot holds Morning Kick-off on Nar Sport.
        Ui.tap(activity, "00:00 - 00:30");
        Ui.waitFor(activity, "Morning Kick-off on Nar Sport");
        Ui.waitForView(activity, R.id.record_button).performClick();
        // After recording, the record button gives way to a cancel button.
        Ui.waitForView(activity, R.id.cancel_record_button);

        Ui.topLeft(activity);
        Ui.waitFor(activity, "#1");
        Ui.openMenu(activity, "Home");
        Ui.tap(activity, "SEE RECORDS >");
        Ui.waitFor(activity, "Scheduled");
        assertTrue(AppRunner.texts(activity).containsAll(Arrays.asList("Recording", "Recorded", "Morning Kick-off")));
        // The free count is read while the new recording is still scheduled.
        int free = freeRecords(activity);

        View cover = Ui.find(activity, "Morning Kick-off");
        while (!cover.isLongClickable()) cover = (View) cover.getParent();
        cover.performLongClick();
        Ui.waitFor(activity, "Are you sure you want to delete?");
        Ui.tap(activity, "Delete");
        assertTrue(AppRunner.runUntil(() -> Ui.find(activity, "Morning Kick-off") == null));
        // The status panel counts again when the screen is opened again.
        Ui.topLeft(activity);
        Ui.tap(activity, "SEE RECORDS >");
        // Reopening the screen counts again, so deleting the recording raises the free count by
        // one.
        Ui.waitFor(activity, "YOU HAVE " + (free + 1) + " RECORDS AVAILABLE");
    }
}
