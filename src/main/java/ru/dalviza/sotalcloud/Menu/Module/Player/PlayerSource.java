/*
 * Base source of assets for the player. It has no previous/next assets and no preparation work. It
 * can hold a top-bar panel and a switch panel, and sends play requests to its delegate, the player
 * module.
 */
package ru.dalviza.sotalcloud.Menu.Module.Player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Completable;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Utility.AppLog;

public class PlayerSource implements PlayerSwitchPanel.Delegate {
    @Nullable protected PlayerSwitchPanel switchPanel;

    /**
     * Set by the player module; while null, play requests complete without doing anything.
     */
    @Nullable public Delegate delegate;

    @Nullable public final VisualElement topBarPanel;

    PlayerSource(@Nullable VisualElement topBarPanel) {
        this.topBarPanel = topBarPanel;

        // Turns off child-frame checking for the panel.
        if (topBarPanel != null) {
            topBarPanel.checkChildFrame(false);
        }
    }

    @NonNull
    public Completable prepare() {
        return Completable.complete();
    }

    public void setSwitchPanel(@NonNull PlayerSwitchPanel switchPanel) {
        // The old panel is detached first, so only the current switch panel reports to this
        // source.
        if (this.switchPanel != null) {
            this.switchPanel.delegate = null;
        }

        this.switchPanel = switchPanel;
        this.switchPanel.delegate = this;
    }

    /**
     * No-op here; sources with neighbouring assets override both move methods.
     */
    @Override
    public void moveToPreviousAsset() {

    }

    @Override
    public void moveToNextAsset() {

    }

    protected void playAsset(@NonNull BaseVideoAsset asset) {
        // Fire-and-forget: errors are only logged through the app log subscriber.
        playAssetRequest(asset).subscribe(
                AppLog.<Throwable>errorSubscriber()
        );
    }

    @NonNull
    protected Completable playAssetRequest(@NonNull BaseVideoAsset asset) {
        if (delegate != null) {
            return delegate.playAssetRequest(asset);
        } else {
            return Completable.complete();
        }

    }

    public interface Delegate {
        @NonNull Completable playAssetRequest(@NonNull BaseVideoAsset asset);
    }
}
