/*
 * Wraps an Android view in a node of a tree of elements that share one delegate, one style and a
 * three-step lifecycle (Inactive, Paused, Active) passed down from parent to children. Children
 * added through addChild take the parent's delegate and style and are brought up to its current
 * state, and every lifecycle callback recurses through the tree. updateChildrenState pauses
 * children whose on-screen frame lies wholly outside this element's visible frame and resumes the
 * rest. Remote-control selection forms a chain from each element to one selected child through
 * tvSelection, picked from the list a subclass returns from selectionList, and key events travel
 * down that chain. prepare runs the children's asynchronous preparation one after another in list
 * order.
 */
package ru.dalviza.sotalcloud.Menu.Base;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Controller.ModuleDelegate;
import ru.dalviza.sotalcloud.Utility.Data.ImageLoader;
import ru.dalviza.sotalcloud.Utility.Data.Size;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;

/**
 * ViewType fixes the class of the wrapped view, so subclasses can call its own methods without
 * casts.
 */
public class  VisualElement <ViewType extends View> {
    @NonNull final protected Context context;
    @NonNull final public ViewType view;
    /**
     * Starts as the shared null object rather than null, and setDelegate keeps it that way, so
     * calls through delegate need no null check.
     */
    @NonNull protected ModuleDelegate delegate = ModuleDelegate.nullObject;
    @NonNull protected StyleService style = StyleService.emptyStyle;

    public enum State {Inactive, Paused, Active}
    /**
     * Becomes Paused on onShow, Active on onResume, Paused on onPause and Inactive on onStop;
     * addChild reads it to bring a new child to the same state.
     */
    @NonNull protected State state = State.Inactive;

    public VisualElement(@NonNull Context context, @NonNull ViewType view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Only forwards the call to each child, recursing through the tree.
     */
    public void reload() {
        for (VisualElement visualElement : childElements) {
            visualElement.reload();
        }
    }


    private final ArrayList<VisualElement> childElements = new ArrayList<>();
    /**
     * When false, updateChildrenState skips the on-screen test and resumes every paused
     * descendant.
     */
    private boolean checkChildFrame = true;

    /**
     * Takes effect at once only while this element is Active; in any other state the new mode is
     * used the next time updateChildrenState runs.
     */
    public void checkChildFrame(boolean enable) {
        checkChildFrame = enable;
        if (state == State.Active)
            updateChildrenState();
    }

    public void updateChildrenState() {
        // With the frame test off, paused children are resumed and each child's subtree is then
        // checked under that child's own setting.
        if (!checkChildFrame) {
            for (VisualElement visualElement : childElements) {
                if (visualElement.state == State.Paused) {
                    visualElement.onResume();
                }
                visualElement.updateChildrenState();
            }
            return;
        }

        // Only a BaseView can report its screen frame; for any other view this method changes
        // nothing.
        if (view instanceof BaseView) {
            Rect thisFrame = ((BaseView) view).getFrameOnScreen();
            // A frame with no width or height means nothing of this element is visible, so the
            // whole subtree is paused.
            if (thisFrame.width() <= 0 || thisFrame.height() <= 0) {
                onPause();
                return;
            }
            // Clip to the device screen so only the visible part of a partly off-screen parent
            // counts; for example, a frame from -100 to 500 on a 1920-pixel-wide screen becomes 0
            // to 500.
            thisFrame.left = Math.max(thisFrame.left, 0);
            thisFrame.top = Math.max(thisFrame.top, 0);
            thisFrame.right = Math.min(thisFrame.right, Device.getWidth());
            thisFrame.bottom = Math.min(thisFrame.bottom, Device.getHeight());

            // children lying outside the visible frame are paused, the rest are resumed
            for (VisualElement visualElement : childElements) {
                View view = visualElement.view;
                if (!(view instanceof BaseView)) continue;
                Rect childFrame = ((BaseView) view).getFrameOnScreen();

                // Each value is the gap between the child and one side of this frame and is
                // positive only when the child lies wholly beyond that side. Example: this frame
                // has left 0 and right 1000, the child has left 1200 and right 1500, so
                // intersetRight is 200 and the child is paused; a child exactly touching the edge
                // gives 0 and stays resumed.
                int insetLeft = thisFrame.left - childFrame.right;
                int insetTop = thisFrame.top - childFrame.bottom;
                int intersetRight = childFrame.left - thisFrame.right;
                int intersetBottom = childFrame.top - thisFrame.bottom;
                int maxInset = Math.max(Math.max(insetLeft, insetTop), Math.max(intersetRight, intersetBottom));
                if (maxInset > 0) {
                    if (visualElement.state == State.Active)
                        visualElement.onPause();
                } else {
                    if (visualElement.state == State.Paused)
                        visualElement.onResume();
                    // Only children that stay visible are checked further down; a paused child's
                    // subtree was already paused by its own onPause.
                    visualElement.updateChildrenState();
                }
            }
        }
    }

    /**
     * Replaces the child list; each new child goes through addChild and so receives this element's
     * delegate, style and state.
     */
    protected void setChildren(@NonNull List<? extends VisualElement> visualElementList) {
        removeAllChildren();
        addChildren(visualElementList);
    }

    protected void addChildren(@NonNull List<? extends VisualElement> visualElementList) {
        for (VisualElement visualElement : visualElementList) {
            addChild(visualElement);
        }
    }

    protected void addChild(@NonNull VisualElement visualElement) {
        // Adding an element that is already a child is ignored, so it never receives its setup
        // calls twice.
        if (childElements.contains(visualElement)) return;

        childElements.add(visualElement);
        visualElement.setDelegate(delegate);
        visualElement.setStyle(style);
        setState(visualElement);
    }

    protected void removeChild(@NonNull VisualElement visualElement) {
        // Active falls through to Paused, so an active child is paused and then stopped while a
        // paused one is only stopped; under an Inactive parent the child is simply dropped from
        // the list.
        switch (state) {
            case Active:
                visualElement.onPause();
            case Paused:
                visualElement.onStop();
                break;
        }
        childElements.remove(visualElement);
    }

    protected void removeAllChildren() {
        childElements.clear();
    }


    /**
     * The style reaches the whole subtree before updateViewStyle runs, so an override of that hook
     * already sees the new value in the field.
     */
    public void setStyle(@NonNull StyleService style) {
        this.style = style;
        if (view instanceof BaseView) {
            ((BaseView) view).setStyle(style);
        }
        for (int i=0; i<childElements.size(); i++) {
            childElements.get(i).setStyle(style);
        }
        updateViewStyle();
    }

    /**
     * Hook called at the end of setStyle; empty here.
     */
    protected void updateViewStyle(){
    }

    /**
     * Showing leaves the subtree Paused, not Active; onResume has to follow to activate it.
     */
    public void onShow() {
        state = State.Paused;
        for (VisualElement visualElement : childElements) {
            visualElement.onShow();
        }
    }

    /**
     * Resumes every child whatever its frame; updateChildrenState can pause the off-screen ones
     * afterwards.
     */
    public void onResume() {
        state = State.Active;
        if (view instanceof BaseView) {
            ((BaseView) view).setActive(true);
        }
        for (VisualElement visualElement : childElements) {
            visualElement.onResume();
        }
    }

    public void onPause() {
        state = State.Paused;
        if (view instanceof BaseView) {
            ((BaseView) view).setActive(false);
        }
        for (VisualElement visualElement : childElements) {
            visualElement.onPause();
        }
    }

    public void onStop() {
        state = State.Inactive;
        for (VisualElement visualElement : childElements) {
            visualElement.onStop();
        }
    }

    /**
     * Replays the calls this element has received so a child added late ends up in the same state:
     * onShow then onPause for Paused, onShow then onResume for Active.
     */
    private void setState(@NonNull VisualElement visualElement) {
        switch (state) {
            case Inactive:
                break;
            case Paused:
                visualElement.onShow();
                visualElement.onPause();
                break;
            case Active:
                visualElement.onShow();
                visualElement.onResume();
                break;
        }
    }


    public void setDelegate(@Nullable ModuleDelegate delegate) {
        // A null delegate is replaced by the null object so the field stays non-null.
        this.delegate = delegate != null ? delegate : ModuleDelegate.nullObject;
        updateChildrenDelegate();
    }

    private void updateChildrenDelegate() {
        for (int i=0; i<childElements.size(); i++) {
            VisualElement visualElement = childElements.get(i);
            visualElement.setDelegate(delegate);
            // Each child gets this element's style again along with the delegate.
            visualElement.setStyle(style);
        }
    }



    /**
     * Looks the target view up inside this element's view by resource id.
     */
    protected void setBackground(int resId, String url, int defaultColor) {
        setBackground(view.findViewById(resId), url, defaultColor);
    }

    protected void setBackground(View view, String url, int defaultColor) {
        // The default colour is set first so it shows until the image loads, and it is all that a
        // view other than ImageView receives.
        view.setBackgroundColor(defaultColor);
        if (view instanceof ImageView) {
            ImageLoader.Task task = ImageLoader.createTask((ImageView) view);
            task.link = url;
            ImageLoader.load(context, task);
        }
    }


    @NonNull
    public Completable prepare() {
        // Starts from an already completed Completable so an element without children completes at
        // once; andThen subscribes to each child's prepare only after the previous one completes.
        Completable result = Completable.complete();
        for (VisualElement visualElement : childElements) {
            result = result.andThen(visualElement.prepare());
        }
        return result;
    }



    /**
     * The child holding remote-control selection inside this element; following these fields down
     * from the top element leads to the element that receives keys.
     */
    @Nullable private VisualElement tvSelection;


    /**
     * selectNext and selectPrevious skip any element that returns false here; this base version
     * always returns true.
     */
    public boolean canBeSelected() {
        return true;
    }

   
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int action, KeyEvent event) {
        // With no selected child no key is consumed; returning false tells the caller to handle
        // the key itself.
        if (tvSelection == null) return false;

        return tvSelection.handleRemoteKey(key, action, event);
    }

    
    public void enableTVSelection() {
        // Marks this element as on the selection path and passes that down; if nothing is selected
        // yet, the first selectable item of selectionList is picked.
        isSelected = true;
        if (tvSelection != null) {
            tvSelection.enableTVSelection();
        }
        if (tvSelection == null) {
            selectNext();
        }
    }

    
    public void disableTVSelection() {
        isSelected = false;
        if (tvSelection != null) {
            tvSelection.disableTVSelection();
        }
    }

    /**
     * True while this element lies on the selection path; changeTVSelection uses it to decide
     * whether a newly selected child is enabled or disabled.
     */
    private boolean isSelected = false;

    /**
     * Moves selection to the first selectable item after the current one, scanning from the start
     * when nothing, or an item not in the list, is selected. Example: with three items and index 1
     * selected, the scan starts at 2; with index 2 selected the loop never runs, false is returned
     * and the selection stays, so the caller can use the key.
     */
    protected boolean selectNext() {
        List<? extends VisualElement> selectionList = selectionList();
        // A missing or empty list clears the selection.
        if (selectionList == null || selectionList.isEmpty()) {
            changeTVSelection(null);
            return false;
        }

        int index = 0;
        if (tvSelection != null && selectionList.contains(tvSelection)) {
            index = selectionList.indexOf(tvSelection) + 1;
        }

        for (int i = index; i < selectionList.size(); i++) {
            VisualElement selectedView = selectionList.get(i);
            if (selectedView.canBeSelected()) {
                changeTVSelection(selectedView);
                return true;
            }
        }

        return false;
    }

    protected boolean selectPrevious() {
        List<? extends VisualElement> selectionList = selectionList();
        if (selectionList == null || selectionList.isEmpty()) {
            changeTVSelection(null);
            return false;
        }

        // Starting from size makes the scan begin at the last item when nothing is selected; the
        // loop reads i - 1, so with index 0 selected it never runs and returns false.
        int index = selectionList.size();
        if (tvSelection != null && selectionList.contains(tvSelection)) {
            index = selectionList.indexOf(tvSelection);
        }

        for (int i = index; i > 0; i--) {
            VisualElement selectedView = selectionList.get(i - 1);
            if (selectedView.canBeSelected()) {
                changeTVSelection(selectedView);
                return true;
            }
        }

        return false;
    }

    @Nullable
    public VisualElement getTvSelection() {
        return tvSelection;
    }

    /**
     * The old item is always disabled first; the new one is enabled only if this element is itself
     * selected, so a selection can be set on an element that is not on the path.
     */
    protected void changeTVSelection(@Nullable VisualElement visualElement) {
        if (tvSelection != null) {
            tvSelection.disableTVSelection();
        }

        tvSelection = visualElement;

        if (tvSelection != null) {
            if (isSelected) {
                tvSelection.enableTVSelection();
            } else {
                tvSelection.disableTVSelection();
            }
        }
    }

    /**
     * This base version has nothing to select, so selectNext and selectPrevious clear the
     * selection and return false.
     */
    @Nullable
    protected List<? extends VisualElement> selectionList() {
        return null;
    }

   
    /**
     * Follows tvSelection down to the deepest selected element; returns null when nothing is
     * selected here.
     */
    @Nullable
    protected VisualElement getLeafSelection() {
        if (tvSelection == null) return null;

        VisualElement leafSelection = tvSelection.getLeafSelection();
        return leafSelection == null ? tvSelection : leafSelection;
    }


    /**
     * The resource-id overloads look the view up inside this element's view and pass it on to
     * ViewService.
     */
    protected void changeViewSize(int resId, @NonNull Size size) {
        changeViewSize(resId, size.width, size.height);
    }

    protected void changeViewSize(int resId, @Nullable Integer width, @Nullable Integer height) {
        changeViewSize(view.findViewById(resId), width, height);
    }

    protected void changeViewSize(View view, @NonNull Size size) {
        ViewService.changeViewSize(view, size);
    }

    protected void changeViewSize(View view, @Nullable Integer width, @Nullable Integer height) {
        ViewService.changeViewSize(view, width, height);
    }

    protected Rect getViewMargins(int resId) {
        return getViewMargins(view.findViewById(resId));
    }

    protected Rect getViewMargins(View view) {
        return ViewService.getViewMargins(view);
    }

    protected void changeViewMargins(int resId, Rect rect) {
        changeViewMargins(view.findViewById(resId), rect);
    }

    protected void changeViewMargins(View view, Rect rect) {
        ViewService.changeViewMargins(view, rect);
    }

    @NonNull
    protected Size getViewSize(int resId) {
        return getViewSize(view.findViewById(resId));
    }

    @NonNull
    protected Size getViewSize(View view) {
        return ViewService.getViewSize(view);
    }
}
