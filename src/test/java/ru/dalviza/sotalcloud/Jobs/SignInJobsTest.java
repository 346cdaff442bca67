/*
 * Drives the app's start-up, sign-in, registration, password-reset and language screens through
 * Robolectric, as a user would, against the test backend that AppRunner starts. Each test reaches
 * its screen through AppRunner.start or the open helper and types with fill. It waits for
 * asynchronous answers with AppRunner.runUntil, and follows screen changes with AppRunner.next and
 * the resumed helper. Two tests change the JVM-wide "sotalcloud.server" property and the main
 * looper's clock, so each restores or advances them itself. The @After hook finishes every
 * activity so the next test starts from an empty activity stack.
 */
package ru.dalviza.sotalcloud.Jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import ru.dalviza.sotalcloud.AppRunner;
import ru.dalviza.sotalcloud.Init.InitActivity;
import ru.dalviza.sotalcloud.Login.CustomNarLoginActivity;
import ru.dalviza.sotalcloud.Login.CustomNarRegistrationActivity;
import ru.dalviza.sotalcloud.Login.CustomNarResetPasswordActivity;
import ru.dalviza.sotalcloud.Menu.Assets.Operator;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleController;
import ru.dalviza.sotalcloud.Menu.Panel.Item.OperatorCoverView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up and the account screens (sign-in, registration, password reset, language) from the
 * launcher against the backend stand-in, as a user goes through them.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    @After
    public void finishActivities() {
        // Run after every test so activities and dialogs left by one test are not the ones a later
        // test's resumed() or dialog lookups find.
        AppRunner.finishAll();
    }

    /**
     * Compared as an ordered list of the form's visible texts, so any reordered, added or
     * relabelled text fails each test that uses it; the last entry is the language spinner's
     * current label.
     */
    private static final List<String> SIGN_IN_FORM = Arrays.asList("Sign in", "994XXXXXXXXX", "Password", "Sign in", "Registration", "Forgot Password?", "English");

    @Test
    public void startUpShowsSignInForm() throws Exception {
        Activity login = AppRunner.start();

        // The launcher path is expected to land on the sign-in activity, not on the main screen,
        // because no account has been saved yet.
        assertEquals(CustomNarLoginActivity.class, login.getClass());
        assertEquals(SIGN_IN_FORM, AppRunner.texts(login));
        // the stand-in's locale and style tables, kept for a start without network
        assertTrue(read("LocalisationCacheFile.json").contains("version=13"));
        // Both tables must already be written to the app's files directory by the time the form is
        // shown.
        assertTrue(read("StylesCacheFile.json").contains("version=2"));
    }

    @Test
    public void failedInternetCheckWaitsForRetryThenStartsWithBundledTables() throws Exception {
        // startBackend returns the port it listens on; the address is kept so the finally block
        // can point the app back at the working server.
        String server = "http://127.0.0.1:" + AppRunner.startBackend();
        try {
            // Hosts under the reserved ".invalid" top-level domain never resolve, so the app's
            // internet check is guaranteed to fail.
            System.setProperty("sotalcloud.server", "http://no-such-host.invalid");
            Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
            AppRunner.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(Arrays.asList("No Internet", "Retry"), AppRunner.texts(dialog));
            // No activity has been started while the dialog is up, so start-up is blocked until
            // the user reacts.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

            // the host resolves now but nothing answers: the style and texts come from the app's own copies
            System.setProperty("sotalcloud.server", "http://localhost:" + closedPort());
            // The neutral button is the Retry entry of the dialog checked above.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            Activity login = AppRunner.next(init);

            assertFalse(dialog.isShowing());
            assertEquals(SIGN_IN_FORM, AppRunner.texts(login));
        } finally {
            // Restored even when an assertion fails, because the property is JVM-wide and later
            // tests read it.
            System.setProperty("sotalcloud.server", server);
        }
    }

    @Test
    public void signInReachesMainScreen() throws Exception {
        assertEquals(ModuleController.class, AppRunner.signIn().getClass());
    }

    @Test
    public void signInErrorsShowOnForm() throws Exception {
        Activity login = AppRunner.start();
        // Two separate labels are used: one for server errors and one for the local empty-field
        // check.
        TextView error = login.findViewById(R.id.login_error_label);
        TextView empty = login.findViewById(R.id.login_empty_label);

        fill(login, R.id.login_field, "994501112233");
        fill(login, R.id.password_field, "wrong11");
        login.findViewById(R.id.sign_in_button).performClick();
        // The wrong password needs a round trip to the server, so the test polls until the error
        // label appears.
        assertTrue(AppRunner.runUntil(() -> error.getVisibility() == View.VISIBLE));
        assertEquals("Invalid password", error.getText().toString());

        fill(login, R.id.password_field, "");
        login.findViewById(R.id.sign_in_button).performClick();
        // Checked straight after the click without waiting, which shows that the empty-field check
        // runs on the form itself and hides any earlier server error.
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Login or password can not be empty", empty.getText().toString());
    }

    @Test
    @Config(qualifiers = "television")
    public void operatorListOnTvHighlightsTheFirstOperator() throws Exception {
        CustomNarLoginActivity login = (CustomNarLoginActivity) AppRunner.start();
        // Shared JSON prefix for one operator with an android/tv platform entry; each operator is
        // completed by appending its ext_id value and title.
        String operator = "{\"platforms\":[{\"ext_id\":\"android\",\"client_id\":\"tv\"}],\"ext_id\":";
        login.chooseOperator(Operator.parseInfoList(JSON.parse("[" + operator + "\"a\",\"title\":\"Nar A\"}," + operator + "\"b\",\"title\":\"Nar B\"}]")));
        // Drains the main looper so the chosen operators are laid out before the views are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup first = PlayerProbe.find(login.getWindow().getDecorView(), OperatorCoverView.class, "Nar A");
        // The highlight is a background on the cover's last child, so a missing background means
        // the first operator is not focused on TV.
        assertNotNull(first.getChildAt(first.getChildCount() - 1).getBackground());
    }

    @Test
    public void registrationWithSmsCodeSignsIn() throws Exception {
        Activity registration = open(R.id.run_registration_button);
        assertEquals(CustomNarRegistrationActivity.class, registration.getClass());

        fill(registration, R.id.login_field, "994507778899");
        fill(registration, R.id.password_field, "secret77");
        fill(registration, R.id.password_confirm_field, "secret77");
        registration.findViewById(R.id.run_registration_button).performClick();
        View code = registration.findViewById(R.id.confirm_code_field);
        assertTrue(AppRunner.runUntil(() -> code.getVisibility() == View.VISIBLE));

        // The backend records the SMS code it would send for each number; lastSmsCode reads the
        // one just issued for this registration.
        fill(registration, R.id.confirm_code_field, BackendServer.lastSmsCode("994507778899"));
        registration.findViewById(R.id.confirm_registration_button).performClick();
        pressOk("Registration was successful");

        // autoSignIn checks that the sign-in form comes back and then signs in without a tap.
        assertEquals(ModuleController.class, autoSignIn(registration).getClass());
    }

    @Test
    public void passwordResetWithSmsCodeSignsIn() throws Exception {
        // The resource ids are used exactly as the layouts spell them.
        Activity reset = open(R.id.run_restet_password_button);
        assertEquals(CustomNarResetPasswordActivity.class, reset.getClass());

        fill(reset, R.id.login_field, "994503334455");
        reset.findViewById(R.id.run_reset_passowrd_button).performClick();
        pressOk("Please enter sms code and new password");

        fill(reset, R.id.confirm_code_field, BackendServer.lastSmsCode("994503334455"));
        fill(reset, R.id.password_field, "secret34");
        fill(reset, R.id.password_confirm_field, "secret34");
        reset.findViewById(R.id.run_confirm_reset_button).performClick();
        pressOk("Password has changed successfuly");

        assertEquals(ModuleController.class, autoSignIn(reset).getClass());
    }

    @Test
    public void registrationAndResetErrorsShowOnForm() throws Exception {
        // the registration form checks the confirmation itself
        Activity registration = open(R.id.run_registration_button);
        fill(registration, R.id.login_field, "994507778800");
        fill(registration, R.id.password_field, "secret77");
        fill(registration, R.id.password_confirm_field, "secret78");
        registration.findViewById(R.id.run_registration_button).performClick();
        // Read without waiting: the mismatch is caught on the form before any request is sent.
        assertEquals("Password and confirm password must be same", ((TextView) registration.findViewById(R.id.login_error_label)).getText().toString());

        // the server refuses a reset for an unknown number
        Activity reset = open(R.id.run_restet_password_button);
        fill(reset, R.id.login_field, "994509990000");
        reset.findViewById(R.id.run_reset_passowrd_button).performClick();
        TextView error = reset.findViewById(R.id.login_error_label);
        // Unlike the mismatch above, this error arrives from the server, so the test has to poll
        // for it.
        assertTrue(AppRunner.runUntil(() -> error.getVisibility() == View.VISIBLE));
        assertEquals("No subscriber with this number", error.getText().toString());
    }

    @Test
    public void languageSpinnerRelabelsForm() throws Exception {
        Activity login = AppRunner.start();
        Spinner spinner = login.findViewById(R.id.language_spinner);
        // Selects by label rather than by position; if no item matches, the selection stays put
        // and the assertion below fails.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals("Русский")) spinner.setSelection(i);
        }
        // Runs the selection callback and the activity recreation it triggers.
        shadowOf(Looper.getMainLooper()).idle();

        // the screen is created again in the chosen language
        assertTrue(login.isDestroyed());
        assertEquals(Arrays.asList("Войти", "994XXXXXXXXX", "Пароль", "Войти", "Регистрация", "Забыли пароль?", "Русский"), AppRunner.texts(resumed(CustomNarLoginActivity.class)));
    }

    @Test
    public void signedInUserSkipsFormOnRestart() throws Exception {
        // Leaves the signed-in account saved for the restart below.
        AppRunner.signIn();

        Activity login = AppRunner.start();
        // The saved number is filled in on the new form, and the app then moves on to the main
        // screen without a tap on sign-in.
        assertEquals("994501112233", ((EditText) login.findViewById(R.id.login_field)).getText().toString());
        assertEquals(ModuleController.class, AppRunner.next(login).getClass());
    }

    /**
     * Throws ClassCastException if the id does not belong to an EditText.
     */
    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** From the start, presses a button of the sign-in form and returns the screen it opens. */
    private static Activity open(int button) throws Exception {
        Activity login = AppRunner.start();
        login.findViewById(button).performClick();
        return AppRunner.next(login);
    }

    /** Waits for the dialog showing the text and presses its OK. */
    private static void pressOk(String text) {
        // The text doubles as the assertion message, so a timeout names the dialog that never
        // appeared; the next line casts the latest dialog to the support-library AlertDialog
        // before pressing its positive button.
        assertTrue(text, AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() != null && AppRunner.texts(ShadowDialog.getLatestDialog()).contains(text)));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The sign-in screen the app opens after registration or reset signs in by itself 300 ms later. */
    private static Activity autoSignIn(Activity from) throws Exception {
        Activity login = AppRunner.next(from);
        assertEquals(CustomNarLoginActivity.class, login.getClass());
        // Moves the paused main looper's clock forward, so the delayed sign-in runs without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return AppRunner.next(login);
    }

    /**
     * Returns the first resumed activity of the given type; if there is none, throws an
     * AssertionError naming the class.
     */
    private static <T extends Activity> T resumed(Class<T> type) {
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (type.isInstance(activity)) return type.cast(activity);
        }
        throw new AssertionError("no resumed " + type.getName());
    }

    private static String read(String file) throws Exception {
        // Reads from the application's files directory and decodes as UTF-8; a missing file makes
        // the calling test fail with an exception.
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), file).toPath()), StandardCharsets.UTF_8);
    }

    private static int closedPort() throws Exception {
        // Port 0 lets the OS pick a free port, and try-with-resources closes the socket again, so
        // afterwards nothing is left listening on that number.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
