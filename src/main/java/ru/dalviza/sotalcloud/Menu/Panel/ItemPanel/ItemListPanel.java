/*
 * Base for panels whose items come from a Single. The items are installed through setItemList,
 * where subclasses clear and fill their container, and the load is exposed as a Completable for
 * prepare and reload. An optional delay schedules repeated reloads on the main looper; pausing
 * drops the pending one and resuming plans it again. Left/Right fall back to moving the selection
 * through the items when the parent does not handle them.
 */
package ru.dalviza.sotalcloud.Menu.Panel.ItemPanel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItem;
import ru.dalviza.sotalcloud.Menu.Panel.Panel;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public abstract class ItemListPanel<ViewType extends View> extends Panel<ViewType> {

    /**
     * Built from the Single; each subscription runs the source again, so reload and prepare both
     * fetch anew.
     */
    @NonNull
    private Completable loadRequest;
    @NonNull
    protected List<PanelItem> itemList = new ArrayList<>();

    /**
     * Constructor
     */

    protected ItemListPanel(final Context context, final ViewType view, @NonNull Single<List<PanelItem>> loadRequest) {
        super(context, view);

        // Installs the items and then continues with the parent's prepare, so completion waits for
        // both.
        this.loadRequest = loadRequest
                .flatMapCompletable(new Function<List<PanelItem>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(@NonNull List<PanelItem> itemList) throws Exception {
                        setItemList(itemList);
                        return ItemListPanel.super.prepare();
                    }
                });
    }

    public void setLoadRequest(@NonNull Single<List<PanelItem>> loadRequest) {
        // Unlike the constructor, the replacement only installs items and does not chain the
        // parent's prepare.
        this.loadRequest = loadRequest.map(new Function<List<PanelItem>, List<PanelItem>>() {
            @Override
            public List<PanelItem> apply(@NonNull List<PanelItem> itemList) throws Exception {
                setItemList(itemList);
                return itemList;
            }
        }).toCompletable();
    }

    /**
     * State
     */

    @Override
    public void reload() {
        // Success unblocks the screen and the error path shows the error; both reschedule the next
        // reload when a delay is set.
        delegate.blockScreen();

        // observeOn affects only these callbacks; setItemList inside the request runs on whatever
        // thread the Single emits on.
        loadRequest
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        delegate.unblockScreen();

                        if (updateDalay != 0) {
                            planUpdateByTime(updateDalay);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable error) throws Exception {
                        delegate.showError(error);

                        if (updateDalay != 0) {
                            planUpdateByTime(updateDalay);
                        }
                    }
                });
    }

    @NonNull
    @Override
    public Completable prepare() {
        return loadRequest;
    }

    /**
     * Items
     */

    protected abstract void clearContainer();

    /**
     * The old views are removed before the list is replaced, then the new views are added and
     * registered as children.
     */
    protected void setItemList(@NonNull List<PanelItem> itemList) {
        clearContainer();
        this.itemList = itemList;

        updateItemContainer();
        setChildren(itemList);
    }

    protected abstract void updateItemContainer();

    /**
     * Selection
     */

    @Override
    public boolean canBeSelected() {
        // False for an empty list or one where no item is selectable.
        for (VisualElement panelItem : itemList) {
            if (panelItem.canBeSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    @Nullable
    protected List<? extends VisualElement> selectionList() {
        return itemList;
    }

    /**
     * Controller
     */

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key remoteKey, int keyCode, KeyEvent event) {
        if (super.handleRemoteKey(remoteKey, keyCode, event)) {
            return true;
        } else {
            switch (remoteKey) {
                case Left:
                    return selectPrevious();
                case Right:
                    return selectNext();
                default:
                    return false;
            }
        }
    }

    /**
     * Update
     */

    long updateDalay = 0;
    /**
     * Bound to the main looper, so scheduled reloads run on the UI thread.
     */
    Handler updateHanlder = new Handler(Looper.getMainLooper());
    Runnable updateRunable = new Runnable() {
        @Override
        public void run() {
            // While the panel is not Active, the reload is skipped; onResume plans it again.
            if (state == VisualElement.State.Active) {
                reload();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (updateDalay != 0) {
            planUpdateByTime(updateDalay);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes a pending reload; without this it could fire while paused.
        updateHanlder.removeCallbacks(updateRunable);
    }

    /**
     * Removing first keeps at most one pending reload however often this is called.
     */
    public void planUpdateByTime(long ms) {
        updateDalay = ms;
        updateHanlder.removeCallbacks(updateRunable);
        updateHanlder.postDelayed(updateRunable, ms);
    }
}
