/*
 * Shows how much of the record storage is used, as a percentage, a two-part weighted bar and a
 * text line. prepare() loads the record list and then the record limit, and each result goes
 * through a setter that redraws from both stored values. A limit of zero or below counts as
 * unlimited. The limit starts at -1, so until a limit arrives the panel shows the unlimited state.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Records;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Function;

import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Record;
import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.Menu.Panel.Panel;
import ru.dalviza.sotalcloud.Net.RecordRequest;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;

public class RecordsStatusPanel extends Panel {
    @NonNull
    private final TextView percentLabel;
    @NonNull
    private final View progressView;
    @NonNull
    private final View storageView;
    @NonNull
    private final TextView descriptionLabel;

    //Values
    private int recordCount = 0;
    /**
     * Starts at -1, which updateProgressBar treats as unlimited storage until prepare() or a
     * caller sets a real limit.
     */
    private int recordLimit = -1;

    public RecordsStatusPanel(Context context) {
        // The panel inflates its own layout, and the four views below are looked up once from it
        // and kept for later redraws.
        super(context, new BaseLayoutView(context, R.layout.panel_records_status));
        percentLabel = view.findViewById(R.id.percent_label);
        progressView = view.findViewById(R.id.progress_view);
        storageView = view.findViewById(R.id.storage_view);
        descriptionLabel = view.findViewById(R.id.description_label);
    }

    @Override
    @NonNull
    public Completable prepare() {
        // The count is set first and the limit second, because andThen subscribes to the limit
        // request only after the record load completes. If the record load fails, the error ends
        // the chain and the limit is never requested.
        return RecordRequest.load().getUIRequest()
                .flatMapCompletable(new Function<List<Record>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(@NonNull List<Record> records) throws Exception {
                        // Only the number of records is kept, not the list itself.
                        setRecordCount(records.size());
                        return Completable.complete();
                    }
                })
                .andThen(RecordRequest.limit()
                         .flatMapCompletable(new Function<Integer, CompletableSource>() {
                    @Override
                    public CompletableSource apply(@NonNull Integer limit) throws Exception {
                        setRecordLimit(limit);
                        return Completable.complete();
                    }
                }));
    }

    @Override
    public boolean canBeSelected() {
        // The panel only displays status, so it is never offered as a selection target.
        return false;
    }

    /**
     * Each setter redraws straight away, so the order of setCount and setLimit calls does not
     * matter for the final display.
     */
    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
        updateProgressBar();
    }

    public void setRecordLimit(int recordLimit) {
        this.recordLimit = recordLimit;
        updateProgressBar();
    }

    private void updateProgressBar() {
        LocaleService.Locale locale = LocaleService.shared.getCurrentLocale(context);
        // A limit of zero or below means unlimited, so the bar is shown empty. This also keeps the
        // division below from dividing by zero.
        if (recordLimit <= 0) {
            setProgress(0.0f);
            descriptionLabel.setText(locale.value("records_unlimited_storage"));
        } else {
            // Multiplying by 1.0f makes this a float division. For example, 30 records with a
            // limit of 120 gives 0.25, and the text then shows 120 - 30 = 90 remaining.
            float progress = 1.0f * recordCount / recordLimit;
            setProgress(progress);
            descriptionLabel.setText(locale.value("records_limited_storage_you") + " " + (recordLimit - recordCount) + " " + locale.value("records_limited_storage_available"));
        }
    }

    private void setProgress(float value) {
        // The fraction is scaled to parts per thousand so that two layout weights can split the
        // bar. Continuing the example, 0.25 becomes 250, so the used view gets weight 250 and the
        // free view gets 750.
        final int progress = Math.round(value * 1000.0f);
        ViewService.changeViewWeight(progressView, progress);
        ViewService.changeViewWeight(storageView, 1000 - progress);
        // Formats with one decimal, so 0.25 is shown as "25.0%".
        percentLabel.setText(String.format("%.1f", value * 100.0f) + "%");
    }

    @Override
    protected void updateViewStyle() {
        super.updateViewStyle();

        ColorImageView iconView = view.findViewById(R.id.icon_view);
        iconView.setColor(style.general.activeColor());
        // The icon and the filled part of the bar both take the active color, and this is applied
        // again on every style update.
        setBackground(R.id.progress_view, null, style.general.activeColor());
    }
}
