/*
 * Concrete player module built on the player SDK interface; create picks a PlayerSource from the
 * asset's type, then builds the interface and module and links them. The remaining overrides only
 * call the base class.
 */
package ru.dalviza.sotalcloud.Menu.Module.Player;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.Record;
import ru.dalviza.sotalcloud.Menu.Assets.SeriesPackage;

/**
 * Concrete player module that uses the BranoVex player interface; it needs no extra setup.
 */
public class PlayerModuleBranovex extends PlayerModule {


    /**
     * The type checks run in order, so the first match wins: series packages get an episode
     * browser source, channels a channel source, records an empty asset source, and anything else
     * a source with recommendations.
     */
    public static PlayerModule create(@NonNull Context context, @NonNull BaseVideoAsset asset) {
        PlayerSource source;

        if (asset instanceof SeriesPackage) {
            source = PlayerSeriesSource.create(context, (SeriesPackage) asset);
        } else if (asset instanceof Channel) {
            source = PlayerChannelSource.create(context, (Channel) asset);
        } else if (asset instanceof Record) {
            source = PlayerAssetSource.createEmpty(context, asset);
        } else {
            source = PlayerAssetSource.createRecommended(context, asset);
        }

        PlayerInterface interface_ = new PlayerInterfaceBranoVex(context);

        PlayerModuleBranovex instance = new PlayerModuleBranovex(context, source, interface_);
        // The interface gets its delegate only after the module exists, because the module needs
        // the interface in its constructor.
        interface_.setInterfaceDelegate(instance);
        return instance;
    }



    public PlayerModuleBranovex(@NonNull Context context, @NonNull PlayerSource source, PlayerInterface interface_){
        super(context, source, interface_);

    }


    /**
     * No extra setup is needed for this player.
     */
    @Override
    public void customInit() {}


    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
