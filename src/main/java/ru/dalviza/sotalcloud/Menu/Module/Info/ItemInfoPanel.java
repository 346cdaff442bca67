/*
 * Builds the item details panel for a video asset. The constructor adds a player cover and a
 * control panel as children, then fills the title, description, rating line and tag row. Trailers
 * and cast are added through protected helpers that the constructor does not call. Remote Up and
 * Down keys move focus through the list from selectionList, in the order cover, last trailer,
 * control panel.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Genre;
import ru.dalviza.sotalcloud.Menu.Assets.Person;
import ru.dalviza.sotalcloud.Menu.Assets.RatingData;
import ru.dalviza.sotalcloud.Menu.Assets.Resource;
import ru.dalviza.sotalcloud.Menu.Assets.Trailer;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleDelegate;
import ru.dalviza.sotalcloud.Menu.Fabric.ModuleType;
import ru.dalviza.sotalcloud.Menu.Panel.Panel;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class ItemInfoPanel extends Panel<ItemInfoView> {
    @NonNull
    private final BaseVideoAsset asset;
    @NonNull
    protected final PlayerCover cover;
    @NonNull
    protected final ItemInfoControlPanel controlPanel;
    /**
     * Holds only the last trailer created by createTrailers; it stays null until that runs, and
     * then the trailer joins the focus order.
     */
    TrailerPreview trailerView;

    public ItemInfoPanel(Context context, @NonNull BaseVideoAsset asset) {
        super(context, new ItemInfoView(context));
        this.asset = asset;

        // MARK: Cover
        cover = new PlayerCover(context, asset);
        // The cover is registered as a child and its view is also inserted into the layout.
        addChild(cover);
        view.addCover(cover.view);

        // MARK: Control Panel
        controlPanel = new ItemInfoControlPanel(context, view.controlPanel);
        addChild(controlPanel);
        // The control panel wraps a view that already exists inside ItemInfoView rather than one
        // it creates itself.
        controlPanel.setAsset(asset);

        // update labels...
        setInfo(asset, false);

        createTags(asset.year, asset.genreList);
    }

    //----------------------------------------------------------------------------------------------
    // MARK: Private

    protected void setInfo(BaseVideoAsset asset, boolean animated) {
        view.titleLabel.setText(asset.itemTitle());
        view.descriptionLabel.setText(asset.description);
        // A non-null ratings list takes priority; otherwise the line is built from the asset's own
        // fields.
        if (asset.ratings != null) {
            String ratingStr = ratingsToString(asset.ratings);
            view.showRating(ratingStr);
        } else {
            String ratingStr = ratingFromAsset(asset);
            view.showRating(ratingStr);
        }
    }


    private String ratingFromAsset(BaseVideoAsset assset) {
        String ratingStr = "";

        // Each present value is appended, with two spaces before every value but the first. For
        // example, imdb 7.5 and age_limit 16 give "IMDB: 7.5  " followed by the localized age
        // label, then ": 16". If no values are present, the result is empty.
        if (assset.imdb != null) ratingStr = "IMDB: " + assset.imdb;
        if (assset.kinopoisk != null)
            ratingStr += (!ratingStr.isEmpty() ? "  " : "") + "KINOPOISK: " + assset.kinopoisk;
        if (assset.age_limit != null)
            ratingStr += (!ratingStr.isEmpty() ? "  " : "")
                    + LocaleService.shared.getCurrentLocale(context).value("age_rating")
                    + ": " + assset.age_limit;
        return ratingStr;
    }

    private String ratingsToString(ArrayList<RatingData> ratingList) {
        String ratingStr = "";
        for (RatingData rating : ratingList) {
            if (!ratingStr.isEmpty()) ratingStr += ", ";
            // Each entry becomes its type, a space and its average, joined by ", "; an empty list
            // gives "".
            ratingStr += rating.type + " " + rating.avg_value;
        }
        return ratingStr;
    }

    protected void createTags(int year, @NonNull List<Genre> genreList) {
        // A year of 0 or below is treated as unknown and gets no tag.
        if (year > 0) {
            // year
            TagElement yearTag = new TagElement(context);
            yearTag.setText("" + year);
            view.addTag(yearTag.view);
            addChild(yearTag);
        }
        // The separator appears only between a year tag and at least one genre tag.
        if (year > 0 && genreList.size() > 0) {
            // separator
            TagSeparator separator = new TagSeparator(context);
            view.addTag(separator.view);
            addChild(separator);
        }
        // genres
        for (Genre genre : genreList) {
            TagElement genreTag = new TagElement(context);
            genreTag.setGenre(genre);
            view.addTag(genreTag.view);
            addChild(genreTag);
        }
    }

    protected void createTrailers(@NonNull List<Resource> trailerList, Resource preview) {
        // Each trailer gets its own preview element, but all of them show the same preview
        // resource.
        for (final Resource trailer : trailerList) {
            TrailerPreview trailerView = new TrailerPreview(context);
            trailerView.setPreviewResource(preview);
            view.addTrailer(trailerView.view);
            addChild(trailerView);
            trailerView.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click builds a Trailer from this resource plus the asset's title and id,
                    // and stacks a Player module on top.
                    Trailer trailer1 = new Trailer(trailer, asset.title, asset.id);
                    delegate.addModule(ModuleType.Player, ModuleDelegate.StackType.Stack, trailer1);
                }
            });
            addChild(trailerView);
            // Overwritten on each pass, so the focus list reaches only the last trailer.
            this.trailerView = trailerView;
        }
    }

    protected void createCast(@NonNull List<Person> personList) {
        // Elements arrive already grouped by role and sorted by CastElement's priority, so they
        // are added in display order.
        List<CastElement> castList = CastElement.parse(context, personList);
        for (CastElement castElement : castList) {
            view.addCast(castElement.view);
            addChild(castElement);
        }
    }

    //----------------------------------------------------------------------------------------------
    // MARK: Implementation

    @Nullable
    @Override
    protected List<? extends VisualElement> selectionList() {
        List<VisualElement> selectionList = new ArrayList<>();
        // List order sets the Up/Down navigation order.
        selectionList.add(cover);
        if (trailerView != null) {
            selectionList.add(trailerView);
        }
        selectionList.add(controlPanel);
        return selectionList;
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int repeat, KeyEvent event) {
        boolean result = super.handleRemoteKey(key, repeat, event);
        if (result) return true;

        // Up and Down go to the previous or next element in selectionList; any other unhandled key
        // returns false.
        switch (key) {
            case Up: return selectPrevious();
            case Down: return selectNext();
        }
        return false;
    }
}
