/*
 * Tracks which episode of one series package is current, storing the choice per series through
 * DataManager. currentEpisode and changeCurrentEpisode wrap the private load and save helpers in
 * lazy Rx sources, so nothing is read or written until subscription. The stored value is the text
 * "Episode <id>" under the key "Series <series id>". Loading strips the prefix, parses the number
 * and searches every season for that id, falling back to the first episode.
 */
package ru.dalviza.sotalcloud.Net;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import ru.dalviza.sotalcloud.Menu.Assets.SeriesEpisode;
import ru.dalviza.sotalcloud.Menu.Assets.SeriesPackage;
import ru.dalviza.sotalcloud.Utility.Data.DataManager;

public class SeriesRequest {
    public static SeriesRequest create(@NonNull SeriesPackage series) {
        return new SeriesRequest(series);
    }

    @NonNull
    private final SeriesPackage series;

    private SeriesRequest(@NonNull SeriesPackage series) {
        this.series = series;
    }

    /**
     * Errors when the package has no episodes at all. A stored id that cannot be parsed also ends
     * as an error, because an exception thrown inside subscribe reaches the subscriber through
     * onError.
     */
    public Single<SeriesEpisode> currentEpisode(final Context context) {
        return Single.create(new SingleOnSubscribe<SeriesEpisode>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<SeriesEpisode> e) throws Exception {
                SeriesEpisode ep = loadEpisode(context);
                if (ep == null) {
                    e.onError(new Exception("Series package is empty"));
                } else {
                    e.onSuccess(ep);
                }
            }
        });
    }

    public Completable changeCurrentEpisode(final Context context, final SeriesEpisode episode) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(@NonNull CompletableEmitter e) throws Exception {
                // The write runs on whichever thread subscribes, and completion is signalled only
                // after it returns.
                saveEpisode(context, episode);
                e.onComplete();
            }
        });
    }

    private void saveEpisode(@NonNull Context context, @NonNull SeriesEpisode episode) {
        DataManager.saveData(context, "Series " + series.id, "Episode " + episode.id);
    }

    @Nullable
    private SeriesEpisode loadEpisode(Context context) {
        Integer episodeID = loadEpisodeId(context);
        if (episodeID != null) {
            for (SeriesPackage.Season s : series.seasonList) {
                for (SeriesEpisode e : s.episodeList) {
                    if (e.id == episodeID) {
                        return e;
                    }
                }
            }
        }

        // Reached when no id is stored, or when the stored id matches no episode in any season.
        return firstEpisode();
    }

    @Nullable
    private Integer loadEpisodeId(Context context) {
        String string = DataManager.loadData(context, "Series " + series.id);
        if (string == null) {
            return null;
        }

        string = string.replace("Episode ", "");
        // For a stored "Episode 42" the replace leaves "42", which parses to 42.
        return Integer.parseInt(string);
    }

    @Nullable
    private SeriesEpisode firstEpisode() {
        // Returns the first episode of the first season that has one, skipping empty seasons, and
        // null only when every season is empty.
        for (SeriesPackage.Season s : this.series.seasonList) {
            for (SeriesEpisode e : s.episodeList) {
                return e;
            }
        }

        return null;
    }

}
