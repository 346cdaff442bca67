/*
 * Builds the catch-up menu module: prepare fetches the full channel list, keeps it in a
 * ChannelShowLoader and loads schedules for the first batch before attaching the container. When
 * the module resumes, resumeShowLoading fetches the remaining batches one after another, each
 * started from the previous batch's success or error callback, appending channels to the container
 * until the loader's list is empty. Remote selection is handed to the container on every resume.
 */
package ru.dalviza.sotalcloud.Menu.CatchUp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.TopBar.TopBarTitle;
import ru.dalviza.sotalcloud.Net.AssetRequest;
import ru.dalviza.sotalcloud.Net.ChannelRequest;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;

public class CatchUpModule extends ru.dalviza.sotalcloud.Menu.Module.Module<FrameLayout> {
    private final CatchUpContainer container;
    private ChannelShowLoader loader;

    // loads channel schedules in portions of loadStackSize channels
    private class ChannelShowLoader {
        /**
         * Consumed from the front as batches are taken; an empty list means loading is done.
         */
        @NonNull private final List<Channel> channelList;
        private final int loadStackSize = 20;

        ChannelShowLoader(@NonNull List<Channel> channelList) {
            this.channelList = channelList;
        }

        @NonNull
        Single<List<Channel>> loadStack() {
            // Example: 45 channels give batches of 20, 20 and 5; the last batch takes everything
            // left and empties the list.
            if (channelList.size() <= loadStackSize) {
                List<Channel> stack = new ArrayList<>(channelList);
                channelList.clear();
                return loadStack(stack);
            }

            List<Channel> stack = new ArrayList<>(loadStackSize);
            for (int i=0; i< loadStackSize; i++) {
                stack.add(channelList.remove(0));
            }
            return loadStack(stack);
        }

        public boolean isLoadComplete() {
            return channelList.isEmpty();
        }

        @NonNull
        private Single<List<Channel>> loadStack(@NonNull List<Channel> stack) {
            // Requests previous programs over 15 hours (DateService.Hour times 15) with catch-up
            // required, and sets showLimit to the same batch size.
            return ChannelRequest.update(stack).loadPreviousPrograms(DateService.Hour * 15L).catchUpRequired(true)
                    .showLimit(loadStackSize).getUIRequest();
        }
    }

    public CatchUpModule(@NonNull Context context) {
        super(context, new FrameLayout(context));
        container = new CatchUpContainer(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeShowLoading();
        // Selection goes to the container on each resume.
        changeTVSelection(container);
    }

    private void resumeShowLoading() {
        // Clearing the loader ends the chain, so a later resume starts no further loading.
        if (loader == null || loader.isLoadComplete()) {
            loader = null; return;
        }
        // The next batch is requested only from these callbacks, so batches load one at a time in
        // order; on error the failure is reported and loading moves on, since the failed batch was
        // already taken off the list.
        loader.loadStack().subscribe(new Consumer<List<Channel>>() {
            @Override
            public void accept(@NonNull List<Channel> channelList) throws Exception {
                container.addChannels(channelList);
                resumeShowLoading();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable e) throws Exception {
                delegate.showError(e);
                resumeShowLoading();
            }
        });
    }

    @Override
    public void updateTitle(TopBarTitle title) {
        title.setTitle(LocaleService.getText(context, "menu_catchup"));
    }

    @Override
    @NonNull
    public Completable prepare() {
        // limit(null) with the channel type fetches the channel assets, and filterFunction keeps
        // only Channel instances.
        return AssetRequest.load().limit(null).type("channel").getUIRequest().map(AssetRequest.filterFunction(Channel.class))
                .flatMapCompletable(new Function<List<Channel>, CompletableSource>() {
            @Override
            public CompletableSource apply(@NonNull List<Channel> channelList) throws Exception {
                // The loader is kept in the field so onResume can continue from the second batch.
                loader = new ChannelShowLoader(channelList);
                return loader.loadStack().flatMapCompletable(new Function<List<Channel>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(@NonNull List<Channel> channelList) throws Exception {
                        // The container is attached only after the first batch arrives, and update
                        // runs after addChannels so a channel row exists to measure.
                        addChild(container);
                        view.addView(container.view);

                        container.addChannels(channelList);
                        container.update();
                        return Completable.complete();
                    }
                });
            }
        });
    }
}
