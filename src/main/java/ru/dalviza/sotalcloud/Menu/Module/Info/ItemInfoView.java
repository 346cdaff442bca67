/*
 * Builds the detail panel for one media item from the panel_item_info layout and keeps references
 * to its cover, text, tag, trailer, cast, rating and control views. Owners fill it through
 * addCover, addTag, addTrailer, addCast, setType and showRating, while updateStyle re-applies all
 * sizes and margins from the shared style object: first the cover, then the control panel buttons,
 * then each section of the info column. The optional horizontal spacer decides which column
 * carries the outer block margins. If the spacer is absent, the cover takes both side margins and
 * the info column takes the left one as well.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.Inset;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.Collection.LineCollection;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;

public class ItemInfoView extends BaseLayoutView {

    @NonNull
    private final View coverPanel;
    @NonNull
    private final ViewGroup coverContainer;
    @NonNull
    public final TextView titleLabel;
    @NonNull
    public final TextView descriptionLabel;
    @NonNull
    private final LineCollection tagContainer;
    @NonNull
    private final ViewGroup trailerContainer;
    @NonNull
    private final ViewGroup castContainer;
    @NonNull
    private final TextView ratingLabel;
    /**
     * Present only in layouts that contain info_horizontal_space. Null-checks on it switch the
     * left and right margins of the cover, the info column and the first trailer.
     */
    @Nullable
    private final View horizontalSpace;
    @NonNull
    public final ViewGroup controlPanel;

    public ItemInfoView(@NonNull Context context) {
        super(context, R.layout.panel_item_info);

        coverPanel = findViewById(R.id.cover_panel);
        coverContainer = (ViewGroup) findViewById(R.id.cover_container);
        titleLabel = (TextView) findViewById(R.id.title_label);
        descriptionLabel = (TextView) findViewById(R.id.description_label);
        tagContainer = (LineCollection) findViewById(R.id.tag_container);
        trailerContainer = (ViewGroup) findViewById(R.id.trailer_container);
        // Hidden until addTrailer adds the first trailer, so an item with no trailers leaves no
        // empty gap in the layout.
        trailerContainer.setVisibility(View.GONE);
        castContainer = (ViewGroup) findViewById(R.id.cast_container);
        // Hidden for the same reason as the trailer container, and shown by the first addCast
        // call.
        castContainer.setVisibility(View.GONE);
        ratingLabel = (TextView) findViewById(R.id.rating_label);

        horizontalSpace = findViewById(R.id.info_horizontal_space);
        controlPanel = (ViewGroup)findViewById(R.id.сontrol_panel);
        // The favorites controls appear only when the app-wide showFavoritesControls flag is set;
        // otherwise the panel takes no space.
        controlPanel.setVisibility(AppDecisionConfig.showFavoritesControls ? View.VISIBLE : View.GONE);
    }

    @NonNull
    public ViewGroup episodeBrowserContainer(){
        // Looked up again on every call instead of being cached in a field, so each call runs a
        // new view search.
        return (ViewGroup) findViewById(R.id.episode_browser_container);
    }

    public void addCover(View cover) {
        // Index 0 places the cover before any children the layout already put in the container, so
        // those children are drawn on top of it.
        coverContainer.addView(cover, 0);
    }

    public void setType(String string){
        // The type label is not kept as a field, so both this method and updateInfoContainer
        // search for it each time.
        TextView typeLabel = (TextView) findViewById(R.id.type_label);
        typeLabel.setText(string);
    }

    public void addTag(@NonNull View element){
        tagContainer.addView(element);
    }

    public void addTrailer(@NonNull View element){
        // Visibility is set on every add and is never reset to GONE here, so once shown the
        // container stays visible.
        trailerContainer.setVisibility(View.VISIBLE);
        trailerContainer.addView(element);
    }

    public void addCast(@NonNull View element){
        castContainer.setVisibility(View.VISIBLE);
        castContainer.addView(element);
    }

    @NonNull
    @Override
    public Inset getMarginInset() {
        // Only the vertical margins come from the style; left and right are always zero because
        // the inner views carry the side margins themselves.
        return new Inset(0, style.itemInfo.topMargin(), 0, style.itemInfo.bottomMargin());
    }

    @Override
    protected void updateStyle() {
        super.updateStyle();
        updateCoverContainer();
        updateControlPanel();
        updateInfoContainer();

        // The spacers turn style values into layout gaps: the horizontal spacer's width becomes
        // infoLeftMargin and the vertical spacer's height becomes infoTopMargin. Null leaves the
        // other dimension unchanged.
        ViewService.changeViewSize(horizontalSpace, style.itemInfo.infoLeftMargin(), null);
        ViewService.changeViewSize(findViewById(R.id.info_vertical_space), null, style.itemInfo.infoTopMargin());
    }

    private void updateCoverContainer(){
        // Without the spacer, the cover gets both block margins. With the spacer, its right margin
        // is 0 because the spacer already supplies the gap before the info column.
        Rect coverMargins = new Rect(style.block.leftMargin(), 0, horizontalSpace == null ? style.block.rightMargin() : 0, 0);
        ViewService.changeViewMargins(coverPanel, coverMargins);
        ViewService.changeViewSize(coverContainer, style.itemInfo.itemBannerSize());
    }

    private void updateControlPanel(){
        ViewService.changeViewMargins(controlPanel, new Rect(0, style.itemInfo.controlsBarTopMargin(), 0,0));
        // Walks two levels down. Every direct child of the control panel must be a ViewGroup, or
        // the cast below throws.
        for (int i = 0; i < controlPanel.getChildCount(); i++){
            ViewGroup childView = (ViewGroup)controlPanel.getChildAt(i);
            for (int j = 0; j < childView.getChildCount(); j++){
                View buttonView = childView.getChildAt(j);
                // Icons are tinted with the active colour and resized, text children get a top
                // margin and the title style, and any other view is left as it is.
                if (buttonView instanceof ColorImageView){
                    ((ColorImageView)buttonView).setColor(style.general.activeColor());
                    ViewService.changeViewSize((ColorImageView)buttonView, style.itemInfo.controlButtonImageSize());
                }
                else if (buttonView instanceof TextView){
                    ViewService.changeViewMargins(buttonView, new Rect(0,style.itemInfo.controlTitleTopMargin(), 0,0));
                    style.itemInfo.updateControlTitleLabel(context, (TextView)buttonView);
                }
            }
        }
    }

    private void updateInfoContainer(){
        // This mirrors updateCoverContainer: the info column takes the left block margin only when
        // no spacer separates it from the cover, and it always keeps the right one.
        Rect infoContainerMargin = new Rect(horizontalSpace == null ? style.block.leftMargin() : 0, 0, style.block.rightMargin(), 0);
        ViewService.changeViewMargins(findViewById(R.id.info_container), infoContainerMargin);
        style.itemInfo.updateTitleLabel(context, titleLabel);
        TextView typeLabel = (TextView) findViewById(R.id.type_label);
        style.itemInfo.updateTypeLabel(context, typeLabel);
        Rect typeViewMargin = new Rect(0, style.itemInfo.typeTopMargin(), 0, 0);
        ViewService.changeViewMargins(findViewById(R.id.type_view), typeViewMargin);
        // Each section then re-applies its own style and margins in layout order: rating, tags,
        // trailers, cast and description.
        updateRatingView();
        updateTagView();
        updateTrailerView();
        updateCastView();
        style.itemInfo.updateDescriptionLabel(context, descriptionLabel);
        Rect highlightsViewMargins = new Rect(0, style.itemInfo.descriptionTopMargin(), 0, 0);
        ViewService.changeViewMargins(descriptionLabel, highlightsViewMargins);
    }

    private void updateRatingView(){
        style.itemInfo.updateRatingLabel(context, ratingLabel);
    }

    public void showRating(@Nullable String rating){
        // Null or empty input hides the label with INVISIBLE rather than GONE, so its space in the
        // row stays reserved and neighbours do not shift.
        if (rating == null || rating.length() == 0){
            ratingLabel.setVisibility(View.INVISIBLE);
            return;
        }
        ratingLabel.setVisibility(View.VISIBLE);
        ratingLabel.setText(rating);

    }

    private void updateTagView(){
        // Tags always get both block margins, whether or not the spacer is present.
        Rect tagMargins = new Rect(style.block.leftMargin(), style.itemInfo.tagBarTopMargin(), style.block.rightMargin(), 0);
        ViewService.changeViewMargins(tagContainer, tagMargins);
    }

    private void updateTrailerView(){
        Rect bluprintMargins = new Rect(0, style.itemInfo.trailerBarTopMargin(), 0, 0);
        ViewService.changeViewMargins(trailerContainer, bluprintMargins);
        for (int i = 0; i < trailerContainer.getChildCount(); i++){
            View trailer = trailerContainer.getChildAt(i);
            // Starts from the trailer's current margins, so only left and right are overwritten
            // and top and bottom are kept.
            Rect trailerMargins = ViewService.getViewMargins(trailer);
            // Example with three trailers and no spacer: the first gets left = block left margin,
            // and the second and third get 0.
            trailerMargins.left = i == 0 && horizontalSpace == null ? style.block.leftMargin() : 0;
            // In that example, the first two get trailerRightMargin and the last gets the block
            // right margin. A single trailer is both first and last, so it gets both block
            // margins.
            trailerMargins.right = i == (trailerContainer.getChildCount() - 1) ? style.block.rightMargin() : style.itemInfo.trailerRightMargin();
            ViewService.changeViewMargins(trailer, trailerMargins);
        }
    }

    private  void updateCastView(){
        Rect castMargins = new Rect(0, style.itemInfo.castTopMargin(), 0, 0);
        ViewService.changeViewMargins(castContainer, castMargins);
        for (int i = 0; i < castContainer.getChildCount(); i++){
            View castView = castContainer.getChildAt(i);
            Rect castViewMargins = ViewService.getViewMargins(castView);
            // Every cast view gets the block right margin, and its other margins stay as they
            // were.
            castViewMargins.right = style.block.rightMargin();
            ViewService.changeViewMargins(castView, castViewMargins);
        }
    }
}
