/*
 * Panel item for a program cover, backed by either a video asset or a schedule entry. Only a
 * schedule-backed cover reacts to a tap, which opens the player for it. The border toggle is
 * passed straight through to the view.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Schedule;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleDelegate;
import ru.dalviza.sotalcloud.Menu.Fabric.ModuleType;

public class ProgramCover extends PanelItem<ProgramCoverView> {
    @Nullable
    private Schedule schedule;

    /**
     * Leaves schedule null, so taps are ignored until setSchedule is called.
     */
    public ProgramCover(Context context) {
        super(context, new ProgramCoverView(context));
    }

    public ProgramCover(Context context, @NonNull BaseVideoAsset asset) {
        super(context, new ProgramCoverView(context));

        setAsset(asset);
    }

    public ProgramCover(Context context, @NonNull Schedule schedule) {
        super(context, new ProgramCoverView(context));

        setSchedule(schedule);
    }

    public void setAsset(@NonNull BaseVideoAsset asset) {
        // Clearing the schedule makes taps do nothing for an asset-backed cover, even if a
        // schedule was set before.
        this.schedule = null;

        view.setAssetInfo(asset);
    }

    public void setSchedule(@NonNull Schedule schedule) {
        this.schedule = schedule;

        view.setScheduleInfo(schedule);
    }

    @Override
    public void onTap() {
        if (null != schedule) {
            // A broadcast that is airing now plays the live channel, and one that has ended plays
            // the schedule entry itself. An entry that is neither, such as a future one, is
            // ignored.
            if (schedule.range.containsCurrentTime()) {
                delegate.addModule(ModuleType.Player, ModuleDelegate.StackType.Stack, schedule.channel);
            } else if (schedule.range.isEnded()) {
                delegate.addModule(ModuleType.Player, ModuleDelegate.StackType.Stack, schedule);
            }
        }
    }

    public void setBorderVisibility(boolean visibilty) {
        view.setBorderVisibility(visibilty);
    }
}
