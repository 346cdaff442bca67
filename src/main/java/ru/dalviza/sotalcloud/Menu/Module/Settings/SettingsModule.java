/*
 * Runs the settings screen: a language spinner, a parental-control entry, logout and, when
 * CustomLoginCreator reports support, a reset-password button. Picking a language switches the app
 * locale and sends its code, upper-cased, to the backend. Opening parental control first asks the
 * server whether it is on. If it is, a four-digit PIN that the server accepts must be entered
 * before the ParentalControl module is added; if not, the module is added at once. Remote Up and
 * Down move only between the language and parental-control panels.
 */
package ru.dalviza.sotalcloud.Menu.Module.Settings;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Login.CustomLoginCreator;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleDelegate;
import ru.dalviza.sotalcloud.Menu.Fabric.ModuleType;
import ru.dalviza.sotalcloud.Menu.Panel.Base.SpinnerPanel;
import ru.dalviza.sotalcloud.Menu.TopBar.TopBarTitle;
import ru.dalviza.sotalcloud.Net.ParentalControlRequest;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class SettingsModule extends ru.dalviza.sotalcloud.Menu.Module.Module<SettingsModuleView> {

    private final ParentalControlRequest request = new ParentalControlRequest();

    private final @NonNull SpinnerPanel languagePanel;
    private final @NonNull VisualElement<View> parentalControlPanel;
    /**
     * A single alert is reused for the PIN prompt and for the invalid and incorrect PIN messages.
     */
    private final CheckPinAlert alert;

    public SettingsModule(@NonNull final Context context) {
        super(context, new SettingsModuleView(context));
        languagePanel = new SpinnerPanel(context, view.languageSpinner, view.languagePanelView);
        // This wrapper paints the selection background on the parental-control panel when remote
        // selection reaches it and clears the background when selection leaves.
        parentalControlPanel = new VisualElement<View>(context, view.parentalControlPanelView) {
            @Override
            public void enableTVSelection() {
                super.enableTVSelection();
                view.setBackground(RemoteDeviceService.selectionBackground(style));
            }

            @Override
            public void disableTVSelection() {
                super.disableTVSelection();
                view.setBackground(null);
            }
        };
        alert = new CheckPinAlert(context);
        setupView();
    }

    private void setupView() {

        view.setParentalControlAction(new Runnable() {

            @Override
            public void run() {
                checkParentalControl();
            }
        });

        view.setLogoutButtonAction(new Runnable() {

            @Override
            public void run() {
                delegate.logout();
            }
        });
        // The reset-password button starts hidden in the view and becomes visible only when this
        // branch gives it an action.
        if(CustomLoginCreator.haveResetPassword()) {
            view.setResetPasswordButtonAction(new Runnable() {
                @Override
                public void run() {
                    Intent intent = CustomLoginCreator.runResetLoginActivity(context);
                    context.startActivity(intent);
                }
            });
        }

        initLocaleSpinner();
    }

    private void initLocaleSpinner() {
        LocaleSpinnerAdapter adapter = new LocaleSpinnerAdapter(context, style);
        List<LocaleService.Locale> list = LocaleService.shared.getLocaleList();
        LocaleService.Locale currentLocale = LocaleService.shared.getCurrentLocale(context);
        adapter.setLocaleObjectList(list);
        // indexOf returns -1 when the current locale is not in the list, and that value is passed
        // to the spinner as is.
        view.setLocaleAdapter(adapter, list.indexOf(currentLocale));
        view.setLocaleListener(new SettingsModuleView.LocaleListener() {

            @Override
            public void changeLocale(@NonNull Object object) {
                LocaleService.shared.changeCurrentLocale(context,(LocaleService.Locale)object);
                // The backend receives the code upper-cased; for example, "ru" is sent as "RU".
                CustomLoginCreator.tryToSaveLanguageToBackend(((LocaleService.Locale)object).code.toUpperCase());
            }
        });
    }

    @Override
    public void updateTitle(TopBarTitle title) {
        title.setTitle("settings_module_title");
    }

    private void checkParentalControl() {
        // The screen stays blocked while the state request runs. showPinRequestPopup unblocks it
        // before showing the prompt.
        delegate.blockScreen();
        request.checkState().subscribe(new Consumer<Boolean>() {

            @Override
            public void accept(@NonNull Boolean on) throws Exception {
                if (on) {
                    showPinRequestPopup();
                } else {
                    showParentalControlModule();
                }
            }
        }, new Consumer<Throwable>() {

            @Override
            public void accept(@NonNull Throwable e) throws Exception {
                delegate.showError(e);
            }
        });
    }

    private void showPinRequestPopup() {
        delegate.unblockScreen();
        alert.showPinRequestAlert(new CheckPinAlert.Action() {

            @Override
            public void alertAction(@Nullable String pin) {
                if (pin != null) {
                    checkPin(pin);
                }
            }
        });
    }

    private void showPinErrorPopup() {
        delegate.unblockScreen();
        alert.showIncorrectPinError();
    }

    private void checkPin(final String pin) {
        // A PIN of any other length is rejected before any request; for example, "12345" only
        // shows the invalid-PIN message.
        if (pin.length() != 4) {
            alert.showInvalidPinError();
            return;
        }
        delegate.blockScreen();
        request.checkPin(pin).subscribe(new Consumer<Boolean>() {

            @Override
            public void accept(@NonNull Boolean success) throws Exception {
                if (success) {
                    showParentalControlModule();
                } else {
                    showPinErrorPopup();
                }
            }
        }, new Consumer<Throwable>() {

            @Override
            public void accept(@NonNull Throwable e) throws Exception {
                showPinErrorPopup();
            }
        });
    }

    private void showParentalControlModule() {
        delegate.addModule(ModuleType.ParentalControl, ModuleDelegate.StackType.Stack);
    }

    @Override
    protected @Nullable
    List<? extends VisualElement> selectionList() {
        // The order here sets the remote navigation order: the language panel first, then parental
        // control. Logout and reset password are not in the list, so Up and Down never reach them.
        List<VisualElement> selectionList = new ArrayList<>();
        selectionList.add(languagePanel);
        selectionList.add(parentalControlPanel);
        return selectionList;
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int repeat, KeyEvent keyEvent) {
        if (super.handleRemoteKey(key, repeat, keyEvent)) {
            return true;
        }
        switch (key) {
            case Up:
                return selectPrevious();
            case Down:
                return selectNext();
            case Center:
                // Center acts only on the parental-control panel. On the language panel the switch
                // breaks out and the key is reported unhandled.
                if (getTvSelection() == parentalControlPanel) {
                    checkParentalControl();
                    return true;
                }
                break;
        }
        return false;
    }
}
