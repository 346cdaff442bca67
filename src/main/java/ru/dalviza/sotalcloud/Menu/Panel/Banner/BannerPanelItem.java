package ru.dalviza.sotalcloud.Menu.Panel.Banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Banner;
import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.Movie;
import ru.dalviza.sotalcloud.Menu.Assets.SeriesPackage;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleDelegate;
import ru.dalviza.sotalcloud.Menu.Fabric.ModuleType;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItem;
import ru.dalviza.sotalcloud.Net.AssetRequest;
import ru.dalviza.sotalcloud.Net.BaseListRequest;
import ru.dalviza.sotalcloud.Utility.AppLog;

public class BannerPanelItem extends PanelItem<BannerView> {

    //-----
    // MARK: - Parse
    //-----

    @NonNull
    public static Function<List<Banner>, List<PanelItem>> parseFunction(@NonNull final Context context) {
        return new Function<List<Banner>, List<PanelItem>>() {
            @Override
            public List<PanelItem> apply(@NonNull List<Banner> bannerList) throws Exception {
                List<PanelItem> list = new ArrayList<>(bannerList.size());

                switch (bannerList.size()) {
                    case 0:
                        break;

                    case 1:
                        for (Banner banner : bannerList) {
                            // A single banner uses the plain BannerView, without the showcase
                            // styling.
                            list.add(new BannerPanelItem(context, new BannerView(context), banner));
                        }
                        break;

                    default:

                        // Several banners form a looping showcase, so a few extra items wrap around
                        for (int i = 0; i <= bannerList.size() + 2; i++) {
                            // The loop runs size+3 times and the modulo restarts the sequence;
                            // with 3 banners, i goes 0..5 and the items show banners 0, 1, 2, 0,
                            // 1, 2.
                            Banner banner = bannerList.get(i % bannerList.size());
                            list.add(new BannerPanelItem(context, new ShowcaseView(context), banner));
                        }

                        break;
                }

                return list;
            }
        };
    }

    //-----
    // MARK: - Content
    //-----

    @NonNull
    private Banner banner;
    @Nullable
    private BaseVideoAsset asset;
    @Nullable
    private String link;

    //-----
    // MARK: - Init and Destroy
    //-----

    private BannerPanelItem(@NonNull Context context, @NonNull BannerView view, @NonNull Banner banner) {
        super(context, view);
        this.banner = banner;
    }

    @Override
    @NonNull
    public Completable prepare() {
        // Wrapping the banner in a Single defers the work until the Completable is subscribed, so
        // nothing loads or touches the view before then.
        return Single.just(banner).flatMapCompletable(new Function<Banner, CompletableSource>() {
            @Override
            public CompletableSource apply(@NonNull Banner banner) throws Exception {
                view.setBannerImage(banner.pictureLink);
                if (banner.link.startsWith("asset://")) {
                    int assetID = Integer.parseInt(banner.link.substring(8));

                    return AssetRequest
                            .load()
                            .id(assetID)
                            .getUIRequest()
                            .map(BaseListRequest.searchSingleValue("No asset " + banner.link))
                            .flatMapCompletable(new Function<BaseVideoAsset, CompletableSource>() {
                                @Override
                                public CompletableSource apply(@NonNull BaseVideoAsset asset) throws Exception {
                                    setAsset(asset);
                                    // The base prepare runs only after the asset is stored and
                                    // pushed to the view, so title and logo are in place when it
                                    // completes.
                                    return BannerPanelItem.super.prepare();
                                }
                            })
                            .onErrorResumeNext(new Function<Throwable, CompletableSource>() {
                                @Override
                                public CompletableSource apply(@NonNull Throwable throwable) throws Exception {
                                    // A failed lookup is logged and swallowed: the item still
                                    // prepares, with no asset and a null link, so tapping it does
                                    // nothing.
                                    AppLog.error(throwable);
                                    setLink(null);
                                    return BannerPanelItem.super.prepare();
                                }
                            });
                }

                setLink(banner.link);
                return BannerPanelItem.super.prepare();
            }
        });
    }

    public void setAsset(@NonNull BaseVideoAsset asset) {
        this.asset = asset;
        view.setAsset(asset);
    }

    public void setDisplayName(String displayName) {
        view.setDisplayName(displayName);
    }

    public void setLink(@Nullable String link) {
        this.link = link;
        view.setActionBanner(link);
    }

    //-----
    // MARK: - VisualElement
    //-----

    @Override
    public void onTap() {
        // Checks run in the order Channel, SeriesPackage, Movie, each stacking its info module
        // with the asset; the link is used only when no asset is set.
        if (asset != null && asset instanceof Channel) {
            delegate.addModule(ModuleType.ChannelInfo, ModuleDelegate.StackType.Stack, asset);
        } else if (asset != null && asset instanceof SeriesPackage) {
            delegate.addModule(ModuleType.SeriesInfo, ModuleDelegate.StackType.Stack, asset);
        } else if (asset != null && asset instanceof Movie) {
            delegate.addModule(ModuleType.MovieInfo, ModuleDelegate.StackType.Stack, asset);
        } else if (link != null) {
            delegate.showWebSite(link);
        }
    }
}
