/*
 * Hosts the top bar. It has a left navigation button, a right action button, a title, and an
 * optional panel element that the title installs through its delegate. The bar type chooses the
 * background and the left button mode. The three child elements together form the order for
 * remote-key focus, which Left and Right move through.
 */
package ru.dalviza.sotalcloud.Menu.TopBar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

/**
 * Acts as the title's delegate, so any title change that adds or removes a button panel passes
 * through changePanel.
 */
public class TopBar extends VisualElement<TopBarView> implements TopBarTitle.Delegate {
    @NonNull
    private final TopBarLeftButton leftButton;
    @NonNull
    private final TopBarRightButton rightButton;

    public final TopBarTitle title;
    @Nullable
    private VisualElement panel;
    /**
     * Root is the starting type, but setType must be called for the background and left-button
     * mode to be applied, because the constructor does not apply them.
     */
    private Type type = Type.Root;

    public TopBar(Context context, @NonNull ViewGroup panelContainer) {
        super(context, new TopBarView(context));

        leftButton = new TopBarLeftButton(context, view.leftButton, view.leftButtonContainer);
        addChild(leftButton);
        rightButton = new TopBarRightButton(context, view.rightButtonContainer);
        addChild(rightButton);

        title = new TopBarTitle(view.titleLabel, view.titleImageView, view.titleContainer, panelContainer);
        title.delegate = this;
    }

    @Override
    public void changePanel(@Nullable VisualElement element) {
        // The previous panel is removed before the new one is added, so at most one panel is ever
        // a child. Passing null removes it and adds nothing.
        if (panel != null)
            removeChild(panel);

        panel = element;

        if (panel != null)
            addChild(panel);
    }

    public void setType(Type value) {
        type = value;

        // One type change updates three things: background visibility, the left button's mode and
        // icon, and the title margins.
        updateBackgroundVisibility();
        updateLeftButton();
        view.updateTitleMargins();
    }

    //Search Button
    public void showAdditionalSearchButton() {
        rightButton.showAdditionalSearchButton();
    }

    //Text Button
    public void showAdditionalButton(String title, View.OnClickListener listener) {
        rightButton.showAdditionalButton(title, listener);
    }

    private void updateBackgroundVisibility() {
        // The Player type hides the bar's background, while Root and Stack keep it.
        if (type == Type.Player) {
            view.setPlayerBackground();
        } else {
            view.setDefaultBackground();
        }
    }

    private void updateLeftButton() {
        switch (type) {
            // In Root mode the left button opens the main menu and shows the menu icon. Stack and
            // Player both get the back behaviour and the back icon.
            case Root:
                leftButton.setRootMode();
                view.setRootLeftIcon();
                break;
            case Stack:
            case Player:
                leftButton.setDefaultMode();
                view.setDefaultLeftIcon();
                break;
        }
    }

    public void hide(long duration) {
        view.hide(duration);
    }

    public void show(long duration) {
        view.show(duration);
    }

    //Selection
    @Override
    public void enableTVSelection() {
        super.enableTVSelection();
        // The bar is always faded in over 400 ms whenever it receives remote selection, so a
        // hidden bar becomes visible when focus arrives.
        show(400);
    }

    @Override
    @Nullable
    protected List<? extends VisualElement> selectionList() {
        // The list order (left button, then the panel if there is one, then the right button) is
        // the order that Left and Right step through.
        List<VisualElement> result = new ArrayList<>();
        result.add(leftButton);
        if (panel != null)
            result.add(panel);
        result.add(rightButton);
        return result;
    }

    @Override
    public boolean handleRemoteKey(@NonNull RemoteDeviceService.Key key, int keyCode, KeyEvent event) {
        // The base class gets the key first, so a selected child such as an open title panel can
        // take it before horizontal navigation.
        if (super.handleRemoteKey(key, keyCode, event))
            return true;

        switch (key) {
            case Left:
                return selectPrevious();
            case Right:
                return selectNext();
        }

        // Any key other than Left or Right that the base class did not take is reported as not
        // handled.
        return false;
    }

    public enum Type {
        Root,
        Stack,
        Player
    }
}
