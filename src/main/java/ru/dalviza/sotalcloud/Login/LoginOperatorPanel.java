/*
 * Shows an animated overlay with a close button and a list of operators, and lets a remote control
 * move a highlight through the list and tap the highlighted item. setItemList turns Operator
 * models into panel items, gives every OperatorCover the delegate from the constructor, builds a
 * phone or tablet/TV list panel over the same itemList, and prepares it. On success the panel is
 * shown and resumed; on failure the overlay hides and reports through showError. selectionIndex is
 * shared by show, handleKey and updateSelection, which keeps it inside itemList before any item is
 * highlighted or tapped.
 */
package ru.dalviza.sotalcloud.Login;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Menu.Assets.Operator;
import ru.dalviza.sotalcloud.Menu.Panel.Item.OperatorCover;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItem;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItemBuilder;
import ru.dalviza.sotalcloud.Menu.Panel.ItemPanel.CollectionPanel;
import ru.dalviza.sotalcloud.Menu.Panel.ItemPanel.ItemListPanel;
import ru.dalviza.sotalcloud.Menu.Panel.ItemPanel.ManualScrollPanel;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;
import ru.dalviza.sotalcloud.Utility.View.SimpleAnimationListener;

abstract public class LoginOperatorPanel extends FrameLayout {

    @NonNull
    private Context context;
    /**
     * Assigned only by createPhoneOperatorPanel or createTabletOperatorPanel, so it stays null
     * until setItemList has run.
     */
    private ItemListPanel operatorPanel;
    @NonNull
    private OperatorCover.Delegate delegate;
    private final RemoteDeviceService remoteDeviceService = new RemoteDeviceService();
    @Nullable
    private Integer selectionIndex;

    /**
     * Cleared and refilled by each setItemList; the list panel, key navigation and
     * confirmSelection all read this list.
     */
    private final List<PanelItem> itemList = new ArrayList<>();

    public LoginOperatorPanel(@NonNull Context context, @NonNull OperatorCover.Delegate delegate) {
        super(context);
        // Android drops touches that arrive while another window covers this view.
        setFilterTouchesWhenObscured(true);
        this.context = context;
        this.delegate = delegate;
        // On TV the first item is highlighted from the first show(), once the items exist.
        if (Device.getType() == Device.Type.TV) {
            this.selectionIndex = 0;
        }
    }

    /**
     * The order is required: the panel is built from itemList, and setupOperatorPanel dereferences
     * the operatorPanel that createOperatorPanel assigns. Each call adds another layout to this
     * view.
     */
    public void setItemList(@NonNull List<Operator> source, @NonNull StyleService style) {
        createOperatorItemList(source);
        createOperatorPanel(style);
        setupOperatorPanel(style);
    }

    private void createOperatorItemList(@NonNull List<Operator> source) {
        PanelItemBuilder itemBuilder = new PanelItemBuilder(context);
        itemList.clear();
        itemList.addAll(itemBuilder.create(source));
        for (PanelItem panelItem: itemList) {
            if (panelItem instanceof OperatorCover) {
                OperatorCover operatorCover = (OperatorCover)panelItem;
                // Only OperatorCover items receive the shared delegate; other PanelItem kinds keep
                // whatever the builder gave them.
                operatorCover.delegate = this.delegate;
            }
        }
    }

    private void createOperatorPanel(@NonNull StyleService style) {
        LinearLayout layout = new LinearLayout(context);
        // Added before resizing because addView creates the FrameLayout.LayoutParams that the
        // gravity cast below relies on.
        addView(layout);
        ViewService.changeViewSize(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        // When the config flag is set, the resource colour overrides the style's background
        // colour.
        layout.setBackgroundColor(
                AppDecisionConfig.forceAndroidResBackgroundColors ?
                        getResources().getColor(R.color.mainBackgroundColor) :
                        style.general.backgroundColor()
        );
        ((FrameLayout.LayoutParams)layout.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        createCloseButton(layout, style);

        // TV reuses the tablet panel, which sits directly in the layout without a ScrollView.
        switch (Device.getType()) {
            case Phone:
                createPhoneOperatorPanel(itemList, layout);
                break;
            case Tablet:
                createTabletOperatorPanel(itemList, layout);
                break;
            case TV:
                createTabletOperatorPanel(itemList, layout);
                break;
        }
    }

    private void createCloseButton(@NonNull ViewGroup parent, @NonNull StyleService style) {
        ColorImageView closeButton = new ColorImageView(context);
        closeButton.setImageResource(R.drawable.player_error);
        closeButton.setColor(style.general.activeColor());
        // Attached first so that the parent supplies LinearLayout.LayoutParams to cast. Margins
        // scale with the device: at scale 2.0 they are 20 px at the top and 40 px on the right.
        parent.addView(closeButton);
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams)closeButton.getLayoutParams());
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.END;
        layoutParams.topMargin = Math.round(10 * Device.getScale());
        layoutParams.rightMargin = Math.round(20 * Device.getScale());
    }

    private void createPhoneOperatorPanel(@NonNull List<PanelItem> itemList, @NonNull ViewGroup parent) {
        ScrollView scrollView = new ScrollView(context);
        parent.addView(scrollView);
        // On phones the CollectionPanel is wrapped in a ScrollView so a long list can scroll.
        this.operatorPanel = CollectionPanel.base(context, Single.just(itemList));
        scrollView.addView(operatorPanel.view);
    }

    private void createTabletOperatorPanel(@NonNull List<PanelItem> itemList, @NonNull ViewGroup parent) {
        operatorPanel = new ManualScrollPanel(context, Single.just(itemList));
        parent.addView(operatorPanel.view);
        // Sized after addView for the same reason as the layout above: the params exist only once
        // the view is attached.
        ViewService.changeViewSize(operatorPanel.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setupOperatorPanel(@NonNull StyleService style) {
        operatorPanel.setStyle(style);
        // Preparation is asynchronous. On success the panel gets onShow and then onResume. On
        // error the overlay animates out and is removed, and the subclass reports the error.
        operatorPanel.prepare().subscribe(
            new Action() {
                @Override
                public void run() throws Exception {
                    operatorPanel.onShow();
                    operatorPanel.onResume();
                }
            },
            new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable error) throws Exception {
                    hide();
                    showError(error);
                }
            }
        );
    }

    /**
     * Subclasses decide how a preparation failure reaches the user; it is called after hide has
     * started.
     */
    abstract void showError(Throwable error);

    /**
     * Selection is reset to the first item only when keyboard selection is active, meaning on TV
     * or after any arrow key; touch-only use keeps no highlight.
     */
    public void show() {
        if (selectionIndex != null) {
            selectionIndex = 0;
            updateSelection();
        }
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.appear_operator_panel));
    }

    /**
     * The panel is removed in onAnimationEnd so the disappear animation plays fully. The cast
     * assumes the panel still has a parent at that moment.
     */
    public void hide() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.disappear_operator_panel);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd() {
                ViewGroup parent = (ViewGroup)getParent();
                parent.removeView(LoginOperatorPanel.this);
            }
        });
        startAnimation(animation);
    }

    /**
     * Returns true when the key was consumed. A null from checkKeyCode means the key is not a
     * remote key, so the caller can handle it.
     */
    public boolean handleKey(int keyCode) {
        RemoteDeviceService.Key key = remoteDeviceService.checkKeyCode(keyCode);
        if (key == null) {
            return false;
        }
        switch (key) {
            case Left:
                selectLeft();
                return true;
            case Right:
                selectRight();
                return true;
            case Center:
                confirmSelection();
                return true;
            // Back is consumed only while the panel is attached; otherwise it is returned to the
            // caller.
            case Back:
                if (getParent() != null) {
                    hide();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * The first arrow press only creates the highlight at 0. Moving left from 0 gives -1, which
     * updateSelection clamps back to 0.
     */
    private void selectLeft() {
        if (selectionIndex == null) {
            selectionIndex = 0;
        }
        else {
            --selectionIndex;
        }
        updateSelection();
    }

    /**
     * Moving right past the end is clamped: with 3 items, index 2 becomes 3 and is then set back
     * to 2.
     */
    private void selectRight() {
        if (selectionIndex == null) {
            selectionIndex = 0;
        }
        else {
            ++selectionIndex;
        }
        updateSelection();
    }

    /**
     * Nothing is tapped without a highlight. The index is in range because every path that sets it
     * goes through updateSelection.
     */
    private void confirmSelection() {
        if (selectionIndex == null) {
            return;
        }
        itemList.get(selectionIndex).onTap();
    }

    /**
     * Clamps first, then highlights exactly one item and clears the rest. With 4 items, index 5
     * becomes 3; with an empty list the index becomes null.
     */
    private void updateSelection() {
        if (itemList.isEmpty() || selectionIndex == null) {
            selectionIndex = null;
        }
        else if (selectionIndex < 0) {
            selectionIndex = 0;
        }
        else if (selectionIndex >= itemList.size()) {
            selectionIndex = itemList.size() - 1;
        }

        for (int index = 0; index < itemList.size(); ++index) {
            PanelItem panelItem = itemList.get(index);
            if (index == selectionIndex){
                panelItem.enableTVSelection();
            }
            else {
                panelItem.disableTVSelection();
            }
        }
    }
}
