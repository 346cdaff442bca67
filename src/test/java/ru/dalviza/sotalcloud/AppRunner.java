package ru.dalviza.sotalcloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import ru.dalviza.sotalcloud.Init.InitActivity;

/**
 * Runs the app as Android would under Robolectric: the backend stand-in on this machine with the
 * app's server setting pointed at it, the launcher activity, then every activity the app starts.
 */
public class AppRunner {

    public static final long TIMEOUT_MS = 20000;

    private static int port = -1;

    private static final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    /** Starts the backend stand-in once per JVM and points the app at it. */
    public static synchronized int startBackend() throws Exception {
        if (port < 0) {
            port = BackendServer.start(0);
        }
        System.setProperty("sotalcloud.server", "http://127.0.0.1:" + port);
        return port;
    }

    /**
     * Runs the main looper, its clock keeping pace with real time (so delayed posts and animations
     * run), and lets background work finish, until the condition holds.
     */
    public static boolean runUntil(Condition condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.met()) return true;
            try { Thread.sleep(10); } catch (InterruptedException e) { return false; }
        }
        return condition.met();
    }

    /** Launches InitActivity as the launcher does and returns the first screen it starts. */
    public static Activity start() throws Exception {
        startBackend();
        return next(show(Robolectric.buildActivity(InitActivity.class)));
    }

    /** From the start, signs in on the sign-in screen as a user does and returns the main screen (ModuleController). */
    public static Activity signIn(String phone, String password) throws Exception {
        Activity login = start();
        ((EditText) login.findViewById(R.id.login_field)).setText(phone);
        ((EditText) login.findViewById(R.id.password_field)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return next(login);
    }

    /** Signs in with the backend stand-in's first user. */
    public static Activity signIn() throws Exception {
        return signIn("994501112233", "secret11");
    }

    /** Runs the main looper until the app starts an activity, then creates and shows it. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity current) throws Exception {
        final Intent[] next = {null};
        if (!runUntil(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)) {
            throw new AssertionError("no activity started after " + current.getClass().getName());
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        return show(Robolectric.buildActivity(type, next[0]));
    }

    private static Activity show(ActivityController<? extends Activity> controller) {
        shown.add(controller);
        return controller.setup().get();
    }

    /** Pauses, stops and destroys every activity shown since the last call, so no timer or player of a test outlives it. */
    public static void finishAll() {
        for (ActivityController<? extends Activity> controller : shown) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
            }
        }
        shown.clear();
    }

    /** The visible texts of an activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The visible texts of a dialog's window (title, message, buttons), in layout order. */
    public static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws an activity's window into a PNG file (needs GraphicsMode NATIVE). */
    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080, height = root.getHeight() > 0 ? root.getHeight() : 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public interface Condition {
        boolean met();
    }
}
