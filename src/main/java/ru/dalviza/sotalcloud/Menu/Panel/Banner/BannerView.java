/*
 * Banner view that shows a network image with a description bar holding a logo, a title and a
 * subtitle. The bar's parts start hidden when the app config asks for it; setAsset fills them and
 * shows the logo only for channels. A hide flag collapses the measured height to zero and drops
 * the margins, and with hideEmptyBanners on, a failed image load detaches the view from its
 * parent.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Panel.Item.BaseSelectionView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.Inset;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.NetImageView;
import ru.dalviza.sotalcloud.Utility.View.ViewContainer;

public class BannerView extends BaseSelectionView {

    /**
     * While false, onMeasure reports zero height and getMarginInset returns an empty inset; only
     * hide and show change it.
     */
    private boolean isShown = true;
    @NonNull
    protected final NetImageView imageView;
    @NonNull
    protected final NetImageView logoView;
    @NonNull
    protected final View descriptionBar;
    @NonNull
    protected final TextView titleLabel;
    @NonNull
    protected final TextView subtitleLabel;

    public BannerView(Context context) {
        super(context, R.layout.panel_banner);
        this.imageView      = (NetImageView)findViewById(R.id.banner_image);
        this.logoView       = (NetImageView)findViewById(R.id.logo_view);
        this.descriptionBar = findViewById(R.id.description_bar);
        this.titleLabel     = (TextView)findViewById(R.id.title_label);
        this.subtitleLabel  = (TextView)findViewById(R.id.subtitle_label);

        if(AppDecisionConfig.hideDescriptionBarInBaner){
            subtitleLabel.setVisibility(GONE);
            logoView.setVisibility(GONE);
            titleLabel.setVisibility(GONE);
            descriptionBar.setVisibility(GONE);
        }
    }

    //-----
    // MARK: - Drawing
    //-----

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the measured width but forces the height to 0, so a hidden banner takes no
        // vertical space while staying in the hierarchy.
        if (!isShown) {
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
	}

	//-----
	// MARK: - Content
	//-----

	public void hide() {
        this.isShown = false;
        // requestLayout makes onMeasure run again so the new flag takes effect.
        requestLayout();
    }

    private void show() {
        this.isShown = true;
        requestLayout();
    }

    public void setBannerImage(@NonNull String link) {
        imageView.setLink(link);
        imageView.setOnFailLoadingListener(new NetImageView.OnFailLoadingImageListener() {
            @Override
            public void onFailLoadingImage(NetImageView netImageView) {
                // Removal casts the parent to ViewContainer, so the view must sit in one when a
                // load fails; with hideEmptyBanners off, a failed image leaves the banner in
                // place.
                if(AppDecisionConfig.hideEmptyBanners) {
                    setVisibility(GONE);
                    ((ViewContainer) (getParent())).removeView(BannerView.this);
                }
            }
        });
    }

    public void setAsset(@NonNull BaseVideoAsset asset) {
        // Only channels have a logo; other assets hide it, so a logo set for an earlier channel
        // does not remain.
        if (asset instanceof Channel) {
            Channel channel = (Channel)asset;
            logoView.setResource(channel.resourceStore.getPoster());
            logoView.setVisibility(VISIBLE);
        } else {
            logoView.setVisibility(GONE);
        }

        titleLabel.setText(asset.title);
        subtitleLabel.setText(asset.getSubtitle());
    }
    public void setDisplayName(String name){
        titleLabel.setText(name);
    }

    public void setActionBanner(@Nullable String link) {
        descriptionBar.setVisibility(GONE);
    }
//-----
// MARK: - Style
//-----

    @Override
    protected void updateStyle() {
        super.updateStyle();
        // The image size comes from the showcase style here as well, so plain banners and
        // showcases share one image size.
        ViewService.changeViewSize(imageView, style.showcase.bannerSize());
    }

    @Override
    @NonNull
    public Inset getMarginInset() {
        // Top and bottom come from the banner style; a hidden banner gets zero margins so it
        // leaves no gap.
        if (isShown) {
            return new Inset(0, style.banner.topMargin(), 0, style.banner.bottomMargin());
        } else {
            return new Inset();
        }
    }
}
