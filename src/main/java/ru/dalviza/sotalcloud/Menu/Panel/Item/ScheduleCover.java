/*
 * Panel item for one channel: the constructor fills a ScheduleCoverView with the channel's
 * schedule, and a tap pushes the channel-info module with that channel onto the stack.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Item;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleDelegate;
import ru.dalviza.sotalcloud.Menu.Fabric.ModuleType;

public class ScheduleCover extends PanelItem<ScheduleCoverView> {
	@NonNull private final Channel channel;
	
	ScheduleCover(Context context, @NonNull Channel channel) {
		super(context, new ScheduleCoverView(context));
		this.channel = channel;
		this.view.updateScheduleLabels(this.channel);
	}
	
	@Override
	public void onTap() {
		delegate.addModule(ModuleType.ChannelInfo, ModuleDelegate.StackType.Stack, this.channel);
	}
}
