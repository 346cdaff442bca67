/*
 * Drives the signed-in app through Settings, parental control, purchase, the account portal and
 * sign-out the way a user would. Each test starts from AppRunner.signIn and checks what shows:
 * visible texts, activities the app starts, dialogs, and what BackendServer and DataManager have
 * stored. The private helpers open the side menu and Settings, pick a spinner entry by its label,
 * and tap a row of the parental control list, while Ui does the taps, waits and PIN entry. The
 * parental control test signs in with a second account; the rest use AppRunner's default one.
 */
package ru.dalviza.sotalcloud.Jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import backend.BackendServer;
import ru.dalviza.sotalcloud.AppRunner;
import ru.dalviza.sotalcloud.Login.CustomNarLoginActivity;
import ru.dalviza.sotalcloud.Login.CustomNarResetPasswordActivity;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.DataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Settings, parental control, purchase, the account portal and sign-out, each from the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs after every test, pass or fail, so the activities a test showed are torn down before
     * the next one begins.
     */
    @After
    public void finishActivities() {
        AppRunner.finishAll();
    }

    /**
     * DataManager key of the sign-in token; the portal URLs are built from it, and after sign-out
     * it must load as null.
     */
    private static final String TOKEN = "Authorisation token";

    /**
     * Waits for a menu entry before clicking the settings button, so the click does not come
     * before the menu is in place; then waits for the build text the Settings screen shows.
     */
    private static void openSettings(Activity activity) {
        Ui.topLeft(activity);
        Ui.waitFor(activity, "TV Guide");
        activity.findViewById(R.id.settings_button).performClick();
        Ui.waitFor(activity, "1.2.38(2038)");
    }

    /**
     * Compares the name with each adapter item's toString. With no match the selection stays as it
     * was, and with duplicates the last match wins; the app reacts later, as the looper runs.
     */
    private static void selectLanguage(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (name.equals(spinner.getAdapter().getItem(i).toString())) spinner.setSelection(i);
    }

    /** Taps a channel row of the parental control list and returns the row's block icon. */
    private static View tapChannel(Activity activity, String title) {
        // The view showing the title sits inside a row. The loop climbs to the ancestor whose
        // parent is the ListView, because performItemClick needs that row and its adapter
        // position, and the block icon is then looked up in that same row.
        View row = Ui.waitFor(activity, title);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        return row.findViewById(R.id.block_icon);
    }

    @Test
    public void settingsChangeLanguageShowBuildOpenPasswordResetAndLogOut() throws Exception {
        Activity activity = AppRunner.signIn();
        openSettings(activity);
        assertTrue(AppRunner.texts(activity).containsAll(Arrays.asList("Settings", "Language", "English", "Parental Control", "Forgot Password?", "Logout")));

        Spinner languages = activity.findViewById(R.id.language_spinner);
        selectLanguage(languages, "Русский");
        Ui.waitFor(activity, "Настройки");
        Ui.waitFor(activity, "Родительский контроль");
        // The stored language changes only after the app's request reaches the server, so runUntil
        // keeps the looper turning for up to AppRunner.TIMEOUT_MS.
        assertTrue(AppRunner.runUntil(() -> "RU".equals(BackendServer.language("994501112233"))));
        selectLanguage(languages, "English");
        Ui.waitFor(activity, "Settings");
        assertTrue(AppRunner.runUntil(() -> "EN".equals(BackendServer.language("994501112233"))));

        // The English labels are back once the earlier wait for "Settings" has passed, so this tap
        // can find its English text.
        Ui.tap(activity, "Forgot Password?");
        // AppRunner.next builds the started activity, but the taps after it still go to the
        // settings activity.
        assertEquals(CustomNarResetPasswordActivity.class, AppRunner.next(activity).getClass());

        Ui.tap(activity, "Logout");
        assertEquals(CustomNarLoginActivity.class, AppRunner.next(activity).getClass());
    }

    @Test
    public void parentalControlBlocksAChannelBehindThePinThatCanBeChangedAndDisabled() throws Exception {
        Activity activity = AppRunner.signIn("994502223344", "secret22");
        openSettings(activity);
        // Off: the list opens without a PIN.
        activity.findViewById(R.id.parental_control_button).performClick();
        // With parental control off, tapping the row toggles the channel's block icon, which shows
        // once the channel is blocked.
        View blocked = tapChannel(activity, "Nar Sport");
        assertTrue(AppRunner.runUntil(blocked::isShown));
        // A new PIN also turns parental control on.
        Ui.tap(activity, "Change PIN");
        Ui.enterPin("1234");
        Ui.waitForDialog("PIN changed succesfully");

        // With a PIN set, Parental Control now asks for it, and a wrong one is refused with a
        // dialog.
        Ui.topLeft(activity);
        Ui.tap(activity, "Parental Control");
        Ui.enterPin("0000");
        Ui.waitForDialog("Entered invalid PIN");

        // The blocked channel asks for the PIN before it plays.
        Ui.topLeft(activity);
        Ui.tap(activity, "Catch Up");
        Ui.waitFor(activity, "Nar Sport");
        // Taps the text that follows the channel's name in layout order, on the Catch Up screen.
        Ui.tap(activity, AppRunner.texts(activity).get(AppRunner.texts(activity).indexOf("Nar Sport") + 1));
        Ui.enterPin("1234");
        ViewGroup player = activity.findViewById(R.id.module_full_container);
        assertTrue(AppRunner.runUntil(() -> player.getChildCount() > 0));

        // Unblock, put the PIN back, then an empty PIN turns parental control off.
        Ui.topLeft(activity);
        Ui.waitFor(activity, "Catch Up");
        openSettings(activity);
        Ui.tap(activity, "Parental Control");
        Ui.enterPin("1234");
        View unblocked = tapChannel(activity, "Nar Sport");
        // The same tap now hides the block icon, so the channel is unblocked.
        assertTrue(AppRunner.runUntil(() -> unblocked.getVisibility() == View.INVISIBLE));
        Ui.tap(activity, "Change PIN");
        Ui.enterPin("0000");
        Ui.waitForDialog("PIN changed succesfully");
        Ui.tap(activity, "Change PIN");
        Ui.enterPin("");
        Ui.waitUnblocked(activity);
        // Holds the latest alert dialog after the empty PIN; if reopening Parental Control still
        // asked for a PIN, a newer dialog would fail the assertSame.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        Ui.topLeft(activity);
        Ui.tap(activity, "Parental Control");
        Ui.waitFor(activity, "Change PIN");
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aNewPinOfAnotherLengthIsRefusedOnTheDeviceAndLeavesTheScreenUsable() throws Exception {
        Activity activity = AppRunner.signIn();
        openSettings(activity);
        activity.findViewById(R.id.parental_control_button).performClick();
        Ui.tap(activity, "Change PIN");
        Ui.enterPin("12");
        Ui.waitForDialog("PIN must consist of 4 digits only");
        // After the error dialog, the screen must take input again.
        Ui.waitUnblocked(activity);
    }

    @Test
    public void purchaseShowsThePortalAndOpensItWithTheToken() throws Exception {
        Activity activity = AppRunner.signIn();
        Ui.tap(activity, "Star Valley");
        Ui.waitForView(activity, R.id.purchase_icon).performClick();
        String portal = System.getProperty("sotalcloud.server");
        Ui.tap(activity, "To purchase this item, please enter " + portal);

        // Takes the intent the tap started from the activity's shadow; it is a view intent, not a
        // built activity.
        Intent web = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(portal + "/portal?token=" + DataManager.loadData(activity, TOKEN), web.getDataString());
        // Fetches the portal page over HTTP from BackendServer. The \A delimiter makes next()
        // return the whole body, and it must report no active purchases.
        try (InputStream page = new URL(web.getDataString()).openStream()) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("Active purchases: 0"));
        }
    }

    @Test
    public void accountsOpensTheCustomerPortal() throws Exception {
        Activity activity = AppRunner.signIn();
        Ui.openMenu(activity, "Account");
        Ui.waitFor(activity, "Account Management");
        // Opening Account starts the portal in the same way as the purchase text does.
        Intent web = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(System.getProperty("sotalcloud.server") + "/portal?token=" + DataManager.loadData(activity, TOKEN), web.getDataString());
    }

    @Test
    public void signOutReturnsToTheSignInScreenWithTheTokenCleared() throws Exception {
        Activity activity = AppRunner.signIn();
        Ui.topLeft(activity);
        Ui.waitFor(activity, "TV Guide");
        activity.findViewById(R.id.sign_out_button).performClick();
        Activity signIn = AppRunner.next(activity);
        assertEquals(CustomNarLoginActivity.class, signIn.getClass());
        // The token is read through the sign-in activity and must already be gone.
        assertNull(DataManager.loadData(signIn, TOKEN));
        assertTrue(AppRunner.texts(signIn).containsAll(Arrays.asList("Sign in", "Password", "Registration")));
    }
}
