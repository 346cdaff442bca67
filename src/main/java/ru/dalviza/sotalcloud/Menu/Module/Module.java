/*
 * Abstract base for menu modules. Each module sets the top bar title, may offer an extra button
 * (none by default), reports its content type (Complex unless overridden), and refreshes its
 * children's state after resuming.
 */
package ru.dalviza.sotalcloud.Menu.Module;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.TopBar.TopBarTitle;

public abstract class Module<ViewType extends View> extends VisualElement<ViewType> {

    protected Module(@NonNull Context context, ViewType view) {
        super(context, view);
    }

    public abstract void updateTitle(TopBarTitle titleBar);

    public void additionalButtonAction() {

    }

    public @Nullable String additionalButtonTitle() {
        return null;
    }

    public ContentType getType() {return ContentType.Complex;}
    public enum ContentType {Complex, Player}

    @Override
    public void onResume() {
        super.onResume();
        // Posting defers the refresh to a later turn of the UI thread's message queue instead of
        // running it inside onResume.
        view.post(new Runnable() {
            @Override
            public void run() {
                updateChildrenState();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
