/*
 * Variant of BannerView used when several banners are shown together: it restyles the image,
 * description bar, logo and labels from the showcase style and adds spacing between items through
 * its margin inset.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Banner;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import ru.dalviza.sotalcloud.Utility.Data.Inset;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;

public class ShowcaseView extends BannerView {
	
	public ShowcaseView(Context context) {
		super(context);
	}

	//-----
	// MARK: - Content
	//-----

    @Override
    protected void updateStyle() {
        super.updateStyle();

        // Runs after the base updateStyle, so these showcase values override any set there; the
        // bar takes the image width.
        ViewService.changeViewSize(imageView, style.showcase.bannerSize());
        ViewService.changeViewSize(descriptionBar, style.showcase.bannerSize().width, style.showcase.descriptionBarHeight());
        descriptionBar.setBackgroundColor(style.showcase.descriptionBarBackgroundColor());
        descriptionBar.setPadding(style.showcase.descriptionBarLeftPadding(), 0, 0, 0);

        // The logo keeps a fixed right margin of 20 before the text.
        ViewService.changeViewMargins(logoView, new Rect(0, 0, 20, 0));
        ViewService.changeViewSize(logoView, style.showcase.channelLogoSize());

        ViewService.changeViewMargins(titleLabel, new Rect(0, style.showcase.titleTopMargin(), 0, 0));
        style.showcase.updateTitleLabel(context, titleLabel);

        ViewService.changeViewMargins(subtitleLabel, new Rect(0, style.showcase.subtitleTopMargin(), 0, style.showcase.subtitleBottomMargin()));
        style.showcase.updateSubtitleLabel(context, subtitleLabel);

        setPadding(0, style.showcase.bannerTopMargin(), 0, style.showcase.bannerBottomMargin());
    }

	@Override
	@NonNull
	public Inset getMarginInset() {
        // Unlike BannerView, this does not depend on the hidden state, and its third value,
        // bannerSpace, separates each showcase item from the next.
        return new Inset(0, style.showcase.topMargin(), style.showcase.bannerSpace(), style.showcase.bottomMargin());
	}
}
