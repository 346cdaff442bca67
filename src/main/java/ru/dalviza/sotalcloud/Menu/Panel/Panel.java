/*
 * Visual element that also reports its view's size, computed once through ViewService and cached.
 */
package ru.dalviza.sotalcloud.Menu.Panel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Utility.Data.Size;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;

public class Panel<ViewType extends View> extends VisualElement<ViewType> {
    @Nullable
    private Size size;

    protected Panel(Context context, ViewType view) {
        super(context, view);
    }

    @NonNull
    public Size getSize() {
        // Computed on the first call and never refreshed, so later size changes of the view are
        // not reflected.
        if (size == null) {
            size = ViewService.getViewSize(view);
        }

        return size;
    }
}
