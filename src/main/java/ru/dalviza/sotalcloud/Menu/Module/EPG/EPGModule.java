/*
 * Assembles the EPG screen from three child modules: a filter bar, a channel column and a
 * programme grid, each placed into the EPGModuleView. prepare waits for the record list, then
 * loads the channels and hands them to the filter. The filter reports back through the
 * EPGFilter.Delegate methods, which push the filtered channels and the time interval into both
 * panels and the view. While the screen is resumed, a one-second timer redraws the time line on
 * the UI thread, and remote keys move TV selection among the three children.
 */
package ru.dalviza.sotalcloud.Menu.Module.EPG;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.TopBar.TopBarTitle;
import ru.dalviza.sotalcloud.Net.AssetRequest;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class EPGModule extends ru.dalviza.sotalcloud.Menu.Module.Module<EPGModuleView> implements EPGFilter.Delegate
{
	@NonNull private final EPGFilter filter;
	@NonNull private final EPGChannelPanel channelPanel;
	@NonNull private final EPGPanel epg;
	/**
	 * The last interval reported by the filter; scrolling to the default position does nothing
	 * while it is null.
	 */
	@Nullable private DateService.Interval timeInterval;
	/**
	 * Channels collected in prepare and passed to the filter as its unfiltered source list.
	 */
	private final List<Channel> channelList = new ArrayList<>();
	/**
	 * Null whenever no timer runs; startTimer and stopTimer keep at most one timer alive.
	 */
	private Timer updateTimer;

	public EPGModule(Context context)
	{
		super(context, new EPGModuleView(context));

		filter = new EPGFilter(context);

		epg = new EPGPanel(context)
		{
			@Override
			@NonNull
			protected EPGItem generateView()
			{
				EPGItem epgItem =  super.generateView();
				// Each new grid item's view is also added to the module view, so it lands inside
				// the scrolled schedule area.
				EPGModule.this.view.addScheduleItemView(epgItem.view);
				return epgItem;
			}

			@Override
			void showVerticalRange(int startY, int endY)
			{
				// Scrolls only when the range lies outside the visible window. With scroll 300 and
				// height 400, a range of 650..760 ends past 700, so the scroll becomes 360.
				int scrollY = EPGModule.this.view.getVerticalScroll();
				int visibleHeight = EPGModule.this.view.channelPanelContainer.getHeight();
				if (startY < scrollY)
					EPGModule.this.view.setVerticalScroll(startY);
				else if (endY > scrollY + visibleHeight)
					EPGModule.this.view.setVerticalScroll(endY - visibleHeight);
			}

			@Override
			void showHorizontalRange(int startX, int endX)
			{
				// x is the first grid pixel visible beside the channel column. With scroll 0, a
				// column 200 wide and a view 1000 wide, a range of 1100..1300 ends past 1000, so
				// the scroll becomes 300.
				int x = EPGModule.this.view.getHorizontalScroll() + EPGModule.this.channelPanel.view.getWidth();
				int visibleWidth = EPGModule.this.view.getWidth();
				if (startX < x)
					EPGModule.this.view.setHorizontalScroll(startX - EPGModule.this.channelPanel.view.getWidth());
				else if (endX > x + visibleWidth - EPGModule.this.channelPanel.view.getWidth())
					EPGModule.this.view.setHorizontalScroll(endX - visibleWidth);
			}

			@Override
			float getHorizontalCenter()
			{
				// Here the unqualified view is the panel's own view. With scroll 500, a module
				// 1000 wide and a grid 4000 wide, this gives (500 + 500) / 4000 = 0.25.
				return (EPGModule.this.view.getHorizontalScroll() + 0.5f * EPGModule.this.view.getWidth()) / view.getWidth();
			}
		};

		// Uses the same vertical rule as the grid, because both columns share the module's single
		// vertical scroll.
		channelPanel = new EPGChannelPanel(context)
		{
			@Override
			void showVerticalRange(int startY, int endY)
			{
				int scrollY = EPGModule.this.view.getVerticalScroll();
				int visibleHeight = EPGModule.this.view.channelPanelContainer.getHeight();
				if (startY < scrollY)
					EPGModule.this.view.setVerticalScroll(startY);
				else if (endY > scrollY + visibleHeight)
					EPGModule.this.view.setVerticalScroll(endY - visibleHeight);
			}
		};
		init();
	}

	private void init()
	{
		initFilter();
		initEPGPanel();
		initChannelPanel();
		changeTVSelection(filter);
		// Runs 2000 ms later and moves the view only if the filter has reported an interval by
		// then.
		new Handler().postDelayed(new Runnable()
		{
			@Override public void run() { scrollToDefaultValue(); }
		}, 2000);
	}

	private void initFilter()
	{
		addChild(filter);
		view.addFilter(filter.view);
		filter.setDelegate(this);
	}

	private void initEPGPanel()
	{
		addChild(epg);
		view.addPanel(epg.view);
		epg.setContainer(view.epgPanelContainer);
	}

	private void initChannelPanel()
	{
		addChild(channelPanel);
		view.addChannelPanel(channelPanel.view);
	}

	@Override
	public void updateTitle(TopBarTitle title)
	{
		title.setTitle(LocaleService.getText(context, "menu_epg"));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		startTimer();
		// The screen allows free orientation only while it is resumed; onPause restores the
		// standard orientation before the base class pauses.
		delegate.setFreeOrientation();
	}

	@Override
	public void onPause()
	{
		stopTimer();
		delegate.setStandardOrientation();
		super.onPause();
	}

	@Override
	@NonNull
	public Completable prepare()
	{
		// Requests all channels (a null limit), with favourites first and ordered by lcn. The
		// result is moved to the main thread before channelList and the filter are touched.
		Completable channelListLoading = AssetRequest.load()
				.type("channel")
				.limit(null)
				.favoriteFirst(true)
				.orderBy("lcn")
				.useV2(true)
				.getThreadRequest()
				.observeOn(AndroidSchedulers.mainThread())
				.flatMapCompletable(new Function<List<BaseVideoAsset>, CompletableSource>()
				{
					@Override
					public CompletableSource apply(@NonNull List<BaseVideoAsset> videoAssetsList) throws Exception
					{
						for (BaseVideoAsset videoAsset : videoAssetsList)
						{
							// Assets other than Channel are dropped.
							if (videoAsset instanceof Channel)
							{
								channelList.add((Channel) videoAsset);
							}
						}
						filter.setChannelList(channelList);
						// The base prepare is subscribed only after the filter has the channel
						// list.
						return EPGModule.super.prepare();
					}
				});

		// The channel load starts only after the record load completes; an error in the record
		// load ends the chain without loading channels.
		return EPGItem.loadRecords().andThen(channelListLoading);
	}

	private void startTimer()
	{
		if (updateTimer == null)
		{
			updateTimer = new Timer();
			// The first run is one second after the start and then every second. The Timer thread
			// posts its work to the UI thread, which requires context to be an Activity.
			updateTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					((Activity) context).runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							updateTimeLine();
							updateChildrenState();
						}
					});
				}
			}, DateService.Second, DateService.Second);
		}
	}

	private void updateTimeLine() { view.timeLine.invalidate(); }

	private void stopTimer()
	{
		if (updateTimer != null)
		{
			updateTimer.cancel();
			// A cancelled Timer cannot be scheduled again, so the field is cleared and the next
			// startTimer creates a new one.
			updateTimer = null;
		}
	}

	@Override
	public void changeFilteredChannelList(@Nullable List<Channel> channelList)
	{
		// A null list is treated as empty, so both panels are cleared and the content size becomes
		// 0.
		if (channelList == null)
		{
			channelList = new ArrayList<>();
		}
		epg.setChannelList(channelList);
		channelPanel.setChannelList(channelList);
		// The item views are read only after channelPanel has rebuilt them from the new list.
		view.setChannelItemViewList(channelPanel.itemViewList());
		view.updateContentSize(channelList.size());
	}

	@Override
	public void changeTimeInterval(@NonNull DateService.Interval timeInterval)
	{
		this.timeInterval = timeInterval;
		// The time line, the grid and the default scroll are all updated from the same interval.
		view.timeLine.info.startTime = timeInterval.start;
		view.timeLine.info.duration = timeInterval.duration;
		epg.setTimeInterval(timeInterval);
		scrollToDefaultValue();
	}

	private void scrollToDefaultValue()
	{
		if (timeInterval != null)
		{
			view.scrollToDefaultValue(timeInterval);
		}
	}

	@Override
	public boolean handleRemoteKey(RemoteDeviceService.Key key, int keyCode, KeyEvent event)
	{
		// The base module handles the key first, and only unhandled keys reach this navigation.
		if (super.handleRemoteKey(key, keyCode, event))
			return true;

		// Up from any child moves to the filter, and Down from the filter moves to the grid. Left
		// moves from the grid to the channels and Right back; every other case returns false.
		switch (key)
		{
			case Up:
			{
				if (getTvSelection() != filter)
				{
					changeTVSelection(filter);
					return true;
				}
				break;
			}
			case Down:
			{
				if (getTvSelection() == filter)
				{
					changeTVSelection(epg);
					return true;
				}
				break;
			}
			case Left:
			{
				if (getTvSelection() == epg)
				{
					changeTVSelection(channelPanel);
					return true;
				}
				break;
			}
			case Right:
			{
				if (getTvSelection() == channelPanel)
				{
					changeTVSelection(epg);
					return true;
				}
				break;
			}
			default:
			{
				break;
			}
		}
		return false;
	}
}
