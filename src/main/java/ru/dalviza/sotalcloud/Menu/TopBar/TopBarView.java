/*
 * Inflates the top bar layout and exposes its title, left-button and right-button views to the
 * other top bar classes. It applies the style's background, height, title styling and icon color.
 * It swaps the left icon between menu and back, and fades the whole bar in and out. Only one fade
 * runs at a time, because each fade cancels the previous one.
 */
package ru.dalviza.sotalcloud.Menu.TopBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;
import ru.dalviza.sotalcloud.Utility.View.SimpleAnimationListener;

@SuppressWarnings("ALL")
public class TopBarView extends BaseLayoutView {
    //Views
    @NonNull
    final TextView titleLabel;
    @NonNull
    final ImageView titleImageView;
    @NonNull
    final ViewGroup titleContainer;
    @NonNull
    final ColorImageView leftButton;
    @NonNull
    final View leftButtonContainer;
    @NonNull
    final View rightButtonContainer;

    //State
    @Nullable
    private ViewPropertyAnimator animator;

    public TopBarView(@NonNull Context context) {
        super(context, R.layout.top_bar);

        this.titleLabel = findViewById(R.id.title_label);
        this.titleImageView = findViewById(R.id.title_image);
        this.titleContainer = findViewById(R.id.title_container);
        this.leftButton = findViewById(R.id.left_button);
        this.leftButtonContainer = findViewById(R.id.left_button_container);
        this.rightButtonContainer = findViewById(R.id.action_container);
    }

    @Override
    protected void updateStyle() {
        super.updateStyle();
        // The background color is the app resource color when the config flag is set, and the
        // style's background color otherwise. The background image comes from the top bar style.
        setBackground(R.id.background, style.topBar.backgroundImage(), AppDecisionConfig.forceAndroidResBackgroundColors ? getResources().getColor(R.color.mainBackgroundColor) : style.general.backgroundColor());
        // Only the height is changed, to the style's top bar height. The null leaves the width as
        // it is.
        ViewService.changeViewSize(this, null, style.topBar.height());
        style.topBar.updateTitleLabel(context, titleLabel);
        leftButton.setColor(style.general.activeColor());
        updateTitleMargins();
    }

    void setDefaultBackground() {
        findViewById(R.id.background).setVisibility(View.VISIBLE);
    }

    void setPlayerBackground() {
        // INVISIBLE rather than GONE, so the background keeps its layout space and the bar's size
        // does not change.
        findViewById(R.id.background).setVisibility(View.INVISIBLE);
    }

    void setDefaultLeftIcon() {
        Drawable icon = context.getResources().getDrawable(R.drawable.back);
        leftButton.setImageDrawable(icon);
    }

    void setRootLeftIcon() {
        Drawable icon = context.getResources().getDrawable(R.drawable.menu);
        leftButton.setImageDrawable(icon);
    }

    /**
     * Intentionally does nothing here, but TopBar.setType and updateStyle both call it.
     */
    void updateTitleMargins() {
        //Nothing
    }

    //Visibility
    public void hide(long duration) {        
        // Cancelling the running fade first stops an earlier animation from competing with this
        // one.
        if (animator != null)
            animator.cancel();
        
        animator = animate().alpha(0).setDuration(duration).setListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd() {
                // The bar is removed from layout only after it has fully faded out.
                setVisibility(GONE);
            }
        });
        animator.start();
    }

    public void show(long duration) {
        if (animator != null)
            animator.cancel();
        
        // The bar is made visible before fading in, otherwise a bar hidden with GONE would stay
        // hidden. animate() returns the view's single shared animator, so clearing its listener
        // stops the hide callback from firing when this fade-in ends.
        setVisibility(View.VISIBLE);
        animate().alpha(1).setDuration(duration).setListener(null).start();
    }
}
