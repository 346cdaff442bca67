/*
 * Implements a title button that opens and closes an attached panel. An arrow shows whether the
 * panel is open, and the arrow is hidden when there is no panel. Clicks, Center and Down open the
 * panel, which also moves remote selection into it. Up and Back close the panel and take the
 * selection back. A delegate is told about each open and close.
 */
package ru.dalviza.sotalcloud.Menu.TopBar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Panel.Item.BaseSelectionView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class TopBarTitleButton extends VisualElement<BaseSelectionView> {
    //Delegate
    public interface Delegate {
        void didShowPanel();
        void didHidePanel();
    }

    @NonNull
    public Delegate delegate = new Delegate() {
        @Override
        public void didShowPanel() {

        }

        @Override
        public void didHidePanel() {

        }
    };

    //Views
    @Nullable
    private VisualElement panel;

    //Values
    private boolean panelIsOpen = false;

    public TopBarTitleButton(Context context) {
        super(context, new BaseSelectionView(context, R.layout.top_bar_button));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click toggles the panel based on the stored flag, not on the panel view's
                // visibility.
                if (panelIsOpen)
                    hidePanel();
                else
                    showPanel();
            }
        });

        // Sets the arrow's initial rotation to closed. Arrow visibility is only set later, when
        // setPanel runs.
        updateArrow();
    }

    public void setIcon(int resourceId) {
        ImageView img = view.findViewById(R.id.icon_view);
        img.setImageResource(resourceId);
    }

    public void setTitle(@Nullable String title) {
        TextView label = view.findViewById(R.id.title_label);
        // The title color comes from the app resource color when that config flag is set, and from
        // the style's primary text color otherwise.
        label.setTextColor(AppDecisionConfig.forceAndroidResBackgroundColors ? view.getContext().getResources().getColor(R.color.mainTextColor) : style.general.primaryTextColor());
        label.setText(title);
        // A null title hides the label, so it takes up no space. The subtitle below follows the
        // same rule.
        label.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    public void setSubtitle(@Nullable String title) {
        TextView label = view.findViewById(R.id.subtitle_label);
        label.setText(title);
        label.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    private void showPanel() {
        panelIsOpen = true;
        updatePanelView();
        updateArrow();
        delegate.didShowPanel();
        // Opening passes remote selection to the panel, which puts the button in the
        // child-selected state used by showSelection and handleRemoteKey.
        changeTVSelection(panel);
    }

    public void hidePanel() {
        panelIsOpen = false;
        updatePanelView();
        updateArrow();
        delegate.didHidePanel();
        // Closing clears the child selection, so keys come back to the button.
        changeTVSelection(null);
    }

    public void setPanel(@Nullable VisualElement panel) {
        // The current open or closed state is kept and applied to the newly set panel.
        this.panel = panel;
        updatePanelView();
    }

    private void updatePanelView() {
        if (panel != null) {
            panel.view.setVisibility(panelIsOpen ? View.VISIBLE : View.GONE);
            // The children update is posted to the panel view's message queue, so it runs after
            // the visibility change has been processed and not in the same call.
            panel.view.post(new Runnable() {
                @Override
                public void run() {
                    panel.updateChildrenState();
                }
            });
        }

        // The arrow is shown only when there is a panel to open.
        setArrowVisibility(panel != null);
    }

    private void updateArrow() {
        ImageView img = view.findViewById(R.id.arrow_view);
        // The arrow turns 180 degrees while the panel is open.
        img.setRotation(panelIsOpen ? 180.0f : 0.0f);
    }

    private void setArrowVisibility(boolean isVisible) {
        view.findViewById(R.id.arrow_view).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    //Selection
    @Override
    public void enableTVSelection() {
        super.enableTVSelection();
        showSelection();
    }

    @Override
    public void disableTVSelection() {
        super.disableTVSelection();
        hideSelection();
    }

    private void showSelection() {
        // If a child such as the open panel has the selection, the button's own highlight is
        // removed instead of shown, so only one highlight is visible.
        if (getTvSelection() != null) {
            hideSelection();
        } else {
            view.changeSelection(true);
        }
    }

    private void hideSelection() {
        view.changeSelection(false);
    }

    @Override
    public boolean handleRemoteKey(@NonNull RemoteDeviceService.Key key, int keyCode, KeyEvent event) {
        // The base class handles the key first, so an open panel that holds the selection gets
        // keys before the button does.
        if (super.handleRemoteKey(key, keyCode, event))
            return true;

        // With no child selected, Center or Down opens the panel. With the panel selected, Up or
        // Back closes it.
        if (getTvSelection() == null) {
            switch (key) {
                case Center:
                case Down:
                    showPanel();
                    return true;
            }
        } else {
            switch (key) {
                case Up:
                case Back:
                    hidePanel();
                    return true;
            }
        }

        return false;
    }
}
