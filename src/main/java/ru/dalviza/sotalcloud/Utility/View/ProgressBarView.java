/*
 * Horizontal bar showing how much of a time interval has passed, with the elapsed time as text on
 * top. A horizontal LinearLayout holds a progress view and a background view. Their layout weights
 * are set to the elapsed and remaining milliseconds, so their widths split in that ratio.
 * setTimeRange recomputes the weights and the label from the current time each time it is called.
 */
package ru.dalviza.sotalcloud.Utility.View;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;

/**
 * Progress bar to show time interval.
 */

public class ProgressBarView extends FrameLayout {

    private final @NonNull LinearLayout barContainer;
    private final @NonNull View progressBar;
    private final @NonNull View background;
    public final @NonNull TextView label;

    //=****** MARK: - Constructors

    public ProgressBarView(Context context) {
        super(context);
        barContainer = new LinearLayout(context);
        label = new TextView(context);
        progressBar = new View(context);
        background = new View(context);
        initContent();
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barContainer = new LinearLayout(context);
        label = new TextView(context);
        progressBar = new View(context);
        background = new View(context);
        initContent();
    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barContainer = new LinearLayout(context);
        label = new TextView(context);
        progressBar = new View(context);
        background = new View(context);
        initContent();
    }

    //=****** MARK: - Lifecycle

    private void initContent() {
        setFilterTouchesWhenObscured(true);

        // container
        addView(barContainer);
        {
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            );
            barContainer.setLayoutParams(params);
            barContainer.setOrientation(LinearLayout.HORIZONTAL);
        }

        // text label
        addView(label);
        {
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            // Only vertical centering is set, so the label sits at the left edge.
            params.gravity = Gravity.CENTER_VERTICAL;
            label.setLayoutParams(params);
        }

        // progress bar
        barContainer.addView(progressBar);
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT
            );
            progressBar.setLayoutParams(params);
            // With zero width, no weight and GONE, the bar stays hidden until setTimeRange finds
            // the current time inside an interval.
            progressBar.setVisibility(GONE);
        }

        // background
        barContainer.addView(background);
        {
            // Weight 1 lets the background fill the whole width while the progress view is gone.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT,
                    1
            );
            background.setLayoutParams(params);
        }
    }

    //=****** MARK: - Update

    public void setProgressColor(int color) {
        progressBar.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Overridden to color only the remaining-time segment; this call gives the frame itself no
        // background.
        background.setBackgroundColor(color);
    }

    public void setTimeRange(DateService.Interval interval) {
        long currentInterval = DateService.currentTime();
        // When Interval.contains rejects the current time, the bar is hidden and the label keeps
        // its old text.
        if(interval.contains(currentInterval) == false) {
            progressBar.setVisibility(GONE);
            return;
        }
        progressBar.setVisibility(VISIBLE);

        long progressDuration = currentInterval - interval.start;
        // Example: a 2 h interval (7,200,000 ms) with 30 min elapsed gives weights 1,800,000 and
        // 5,400,000, so the bar fills a quarter of the width.
        long backgroundDuration = interval.duration - progressDuration;
        LinearLayout.LayoutParams progressParams = (LinearLayout.LayoutParams)progressBar.getLayoutParams();
        progressParams.weight = progressDuration;
        LinearLayout.LayoutParams backgroundParams = (LinearLayout.LayoutParams)background.getLayoutParams();
        backgroundParams.weight = backgroundDuration;
        // Changing weights on the existing LayoutParams does not trigger layout by itself, hence
        // requestLayout.
        barContainer.requestLayout();

        // text: the interval is in milliseconds, the label takes seconds
        updateLabel(progressDuration / DateService.Second);
    }

    /**
     * Shows whole hours and leftover minutes only; seconds are dropped. Example: 3720 s gives "1
     * hr 2 min", 3600 s gives "1 hr " with a trailing space, and under 60 s gives an empty label.
     */
    private void updateLabel(long durationInSeconds) {
        long hours = durationInSeconds / 3600;
        long minutes = durationInSeconds % 3600 / 60;
        String text = "";
        if(hours > 0) {
            text += hours + " hr ";
        }
        if(minutes > 0) {
            text += minutes + " min";
        }
        label.setText(text);
    }
}
