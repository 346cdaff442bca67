package ru.dalviza.sotalcloud.Jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.dalviza.sotalcloud.AppRunner;
import ru.dalviza.sotalcloud.R;

import static org.junit.Assert.assertEquals;

/** What a user does on a screen: look for a shown text, tap what shows it, answer the PIN prompt. */
class Ui {

    /** The first visible text view showing exactly this text, or null. */
    static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Waits until the app's progress overlay (shown while it blocks the screen for a request) is gone. */
    static void waitUnblocked(Activity activity) {
        if (!AppRunner.runUntil(() -> !progressShown(activity.getWindow().getDecorView())))
            throw new AssertionError("screen still blocked");
    }

    private static boolean progressShown(View view) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof ProgressBar) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (progressShown(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View waitFor(Activity activity, String text) {
        if (!AppRunner.runUntil(() -> find(activity, text) != null))
            throw new AssertionError("\"" + text + "\" not shown: " + AppRunner.texts(activity));
        return find(activity, text);
    }

    /** Waits until the current screen shows the view with this id. */
    static View waitForView(Activity activity, int id) {
        if (!AppRunner.runUntil(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown()))
            throw new AssertionError(activity.getResources().getResourceEntryName(id) + " not shown: " + AppRunner.texts(activity));
        return activity.findViewById(id);
    }

    /** Waits for the text, then clicks the view that handles clicks on it (the text or an ancestor). */
    static void tap(Activity activity, String text) {
        View view = waitFor(activity, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** Opens the main menu with the top-bar menu button and taps one of its items. */
    static void openMenu(Activity activity, String item) {
        topLeft(activity);
        tap(activity, item);
    }

    /** The top-bar button: back on a stacked screen, the main menu on a root screen. */
    static void topLeft(Activity activity) {
        activity.findViewById(R.id.left_button).performClick();
    }

    /** Waits for the PIN prompt, types into it and confirms it. */
    static void enterPin(String pin) {
        waitForDialog("Enter PIN");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(prompt).getView()).setText(pin);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The screen's module panel. */
    static View module(Activity app) {
        return app.findViewById(R.id.module_panel_container);
    }

    /** The top bar's title. */
    static String title(Activity app) {
        return ((TextView) app.findViewById(R.id.top_bar).findViewById(R.id.title_label)).getText().toString();
    }

    static void waitTitle(Activity app, String title) {
        AppRunner.runUntil(() -> title.equals(title(app)));
        assertEquals(title, title(app));
    }

    /** Waits until the player's title button shows this title; returns the button's container. */
    static ViewGroup waitPlayerTitle(Activity app, String title) {
        ViewGroup container = app.findViewById(R.id.title_container);
        AppRunner.runUntil(() -> container.getChildCount() > 0 && title.equals(((TextView) container.findViewById(R.id.title_label)).getText().toString()));
        return container;
    }

    /** Goes back with the top-bar button and waits until only the previous screen is left. */
    static void back(Activity app) {
        topLeft(app);
        ViewGroup modules = app.findViewById(R.id.module_panel_container), player = app.findViewById(R.id.module_full_container);
        AppRunner.runUntil(() -> modules.getChildCount() + player.getChildCount() == 1);
    }

    /** The resource id of the image view's drawable. */
    static int drawableId(View image) {
        return Shadows.shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Waits until the dialog shown last is open with this title. */
    static void waitForDialog(String title) {
        if (!AppRunner.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())))
            throw new AssertionError("no open dialog \"" + title + "\"");
    }
}
