/*
 * Shows one catalog category as a stack of panels. prepare() searches for the category by name,
 * takes the first match, and turns it into an optional banner panel plus one video panel per
 * genre, which are handed to the ComplexModule base and prepared in order. The title comes from
 * the found category and reaches the top bar once both the bar and the title are known, so the two
 * may arrive in either order.
 */
package ru.dalviza.sotalcloud.Menu.Module.Category;

import android.content.Context;
import android.support.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Menu.Assets.Category;
import ru.dalviza.sotalcloud.Menu.Assets.Genre;
import ru.dalviza.sotalcloud.Menu.Fabric.PanelFabric;
import ru.dalviza.sotalcloud.Menu.Module.ComplexModule;
import ru.dalviza.sotalcloud.Menu.Panel.Panel;
import ru.dalviza.sotalcloud.Menu.TopBar.TopBarTitle;
import ru.dalviza.sotalcloud.Net.CategoryRequest;
import ru.dalviza.sotalcloud.Utility.AppLog;
import ru.dalviza.sotalcloud.Utility.Data.DataManager;

public class CategoryModule extends ComplexModule {

    /**
     * categoryName is the search key used by prepare(); type is copied unchanged into every video
     * panel's parameters.
     */
    public CategoryModule(Context context, @NonNull String categoryName, @NonNull String type) {
        super(context);
        this.categoryName = categoryName;
        this.type = type;
    }

    @Override
    public void updateTitle(TopBarTitle titleBar) {
        titleService = titleBar;
        updateTitle();
    }

    /**
     * Does nothing until both the bar and the looked-up title are set; whichever arrives second
     * triggers setTitle.
     */
    private void updateTitle() {
        if (titleService != null && titleValue != null) {
            titleService.setTitle(titleValue);
        }
    }

    @NonNull
    @Override
    public Completable prepare() {
        // An empty search result becomes an error of the returned Completable rather than an empty
        // screen.
        return super.prepare()
                .andThen(CategoryRequest.search(categoryName).getUIRequest())
                .flatMapCompletable(categoryList -> {
                    if (categoryList.size() == 0) {
                        throw new Exception("Category \"" + categoryName + "\" not found");
                    }
                    Category category = categoryList.get(0);
                    this.titleValue = category.title;
                    updateTitle();
                    generatePanels(category);
                    return preparePanels(0);
                });
    }

    @NonNull
    private Completable preparePanels(int startIndex) {
        if (panelList == null || panelList.size() <= startIndex) {
            return Completable.complete();
        }
        Completable completable = Completable.complete();
        for (int i = startIndex; i < panelList.size(); i++) {
            final int nextIndex = i + 1;
            completable = completable
                    .andThen(panelList.get(i).prepare())
                    .onErrorResumeNext(new Function<Throwable, CompletableSource>() {
                        @Override
                        public CompletableSource apply(@NonNull Throwable throwable) throws Exception {
                            AppLog.error(throwable);
                            return Completable.complete();
                        }
                    });
        }
        return completable;
    }

    /**
     * Tags are built in display order: the banner first when enabled, then one Video tag per genre
     * in genreList order. For a category with extid films and a genre with extid drama,
     * actionSegue becomes GenreModule:films:drama. If building panels from the tags fails, the
     * failure is only logged and the previous panel list stays; if none was set, preparePanels(0)
     * completes at once.
     */
    private void generatePanels(Category category) throws Exception {
        List<DataManager.XMLTag> tagList = new ArrayList<>();

        // Banner
        if (AppDecisionConfig.showBannersOnCategoryScreen) {
            DataManager.XMLTag bannerTag = DataManager.createTag("Banner");
            bannerTag.parameterList.put("bannerType", "Category:" + category.extid);
            tagList.add(bannerTag);
        }

        // Video
        for (Genre genre : category.genreList) {
            DataManager.XMLTag tag = DataManager.createTag("Video");
            tag.parameterList.put("title", genre.title);
            tag.parameterList.put("category_id", category.id + "");
            tag.parameterList.put("genre_id", genre.id + "");
            tag.parameterList.put("type", type);
            tag.parameterList.put("limit", "25");
            tag.parameterList.put("request", "category_asset_request");
            tag.parameterList.put("favoriteFirst", "true");
            tag.parameterList.put("featuresFirst", "true");
            tag.parameterList.put("actionTitle", "category_module_right_button");
            tag.parameterList.put("actionSegue", "GenreModule:" + category.extid + ":" + genre.extid);
            tagList.add(tag);
        }

        try {
            PanelFabric panelFabric = new PanelFabric(context);
            List<Panel> panelList = panelFabric.create(tagList, null);
            setPanels(panelList);
        } catch (Throwable throwable) {
            AppLog.error(throwable);
        }
    }

    /**
     * Either may be null until its source has run: the bar comes from updateTitle(TopBarTitle),
     * the text from the lookup.
     */
    private TopBarTitle titleService;
    private String titleValue;

    @NonNull private final String categoryName;
    @NonNull private String type;
}
