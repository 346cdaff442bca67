/*
 * Trailer preview card inflated from movie_trailer_preview: a preview image, a play icon in the
 * style's active colour and a description label, sized and spaced from the item-info style. Remote
 * selection toggles a selection background. Center triggers the view's click, so one click handler
 * serves both touch and remote.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Assets.Resource;
import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;
import ru.dalviza.sotalcloud.Utility.View.NetImageView;

public class TrailerPreview extends VisualElement<BaseLayoutView> {

    /**
     * Package-private, so only code in this package creates previews.
     */
    TrailerPreview(Context context) {
        super(context, new BaseLayoutView(context, R.layout.movie_trailer_preview));
    }

    /**
     * Looks up the preview image view on each call and hands it the resource.
     */
    public void setPreviewResource(Resource resource) {
        NetImageView imageView = (NetImageView) view.findViewById(R.id.preview_view);
        imageView.setResource(resource);
    }

    @Override
    protected void updateViewStyle() {
        super.updateViewStyle();

        changeViewSize(R.id.preview_view, style.itemInfo.trailerImageSize());
        changeViewSize(R.id.trailer_play_icon, style.itemInfo.trailerPlayIconSize());
        TextView titleLabel = (TextView) view.findViewById(R.id.trailer_description_label);
        style.itemInfo.updateTrailerTitleLabel(context, titleLabel);
        changeViewMargins(titleLabel, new Rect(0, style.itemInfo.trailerTitleTopMargin(), 0, 0));
        ColorImageView playIcon = (ColorImageView) view.findViewById(R.id.trailer_play_icon);
        playIcon.setColor(style.general.activeColor());
    }

    @Override
    public void enableTVSelection() {
        super.enableTVSelection();

        view.setBackground(RemoteDeviceService.selectionBackground(style));
    }

    @Override
    public void disableTVSelection() {
        super.disableTVSelection();

        // Clearing the background removes the highlight set by enableTVSelection.
        view.setBackground(null);
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int mode, KeyEvent event) {
        switch (key) {
            case Center:
                view.callOnClick();
                return true;
        }

        // Keys other than Center are left unhandled.
        return false;
    }
}
