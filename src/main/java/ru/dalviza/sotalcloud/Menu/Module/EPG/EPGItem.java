/*
 * Panel item for one EPG programme cell. setSchedule stores the Schedule and fills the
 * EPGItemView, onResume refreshes the recording badge, and a tap opens the show-info module
 * stacked with that schedule.
 */
package ru.dalviza.sotalcloud.Menu.Module.EPG;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Completable;

import ru.dalviza.sotalcloud.Menu.Assets.Schedule;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleDelegate;
import ru.dalviza.sotalcloud.Menu.Fabric.ModuleType;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItem;
import ru.dalviza.sotalcloud.Net.RecordRequest;

public class EPGItem extends PanelItem<EPGItemView>
{
	@Nullable
	private Schedule schedule;

	/**
	 * Completes when RecordRequest's threaded load finishes; the loaded value is discarded, so
	 * callers can only chain on it.
	 */
	@NonNull
	static public Completable loadRecords() { return RecordRequest.load().getThreadRequest().toCompletable(); }

	public EPGItem(@NonNull Context context)
	{
		super(context, new EPGItemView(context));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Recording state can change while the screen is paused; the refresh is skipped until a
		// schedule has been set.
		if (schedule != null)
			view.updateRecordState(schedule);
	}

	@Override
	public void onTap()
	{
		// Passes the stored schedule, which is still null if setSchedule has not been called.
		delegate.addModule(ModuleType.ShowInfo, ModuleDelegate.StackType.Stack, schedule);
	}

	public void setSchedule(@NonNull Schedule schedule)
	{
		this.schedule = schedule;
		view.setContent(schedule);
	}
}
