/*
 * Builds screen modules asynchronously for a ModuleType. Some types map directly to hand-written
 * module classes. Any other type is looked up by key in an XML module list and assembled into a
 * ComplexModule from panels made by PanelFabric. Before any module is handed out, a shared
 * Structure is loaded once, and each module then gets the style, is prepared, and is delivered on
 * the Android main thread. The parsed module list and the Structure are static, so all factory
 * instances share them.
 */
package ru.dalviza.sotalcloud.Menu.Fabric;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Structure;
import ru.dalviza.sotalcloud.Menu.CatchUp.CatchUpModule;
import ru.dalviza.sotalcloud.Menu.Module.Category.CategoryModule;
import ru.dalviza.sotalcloud.Menu.Module.Category.GenreCategoryModule;
import ru.dalviza.sotalcloud.Menu.Module.Category.GenreModule;
import ru.dalviza.sotalcloud.Menu.Module.ComplexModule;
import ru.dalviza.sotalcloud.Menu.Module.EPG.EPGModule;
import ru.dalviza.sotalcloud.Menu.Module.Info.PurchaseModule;
import ru.dalviza.sotalcloud.Menu.Module.Info.Series.EpisodeBrowser;
import ru.dalviza.sotalcloud.Menu.Module.Info.Series.SeriesInfoPanel;
import ru.dalviza.sotalcloud.Menu.Module.MainMenu.MainMenuModule;
import ru.dalviza.sotalcloud.Menu.Module.Module;
import ru.dalviza.sotalcloud.Menu.Module.MovieMenu.MovieMenuModule;
import ru.dalviza.sotalcloud.Menu.Module.Player.PlayerModuleCreator;
import ru.dalviza.sotalcloud.Menu.Module.Search.SearchModule;
import ru.dalviza.sotalcloud.Menu.Module.Settings.ParentalControlModule;
import ru.dalviza.sotalcloud.Menu.Module.Settings.SettingsModule;
import ru.dalviza.sotalcloud.Menu.Module.TestModule;
import ru.dalviza.sotalcloud.Menu.Panel.Panel;
import ru.dalviza.sotalcloud.Net.OperatorInfoRequest;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.DataManager;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;

public class ModuleFabric {
    private final PanelFabric fabric;

    /**
     * Loaded once by checkStructure and read by the main menu and the Home module lookup.
     */
    private static volatile Structure structure;
    private         final Context   context;
    /**
     * Parsed lazily from R.xml.module_list on the first panel-module request, then reused.
     */
    private         static        List<DataManager.XMLTag> moduleInfoList;
    /**
     * Cached per factory, so every MainMenu request returns the same instance.
     */
    private ru.dalviza.sotalcloud.Menu.Module.Module mainMenu;

    public static ModuleFabric createFabric(Context context) {
        return new ModuleFabric(context);
    }

    private ModuleFabric(Context context) {
        this.context = context;
        this.fabric = new PanelFabric(context);
    }

    /**
     * Создание модуля по типу.
     * Перед созданием при необходимости загружается Structure.
     * @param type тип модуля
     * @return Single с подготовленным модулем
     */
    @NonNull
    public Single<Module> createModule(@NonNull ModuleType type, @NonNull StyleService styleService) {
        return createModule(type, styleService, null);
    }

    @NonNull
    public Single<Module> createModule(@NonNull ModuleType type, @NonNull StyleService styleService, @Nullable Object object) {
        // This runs as soon as createModule is called, before anything subscribes. A type with a
        // custom class never reaches the XML lookup.
        Module customModule = createCustomModule(type, object);
        fabric.setModuleType(type);
        Single<Module> sourceModule = customModule != null ? Single.just(customModule) : createPanelModule(type, object);

        // Order of steps: the structure is made available, then the module is resolved, styled,
        // prepared, and emitted on the main thread. A failure at any step reaches the subscriber
        // as an error.
        return checkStructure()
                .andThen(sourceModule.flatMap(module -> {
                    module.setStyle(styleService);

                    return  module.prepare()
                            .andThen(Single.just(module))
                            .observeOn(AndroidSchedulers.mainThread());
                }));
    }

    @NonNull
    private Completable checkStructure() {
        return Completable.create(emitter -> {
            // Only the first call loads the structure. Later calls complete at once, and load
            // errors go to the subscriber.
            if (structure == null) {
                Structure.load()
                        .subscribe(
                                s -> {
                                    this.structure = s;
                                    emitter.onComplete();
                                },
                                emitter::onError
                        );
            } else {
                this.structure = structure;
                emitter.onComplete();
            }
        })
        .observeOn(AndroidSchedulers.mainThread());
    }

    @Nullable
    private Module createCustomModule(@NonNull ModuleType type, @Nullable Object asset) {
        // These checks compare the object identity of the constants, so MovieMenu gets
        // MovieMenuModule even though MovieScreen has the same key and falls through to the
        // CategoryModule prefix branch below.
        if (type == ModuleType.MainMenu) {
            if (mainMenu == null) {
                mainMenu = new MainMenuModule(context, structure);
            }
            return mainMenu;
        } else if (type == ModuleType.MovieMenu) {
            return new MovieMenuModule(context);
        } else if (type == ModuleType.Accounts) {
            // Opens the portal in a browser and returns null, so the request continues to the XML
            // lookup under the key "Accounts".
            goToAccountsWeb();
            return null;
        } else if (type == ModuleType.Player
                && asset instanceof BaseVideoAsset) {
            return PlayerModuleCreator.create(context, (BaseVideoAsset) asset);
        } else if ("EPG".equalsIgnoreCase(type.key)) {
            return new EPGModule(context);
        } else if (type == ModuleType.Search) {
            return new SearchModule(context);
        } else if (type == ModuleType.Settings) {
            return new SettingsModule(context);
        } else if (type == ModuleType.ParentalControl) {
            return new ParentalControlModule(context);
        } else if (type == ModuleType.Purchase) {
            return new PurchaseModule(context);
        } else if (type.key.startsWith("CatchUp")) {
            return new CatchUpModule(context);
        } else if (type.key.startsWith("CategoryModule")) {
            // The key is split on colons. For example, "CategoryModule:movies:movie" gives parts 1
            // "movies" and 2 "movie".
            String[] data = type.key.split(":");
            return new CategoryModule(context, data[1], data[2]);
        } else if (type.key.startsWith("GenreModule")) {
            String[] data = type.key.split(":");
            // "GenreModule:a:b" gives (a, b), while "GenreModule:b" gives (null, b).
            return data.length > 2
                    ? new GenreModule(context, data[1], data[2])
                    : new GenreModule(context, null, data[1]);
        } else if (type.key.startsWith("NarMovieModule")) {
            String[] data = type.key.split(":");
            return new GenreCategoryModule(context, data[1]);
        }
        return null;
    }

    private void goToAccountsWeb() {
        if (OperatorInfoRequest.getSavedOperatorInfo() != null
                && OperatorInfoRequest.getSavedOperatorInfo().customer_portal_url != null
                && !OperatorInfoRequest.getSavedOperatorInfo().customer_portal_url.isEmpty()
        ) {
            String token = DataManager.loadData(context, "Authorisation token");
            // The saved token replaces each "%token%" in the portal URL. The context must be an
            // Activity to start the browser intent.
            String portalUrl = OperatorInfoRequest.getSavedOperatorInfo().customer_portal_url.replace("%token%", token);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(portalUrl));
            ((Activity) context).startActivity(browserIntent);
        }
    }


    @NonNull
    private Single<Module> createPanelModule(@NonNull ModuleType type, @Nullable Object asset) {
        // Runs on subscription. The exception thrown here and a null module both become errors on
        // the Single.
        return Single.<Module>create(emitter -> {

            loadInfo();
            DataManager.XMLTag moduleInfo = getModuleInfo(type);
            if (moduleInfo == null) {
                throw new Exception("Unknown module " + type.key);
            }

            Module module = createModule(moduleInfo, asset);

            if (module != null) {
                emitter.onSuccess(module);
            } else {
                emitter.onError(new Exception("Empty module " + type.key));
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Загрузка информации о модулях из xml`лейки
     * @throws Exception если не удалось разобрать xml
     */
    private void loadInfo() throws Exception {
        if (moduleInfoList == null) {
            moduleInfoList = DataManager.parse(context, R.xml.module_list);
        }
    }

    @Nullable
    private DataManager.XMLTag getModuleInfo(@NonNull ModuleType type) {
        // A Home module uses the structure's homeInfo when present, and otherwise the XML entry
        // named "Home".
        if (type == ModuleType.Home && structure.homeInfo != null) {
            return structure.homeInfo;
        }
        for (DataManager.XMLTag item : moduleInfoList) {
            if (type.key.equalsIgnoreCase(item.name)) {
                // The first entry whose name matches the key, ignoring case, is returned as a
                // copy, so copyParametersTo in createModule leaves the cached list unchanged.
                return item.copy();
            }
        }
        return null;
    }

    private Module createModule(@NonNull DataManager.XMLTag module, @Nullable Object object) throws Exception {
        // Passes the module parameters except the title down to the child panel tags before the
        // panels are built.
        module.copyParametersTo(module.children, "title");
        String title = getTitle(module.parameterList.get("title"), object);
        List<Panel> panelList = createPanelList(module.children, object);

        // No panels means no module. The null return makes createPanelModule report "Empty
        // module".
        if (panelList.size() == 0) {
            new TestModule(context).setTitle(title);
            return null;
        }

        ComplexModule complexModule = new ComplexModule(context);
        complexModule.setPanels(panelList);
        complexModule.setTitle(title);
        return complexModule;
    }

    private String getTitle(@Nullable String title, @Nullable Object object) {
        // The title ":asset" is a placeholder that is replaced by the video asset's top bar title.
        // Without an asset the placeholder is kept as it is.
        if (":asset".equalsIgnoreCase(title) && object instanceof BaseVideoAsset) {
            return ((BaseVideoAsset) object).topBarTitle();
        }
        return title;
    }

    @NonNull
    private List<Panel> createPanelList(List<DataManager.XMLTag> panelInfoList, @Nullable Object object) throws Exception {
        List<Panel> panelList = fabric.create(panelInfoList, object);

        SeriesInfoPanel seriesInfoPanel = searchPanel(panelList, SeriesInfoPanel.class);
        EpisodeBrowser episodeBrowser = searchPanel(panelList, EpisodeBrowser.class);

        // Links the episode browser to the series info panel only when the module contains both.
        if (episodeBrowser != null && seriesInfoPanel != null) {
            episodeBrowser.setDelegate(seriesInfoPanel);
        }

        return panelList;
    }

    @Nullable
    private <PanelType extends Panel> PanelType  searchPanel(List<Panel> panelList, Class<PanelType> panelClass) {
        for (Panel panel : panelList) {
            // Matches the exact class, so subclasses are not found, and returns the first match.
            if (panel.getClass() == panelClass) {
                return (PanelType) panel;
            }
        }
        return null;
    }

    public void clearStructure() {
    }

    static class EmitterErrorConsumer implements Consumer<Throwable> {
        final ModuleFabric fabric;
        final CompletableEmitter emitter;

        EmitterErrorConsumer(ModuleFabric fabric, CompletableEmitter emitter) {
            this.fabric = fabric;
            this.emitter = emitter;
        }

        @Override
        public void accept(@NonNull Throwable e) throws Exception {
            // Forwards any throwable to the completable emitter as an error.
            this.emitter.onError(e);
        }
    }
}
