/*
 * Module for one category, or for all genres when no category id is given, made of a genre button
 * row, an asset grid filtered by the chosen genre, and a genre banner. prepare loads the genres;
 * for a category it first passes the category to the asset panel. Setting the genres applies the
 * first one, which rebuilds the banner, filters the grid and updates the top bar title. Up and
 * Down move focus between the button row and the grid.
 */
package ru.dalviza.sotalcloud.Menu.Module.Category;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Category;
import ru.dalviza.sotalcloud.Menu.Assets.Genre;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Fabric.PanelFabric;
import ru.dalviza.sotalcloud.Menu.Module.Module;
import ru.dalviza.sotalcloud.Menu.Panel.Panel;
import ru.dalviza.sotalcloud.Menu.TopBar.TopBarTitle;
import ru.dalviza.sotalcloud.Net.CategoryRequest;
import ru.dalviza.sotalcloud.Net.GenreRequest;
import ru.dalviza.sotalcloud.Utility.AppLog;
import ru.dalviza.sotalcloud.Utility.Data.DataManager;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;

public class GenreCategoryModule extends Module<GenreModuleView> {

    private TopBarTitle titleService;
    private Genre activeGenre;
    private String categoryTitle;
    @NonNull
    private final GenreButtonPanel genreButtonPanel;
    @NonNull
    private final GenreAssetPanel genreAssetPanel;
    @Nullable
    private final String categoryExtID;
    /**
     * Genre last chosen in the button row; createBanner reads its extid.
     */
    private Genre genreExtID;
    @Nullable
    private Panel bannerPanel;

    public GenreCategoryModule(Context context, @Nullable String categoryExtID) {
        super(context, new GenreModuleView(context));

        this.categoryExtID = categoryExtID;

        genreButtonPanel = new GenreButtonPanel(context, view.genreButtonContainer, view.getGenreScrollView()) {
            @Override
            public void changeGenre(@NonNull Genre genre) {
                // createBanner reads genreExtID, so it is assigned first.
                genreExtID = genre;
                createBanner();
                GenreCategoryModule.this.changeGenre(genre);
            }
        };
        addChild(genreButtonPanel);

        genreAssetPanel = new GenreAssetPanel(context, view.assetContainer);
        genreAssetPanel.setContainer(view.getAssetScrollView());
        addChild(genreAssetPanel);
    }

    private void createBanner() {
        try {
            // The banner type is Genre:<category id>:<genre extid>, and PanelFabric builds the
            // panel from the tag. Any previous banner child is removed before the new one is
            // attached. An exception anywhere here is logged, not propagated.
            DataManager.XMLTag xmlBanner = DataManager.createTag("Banner");
            xmlBanner.parameterList.put("bannerType", "Genre" + ":" + categoryExtID + ":" + genreExtID.extid);
            PanelFabric panelFabric = new PanelFabric(context);
            Panel panel = panelFabric.create(xmlBanner, null);
            if (bannerPanel != null) {
                removeChild(bannerPanel);
            }
            addChild(panel);
            view.setBanner(panel.view);
            bannerPanel = panel;
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    @Override
    public void setStyle(@NonNull StyleService style) {
        // The style goes to the base class with cgrid_margin_top changed to 18.
        super.setStyle(style.change("cgrid_margin_top", 18));
    }

    @Override
    public void updateTitle(TopBarTitle titleService) {
        this.titleService = titleService;

        // Before the first genre is applied, only the service is stored; changeGenre sets the
        // title later.
        if (activeGenre != null) {
            this.titleService.setTitle(categoryTitle + " / " + activeGenre.title);
        }
    }

    @Override
    public void updateChildrenState() {
    }

    @Override
    public @NonNull Completable prepare() {
        Single<List<Genre>> genreRequest;
        if (categoryExtID == null) {
            genreRequest = GenreRequest.all().getUIRequest();
        } else {
            // The search result is reduced to one category by searchSingleValue, which is given
            // the not-found message. The category's title and filter are recorded before its
            // genres are passed on.
            genreRequest = CategoryRequest
                    .search(categoryExtID)
                    .getUIRequest()
                    .map(CategoryRequest.searchSingleValue("Category \"" + categoryExtID + "\" not found"))
                    .map(new Function<Category, List<Genre>>() {
                        @Override
                        public List<Genre> apply(@NonNull Category category) throws Exception {
                            categoryTitle = category.title;
                            // The category is set before setGenres runs below, so the first
                            // genre's load already carries the category filter.
                            genreAssetPanel.setCategory(category);
                            return category.genreList;
                        }
                    });
        }
        return genreRequest
                .flatMapCompletable(new Function<List<Genre>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(@NonNull List<Genre> genreList) throws Exception {
                        // Setting the genres also applies the first one through the button panel's
                        // changeGenre.
                        genreButtonPanel.setGenres(genreList);
                        return Completable.complete();
                    }
                });
    }

    private void changeGenre(Genre genre) {
        // Reached through the button panel's changeGenre, after the banner has been rebuilt.
        genreAssetPanel.setGenre(genre);
        activeGenre = genre;
        if (titleService != null) {
            titleService.setTitle(categoryTitle + " / " + activeGenre.title);
        }
    }

    @Nullable
    @Override
    protected List<? extends VisualElement> selectionList() {
        // Up and Down in handleRemoteKey step through this list: the button row first, then the
        // grid.
        List<VisualElement> list = new ArrayList<>();
        list.add(genreButtonPanel);
        list.add(genreAssetPanel);
        return list;
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int keyCode, KeyEvent event) {
        // Keys the base handling consumes stop here; otherwise Up and Down move the focus between
        // the two panels.
        if (super.handleRemoteKey(key, keyCode, event)) return true;

        switch (key) {
            case Up:
                return selectPrevious();
            case Down:
                return selectNext();
            default:
                return false;
        }
    }
}
