/*
 * Application subclass that sets up the player module once, when the app process starts.
 */
package ru.dalviza.sotalcloud;

import android.app.Application;

import ru.dalviza.sotalcloud.Menu.Module.Player.PlayerModuleCreator;

public class SotalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PlayerModuleCreator.initPlayer(this);
    }
}
