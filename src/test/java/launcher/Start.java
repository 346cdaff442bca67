package launcher;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import ru.dalviza.sotalcloud.AppRunner;

/**
 * The app's start on its host (README: `mvn test -Dtest=Start`): Robolectric creates the manifest's
 * Application and launches InitActivity against the backend stand-in; the main looper runs until the
 * first screen after start-up shows. Prints its class and visible texts, saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Activity shown = AppRunner.start();
        System.out.println("Screen: " + shown.getClass().getName());
        for (String text : AppRunner.texts(shown)) {
            System.out.println("  " + text);
        }
        AppRunner.savePng(shown, new File("target/start.png"));
        System.out.println("Saved target/start.png");
    }
}
