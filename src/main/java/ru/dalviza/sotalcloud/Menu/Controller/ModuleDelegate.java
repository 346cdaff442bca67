/*
 * Defines what a module can ask of its host: navigation, web links, the bottom sheet, error
 * display, screen blocking, the keyboard, the top bar and the screen orientation. StackType tells
 * addModule how the new module is placed relative to the current one. nullObject provides an
 * implementation whose every method does nothing, for use where no real host is available.
 */
package ru.dalviza.sotalcloud.Menu.Controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.dalviza.sotalcloud.Menu.Fabric.ModuleType;

public interface ModuleDelegate {
    /**
     * In ModuleController, Start and Root replace the current module and MainMenu and Stack push
     * onto it; each also picks its own animation.
     */
    enum StackType { Start, MainMenu, Root, Stack }

    void logout();
    void backToPreviousModule();
    void reloadModule();

    void returnToHomeScreen();

    void showWebSite(@NonNull String url);
    void addModule(@NonNull ModuleType type, @NonNull StackType stackType);
    void addModule(@NonNull ModuleType type, @NonNull StackType stackType, @Nullable Object argument);

    void showSheet(@NonNull String title, @NonNull SheetButtonInfo ... buttons);
    void hideSheet();

    void showError(Throwable error);

    void blockScreen();
    void unblockScreen();
    void hideKeyboard();

    void showTopBar(long delay);
    void hideTopBar(long delay);

    void setStandardOrientation();
    void setLandscapeOrientation();
    void setFreeOrientation();

    /**
     * Every call is silently ignored, so callers need no null checks on their delegate.
     */
    ModuleDelegate nullObject = new ModuleDelegate() {
        @Override public void logout() { }
        @Override public void backToPreviousModule() { }
        @Override public void reloadModule() { }
        @Override public void returnToHomeScreen() { }
        @Override public void showWebSite(@NonNull String url) { }
        @Override public void addModule(@NonNull ModuleType type, @NonNull StackType stackType) { }
        @Override public void addModule(@NonNull ModuleType type, @NonNull StackType stackType, @Nullable Object argument) { }
        @Override public void showSheet(@NonNull String title, @NonNull SheetButtonInfo ... buttons) {}
        @Override public void hideSheet() {}
        @Override public void showError(Throwable error) {}
        @Override public void setStandardOrientation() { }
        @Override public void setLandscapeOrientation() { }
        @Override public void setFreeOrientation() { }
        @Override public void blockScreen() { }
        @Override public void unblockScreen() { }
        @Override public void hideKeyboard() {}
        @Override public void showTopBar(long delay) { }
        @Override public void hideTopBar(long delay) {  }
    };
}
