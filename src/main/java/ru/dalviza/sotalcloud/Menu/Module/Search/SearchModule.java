/*
 * Builds the search screen as a list of panels: the search input panel first, then up to two
 * result panels, one for movies and series packages and one for channels. When the search panel
 * fires its action, the screen is blocked, results are fetched, the panel list is rebuilt from
 * them and each panel is prepared in turn before the screen is unblocked. The constructor starts
 * from an empty result list, so at first only the search panel is shown.
 */
package ru.dalviza.sotalcloud.Menu.Module.Search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.Movie;
import ru.dalviza.sotalcloud.Menu.Assets.SeriesPackage;
import ru.dalviza.sotalcloud.Menu.Module.ComplexModule;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItem;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItemBuilder;
import ru.dalviza.sotalcloud.Menu.Panel.ItemPanel.CollectionPanel;
import ru.dalviza.sotalcloud.Menu.Panel.Panel;
import ru.dalviza.sotalcloud.Utility.AppLog;

public class SearchModule extends ComplexModule {
    @NonNull
    private final SearchPanel searchPanel;

    public SearchModule(@NonNull Context context) {
        super(context);

        searchPanel = new SearchPanel(context);

        // The action reloads the results and then hides the keyboard through the delegate.
        // SearchPanel runs it only when the field text is non-empty.
        searchPanel.setSearchAction(new Runnable() {
            @Override
            public void run() {
                updateSearchResult();
                delegate.hideKeyboard();
            }
        });

        // An empty asset list makes both filtered lists empty, so the initial panel list holds
        // only the search panel.
        updatePanels(new ArrayList<BaseVideoAsset>());
    }

    @Nullable
    @Override
    public String additionalButtonTitle() {
        return null;
    }

    //
    // Search
    //

    private void updateSearchResult() {
        // The block is released on both terminal paths. doOnError unblocks on failure before the
        // error reaches AppLog's consumer, and the completion action unblocks on success.
        delegate.blockScreen();

        searchPanel.searchRequest().flatMapCompletable(new Function<List<BaseVideoAsset>, CompletableSource>() {
            @Override
            public CompletableSource apply(@NonNull List<BaseVideoAsset> assets) throws Exception {
                // Panels are rebuilt from the new results before any preparation starts.
                updatePanels(assets);

                Completable completable = Completable.complete();
                // andThen runs each panel's prepare only after the previous one completes, in list
                // order. An error from any of them ends the chain and goes to doOnError.
                for (Panel panel : panelList) {
                    completable = completable.andThen(panel.prepare());
                }

                return completable;
            }

        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                delegate.unblockScreen();
            }
        }).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                delegate.unblockScreen();
            }
        }, AppLog.errorConsumer());
    }

    //
    // Panels
    //

    private void updatePanels(@NonNull List<BaseVideoAsset> assets) {
        setPanels(generatePanels(assets));
    }

    @NonNull
    private List<Panel> generatePanels(@NonNull List<BaseVideoAsset> assets) {
        // A capacity of 3 covers the most this method adds: the search panel, one movie panel and
        // one channel panel.
        List<Panel> panels = new ArrayList<>(3);

        // The search panel is always the first entry, even when the search returned nothing.
        panels.add(searchPanel);

        List<BaseVideoAsset> assetList;

        assetList = getMovieList(assets);
        // A category with no assets gets no panel. For example, a result holding only channels
        // yields two panels: search and channels.
        if (!assetList.isEmpty()) {
            panels.add(generatePanel(assetList));
        }

        assetList = getChannelList(assets);
        if (!assetList.isEmpty()) {
            panels.add(generatePanel(assetList));
        }

        return panels;
    }

    @NonNull
    private List<BaseVideoAsset> getMovieList(@NonNull List<BaseVideoAsset> assets) {
        List<BaseVideoAsset> assetList = new ArrayList<>();

        // Movies and series packages go into the same list in their input order. Any other asset
        // type is left out here.
        for (BaseVideoAsset asset : assets) {
            if (asset instanceof Movie) {
                assetList.add(asset);
            } else if (asset instanceof SeriesPackage) {
                assetList.add(asset);
            }
        }

        return assetList;
    }

    @NonNull
    private List<BaseVideoAsset> getChannelList(@NonNull List<BaseVideoAsset> assets) {
        List<BaseVideoAsset> assetList = new ArrayList<>();

        for (BaseVideoAsset asset : assets) {
            if (asset instanceof Channel) {
                assetList.add(asset);
            }
        }

        return assetList;
    }

    @NonNull
    private Panel generatePanel(@NonNull List<BaseVideoAsset> assets) {
        // One builder is shared by every item created for this panel.
        PanelItemBuilder itemBuilder = new PanelItemBuilder(context);

        List<PanelItem> itemList = new ArrayList<>();
        for (BaseVideoAsset asset : assets) {
            itemList.add(itemBuilder.create(asset));
        }

        // The items are already built, so the panel receives them through a Single that emits at
        // once.
        return CollectionPanel.base(context, Single.just(itemList));
    }
}
