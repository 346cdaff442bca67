/*
 * Manages what the top bar's title area shows: plain text, a logo image, or a button that can come
 * with a drop-down panel. Every setter clears the previous content first, so only one kind is
 * shown at a time. Through the delegate, TopBar learns which element to register as its panel.
 */
package ru.dalviza.sotalcloud.Menu.TopBar;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;

public class TopBarTitle {
    /**
     * Package-private and set by TopBar after construction. Until then, panel changes are not
     * reported.
     */
    @Nullable
    Delegate delegate;

    //Views
    @NonNull
    private final TextView label;
    @NonNull
    private final ImageView imageView;
    @NonNull
    private final ViewGroup container;
    @NonNull
    private final ViewGroup panelContainer;

    public TopBarTitle(@NonNull TextView label, @NonNull ImageView imageView, @NonNull ViewGroup container, @NonNull ViewGroup panelContainer) {
        this.label = label;
        this.imageView = imageView;
        this.container = container;
        this.panelContainer = panelContainer;
    }

    public void setTitle(String title) {
        // Clearing first removes any earlier logo, button or panel, and reports a null panel to
        // the delegate.
        clear();
        label.setText(title);
    }

    public void setLogo(Bitmap bitmap) {
        clear();
        imageView.setImageBitmap(bitmap);
    }

    public void setLogo(Drawable drawable) {
        clear();
        imageView.setImageDrawable(drawable);
    }

    public void setLogo(int resourceId) {
        clear();
        imageView.setImageResource(resourceId);
    }

    public void setButton(@NonNull final TopBarTitleButton button, @Nullable VisualElement panel) {
        clear();
        // The button goes into the title container, and its panel, if any, goes into the separate
        // panel container, so the panel can be laid out outside the title area.
        container.addView(button.view);
        // The panel is handed to the button, which controls its visibility and opening.
        button.setPanel(panel);

        if (panel != null) {
            panelContainer.addView(panel.view);
        }

        // Called after clear() has reported null, so the delegate ends up with the button as its
        // current panel element and not the panel itself.
        if (delegate != null)
            delegate.changePanel(button);
    }

    private void clear() {
        label.setText(null);
        imageView.setImageBitmap(null);
        container.removeAllViews();
        // Both containers are emptied, so a panel from an earlier button does not remain on
        // screen.
        panelContainer.removeAllViews();

        if (delegate != null)
            delegate.changePanel(null);
    }

    interface Delegate {
        void changePanel(@Nullable VisualElement panel);
    }
}
