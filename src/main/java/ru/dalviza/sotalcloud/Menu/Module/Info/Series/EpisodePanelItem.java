/*
 * Builds a list item for one episode, showing its number and title, its length in whole minutes,
 * and its poster, which is loaded again at the channel image size each time the style is applied.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info.Series;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Assets.SeriesEpisode;
import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItem;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Data.ImageLoader;

public class EpisodePanelItem extends PanelItem {

    @NonNull
    private final SeriesEpisode episode;

    public EpisodePanelItem(Context context, @NonNull SeriesEpisode episode) {
        super(context, new BaseLayoutView(context, R.layout.panel_item_episode));

        this.episode = episode;

        updateInfo();
    }

    private void updateInfo () {

        TextView titleLabel = view.findViewById(R.id.title_label);
        titleLabel.setText(episode.episodeIndex + ". " + episode.title);

        TextView durationLabel = view.findViewById(R.id.duration_label);
        // The long literal makes the product long-valued before the integer division by
        // DateService.Minute, which drops any remainder, so a partial minute rounds down.
        durationLabel.setText((episode.duration * 1000L) / DateService.Minute + " min");

    }

    @Override
    protected void updateViewStyle() {
        super.updateViewStyle();

        ImageView imageView = view.findViewById(R.id.episode_cover);

        ImageLoader.Task task = ImageLoader.createTask(imageView);
        task.resource = episode.resourceStore.getPoster();
        task.size = style.channel.imageSize();

        ImageLoader.load(context, task);

        // Sets the view to the same size that was requested from the loader.
        changeViewSize(imageView, style.channel.imageSize());
    }

}
