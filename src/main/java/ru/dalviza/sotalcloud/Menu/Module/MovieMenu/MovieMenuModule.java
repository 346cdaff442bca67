/*
 * Builds a movie menu of category buttons laid out three per row and drives it from taps and
 * remote keys. The constructor subscribes to the category request and, once it completes, adds one
 * button per recognised category to MovieMenuView. Each button asks the delegate to add a custom
 * module with StackType.Stack. selectionIndex is the remote-control cursor shared by the key
 * handler, enableTVSelection and the view's highlight, and itemCount bounds it. onStop disposes
 * the pending request.
 */
package ru.dalviza.sotalcloud.Menu.Module.MovieMenu;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import io.reactivex.disposables.CompositeDisposable;

import ru.dalviza.sotalcloud.Menu.Assets.Category;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleDelegate;
import ru.dalviza.sotalcloud.Menu.Fabric.ModuleType;
import ru.dalviza.sotalcloud.Menu.Module.Module;
import ru.dalviza.sotalcloud.Menu.TopBar.TopBarTitle;
import ru.dalviza.sotalcloud.Net.CategoryRequest;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class MovieMenuModule extends Module<MovieMenuView> {
    /**
     * Holds the category subscription so onStop can cancel it. A request still in flight at that
     * point never creates items.
     */
    @NonNull private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Index of the highlighted item in row-major order over a three-column grid, so row = index /
     * 3 and column = index % 3. Starts at 0 and is kept across disabling and enabling TV
     * selection.
     */
    private int selectionIndex;
    /**
     * Number of buttons created so far. Right and Down use it so the cursor never lands past the
     * last item.
     */
    private int itemCount;

    public MovieMenuModule(@NonNull Context context) {
        super(context, new MovieMenuView(context));

        // Creates one item per category whose extid is known, in list order. Other extids are
        // skipped. A failed request leaves the menu empty and shows the error.
        compositeDisposable.add(CategoryRequest.movieCategories().subscribe(() -> {
            for (Category category : CategoryRequest.savedCategoriesList) {
                switch (category.extid) {
                    case "featured":
                        createItem(new ItemInfo(R.drawable.favorites, ModuleType.custom("NarMovieModule:featured"), category));
                        break;
                    case "movies":
                        createItem(new ItemInfo(R.drawable.movies, ModuleType.custom("NarMovieModule:movies"), category));
                        break;
                    case "cartoons":
                        createItem(new ItemInfo(R.drawable.cartoons, ModuleType.custom("NarMovieModule:cartoons"), category));
                        break;
                    case "tvseries":
                        createItem(new ItemInfo(R.drawable.series, ModuleType.custom("NarMovieModule:tvseries"), category));
                        break;
                    case "tvshows":
                        createItem(new ItemInfo(R.drawable.movies, ModuleType.custom("NarMovieModule:tvshows"), category));
                        break;
                    default: break;
                }
            }
        }, e -> delegate.showError(e)));
    }

    @Override
    public void enableTVSelection() {
        // Re-highlights the kept cursor position, so the remote resumes where it left off.
        super.enableTVSelection();
        updateSelection();
    }

    @Override
    public void disableTVSelection() {
        super.disableTVSelection();
        // Only the highlight is cleared. selectionIndex is kept for the next enableTVSelection.
        view.deselectItems();
    }

    /**
     * Pairs a button icon with the module type to open and the category whose title labels the
     * button.
     */
    private class ItemInfo {
        final @DrawableRes int icon;
        final @NonNull ModuleType type;
        final Category category;

        ItemInfo(@DrawableRes int icon, @NonNull ModuleType type, @NonNull Category category) {
            this.icon = icon;
            this.type = type;
            this.category = category;
        }
    }

    private void createItem(@NonNull ItemInfo info) {
        // The view places the button in its next container. The tap action passes info.type to the
        // delegate with StackType.Stack.
        view.createItem(info.icon, info.category.title, new Runnable() {
            @Override
            public void run() {
                delegate.addModule(info.type, ModuleDelegate.StackType.Stack);
            }
        });
        // Reapplies the module's style to every button in the view, including the one just added.
        view.setStyle(style);
        itemCount++;
    }

    @Override
    public void updateTitle(TopBarTitle title) {
        title.setLogo(R.drawable.main_logo);
    }

    @Override
    public void onStop() {
        super.onStop();
        compositeDisposable.dispose();
    }

    // Remote control
    @Override
    public boolean handleRemoteKey(final RemoteDeviceService.Key key, final int keyCode, KeyEvent event) {
        // The base class sees the key first. Only keys it leaves unhandled move the grid cursor.
        if (super.handleRemoteKey(key, keyCode, event)) return true;
        switch(key) {
            case Left:
                // Moves left unless already in the first column. For example, index 4 (row 1,
                // column 1) becomes 3, while index 3 stays and the key is not consumed.
                if (selectionIndex % 3 > 0) {
                    --selectionIndex;
                    updateSelection();
                    return true;
                }
                break;
            case Up:
                // Indexes 0 to 2 are the top row. Elsewhere, moving up subtracts one row, so 5
                // becomes 2.
                if (selectionIndex > 2) {
                    selectionIndex -= 3;
                    updateSelection();
                    return true;
                }
                break;
            case Right:
                // Outside the last column the key is consumed, but the index only advances if
                // another item exists. With 5 items, index 4 stays at 4.
                if (selectionIndex % 3 < 2) {
                    if (selectionIndex < itemCount - 1) {
                        ++selectionIndex;
                    }
                    updateSelection();
                    return true;
                }
                break;
            case Down:
                // Moves down only when the target item exists. With 5 items, 1 goes to 4, while 2
                // stays because 5 is not below 5.
                if (selectionIndex + 3 < itemCount) {
                    selectionIndex += 3;
                    updateSelection();
                    return true;
                }
                break;
            case Center:
                // Consumed even when there are no items, since the view ignores an index past its
                // list.
                view.clickOnItem(selectionIndex);
                return true;
        }
        return false;
    }

    private void updateSelection() {
        view.selectItem(selectionIndex);
    }
}
