/*
 * Builds the main menu from a fixed table that maps menu keys to an icon and a target module.
 * Content categories whose search finds nothing usable are first removed from that table. The
 * structure's menu list is then turned into tiles in list order, with the accounts tile added
 * last. Remote keys move a selection index over the tiles as a grid three wide, with the sign-out
 * and settings buttons as a row below it. The category searches run on io threads and edit
 * categoryItemInfoMap from there. Items and button listeners are created only after every search
 * has emitted, or after one has failed.
 */
package ru.dalviza.sotalcloud.Menu.Module.MainMenu;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.Structure;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleDelegate;
import ru.dalviza.sotalcloud.Menu.Fabric.ModuleType;
import ru.dalviza.sotalcloud.Menu.Module.Module;
import ru.dalviza.sotalcloud.Menu.TopBar.TopBarTitle;
import ru.dalviza.sotalcloud.Net.AssetRequest;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.AppLog;
import ru.dalviza.sotalcloud.Utility.Data.JSON;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class MainMenuModule extends Module<MainMenuView> {
    /**
     * The icon resource and the module type opened when a tile built from this entry is clicked.
     */
    private class ItemInfo {
        @DrawableRes
        final int icon;
        @NonNull
        final ModuleType type;

        ItemInfo(@DrawableRes int icon, @NonNull ModuleType type) {
            this.icon = icon;
            this.type = type;
        }
    }

    @NonNull
    private volatile Map<String, ItemInfo> itemInfoMap = new HashMap<>();
    @NonNull
    private volatile Map<String, ItemInfo> categoryItemInfoMap = new HashMap<>();
    /**
     * Tile index moved by remote keys: by 1 within a row and by 3 between rows. It is kept, but
     * not shown, while a button is focused.
     */
    private int selectionIndex;
    /**
     * In handleRemoteKey, at most one of these two flags is true at any time. Left and Right swap
     * them, and Up clears both.
     */
    private boolean isSignOutSelected;
    private boolean isSettingsSelected;
    /**
     * Number of tiles created, including accounts. It bounds the Right and Down moves.
     */
    private int itemCount;

    public MainMenuModule(@NonNull Context context, @NonNull final Structure structure) {
        super(context, new MainMenuView(context));

        itemInfoMap.put("home", new ItemInfo(R.drawable.home, ModuleType.Home));
        itemInfoMap.put("channels", new ItemInfo(R.drawable.tvchannels, ModuleType.Channels));
        itemInfoMap.put("epg", new ItemInfo(R.drawable.tvguide, ModuleType.EPG));
        categoryItemInfoMap.put("movies", new ItemInfo(R.drawable.movies, ModuleType.MovieMenu));
        categoryItemInfoMap.put("cartoons", new ItemInfo(R.drawable.cartoons, ModuleType.KidsScreen));
        itemInfoMap.put("favorites", new ItemInfo(R.drawable.favorites, ModuleType.Favorites));
        itemInfoMap.put("accounts", new ItemInfo(R.drawable.icon_accounts, ModuleType.Accounts));
        // The catch-up entry exists only when the config enables it. Otherwise a catchup key in
        // the structure produces no tile.
        if (AppDecisionConfig.showCatchupInMainMenu) {
            itemInfoMap.put("catchup", new ItemInfo(R.drawable.catchup, ModuleType.CatchUp));
        }

        ArrayList<Single<List<BaseVideoAsset>>> requests = removeEmptyCategories();

        // Requests still pending. Items and buttons are created only after the last one emits. If
        // a request fails, the error is logged and items and button listeners are set up with the
        // categories not removed so far.
        final int[] count = {requests.size()};
        // Subscribes to up to 8 requests at once, each on an io thread, but emits their lists in
        // request order. With two categories, count starts at 2 and the second emission brings it
        // to 0, which builds the menu.
        Flowable.range(0, requests.size())
                .concatMapEager(i -> requests.get(i).subscribeOn(Schedulers.io()).toFlowable(),  8, 1)
                .map(assets -> assets)
                .subscribe(new Consumer<List<BaseVideoAsset>>() {
                               @Override
                               public void accept(@NonNull List<BaseVideoAsset> baseVideoAssets) throws Exception {
                                   // One decrement per emitted list. Only the last one sets up the
                                   // menu, and by then every empty category has already been
                                   // removed from the map.
                                   if (--count[0] == 0) {
                                       createItems(structure);
                                       initButtons();
                                   }
                               }
                           },
                           new Consumer<Throwable>() {
                               @Override
                               public void accept(@NonNull Throwable throwable) throws Exception {
                                   // An error ends the stream and no further lists arrive, so this
                                   // is the only path that builds the menu in that case.
                                   AppLog.error(throwable);
                                   createItems(structure);
                                   initButtons();
                               }
                           }
                );
    }

    /**
     * Builds one search request per category, each limited to two results. Each request's map step
     * removes channels when the config flag is set, and drops the category from
     * categoryItemInfoMap if nothing is left. The requests are only built here; removal happens
     * when the constructor's stream subscribes to them.
     */
    private ArrayList<Single<List<BaseVideoAsset>>> removeEmptyCategories() {
        ArrayList<Single<List<BaseVideoAsset>>> requests = new ArrayList<>();

        for (final Map.Entry<String, ItemInfo> entry : categoryItemInfoMap.entrySet()) {
            // The module type key is split on ':' and the second part is used as the search
            // category; for example, key "a:b" searches category "b".
            String[] str = entry.getValue().type.key.split(":");
            requests.add(
                    AssetRequest.search().category(str[1]).limit(2).getUIRequest()
                            .map(new Function<List<BaseVideoAsset>, List<BaseVideoAsset>>() {
                                @Override
                                public List<BaseVideoAsset> apply(@NonNull List<BaseVideoAsset> baseVideoAssets) throws Exception {
                                    // With this flag set, channels do not count as content, so a
                                    // category whose results are only channels is treated as
                                    // empty.
                                    if (AppDecisionConfig.removeChannelOnMainMenuCategoryItemCheking) {
                                        Iterator<BaseVideoAsset> assetIter = baseVideoAssets.iterator();
                                        while (assetIter.hasNext()) {
                                            if (assetIter.next() instanceof Channel)
                                                assetIter.remove();
                                        }
                                    }

                                    // Remove empty category
                                    if (baseVideoAssets.isEmpty()) {
                                        // Only this request's category is removed; entry is the
                                        // loop variable captured when the request was built.
                                        Iterator<String> iter = categoryItemInfoMap.keySet().iterator();
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            if (key.equals(entry.getKey()))
                                                iter.remove();
                                        }
                                    }

                                    // The list is returned so the constructor can count emissions;
                                    // its contents are not otherwise used.
                                    return baseVideoAssets;
                                }
                            })
            );
        }

        return requests;
    }

    /**
     * Turns each entry of structure.menuInfoList into a tile, in list order. Entries with key
     * "category" are looked up by categoryKey in the category map; all other entries are looked up
     * by key in the fixed map. Unknown keys and removed categories are skipped. With no menu list,
     * nothing is created, not even the accounts tile.
     */
    private void createItems(@NonNull Structure structure) {
        if (structure.menuInfoList == null)
            return;

        for (int i = 0; i < structure.menuInfoList.length(); i++) {
            JSON menuInfo = structure.menuInfoList.getJSON(i);

            ItemInfo itemInfo;
            String key = menuInfo.getString("key", "");
            if (key.equalsIgnoreCase("category")) {
                String categoryKey = menuInfo.getString("categoryKey", "");
                itemInfo = categoryItemInfoMap.get(categoryKey);
            } else {
                itemInfo = itemInfoMap.get(key);
            }

            if (itemInfo != null) {
                createItem(itemInfo, menuInfo.getString("title", ""));
            }
        }

        // Accounts button is always the last
        createItem(itemInfoMap.get("accounts"), "menu_accounts");
    }

    /**
     * Adds a tile whose click opens itemInfo.type as a new root module, then counts the tile for
     * the navigation bounds.
     */
    private void createItem(@NonNull final ItemInfo itemInfo, @NonNull String title) {
        view.createItem(itemInfo.icon, title, new Runnable() {
            @Override
            public void run() {
                delegate.addModule(itemInfo.type, ModuleDelegate.StackType.Root);
            }
        });
        // Restyles the whole view on each new tile. MainMenuView.setStyle passes the style on to
        // every tile, so the new one is styled too.
        view.setStyle(style);
        ++itemCount;
    }

    @Override public void updateTitle(TopBarTitle title) {
        title.setLogo(R.drawable.main_logo);
    }

    /**
     * Called once item setup has finished. Until then, this class has attached no listeners to the
     * sign-out and settings buttons.
     */
    private void initButtons() {
        view.signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.logout();
            }
        });

        view.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings is pushed onto the stack, while tiles open their module as the new
                // root.
                delegate.addModule(ModuleType.Settings, ModuleDelegate.StackType.Stack);
            }
        });
    }

    /**
     * Draws the current remote focus. Focus on sign-out or settings clears tile focus; otherwise
     * the tile at selectionIndex is focused, and selectItem also clears both button highlights.
     */
    private void updateSelection() {
        if (isSignOutSelected) {
            view.deselectItems();
            view.selectSignOut();
        } else if (isSettingsSelected) {
            view.deselectItems();
            view.selectSettings();
        } else {
            view.selectItem(selectionIndex);
        }
    }

    @Override public void enableTVSelection() {
        super.enableTVSelection();
        updateSelection();
    }

    /**
     * Clears only tile focus; a sign-out or settings highlight stays drawn.
     */
    @Override public void disableTVSelection() {
        super.disableTVSelection();
        view.deselectItems();
    }

    /**
     * Returns true when the key was used. It returns false to leave the key to the caller, for
     * example Left on sign-out, Right on settings, or a move past the grid edge. The button row is
     * ordered sign-out, then settings.
     */
    @Override public boolean handleRemoteKey(RemoteDeviceService.Key key, int keyCode, KeyEvent keyEvent) {
        if (super.handleRemoteKey(key, keyCode, keyEvent))
            return true;

        switch (key) {
            case Left:
                if (isSignOutSelected)
                    return false;

                if (isSettingsSelected) {
                    isSignOutSelected = true;
                    isSettingsSelected = false;
                    updateSelection();
                    return true;
                }

                // The column is selectionIndex % 3. For example, index 4 is in column 1, so Left
                // moves to 3; index 3 is in column 0, so Left falls through to false.
                if (selectionIndex % 3 > 0) {
                    --selectionIndex;
                    updateSelection();
                    return true;
                }
                break;

            case Right:
                if (isSettingsSelected)
                    return false;

                if (isSignOutSelected) {
                    isSignOutSelected = false;
                    isSettingsSelected = true;
                    updateSelection();
                    return true;
                }

                // Stops at the row end and at the last tile. For example, with 5 tiles, index 4 is
                // in column 1, but 5 is not less than 5, so Right is not used.
                if (selectionIndex % 3 < 2 && selectionIndex + 1 < itemCount) {
                    ++selectionIndex;
                    updateSelection();
                    return true;
                }
                break;

            case Up:
                if (isSignOutSelected || isSettingsSelected) {
                    isSignOutSelected = false;
                    isSettingsSelected = false;
                    updateSelection();
                    return true;
                }

                // Indices 0 to 2 form the top row, so Up there is left to the caller.
                if (selectionIndex > 2) {
                    selectionIndex -= 3;
                    updateSelection();
                    return true;
                }
                break;

            case Down:
                // Moves down a full row whenever a tile exists three ahead. For example, with 7
                // tiles, index 3 moves to 6, but index 4 cannot move to 7 and drops to sign-out
                // instead.
                if (selectionIndex + 3 < itemCount) {
                    selectionIndex += 3;
                    updateSelection();
                    return true;
                }

                if (isSignOutSelected || isSettingsSelected)
                    break;

                // Sign-out is entered from any column. selectionIndex is kept, so Up returns to
                // the same tile.
                isSignOutSelected = true;
                updateSelection();
                return true;

            // Enter always uses the key. With no tiles, clickOnItem ignores the out-of-range
            // index.
            case Center:
                if (isSignOutSelected)
                    view.signOutButton.callOnClick();
                else if (isSettingsSelected)
                    view.settingsButton.callOnClick();
                else
                    view.clickOnItem(selectionIndex);
                return true;
        }

        return false;
    }
}
