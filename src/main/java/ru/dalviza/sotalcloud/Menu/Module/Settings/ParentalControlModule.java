/*
 * Runs the parental-control settings screen. prepare() loads every channel asset and hands the
 * list to the view, then fetches the server's list of blocked channel ids into the view's adapter.
 * Selecting a channel, by tap or by the remote Center key, toggles it: the module checks whether
 * the adapter's id list holds it and sends an add or remove request. The local list changes only
 * when that request succeeds, so it keeps matching the server. The extra top-bar button asks for a
 * PIN and then disables parental control or changes the PIN, with the screen blocked while the
 * request runs.
 */
package ru.dalviza.sotalcloud.Menu.Module.Settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.TopBar.TopBarTitle;
import ru.dalviza.sotalcloud.Net.AssetRequest;
import ru.dalviza.sotalcloud.Net.BaseListRequest;
import ru.dalviza.sotalcloud.Net.ParentalControlRequest;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class ParentalControlModule extends ru.dalviza.sotalcloud.Menu.Module.Module<ParentalControlModuleView> {

    /**
     * One request object carries every server call this module makes: block-list reads and edits,
     * disabling, and PIN changes.
     */
    private final ParentalControlRequest request = new ParentalControlRequest();

    public ParentalControlModule(@NonNull Context context) {
        super(context, new ParentalControlModuleView(context));
        setupView();
    }

    private void setupView() {
        view.setChannelSelectListener(new ParentalControlModuleView.ChannelSelectListener() {

            @Override
            public void onSelectChannel(final @NonNull Channel channel) {
                // The adapter's block list holds channel ids rather than Channel objects, so
                // membership is tested by id. A listed channel is unblocked and any other channel
                // is blocked.
                if (view.adapter.channelBlockList.contains(channel.id)) {
                    removeChannel(channel);
                } else {
                    addChannel(channel);
                }
            }
        });
    }

    private void addChannel(final @NonNull Channel channel) {
        request.addChannelToBlockList(channel).subscribe(new Action() {

            @Override
            public void run() throws Exception {
                // The id is added only in the success callback, so a failed request leaves the
                // adapter's state unchanged and shows the error instead.
                view.adapter.channelBlockList.add(channel.id);
                view.adapter.notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {

            @Override
            public void accept(@NonNull Throwable e) throws Exception {
                delegate.showError(e);
            }
        });
    }

    private void removeChannel(final @NonNull Channel channel) {
        request.removeChannelFromBlockList(channel).subscribe(new Action() {

            @Override
            public void run() throws Exception {
                // The id's position is looked up first and the item is removed by that index.
                // indexOf returns -1 when the id is absent, and the range check then skips both
                // the removal and the refresh.
                int index = view.adapter.channelBlockList.indexOf(channel.id);
                if (index >= 0 && index < view.adapter.channelBlockList.size()) {
                    view.adapter.channelBlockList.remove(index);
                    view.adapter.notifyDataSetChanged();
                }
            }
        }, new Consumer<Throwable>() {

            @Override
            public void accept(@NonNull Throwable e) throws Exception {
                delegate.showError(e);
            }
        });
    }

    @Override
    public void updateTitle(TopBarTitle title) {
        title.setTitle("");
    }

    @Override
    public @NonNull Completable prepare() {
        // The steps run in order: the channel list is requested with no limit, each asset is cast
        // to Channel, and the list goes to the view; only after that does loadBlockList start. An
        // error at any step fails the returned Completable, and the block list is then never
        // requested.
        return AssetRequest
                .load()
                .type("channel")
                .limit(null)
                .getUIRequest()
                .map(BaseListRequest.<BaseVideoAsset, Channel>convert(new Function<BaseVideoAsset, Channel>() {

                    @Override
                    public Channel apply(@NonNull BaseVideoAsset asset) throws Exception {
                        // The cast relies on the "channel" type filter returning only Channel
                        // instances; any other asset would throw ClassCastException and fail
                        // prepare().
                        return (Channel)asset;
                    }
                }))
                .flatMapCompletable(new Function<List<Channel>, CompletableSource>() {

                    @Override
                    public CompletableSource apply(@NonNull List<Channel> list) throws Exception {
                        view.setChannelList(list);
                        return Completable.complete();
                    }
                })
                .andThen(loadBlockList());
    }

    private @NonNull Completable loadBlockList() {
        return request.getBlockList().flatMapCompletable(new Function<List<Integer>, CompletableSource>() {

            @Override
            public CompletableSource apply(@NonNull List<Integer> list) throws Exception {
                // The list is cleared before adding, so the adapter holds exactly the server's ids
                // and a repeated prepare() does not duplicate them.
                view.adapter.channelBlockList.clear();
                view.adapter.channelBlockList.addAll(list);
                view.adapter.notifyDataSetChanged();
                return Completable.complete();
            }
        });
    }

    @Override
    public @Nullable String additionalButtonTitle() {
        return LocaleService.shared.getCurrentLocale(context).value("settings_parental_control_change_pin_button");
    }

    @Override
    public void additionalButtonAction() {
        final CheckPinAlert alert = new CheckPinAlert(context);
        alert.showPinRequestAlert(new CheckPinAlert.Action() {

            @Override
            public void alertAction(@Nullable String pin) {
                // A null PIN ends the action before the screen is blocked.
                if (pin == null) {
                    return;
                }
                // The screen is blocked before any request starts. The success callbacks of both
                // requests and the invalid-length branch unblock it.
                delegate.blockScreen();
                // An empty PIN turns parental control off, a four-digit PIN replaces the current one
                switch (pin.length()) {
                    case 0:
                        disableParentalControl();
                        break;
                    case 4:
                        changePinCode(pin);
                        break;
                    // For example, a three-digit "123" lands here: the screen is unblocked again
                    // and the invalid-PIN message is shown without any request being sent.
                    default:
                        delegate.unblockScreen();
                        alert.showInvalidPinError();
                        break;
                }
            }
        });
    }

    private void disableParentalControl() {
        request.disableParentalControl().subscribe(new Action() {

            @Override
            public void run() throws Exception {
                delegate.unblockScreen();
            }
        }, new Consumer<Throwable>() {

            @Override
            public void accept(@NonNull Throwable e) throws Exception {
                delegate.showError(e);
            }
        });
    }

    private void changePinCode(final String pin) {
        // A new alert is built here to report the outcome, because the prompt alert is local to
        // additionalButtonAction.
        final CheckPinAlert alert = new CheckPinAlert(context);
        request.changePinCode(pin).subscribe(new Action() {

            @Override
            public void run() throws Exception {
                delegate.unblockScreen();
                alert.showChangePinMessage();
            }
        }, new Consumer<Throwable>() {

            @Override
            public void accept(@NonNull Throwable e) throws Exception {
                // A failed change unblocks the screen and shows the PIN-change message instead of
                // passing the error to the delegate.
                delegate.unblockScreen();
                alert.showChangePinError();
            }
        });
    }

    @Override
    public void enableTVSelection() {
        // The base class runs first, then the view's selection highlight is shown to match.
        super.enableTVSelection();
        view.showSelection();
    }

    @Override
    public void disableTVSelection() {
        super.disableTVSelection();
        view.hideSelection();
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int repeat, KeyEvent keyEvent) {
        // The base class gets the key first, and only keys it leaves unhandled reach list
        // navigation. Center acts on the current item and always reports the key as handled.
        if (super.handleRemoteKey(key, repeat, keyEvent)) {
            return true;
        }
        switch (key) {
            case Up:
                return view.selectPrevious();
            case Down:
                return view.selectNext();
            case Center:
                view.activeSelection();
                return true;
            default:
                return false;
        }
    }
}
