/*
 * Stacks a list of panels vertically inside a scroll view and loads them in two stages. prepare()
 * readies only as many panels as fit on one screen, and onResume() then readies the rest through
 * loadRequest(). Both stages share loadedPanelCount, which setPanels() resets and each finished
 * panel advances, so the second stage starts where the first stopped. The remote's Up and Down
 * keys move the selection among the panels, and the view scrolls to keep it visible.
 */
package ru.dalviza.sotalcloud.Menu.Module;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Panel.Panel;
import ru.dalviza.sotalcloud.Menu.TopBar.TopBarTitle;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.AppLog;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.View.AlertMessage;
import ru.dalviza.sotalcloud.Utility.View.CustomVerticalScrollView;

public class ComplexModule extends Module<ComplexModuleView> {

    public ComplexModule(@NonNull Context context) {
        super(context, new ComplexModuleView(context));
        view.setScrollDelegate(new CustomVerticalScrollView.Delegate() {
            @Override
            public void didScroll(int scrollY) {
                updateChildrenState();
            }
        });
    }

    /**
     * A null title makes updateTitle show the app logo instead of text.
     */
    public void setTitle(@Nullable String title) {
        this.title = title;
    }
    private String title;

    @Override
    public void onResume() {
        super.onResume();
        // Starts a load only when none is running. The disposable is cleared on completion but not
        // on error, so after a failure later resumes start no load until onPause clears it.
        if (loadDisposable == null) {
            loadDisposable = loadRequest().subscribe(
                    () -> loadDisposable = null,
                    throwable -> delegate.showError(throwable));
        }
    }
    @Nullable private Disposable loadDisposable;

    @Override
    public void onPause() {
        // The next onResume restarts loading from loadedPanelCount.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        super.onPause();
    }

    @Override
    public void updateTitle(TopBarTitle titleBar) {
        if (title == null)
            titleBar.setLogo(R.drawable.main_logo);
        else
            titleBar.setTitle(title);
    }

    /**
     * Resets the loaded count to zero and rebuilds the container so its child views follow the
     * list order.
     */
    public void setPanels(@NonNull List<Panel> panelList) {
        this.panelList = panelList;
        loadedPanelCount = 0;
        updatePanelContainer();
        setChildren(panelList);
    }

    private void updatePanelContainer() {
        view.panelContainer().removeAllViews();
        if (panelList != null) {
            for (Panel panel: panelList) {
                view.panelContainer().addView(panel.view);
            }
        }
    }

    @Nullable protected List<Panel> panelList;
    private int loadedPanelCount = 0;

    // VisualElement

    @NonNull
    @Override
    public Completable prepare() {
        // Loads panels one by one until the loaded ones are taller than the device height or all
        // are loaded. With a height of 1080 and panels 400 high, panels 0, 1 and 2 are prepared;
        // the content height then reaches 1200 and loading stops, leaving the rest to
        // loadRequest().
        return AlertMessage.checkInternetConnection(context).andThen(Completable.create(emitter -> loadNextPanel(emitter)));
    }

    /**
     * Recursive step: each success advances loadedPanelCount and fetches the next panel. A panel
     * error is logged and ends the sequence with that error.
     */
    private void loadNextPanel(@NonNull CompletableEmitter emitter) {
        Panel nextPanel = getNextPanel();
        if (nextPanel == null) {
            emitter.onComplete();
        }
        else {
            nextPanel.prepare()
                    .onErrorResumeNext(new Function<Throwable, CompletableSource>() {
                        @Override
                        public CompletableSource apply(@NonNull Throwable throwable) throws Exception {
                            AppLog.error(throwable);
                            return Completable.error(throwable);
                        }
                    })
                    .subscribe(
                            new Action() {
                                @Override
                                public void run() throws Exception {
                                    loadedPanelCount++;
                                    loadNextPanel(emitter);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Exception {
                                    emitter.onError(throwable);
                                }
                            });
        }
    }

    private Panel getNextPanel() {
        // The height check comes first, so once the loaded panels fill the screen no panel is
        // returned even if some remain.
        if (getContentHeight() > Device.getHeight()) {
            return null;
        }
        else if (panelList == null || loadedPanelCount >= panelList.size()) {
            return null;
        }
        return panelList.get(loadedPanelCount);
    }

    /**
     * Sums getSize().height over the first loadedPanelCount panels only, bounded by the list size.
     */
    private int getContentHeight() {
        if (panelList == null) {
            return 0;
        }
        int contentHeight = 0;
        for (int i = 0; i < loadedPanelCount && i < panelList.size(); i++) {
            contentHeight += panelList.get(i).getSize().height;
        }
        return contentHeight;
    }

    @NonNull
    public Completable loadRequest() {
        Completable completable = Completable.complete();
        Action panelLoadCompleteAction = new Action() {
            @Override
            public void run() throws Exception {
                loadedPanelCount++;
            }
        };
        if (panelList != null) {
            for (int i = loadedPanelCount; i < panelList.size(); i++) {
                completable = completable
                        .andThen(panelList.get(i).prepare())
                        .andThen(Completable.fromAction(panelLoadCompleteAction))
                        .onErrorResumeNext(new Function<Throwable, CompletableSource>() {
                            @Override
                            public CompletableSource apply(@NonNull Throwable throwable) throws Exception {
                                AppLog.error(throwable);
                                return Completable.fromAction(panelLoadCompleteAction);
                            }
                        });
            }
        }
        return completable;
    }

    @Nullable
    @Override
    protected List<? extends VisualElement> selectionList() {
        return panelList;
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int i, KeyEvent keyEvent) {
        boolean isHandled;
        if (super.handleRemoteKey(key, i, keyEvent))
            isHandled = true;
        else {
            switch (key) {
                case Down:
                    isHandled = selectNext();
                    break;
                case Up:
                    isHandled = selectPrevious();
                    break;
                default:
                    isHandled = false;
            }
        }
        VisualElement selectionView = getLeafSelection();
        if (selectionView != null) {
            view.scrollToView(selectionView.view);
        }
        return isHandled;
    }

    private class ObserverDisposable implements Disposable {
        private boolean isDisposed = false;

        @Override
        public void dispose() {
            isDisposed = true;
        }

        @Override
        public boolean isDisposed() {
            return isDisposed;
        }
    }
}
