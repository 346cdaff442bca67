/*
 * Decides whether the user may watch an asset: it emits true for a free or purchased asset and
 * false otherwise, and a schedule is checked through its channel. checkAssetAvailability works on
 * a list that starts with the asset. If any entry is free it succeeds with true. Otherwise it
 * loads the packages whose ids are not yet in the list, appends them, and checks again. When no
 * new packages remain, checkPurchase fetches the active purchases and succeeds with true if any
 * collected asset id appears among the purchased ids.
 */
package ru.dalviza.sotalcloud.Net;

import android.support.annotation.NonNull;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.Schedule;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class PurchaseRequest extends BaseRequest<Boolean>
{
    /**
     * Static, so every instance shares one purchase-list request function.
     */
    private final static RequestFunction purchaseRequestFunction = RequestFunction.getPath(RequestLinkService.Type.purchaseList);
    
    @NonNull
    private final BaseVideoAsset asset;
    
    /**
     * Factory for a check of one asset. The request runs when getRequest's Single is subscribed.
     */
    @NonNull
    public static PurchaseRequest update(@NonNull BaseVideoAsset asset)
    {
        return new PurchaseRequest(asset);
    }
    
    private PurchaseRequest(@NonNull BaseVideoAsset asset)
    {
        this.asset = asset;
    }
    
    /**
     * A schedule is replaced by its channel, so the purchase and free checks use the channel's
     * flags and packages, not the programme's.
     */
    @Override
    @NonNull
    protected Single<Boolean> getRequest()
    {
        //Check if this is schedule
        
        if(asset instanceof Schedule)
        {
            Channel channel = ((Schedule)asset).channel;

            return getRequest(channel);
        }
        
        return getRequest(asset);
    }
    
    @NonNull
    protected Single<Boolean> getRequest(@NonNull final BaseVideoAsset asset)
    {
        // The list is built inside subscribe, so each subscription starts from a fresh one-item
        // list. It is a mutable ArrayList because later rounds append packages to it.
        SingleOnSubscribe<Boolean> onSubscribe = new SingleOnSubscribe<Boolean>()
        {
            @Override
            public void subscribe(@NonNull final SingleEmitter<Boolean> emitter) throws Exception
            {
                List<BaseVideoAsset> assetList = new ArrayList<>();
                
                assetList.add(asset);
                
                checkAssetAvailability(emitter, assetList);
            }
        };
        
        return Single.create(onSubscribe);
    }
    
    private void checkAssetAvailability(@NonNull final SingleEmitter<Boolean> emitter, @NonNull final List<BaseVideoAsset> assetList)
    {
        //Check free asset
        
        for(BaseVideoAsset asset : assetList)
        {
            // The free check covers every entry gathered so far, so a free package that contains
            // the asset also grants access.
            if(asset.isFree)
            {
                emitter.onSuccess(true);

                return;
            }
        }
        
        //Get packageIdList
        
        List<Integer> packageIdList = getPackageIdList(assetList);
        
        // No unloaded package ids are left, so the expansion stops and the purchases are checked.
        if(packageIdList.isEmpty())
        {
            checkPurchase(emitter, assetList);
        }
        else
        {
            AssetRequest.load().idList(packageIdList).limit(null).getThreadRequest()
            .subscribe(new Consumer<List<BaseVideoAsset>>()
            {
                @Override
                public void accept(@NonNull List<BaseVideoAsset> newPackageList) throws Exception
                {
                    // An empty package reply also ends the expansion and leads to the purchase
                    // check.
                    if(newPackageList.isEmpty())
                    {
                        checkPurchase(emitter, assetList);
                    }
                    else
                    {
                        // The loaded packages are appended to the same list before the next round,
                        // so their own packages are looked up in turn.
                        assetList.addAll(newPackageList);
                        
                        checkAssetAvailability(emitter, assetList);
                    }
                }
            }, new Consumer<Throwable>()
            {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception
                {
                    emitter.onError(throwable);
                }
            });
        }
    }
    
    private void checkPurchase(@NonNull final SingleEmitter<Boolean> emitter, @NonNull final List<BaseVideoAsset> assetList)
    {
        // Asks only for active purchases through "active" set to 1. No scheduler is added, so the
        // request runs on the thread that called checkPurchase.
        Single.just(RequestSource.simple("active", 1))
        .map(purchaseRequestFunction)
        .map(purchaseParseFunction())
        .subscribe(new Consumer<List<Integer>>()
        {
            @Override
            public void accept(@NonNull List<Integer> purchaseIdList) throws Exception
            {
                for(BaseVideoAsset asset : assetList)
                {
                    // The first collected asset whose id appears among the purchases settles the
                    // result as true. If none appears, the result is false.
                    if(purchaseIdList.contains(asset.id))
                    {
                        emitter.onSuccess(true);
                        return;
                    }
                }
                
                emitter.onSuccess(false);
            }
        }, new Consumer<Throwable>()
        {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception
            {
                emitter.onError(throwable);
            }
        });
    }
    
    /**
     * Collects the purchased ids from both the direct "asset_id" of each purchase and the ids in
     * its offer's "assets" array. For example, asset_id 7 with offer assets [3, 4] gives [7, 3,
     * 4]. Duplicates are kept.
     */
    @NonNull
    private Function<JSON, List<Integer>> purchaseParseFunction()
    {
        return new Function<JSON, List<Integer>>()
        {
            @Override
            public List<Integer> apply(@NonNull JSON json) throws Exception
            {
                List<Integer> idList = new ArrayList<>();
                
                JSON collection = json.getJSON("collection");
                
                for(int i = 0; i < collection.length(); i++)
                {
                    JSON purchase = collection.getJSON(i);
                    
                    // A purchase without "asset_id" gives null and adds nothing, but its offer
                    // assets are still read.
                    Integer assetID = purchase.getInteger("asset_id", null);
                    
                    if(assetID != null)
                    {
                        idList.add(assetID);
                    }

                    //Offer asset

                    JSON offer = purchase.getJSON("offer");
                    
                    JSON assetsList = offer.getJSON("assets");
                    
                    for(int k = 0; k < assetsList.length(); k++)
                    {
                        Integer id = assetsList.getInteger(k, null);

                        if(id != null)
                        {
                            idList.add(id);
                        }
                    }
                }
                
                return idList;
            }
        };
    }
    
    /**
     * Returns the package ids named by the listed assets that are not already in the list. For
     * example, assets 10 and 20, where 10 lists packages [20, 30] and 20 lists [30], give [30,
     * 30]. Duplicates within the result are not removed.
     */
    @NonNull
    private List<Integer> getPackageIdList(@NonNull List<BaseVideoAsset> assetList)
    {
        List<Integer> loadedIdList = new ArrayList<>();
        
        for(BaseVideoAsset asset : assetList)
        {
            loadedIdList.add(asset.id);
        }
        
        List<Integer> idList = new ArrayList<>();

        for(BaseVideoAsset asset : assetList)
        {
            for(Integer packageId : asset.packageIDList)
            {
                if(!loadedIdList.contains(packageId))
                {
                    idList.add(packageId);
                }
            }
        }

        return idList;
    }
}
