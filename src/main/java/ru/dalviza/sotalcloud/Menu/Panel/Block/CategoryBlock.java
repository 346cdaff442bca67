/*
 * Builds a vertical block for one named category: it requests the category, turns each of its
 * genres into a titled container panel fed by a source of the configured type, and then prepares
 * those panels. prepare drives the whole flow. The request result is mapped to a Category,
 * createPanelsInfo describes the panels as XML tags, and PanelFabric turns those tags into panels.
 * The panels' views are then stacked in the shared LinearLayout, and their own prepare calls run
 * one after another.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Block;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Category;
import ru.dalviza.sotalcloud.Menu.Assets.Genre;
import ru.dalviza.sotalcloud.Menu.Fabric.PanelFabric;
import ru.dalviza.sotalcloud.Menu.Panel.Panel;
import ru.dalviza.sotalcloud.Net.CategoryRequest;
import ru.dalviza.sotalcloud.Utility.Data.DataManager;

public class CategoryBlock extends Panel {
    @NonNull private final String categoryName;
    @NonNull private final String sourceType;
    @NonNull private final ViewGroup container;
    private final String sort;

    /**
     * The LinearLayout is built in this argument list and forwarded, so one instance can both go
     * to super and be kept in the field, since nothing can be stored before the super call.
     */
    public CategoryBlock(Context context, @NonNull String categoryName, @NonNull String sourceType, String sort) {
        this(context, new LinearLayout(context), categoryName, sourceType, sort);
    }

    private CategoryBlock(Context context, @NonNull LinearLayout container, @NonNull String categoryName, @NonNull String sourceType, String sort) {
        super(context, container);
        // Genre panels are stacked top to bottom, in the order the category lists its genres.
        container.setOrientation(LinearLayout.VERTICAL);
        this.container = container;
        this.categoryName = categoryName;
        this.sourceType = sourceType;
        this.sort = sort;
    }

    @NonNull
    @Override
    public Completable prepare() {
        // The error message given to the single-value step names the category. If the request or
        // mapping fails, the returned Completable fails before any view is added.
        return CategoryRequest.search(categoryName).getUIRequest()
            .map(CategoryRequest.searchSingleValue("No category \"" + categoryName + "\""))
            .map(generatePanels())
            .flatMapCompletable(new Function<List<Panel>, CompletableSource>() {
                @Override
                public CompletableSource apply(@NonNull List<Panel> panelList) throws Exception {
                    addChildren(panelList);

                    // Starting from an already completed Completable and chaining with andThen
                    // subscribes each panel's prepare only after the previous one completes, in
                    // list order. The first failure ends the chain, and an empty genre list
                    // completes at once.
                    Completable preparers = Completable.complete();
                    for (Panel panel : panelList) {
                        container.addView(panel.view);
                        preparers = preparers.andThen(panel.prepare());
                    }

                    return preparers;
                }
            });
    }

    /**
     * Returned as an Rx Function so it can sit in the map chain of prepare; a new fabric is built
     * on each call with this panel's context.
     */
    private Function<Category, List<Panel>> generatePanels() {
        return new Function<Category, List<Panel>>() {
            @Override
            public List<Panel> apply(@NonNull Category category) throws Exception {
                List<DataManager.XMLTag> list = createPanelsInfo(category);
                return new PanelFabric(context).create(list, null);
            }
        };
    }

    /**
     * Produces one Container tag per genre, titled with the genre title, each holding a single
     * child tag named by sourceType that asks for assets of this category and genre id. Example: a
     * category with genres A and B and a null sort gives two Container tags whose children carry
     * request, category and genre but no sort parameter.
     */
    private List<DataManager.XMLTag> createPanelsInfo(Category category) {
        List<DataManager.XMLTag> tagList = new ArrayList<>(category.genreList.size());

        for (Genre genre : category.genreList) {
            DataManager.XMLTag tag = DataManager.createTag("Container");
            tag.parameterList.put("title", genre.title);

            DataManager.XMLTag source = DataManager.createTag(sourceType);
            source.parameterList.put("request", "asset_request");
            source.parameterList.put("category", categoryName);
            source.parameterList.put("genre", genre.extid);
            // A null sort leaves the key absent rather than storing null.
            if (sort != null) {
                source.parameterList.put("sort", sort);
            }
            tag.children.add(source);

            tagList.add(tag);
        }

        return tagList;
    }
}
