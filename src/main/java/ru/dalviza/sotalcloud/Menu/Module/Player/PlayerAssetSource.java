/*
 * Plays a single video asset and, in its recommended form, shows a top bar panel of recommended
 * movies for that asset. Both factories pass the panel, or null, to PlayerSource. The constructor
 * points the panel's load request at recommendations for the starting asset. prepare plays the
 * asset, and once that request completes the asset field is updated and the panel request is
 * rebuilt and reloaded. Tapping a recommendation therefore plays it and refreshes the list around
 * it. setSwitchPanel hides the previous and next buttons on any panel it is given.
 */
package ru.dalviza.sotalcloud.Menu.Module.Player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Panel.Item.MovieCover;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItem;
import ru.dalviza.sotalcloud.Menu.Panel.ItemPanel.ItemListPanel;
import ru.dalviza.sotalcloud.Menu.Panel.ItemPanel.ManualScrollPanel;
import ru.dalviza.sotalcloud.Net.AssetRequest;
import ru.dalviza.sotalcloud.Utility.AppLog;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;

public class PlayerAssetSource extends PlayerSource {
    @NonNull private final Context context;
    @NonNull private BaseVideoAsset asset;
    @Nullable private final ItemListPanel topBarPanel;

    @NonNull
    public static PlayerAssetSource createEmpty(@NonNull Context context, @NonNull BaseVideoAsset asset) {
        Single<List<PanelItem>> request = Single.just(new ArrayList<>());
        return new PlayerAssetSource(context, null, asset);
    }

    @NonNull
    public static PlayerAssetSource createRecommended(@NonNull Context context, @NonNull BaseVideoAsset asset) {
        Single<List<PanelItem>> request = Single.just(new ArrayList<PanelItem>());
        // Create top bar panel
        ItemListPanel topBarPanel = new ManualScrollPanel(context, request) {
            @Override public void setStyle(@NonNull StyleService style) {
                // Forces both text colours to opaque white for this panel, whatever the incoming
                // style sets.
                super.setStyle(style.change("gen_primary_text_color", "#FFFFFFFF").change("gen_secondary_text_color", "#FFFFFFFF"));
            }
        };
        return new PlayerAssetSource(context, topBarPanel, asset);
    }

    private PlayerAssetSource(@NonNull Context context, @Nullable ItemListPanel topBarPanel, @NonNull BaseVideoAsset asset) {
        super(topBarPanel);
        this.context = context;
        this.asset = asset;
        this.topBarPanel = topBarPanel;
        // Sets the request for the initial asset without loading it. This class triggers the load
        // only in updatePanelContent.
        updatePanelRequest();
    }

    private void updatePanelContent() {
        // The request is built from asset.id, so it must be rebuilt for the new asset before
        // prepare. Otherwise the panel would reload the previous asset's recommendations.
        updatePanelRequest();
        // Load errors go to the app log subscriber and do not fail playback.
        if (topBarPanel != null) topBarPanel.prepare().subscribe(AppLog.errorSubscriber());
    }

    private void updatePanelRequest() {
        if (topBarPanel == null) return;
        topBarPanel.setLoadRequest(AssetRequest.load().type("movie").recommended(asset.id).getUIRequest().
                map(new Function<List<BaseVideoAsset>, List<PanelItem>>() {
                    @Override
                    public List<PanelItem> apply(@NonNull List<BaseVideoAsset> assetList) throws Exception {
                        List<PanelItem> itemList = new ArrayList<>(assetList.size());
                        // The loop variable shadows the asset field. Each cover captures its own
                        // asset, so a tap plays that cover rather than the current one.
                        for (final BaseVideoAsset asset : assetList) {
                            itemList.add(new MovieCover(context, asset) {
                                @Override public void onTap() {
                                    playAsset(asset);
                                }
                            });
                        }
                        return itemList;
                    }
                })
        );
    }

    @NonNull
    @Override
    protected Completable playAssetRequest(@NonNull final BaseVideoAsset asset) {
        // The field and panel change only after the parent's request completes. If that request
        // fails, the andThen action never runs and the old asset and list stay.
        return super.playAssetRequest(asset).andThen(Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                PlayerAssetSource.this.asset = asset;
                updatePanelContent();
            }
        }));
    }

    @NonNull
    @Override
    public Completable prepare() {
        // Starts the initial asset through the same path as later switches, so the panel loads
        // after the first play.
        return playAssetRequest(asset);
    }

    @Override
    public void setSwitchPanel(@NonNull PlayerSwitchPanel panel) {
        super.setSwitchPanel(panel);
        panel.hidePreviousAssetButton();
        panel.hideNextAssetButton();
    }
}
