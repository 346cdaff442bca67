/*
 * Runs the favorite and share buttons of an item info screen. setAsset wires the favorite toggle
 * to a network call and builds share links from the operator's platform URL, or from an
 * operator-id fallback. A single selection field tracks the focused button for remote-control
 * navigation. handleRemoteKey moves it, updateSelection paints a highlight on the matching
 * foreground view, and Center clicks whichever button is selected.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Net.AuthorizationRequest;
import ru.dalviza.sotalcloud.Net.Favorite;
import ru.dalviza.sotalcloud.Net.OperatorInfoRequest;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;

public class ItemInfoControlPanel extends VisualElement<View> {

    @NonNull
    private final View favoriteButton;
    @NonNull
    private final ColorImageView favoriteIcon;
    @NonNull
    private final View favoriteForeground;

    @NonNull
    private final View facebookButton;
    @NonNull
    private final View facebookForeground;
    @NonNull
    private final View twitterButton;
    @NonNull
    private final View twitterForeground;
    /**
     * Current remote-control focus; the key handling only ever sets it to the favorite or the
     * twitter button.
     */
    @NonNull
    private View selection;

    //----------------------------------------------------------------------------------------------
    // MARK: Initialize

    protected ItemInfoControlPanel(@NonNull Context context, @NonNull View view) {
        super(context, view);

        favoriteButton = view.findViewById(R.id.favorite_button);
        favoriteIcon = (ColorImageView) view.findViewById(R.id.favorite_icon);
        favoriteForeground = view.findViewById(R.id.favorite_foreground);

        facebookButton = view.findViewById(R.id.facebook_button);
        facebookForeground = view.findViewById(R.id.facebook_foreground);
        twitterButton = view.findViewById(R.id.twitter_button);
        twitterForeground = view.findViewById(R.id.twitter_foreground);

        // Focus starts on the favorite button.
        selection = favoriteButton;
    }

    void setAsset(@NonNull final BaseVideoAsset asset) {
        // MARK: Favorite
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen stays blocked while the favorite request runs; unblockScreen is
                // called only in the success callback.
                delegate.blockScreen();
                // Requests the opposite of the asset's current favorite state.
                Favorite.change(asset.id, !asset.isFavorite()).subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        delegate.unblockScreen();
                        // Redraws the icon from asset.isFavorite() after the request finishes.
                        updateFavoriteIcon(asset);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        delegate.showError(throwable);
                    }
                });
            }
        });
        // Sets the icon once up front so it matches the asset before any click.
        updateFavoriteIcon(asset);

        // MARK: Social networks
        String linkToOperator;
        // Uses the saved platform app URL only when the info, its app_url, and non-empty text are
        // all present. The URL is percent-encoded so that it can be embedded in a query parameter.
        if (OperatorInfoRequest.getSavedPlatformInfo() != null && OperatorInfoRequest.getSavedPlatformInfo().app_url != null && !OperatorInfoRequest.getSavedPlatformInfo().app_url.isEmpty()) {
            linkToOperator = Uri.encode(OperatorInfoRequest.getSavedPlatformInfo().app_url);
        } else {
            linkToOperator = null;
        }

        if (linkToOperator == null) {
            // This fallback is written already percent-encoded, so it matches the encoded form of
            // the first branch.
            linkToOperator = "http%3A%2F%2F"+AuthorizationRequest.getOperatorExtId(context)+".operator-cloud.example";
        }

        // A final copy is made so that the click listeners below can capture it.
        final String link = linkToOperator;
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the share dialog URL with the encoded operator link plus an encoded path
                // for this asset's id as the shared link.
                String url =  "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID"+
                        "&display=popup"+
                        "&caption="+
                        "&link="+link+"%2Fasset%2F"+asset.id+
                        "&picture="+
                        "&redirect_uri=https%3A%2F%2Fwww.facebook.com%2F";

                delegate.showWebSite(url);
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tweet text is the same encoded operator link plus asset path used for the
                // other share button.
                String url = "https://twitter.com/intent/tweet?text="+link+"%2Fasset%2F"+asset.id;

                delegate.showWebSite(url);
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // MARK: Public

    public void hideFavoriteButton() {
        // Once the button is gone, Left from the twitter button no longer moves focus onto it.
        favoriteButton.setVisibility(View.GONE);
    }

    //----------------------------------------------------------------------------------------------
    // MARK: Private

    private void updateFavoriteIcon(@NonNull BaseVideoAsset asset) {
        if (asset.isFavorite()) {
            // A favorite asset shows the unfavorite image, so the icon shows what a click would
            // do.
            favoriteIcon.setImageResource(R.drawable.unfavorite);
        } else {
            favoriteIcon.setImageResource(R.drawable.favorite);
        }
    }

    //----------------------------------------------------------------------------------------------
    // MARK: Implementation

    @Override
    public void enableTVSelection() {
        super.enableTVSelection();
        updateSelection();
    }

    @Override
    public void disableTVSelection() {
        super.disableTVSelection();

        // Clears all three highlights without changing selection, so enableTVSelection later
        // restores the same focus.
        favoriteForeground.setBackground(null);
        facebookForeground.setBackground(null);
        twitterForeground.setBackground(null);
    }

    @Override
    protected void updateViewStyle() {
        super.updateViewStyle();
        favoriteIcon.setColor(style.general.activeColor());
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int repeat, KeyEvent event) {
        // Keys the base class handles are not processed here.
        boolean result = super.handleRemoteKey(key, repeat, event);
        if (result) return true;

        View prevSelection = selection;
        switch (key) {
            case Left:
                // Left moves from twitter to favorite only while the favorite button is visible;
                // from any other button it does nothing.
                if (selection == twitterButton && favoriteButton.getVisibility() == View.VISIBLE) {
                    selection = favoriteButton;
                }
                break;
            case Right:
                // Right moves from favorite to twitter only.
                if (selection == favoriteButton) {
                    selection = twitterButton;
                }
                break;
            case Center:
                // Clicking the selected button runs the same listener as a touch would, and the
                // key counts as handled.
                selection.callOnClick();
                return true;
        }
        updateSelection();
        // Reports the key as handled only if focus actually moved, so a Left on the favorite
        // button returns false and the key can go elsewhere.
        return selection != prevSelection;
    }

    private void updateSelection() {
        // Exactly one foreground, the one paired with selection, gets the style's selection
        // background; the others are cleared.
        favoriteForeground.setBackground(selection == favoriteButton ? RemoteDeviceService.selectionBackground(style) : null);
        facebookForeground.setBackground(selection == facebookButton ? RemoteDeviceService.selectionBackground(style) : null);
        twitterForeground.setBackground(selection == twitterButton ? RemoteDeviceService.selectionBackground(style) : null);
    }
}
