/*
 * Shows a titled group of child panels with an optional header button, stacking the panels' views
 * in the view's inner container. setPanelList replaces the panel list as a whole and also
 * registers the panels as children. The same list feeds selection: the button comes first when it
 * has text, followed by the panels. Up and Down move through that order after the base class has
 * had a chance to handle the key.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Block;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleDelegate;
import ru.dalviza.sotalcloud.Menu.Fabric.ModuleType;
import ru.dalviza.sotalcloud.Menu.Panel.Panel;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class PanelContainer extends Panel<PanelContainerView> {
    @NonNull private final PanelContainerButton button;
    private List<Panel> panelList;

    public PanelContainer(@NonNull Context context) {
        super(context, new PanelContainerView(context));
        // The button wraps a view found inside the already built PanelContainerView, so it can
        // only be looked up after super has run.
        button = new PanelContainerButton(context, view.findViewById(R.id.button));
    }

    public void setShowTitleUnderlines(boolean show) {
        view.setTitleUnderlineVisibility(show);
    }

    public void setTitle(String title) {
        view.setTitle(title);
    }

    public void setButtonTitle(String buttonTitle) {
        view.setButtonTitle(buttonTitle);
    }

    /**
     * The order matters: clearPanelContainer checks the old list before it is replaced, so the
     * previous panels' views are removed; then the new list is registered and its views added.
     * Passing null removes the old views and adds none.
     */
    public void setPanelList(List<Panel> panelList) {
        clearPanelContainer();
        this.panelList = panelList;
        setChildren(panelList);
        updatePanelContainer();
    }

    /**
     * The delegate is read when the button is clicked, not when the action is set, and the chosen
     * module type is pushed onto the stack.
     */
    public void setActionSegue(final ModuleType panelType) {
        view.setButtonAction(new Runnable() {
            @Override
            public void run() {
                delegate.addModule(panelType, ModuleDelegate.StackType.Stack);
            }
        });
    }

    private void clearPanelContainer() {
        if (panelList == null) {
            return;
        }
        view.panelContainer().removeAllViews();
    }

    private void updatePanelContainer() {
        if (panelList == null) {
            return;
        }

        ViewGroup container = view.panelContainer();
        for (Panel panel : panelList) {
            container.addView(panel.view);
        }
    }

    /**
     * Only the panels count here, not the button: with no list, or only unselectable panels, this
     * reports false even if the button has text.
     */
    @Override
    public boolean canBeSelected() {
        if (panelList == null) {
            return false;
        }

        for (Panel panel : panelList) {
            if (panel.canBeSelected()) {
                return true;
            }
        }

        return false;
    }

    @Nullable
    @Override
    protected List<VisualElement> selectionList() {
        // A new list is built on each call, so the button joins or leaves the selection as its
        // text becomes non-empty or empty.
        List<VisualElement> list = new ArrayList<>();
        if (button.isActive()) {
            list.add(button);
        }
        if (panelList != null) {
            list.addAll(panelList);
        }
        return list;
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int keyID, KeyEvent event) {
        if (super.handleRemoteKey(key, keyID, event)) {
            return true;
        }

        // Keys other than Up and Down return false, so an outer element can handle them.
        switch (key) {
            case Up:
                return selectPrevious();

            case Down:
                return selectNext();
        }

        return false;
    }
}
