/*
 * Hosts the menu screen: a module stack with a panel container and a full-screen container, a top
 * bar and a bottom sheet popup, and it serves as the ModuleDelegate that modules call to navigate.
 * prepareRequest preloads data and a Home module into a static field; onResume shows that module,
 * or builds a new Home, when the stack is empty. Navigation requests go through the module fabric
 * behind blockScreenRequest. showModule then places the result on the stack, sets its delegate and
 * style, unblocks the screen and refreshes the top bar. On TV, remote keys go to the sheet, the
 * current module or the top bar according to tvSelection, and unhandled Up/Down/Back move the
 * selection or navigate back.
 */
package ru.dalviza.sotalcloud.Menu.Controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import io.reactivex.Completable;

import java.net.UnknownHostException;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.BaseActivity;
import ru.dalviza.sotalcloud.Init.InitActivity;
import ru.dalviza.sotalcloud.Login.CustomLoginCreator;
import ru.dalviza.sotalcloud.Login.LoginActivity;
import ru.dalviza.sotalcloud.Menu.Assets.Origin;
import ru.dalviza.sotalcloud.Menu.Fabric.ModuleFabric;
import ru.dalviza.sotalcloud.Menu.Fabric.ModuleType;
import ru.dalviza.sotalcloud.Menu.Module.Module;
import ru.dalviza.sotalcloud.Menu.TopBar.TopBar;
import ru.dalviza.sotalcloud.Net.CategoryRequest;
import ru.dalviza.sotalcloud.Net.Favorite;
import ru.dalviza.sotalcloud.Net.OperatorInfoRequest;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.CancelError;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.View.AlertMessage;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;

/** Модульный контролер приложения */
public class ModuleController extends BaseActivity implements ModuleDelegate {
    /**
     * Which area receives remote keys on TV; None means neither the top bar nor the module is
     * selected.
     */
    private enum TVSelection { None, TopBar, Module }

    private SheetPopup sheet;
    private ModuleStack stack;
    private TopBar topBar;

    /**
     * Keeps the delayed selection step in onResume to at most one run per activity instance.
     */
    private boolean hackSelectedOnes = false;
    private @NonNull TVSelection tvSelection = TVSelection.None;
    /**
     * Set by the three-argument addModule and cleared by back and home navigation. While it is
     * Search, the two-argument addModule does nothing.
     */
    private ModuleType lastModuleType;
    private final ModuleFabric moduleFabric = ModuleFabric.createFabric(this);
    private final RemoteDeviceService remoteDeviceService = new RemoteDeviceService();

    /**
     * Static, so a module prepared before this activity exists can be handed to it.
     * showStartModule consumes it once and then clears it.
     */
    private static Module startModule;

    /**
     * Each step starts only after the previous one completes, and any error ends the chain. The
     * result completes once the Home module has been built and stored in startModule.
     */
    public static Completable prepareRequest(final Context context)
    {
        return Favorite.update()
                .andThen(CategoryRequest.update())
                .andThen(Origin.load())
                .andThen(OperatorInfoRequest.loadAndApply())
                .andThen(ModuleFabric.createFabric(context).createModule(ModuleType.Home, style)
                        .flatMapCompletable(module -> {
                            startModule = module;
                            return Completable.complete();
                        }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null keeps the superclass from restoring saved state. A recreated activity, or
        // one started before Device is initialised, is sent back to InitActivity instead.
        super.onCreate(null);

        if (savedInstanceState != null || !Device.isInit()) {
            restartApp();
            return;
        }

        setContentView(R.layout.module_controller);
        if(Device.getType() == Device.Type.TV) {
            Toast.makeText(this, "Detect stb", Toast.LENGTH_SHORT).show();
        }
        // These build the sheet, stack and top bar that key dispatch and navigation depend on; if
        // restartApp ran instead, stack stays null, which is why onPause and onResume check it.
        initSheet();
        initStack();
        initTopBar();
        updateStyle();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // checkKeyCode returns null for codes that are not remote-control keys.
        RemoteDeviceService.Key key = remoteDeviceService.checkKeyCode(event.getKeyCode());
        // Any remote key other than Back on a non-TV device switches the device kind to TV from
        // then on.
        if (Device.getType() != Device.Type.TV && key != null && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            Device.saveDeviceKindAsTV(this);
        }

        // Non-TV devices, non-remote keys and key-up events all use the default dispatch.
        if (Device.getType() != Device.Type.TV || key == null || event.getAction() != KeyEvent.ACTION_DOWN)
            return super.dispatchKeyEvent(event);

        // On TV every remote key-down is consumed, even when neither handleKey nor this switch
        // acts on it.
        if (!handleKey(key, event.getKeyCode(), event)) {
            switch (key) {
                case Up: selectTabBar(); break;
                case Down: selectModule(); break;
                case Back: backToPreviousModule(); break;
            }
        }

        return true;
    }

    /**
     * A visible sheet takes every key first; otherwise the selected area decides. The event may be
     * null and keyCode 0 when called from onResume.
     */
    private boolean handleKey(@NonNull RemoteDeviceService.Key key, int keyCode, KeyEvent event) {
        if (sheet.isVisible)
            return sheet.handleRemoteKey(key, keyCode, event);

        switch (tvSelection) {
            case Module: return stack.getCurrentModule().handleRemoteKey(key, keyCode, event);
            case TopBar: return topBar.handleRemoteKey(key, keyCode, event);
            default: return false;
        }
    }

    /**
     * Each select method disables the area losing focus and enables the one gaining it, so at most
     * one area is selected at a time.
     */
    private void selectTabBar() {
        tvSelection = TVSelection.TopBar;
        if (stack.getCurrentModule() != null)
            stack.getCurrentModule().disableTVSelection();
        topBar.enableTVSelection();
    }

    private void selectModule() {
        tvSelection = TVSelection.Module;
        if (stack.getCurrentModule() != null)
            stack.getCurrentModule().enableTVSelection();
        topBar.disableTVSelection();
    }

    private void selectNone() {
        tvSelection = TVSelection.None;
        if (stack.getCurrentModule() != null)
            stack.getCurrentModule().disableTVSelection();
        topBar.disableTVSelection();
    }

    private void restartApp() {
        startActivity(new Intent(this, InitActivity.class));
        finish();
    }

    private void initSheet()
    {
        View bottomSheet = findViewById(R.id.bottom_sheet);
        View blockSheetView = findViewById(R.id.block_sheet_view);
        View selection = findViewById(R.id.sheet_selection);

        sheet = new SheetPopup(this, bottomSheet, blockSheetView, selection);
        sheet.setStyle(style);
    }

    /**
     * Complex modules are placed in the panel container and Player modules in the full-screen
     * container.
     */
    private void initStack()
    {
        stack = new ModuleStack();
        stack.setContainer(Module.ContentType.Complex, (ViewGroup) findViewById(R.id.module_panel_container));
        stack.setContainer(Module.ContentType.Player, (ViewGroup) findViewById(R.id.module_full_container));
    }

    private void initTopBar() {
        topBar = new TopBar(this, (ViewGroup) findViewById(R.id.top_bar_top_panel));
        ((ViewGroup) findViewById(R.id.top_bar)).addView(topBar.view);
        topBar.setStyle(style);
        topBar.setDelegate(this);
    }

    private void updateStyle()
    {
        final ColorImageView backgroundView = (ColorImageView) findViewById(R.id.background_view);
        // The config flag overrides the style's background color with the resource color; the
        // image and its mode always come from the style.
        final int backgroundColor = AppDecisionConfig.forceAndroidResBackgroundColors ?
                getResources().getColor(R.color.mainBackgroundColor) : style.general.backgroundColor();
        backgroundView.setBackgroundColor(backgroundColor);
        backgroundView.setImageLink(this, style.general.backgroundImage());
        backgroundView.setMode(style.general.backgroundImageMode());
    }

    @Override
    protected void onPause() {
        // Forwards pause to the visible module only.
        if (stack != null) {
            final Module currentModule = stack.getCurrentModule();
            if (currentModule != null)
                currentModule.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        moduleFabric.clearStructure();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (stack != null) {
            final Module currentModule = stack.getCurrentModule();
            // An empty stack means this is the first resume, so the start module is shown here
            // rather than in onCreate.
            if (currentModule == null)
                showStartModule();
            else
                currentModule.onResume();
        }

        // Runs once, on TV, 100 ms after resume. It selects the module and sends two synthetic
        // Down keys, and it skips this when no module has been shown yet.
        if (AppDecisionConfig.useHackForMoveSelectionInHomeScreen && !hackSelectedOnes && Device.getType() == Device.Type.TV)
        {
            hackSelectedOnes = true;

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (stack == null || stack.getCurrentModule() == null)
                        return;
                    selectModule();
                    handleKey(RemoteDeviceService.Key.Down, 0, null);
                    handleKey(RemoteDeviceService.Key.Down, 0, null);
                }
            }, 100);
        }
    }

    @Override
    public void logout()
    {
        Intent intent;

        // The custom login screen receives a "Logout" extra set to true; either way this activity
        // finishes.
        if (CustomLoginCreator.haveCustomLogin())
        {
            intent = CustomLoginCreator.runCustomLoginActivity(this);
            intent.putExtra("Logout", true);
        }
        else
            intent = LoginActivity.logoutIntent(this);

        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        backToPreviousModule();
    }

    @Override
    public void backToPreviousModule() {
        lastModuleType = null;

        // On TV, at the root of the stack, Back opens MainMenu instead of popping. lastModuleType
        // was just cleared, so this call is not suppressed. A selection that existed before the
        // switch is restored afterwards.
        if (stack.canReturnToPreviousModule() || Device.getType() != Device.Type.TV)
        {
            boolean moduleSelected = tvSelection != TVSelection.None;
            selectNone();
            hideKeyboard();
            stack.backToPreviousModule();
            updateTopBar();
            if (moduleSelected)
                selectModule();
        }
        else
            addModule(ModuleType.MainMenu, StackType.Stack);
    }

    @Override
    public void returnToHomeScreen()
    {
        // Home replaces the whole stack; the previous selection is reselected here, because
        // showModule sees it already cleared by selectNone.
        lastModuleType = null;
        boolean moduleSelected = tvSelection != TVSelection.None;
        selectNone();
        hideKeyboard();
        addModule(ModuleType.Home, StackType.Start);
        updateTopBar();

        if (moduleSelected)
            selectModule();
    }

    @Override
    public void reloadModule() {
        stack.getCurrentModule().reload();
    }

    /**
     * The prepared module is shown without animation and replaces the stack contents; without one,
     * Home is built through the fabric.
     */
    private void showStartModule() {
        if (startModule == null)
            addModule(ModuleType.Home, StackType.Start);
        else
            showModule(startModule, ModuleAnimator.createNone(this), false);

        startModule = null;
    }

    @Override
    public void addModule(@NonNull ModuleType type, @NonNull StackType stackType)
    {
        // Ignored while the last requested module was Search. For example, after addModule(Search,
        // ...), a call to addModule(Home, Stack) is dropped until back or home clears
        // lastModuleType. The three-argument overload is not filtered.
        if (lastModuleType == null || lastModuleType != ModuleType.Search)
            addModule(type, stackType, null);
    }

    @Override
    public void addModule(@NonNull ModuleType type, @NonNull StackType stackType, @Nullable Object argument) {
        // Recorded before the module is created, so the Search filter applies right away. Start
        // and Root replace the current module; MainMenu and Stack push onto it, with Start
        // unanimated, MainMenu fading and the others sliding in from the right.
        lastModuleType = type;
        switch (stackType) {
            case Start: showModule(type, argument, ModuleAnimator.createNone(this), false); break;
            case MainMenu: showModule(type, argument, ModuleAnimator.createFadeIn(this), true); break;
            case Root: showModule(type, argument, ModuleAnimator.createRight(this), false); break;
            case Stack: showModule(type, argument, ModuleAnimator.createRight(this), true); break;
        }
    }

    private void showModule(@NonNull final ModuleType type, @Nullable final Object argument, @NonNull final ModuleAnimator animator, final boolean addToStack)
    {
        // The screen is blocked until the module arrives. Success unblocks it in showModule; an
        // UnknownHostException unblocks it in showInternetMissingMessage; other errors go to
        // showError.
        blockScreenRequest().andThen(moduleFabric.createModule(type, style, argument)).subscribe(
                module -> showModule(module, animator, addToStack),
                this::showError
        );
    }

    private void showModule(@NonNull Module module, @NonNull ModuleAnimator animator, boolean addToStack)
    {
        // Carries the TV selection over to the new module after it is placed, since the old
        // module's selection is dropped.
        boolean moduleSelected = tvSelection != TVSelection.None;
        selectNone();
        hideKeyboard();

        if (addToStack)
            stack.addModule(module, animator);
        else
            stack.setModule(module, animator);

        module.setDelegate(this);
        module.setStyle(style);
        unblockScreen();
        updateTopBar();

        if (moduleSelected)
        {
            selectModule();
            module.enableTVSelection();
        }
    }

    @Override
    public void showWebSite(@NonNull String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void showSheet(@NonNull String title, @NonNull SheetButtonInfo ... buttons) {
        sheet.show(title, buttons);
    }

    @Override
    public void hideSheet() {
        sheet.hide();
    }

    private void showInternetMissingMessage()
    {
        unblockScreen();
        AlertMessage.showInternetMissingMessage(this);
    }

    @Override
    public void showError(Throwable error) {
        // A missing network gets its own message; CancelError is swallowed without any message.
        if (error instanceof UnknownHostException)
            showInternetMissingMessage();
        else if (!(error instanceof CancelError))
            super.showError(error);
    }

    private void updateTopBar()
    {
        // Player content uses the Player bar; otherwise the bar shows Stack when back navigation
        // is possible and Root when it is not.
        if (stack.getCurrentModule().getType() == Module.ContentType.Player)
            topBar.setType(TopBar.Type.Player);
        else if (stack.canReturnToPreviousModule())
            topBar.setType(TopBar.Type.Stack);
        else
            topBar.setType(TopBar.Type.Root);

        stack.getCurrentModule().updateTitle(topBar.title);

        // With no additional button title, the search button is shown instead.
        if (stack.getCurrentModule().additionalButtonTitle() == null)
            topBar.showAdditionalSearchButton();
        else {
            topBar.showAdditionalButton(stack.getCurrentModule().additionalButtonTitle(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the current module at click time, not the one current when the bar
                    // was set up.
                    stack.getCurrentModule().additionalButtonAction();
                }
            });
        }
    }

    @Override
    public void showTopBar(long delay)
    {
        topBar.show(delay);
    }

    @Override
    public void hideTopBar(long delay) {
        topBar.hide(delay);
    }

    @Override
    public void setStandardOrientation() {
        chooseOrientation();
    }

    @Override
    public void setLandscapeOrientation() {
        chooseLandscapeOrientation();
    }

    @Override
    public void setFreeOrientation() {
        chooseFreeOrientation();
    }
}
