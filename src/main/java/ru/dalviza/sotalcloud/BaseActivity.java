/*
 * Base screen for the app's activities. On creation it keeps the soft keyboard hidden, initializes
 * Device and locks orientation by device type. It also provides a lazily built full-screen overlay
 * with a spinner that swallows touches while work runs. loadStyleRequest replaces the static style
 * shared by every subclass, and the overlay and spinner colors read that style when first built.
 * An overlay left up before startActivity() is hidden in the next onStop(), and helpers translate
 * view texts through LocaleService, show simple dialogs and hide the keyboard.
 */
package ru.dalviza.sotalcloud;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.Locale;

import ru.dalviza.sotalcloud.Net.StyleRequest;
import ru.dalviza.sotalcloud.Utility.AppLog;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;
import ru.dalviza.sotalcloud.Utility.View.AlertMessage;

public class BaseActivity extends FragmentActivity {

    public interface DialogAction {
        void doAction();
    }

    /**
     * Shared by all BaseActivity instances and read by subclasses; it is StyleService.emptyStyle
     * until loadStyleRequest succeeds.
     */
    @NonNull
    protected static StyleService style = StyleService.emptyStyle;

    /**
     * Set by startActivity() so that the next onStop(), which comes once the launched screen
     * covers this one, hides the overlay.
     */
    private boolean needToRemoveBlock = false;

    public static StyleService getBaseActivityStyle() {return style;}

    // --------
    // Global request
    // --------
    @NonNull
    protected static Completable loadStyleRequest(final Context context) {
        // Errors are printed and still passed downstream. On success the loaded style goes into
        // the static field and the Completable completes, so views built afterwards use it.
        return StyleRequest.load(context).getUIRequest()
                .doOnError(Throwable::printStackTrace)
                .flatMapCompletable(new Function<StyleService, CompletableSource>() {
            @Override
            public CompletableSource apply(@NonNull StyleService n_style) throws Exception {
                style = n_style;
                return Completable.complete();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Device.init must come before chooseOrientation, which reads Device.getType().
        Device.init(this);
        chooseOrientation();
    }

    @Override
    protected void onStop() {
        // The flag is cleared first, so a later onStop() without a new startActivity() leaves the
        // overlay alone.
        if (needToRemoveBlock) {
            needToRemoveBlock = false;
            unblockScreen();
        }

        super.onStop();
    }

    @Override
    public void startActivity(Intent intent) {
        needToRemoveBlock = true;
        super.startActivity(intent);
    }

    protected void chooseOrientation() {
        // Tablets and TVs get landscape and phones portrait, each still following the user's
        // rotation within that orientation; any other type leaves the requested orientation
        // unchanged.
        switch (Device.getType()) {
            case Tablet: chooseLandscapeOrientation(); break;
            case Phone: choosePortraitOrientation(); break;
            case TV: chooseLandscapeOrientation(); break;
        }
    }

    protected void chooseFreeOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    protected void choosePortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
    }

    protected void chooseLandscapeOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
    }

    private View blockView;
    private View progressView;

    public Completable blockScreenRequest() {
        // The overlay is shown at subscription, not when this method is called, so it can sit in
        // an Rx chain ahead of the work it covers.
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(@NonNull CompletableEmitter e) throws Exception {
                blockScreen();
                e.onComplete();
            }
        });
    }

    public void blockScreen() {
        // Builds the overlay and spinner on first use, then shows both.
        createProgressView();

        blockView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    public void unblockScreen() {
        // Building the views here too means neither is null below; exceptions from the visibility
        // change are swallowed.
        createProgressView();

        try {
            blockView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        }catch (Exception e) {
            // ignore
        }
    }

    /**
     * Logs, removes the overlay so the screen is usable once the message is dismissed, then shows
     * the message.
     */
    public void showError(Throwable error) {
        AppLog.criticalError(error);
        unblockScreen();
        AlertMessage.showErrorMessage(this, error);
    }

    private void createBlockView() {
        // Built once; the early return keeps a second call from adding another overlay.
        if(blockView != null) return;
        blockView = new FrameLayout(this);
        blockView.setBackgroundColor(AppDecisionConfig.forceAndroidResBackgroundColors?
                getResources().getColor(R.color.mainBackgroundColor)
                : style.general.backgroundColor());
        blockView.setBackgroundColor(getResources().getColor(R.color.blockBackground));
        blockView.setClickable(true); // block touches

        // The overlay is attached only to the view with id root_view, and only on this first call.
        // If the layout has no such view, the overlay stays detached and blockScreen() shows
        // nothing.
        ViewGroup root = (ViewGroup) findViewById(R.id.root_view);
        if(root == null) return;
        root.setBackgroundColor(AppDecisionConfig.forceAndroidResBackgroundColors?
                getResources().getColor(R.color.mainBackgroundColor)
                : style.general.backgroundColor());
        root.addView(blockView);

        // The FrameLayout.LayoutParams set after addView make the overlay fill root_view.
        LayoutParams rl_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        blockView.setLayoutParams(rl_params);
    }

    private void createProgressView() {
        createBlockView();
        // The spinner is created once, as a child of the overlay.
        if(progressView != null) return;

        progressView = new ProgressBar(this);
        ((ViewGroup)blockView).addView(progressView);

        LayoutParams rl_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centered in the full-screen overlay; its indeterminate drawable is tinted with the
        // style's active color, read only here.
        rl_params.gravity = Gravity.CENTER;
        progressView.setLayoutParams(rl_params);
        ((ProgressBar)progressView).getIndeterminateDrawable().setColorFilter(style.general.activeColor(), PorterDuff.Mode.MULTIPLY);
    }

    public void hideKeyboard() {
        // Uses the focused view's window token; with no focused view nothing happens.
        View v = this.getCurrentFocus();
        if (v != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    public void localeTextView(int viewResID)
    {
        // The view's current text is the lookup key into the current locale's values, so each view
        // should be translated only once. The id must be in the current layout, since v is used
        // without a null check.
        TextView v = findViewById(viewResID);
        CharSequence s = v.getText();
        if (s!= null)
        {
            v.setText(LocaleService.shared.getCurrentLocale(this).value(s.toString()));

        }
    }


    public void localeCheckBoxView(int viewResID)
    {
        CheckBox v = findViewById(viewResID);
        CharSequence s = v.getText();
        if (s!= null)
        {
            v.setText(LocaleService.shared.getCurrentLocale(this).value(s.toString()));

        }
    }

    public void localeField(int viewResID)
    {
        // Translates the hint instead of the text, with the same key rule as localeTextView.
        EditText v = findViewById(viewResID);
        CharSequence s = v.getHint();
        if (s!= null)
        {
            v.setHint(LocaleService.shared.getCurrentLocale(this).value(s.toString()));
        }
    }

    public void localeButton(int viewResID)
    {
        Button v =(Button) findViewById(viewResID);
        CharSequence s = v.getText();
        if (s!= null)
        {
            v.setText(LocaleService.shared.getCurrentLocale(this).value(s.toString()));
        }
    }

    public void showAlert(final String text)
    {
        // Shows text as the title, with an OK button that only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", null);
        builder.setTitle(text);
        builder.show();

    }

    public void showAlertLong(final String text, @Nullable final BaseActivity.DialogAction action)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The action may be null; when given, it runs when OK is pressed. The text is the message
        // body.
        builder.setPositiveButton("OK",
                (dialogInterface, i) -> {
                    if (action != null)
                    action.doAction();

                });
        builder.setMessage(text);
        builder.show();

    }

    public void fixLocaleToEngForAvoid_xmlwise_glich()
    {
        // Sets both the JVM default locale and the base context's resource configuration to
        // English, so later resource lookups through that context use English.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }


}
