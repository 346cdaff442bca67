/*
 * Wraps the search input view as a panel and turns its current text into a network search. It
 * caches the last successful query text together with its result, so searching the same text again
 * returns the cached list without a request. It also wires the view's button to a caller-supplied
 * action and shows or hides the field's focus and keyboard as TV selection enters or leaves the
 * panel.
 */
package ru.dalviza.sotalcloud.Menu.Module.Search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Panel.Panel;
import ru.dalviza.sotalcloud.Net.AssetRequest;

public class SearchPanel extends Panel<SearchPanelView> {
    /**
     * Key for the cached searchResult. It changes only after a request succeeds.
     */
    @NonNull
    private String lastSearchValue = "";
    @NonNull
    private List<BaseVideoAsset> searchResult = new ArrayList<>();

    public SearchPanel(@NonNull Context context) {
        super(context, new SearchPanelView(context));
    }

    //
    // Search
    //

    @NonNull
    public Single<List<BaseVideoAsset>> searchRequest() {
        final String searchValue = view.searchValue();

        // Equal text reuses the cache. For example, searching "abc" twice sends one request; the
        // second call emits the stored list.
        if (searchValue.equals(lastSearchValue)) {
            return Single.just(searchResult);
        }

        // The cache is written inside map, so a failed request leaves the previous query and
        // result in place.
        return AssetRequest.search().text(searchValue).limit(null).getUIRequest().map(new Function<List<BaseVideoAsset>, List<BaseVideoAsset>>() {
            @Override
            public List<BaseVideoAsset> apply(@NonNull List<BaseVideoAsset> assets) throws Exception {
                searchResult = assets;
                lastSearchValue = searchValue;

                return assets;
            }
        });
    }

    public void setSearchAction(final Runnable action) {
        view.searchButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field never triggers the action.
                if (!view.searchValue().isEmpty()) {
                    action.run();
                }
            }
        });
    }

    //
    // Focus
    //

    @Override
    public void enableTVSelection() {
        super.enableTVSelection();

        // The field takes focus and asks for the soft keyboard when selection arrives here.
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.setFocus(imm);
    }

    @Override
    public void disableTVSelection() {
        super.disableTVSelection();

        view.clearFocus();
        // The keyboard is hidden after the field drops focus, so it does not stay open once
        // selection leaves this panel.
        delegate.hideKeyboard();
    }
}
