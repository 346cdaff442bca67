/*
 * Builds a genre screen from three children: a banner, a row of genre buttons and a panel of
 * assets. The genres come either from the list of all genres or from one category. The constructor
 * creates the banner and both panels. prepare() must then be subscribed to fill the button panel.
 * When the button panel reports a genre, changeGenre switches the asset panel and updates the
 * top-bar title. The title is set whichever comes first, the genre or the title service, because
 * each path checks for the other. Up/Down keys move the selection between the button panel and the
 * asset panel.
 */
package ru.dalviza.sotalcloud.Menu.Module.Category;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Category;
import ru.dalviza.sotalcloud.Menu.Assets.Genre;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Fabric.PanelFabric;
import ru.dalviza.sotalcloud.Menu.Panel.Panel;
import ru.dalviza.sotalcloud.Menu.TopBar.TopBarTitle;
import ru.dalviza.sotalcloud.Net.CategoryRequest;
import ru.dalviza.sotalcloud.Net.GenreRequest;
import ru.dalviza.sotalcloud.Utility.AppLog;
import ru.dalviza.sotalcloud.Utility.Data.DataManager;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;

public class GenreModule extends ru.dalviza.sotalcloud.Menu.Module.Module<GenreModuleView> {
    @NonNull
    private final GenreButtonPanel genreButtonPanel;
    @NonNull
    private final GenreAssetPanel genreAssetPanel;
    /**
     * When null, prepare asks for all genres instead of searching for a category, and the banner
     * type string contains the text "null" in the category slot.
     */
    @Nullable
    private final String categoryExtID;
    @NonNull
    private final String genreExtID;
    /**
     * Stays null until the button panel first calls changeGenre, and updateTitle leaves the title
     * alone while it is null.
     */
    private Genre activeGenre;
    /**
     * Kept from updateTitle so that a later changeGenre can retitle the bar, and null until then.
     */
    private TopBarTitle titleService;

    public GenreModule(Context context, @Nullable String categoryExtID, @NonNull String genreExtID) {
        super(context, new GenreModuleView(context));
        this.categoryExtID = categoryExtID;
        this.genreExtID = genreExtID;
        // Runs before the panels are built, so the banner panel becomes the first child, ahead of
        // the button and asset panels.
        createBanner();

        // This anonymous subclass only forwards the button panel's genre callback to the module's
        // private changeGenre.
        genreButtonPanel = new GenreButtonPanel(context, view.genreButtonContainer, view.getGenreScrollView()) {
            @Override
            public void changeGenre(@NonNull Genre genre) {
                GenreModule.this.changeGenre(genre);
            }
        };
        addChild(genreButtonPanel);

        genreAssetPanel = new GenreAssetPanel(context, view.assetContainer);
        genreAssetPanel.setContainer(view.getAssetScrollView());
        addChild(genreAssetPanel);
    }

    /**
     * Tags the banner as "Genre:<category>:<genre>", so category "films" and genre "drama" give
     * "Genre:films:drama". Any exception from building the tag or the panel is logged, and the
     * module goes on without a banner.
     */
    private void createBanner() {
        try {
            DataManager.XMLTag bannerTag = DataManager.createTag("Banner");
            bannerTag.parameterList.put("bannerType", "Genre:" + categoryExtID + ":" + genreExtID);
            Panel panel = new PanelFabric(context).create(bannerTag, null);
            addChild(panel);
            view.bannerContainer.addView(panel.view);
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    @Override
    public void setStyle(@NonNull StyleService style) {
        // The base class receives a style whose cgrid_margin_top is replaced by 18, not the style
        // as passed in.
        super.setStyle(style.change("cgrid_margin_top", 18));
    }

    @Override
    public void updateTitle(TopBarTitle titleService) {
        this.titleService = titleService;
        if (activeGenre != null) {
            this.titleService.setTitle(activeGenre.title);
        }
    }

    @Override
    public void updateChildrenState() {

    }

    @Override
    @NonNull
    public Completable prepare() {
        // The parentheses keep both map steps in the category branch only. There the search result
        // is reduced to one category, with an error that quotes the id if it is missing. The asset
        // panel gets that category before its genreList is passed on. Nothing runs until the
        // returned Completable is subscribed.
        return (categoryExtID == null ? GenreRequest.all().getUIRequest() : CategoryRequest.search(categoryExtID).getUIRequest()
                .map(CategoryRequest.searchSingleValue("Category \"" + categoryExtID + "\" not found"))
                .map(new Function<Category, List<Genre>>() {
                    @Override
                    public List<Genre> apply(@NonNull Category category) throws Exception {
                        genreAssetPanel.setCategory(category);
                        return category.genreList;
                    }
                })
        ).flatMapCompletable(new Function<List<Genre>, CompletableSource>() {
            @Override
            public CompletableSource apply(@NonNull List<Genre> genreList) throws Exception {
                // The genre list, from either branch, ends up in the button panel, and the
                // Completable finishes right after.
                genreButtonPanel.setGenres(genreList);
                return Completable.complete();
            }
        });
    }

    /**
     * The asset panel is switched before activeGenre is stored, and the title changes only once a
     * title service has arrived.
     */
    private void changeGenre(Genre genre) {
        genreAssetPanel.setGenre(genre);
        activeGenre = genre;
        if (titleService != null) {
            titleService.setTitle(activeGenre.title);
        }
    }

    @Override
    @Nullable
    protected List<? extends VisualElement> selectionList() {
        List<VisualElement> list = new ArrayList<>();
        list.add(genreButtonPanel);
        list.add(genreAssetPanel);
        return list;
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int keyCode, KeyEvent event) {
        // The base class handles the key first, and only keys it leaves unhandled can move the
        // selection.
        if (super.handleRemoteKey(key, keyCode, event)) return true;

        switch (key) {
            case Up:
                return selectPrevious();
            case Down:
                return selectNext();
        }

        return false;
    }
}
