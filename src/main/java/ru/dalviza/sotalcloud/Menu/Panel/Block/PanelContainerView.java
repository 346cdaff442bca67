/*
 * Lays out a block with a header above an inner container for panel views, and applies style
 * values to all of them. The header holds a title label, an action button, an underline and a
 * placeholder. Setting either the title or the button text reruns updateHeader, so the header is
 * hidden while both are empty. During measuring, the whole view collapses to zero height when its
 * inner container measures under 50 pixels tall.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Block;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;

public class PanelContainerView extends BaseLayoutView {
    /**
     * These lookups run as field initializers, which Java executes after the superclass
     * constructor returns, so the layout given to super must be inflated by then.
     */
    @NonNull private final TextView titleLabel = (TextView) findViewById(R.id.title_label);
    @NonNull private final TextView titleButton = (TextView) findViewById(R.id.button);
    ViewGroup container;

    public PanelContainerView(@NonNull Context context) {
        super(context, R.layout.panel_container);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
        updateHeader();
    }

    public void setButtonTitle(String buttonTitle) {
        titleButton.setText(buttonTitle);
        updateHeader();
    }

    /**
     * The Runnable is wrapped in a click listener, so a later call replaces the earlier action.
     */
    public void setButtonAction(@NonNull final Runnable action) {
        titleButton.setOnClickListener(v -> action.run());
    }

    private void updateHeader() {
        View header = findViewById(R.id.header);
        // Both texts are read back from the labels, so a null title and an empty one are treated
        // the same.
        if (titleLabel.getText().toString().isEmpty() && titleButton.getText().toString().isEmpty()) {
            header.setVisibility(GONE);
        } else {
            header.setVisibility(VISIBLE);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ViewGroup container = panelContainer();
        // super.onMeasure has just measured the container, so its height is current here. Below 50
        // the width is kept but the reported height is 0; for example, a container measuring 30
        // makes the whole block take no vertical space.
        if (container.getMeasuredHeight() < 50) {
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }

    @NonNull
    public ViewGroup panelContainer() {
        // Looked up on first use and cached, so onMeasure does not search the view tree on every
        // pass.
        if (container == null) {
            container = (ViewGroup) findViewById(R.id.container);
        }
        return container;
    }

    @Override
    protected void updateStyle() {
        super.updateStyle();

        // Menu container
        setBackground(R.id.background, style.block.backgroundImage(),
                AppDecisionConfig.forceAndroidResBackgroundColors ? getResources().getColor(R.color.mainBackgroundColor) : style.general.backgroundColor());

        // Header
        setBackground(R.id.title_background, style.block.titleBackgroundImage(), 0);

        // Re-read by id; this resolves to the same view as the titleLabel field.
        TextView titleLabel = (TextView) findViewById(R.id.title_label);
        style.block.updateTitle(context, titleLabel);
        // Only the top and bottom margins come from style; left and right are set to zero.
        ViewService.changeViewMargins(findViewById(R.id.title_container),
                new Rect(0, style.block.titleTopMargin(), 0, style.block.titleBottomMargin()));

        style.block.updateActionLabel(context, titleButton);
        titleButton.setBackground(style.block.actionDrawable());
        titleButton.setTextColor(style.general.activeColor());

        View header = findViewById(R.id.header);
        // The header's height and all four of its margins come from the block style.
        ViewService.changeViewSize(header, null, Integer.valueOf(style.block.height()));
        ViewService.changeViewMargins(header,
                new Rect(style.block.leftMargin(), style.block.topMargin(), style.block.rightMargin(), style.block.bottomMargin()));

        View underline = findViewById(R.id.title_underline);
        underline.setBackgroundColor(style.block.titleUnderlineColor());
        ViewService.changeViewSize(underline, null, Integer.valueOf(style.block.titleUnderlineThickness()));

        // The placeholder gets the same height as the underline, and setTitleUnderlineVisibility
        // shows or hides both together.
        ViewService.changeViewSize(findViewById(R.id.underline_placeholder), null, Integer.valueOf(style.block.titleUnderlineThickness()));
    }

    public void setTitleUnderlineVisibility(boolean show) {
        findViewById(R.id.title_underline).setVisibility(show ? VISIBLE : GONE);
        findViewById(R.id.underline_placeholder).setVisibility(show ? VISIBLE : GONE);
    }
}
