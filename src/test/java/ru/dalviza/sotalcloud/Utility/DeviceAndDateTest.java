/*
 * Robolectric tests of how Device picks phone, tablet or TV from the screen configuration and a
 * saved choice, and of the date, duration and progress texts DateService and ProgressBarView
 * produce. setUp fixes the default time zone so clock texts do not depend on the machine running
 * them, and tearDown restores it. Each device test calls Device.init before reading the type,
 * because the kind is computed there.
 */
package ru.dalviza.sotalcloud.Utility;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

import ru.dalviza.sotalcloud.Utility.Data.Date.DateBuilder;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.View.ProgressBarView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Which device kind the app picks, and the date texts the EPG and record covers show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceAndDateTest {
    private Context context;
    private TimeZone savedZone;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        savedZone = TimeZone.getDefault();
        // A fixed zone makes 09:05 and the today/tomorrow words come out the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Baku"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void phoneIsPortraitUntilARemoteIsUsed() {
        Device.init(context);
        assertEquals(Device.Type.Phone, Device.getType());
        assertTrue(Device.getWidth() < Device.getHeight());

        // A remote key makes it a TV, also for the next start.
        Device.saveDeviceKindAsTV(context);
        Device.init(context);
        assertEquals(Device.Type.TV, Device.getType());
        assertTrue(Device.isTV(context));
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void largeScreenIsLandscapeTablet() {
        Device.init(context);
        assertEquals(Device.Type.Tablet, Device.getType());
        assertTrue(Device.getWidth() > Device.getHeight());
    }

    @Test
    @Config(qualifiers = "television")
    public void televisionModeIsTV() {
        Device.init(context);
        assertEquals(Device.Type.TV, Device.getType());
    }

    @Test
    public void coverTextsOfDateTimeAndDuration() {
        // create() starts from the current date, so this is 09:05 today, and the 90-minute show
        // below ends at 10:35.
        long start = DateBuilder.create().setHour(9).setMinute(5).setSecond(0).setMillisecond(0).getDate().getTime();
        DateService.Interval show = DateService.createInterval(start, 90 * DateService.Minute);

        assertEquals("09:05", DateService.getTimeValue(context, show.start));
        assertEquals(LocaleService.getText(context, "today_keyword"), DateService.getDateValue(context, show));
        assertEquals(LocaleService.getText(context, "tomorrow_keyword"), DateService.getDateValue(context, start + DateService.Day));
        // Month 2 is March, so months count from zero; the text is day.month, 07.03.
        long march7 = DateBuilder.create().setYear(2020).setMonth(2).setMonthDay(7).getDate().getTime();
        assertEquals("07.03", DateService.getDateValue(context, march7));

        String hr = LocaleService.getText(context, "hour_keyword");
        String min = LocaleService.getText(context, "minute_keyword");
        // 90 minutes gives 1 hour 30 minutes; whole hours drop the minute part and under an hour
        // drops the hour part.
        assertEquals("1 " + hr + " 30 " + min, DateService.getDurationValue(context, show.duration));
        assertEquals("2 " + hr, DateService.getDurationValue(context, 2 * DateService.Hour));
        assertEquals("45 " + min, DateService.getDurationValue(context, 45 * DateService.Minute));

        // 15 minutes into an hour fill a quarter of the progress bar
        ProgressBarView bar = new ProgressBarView(context);
        bar.setTimeRange(DateService.createInterval(DateService.currentTime() - 15 * DateService.Minute, DateService.Hour));
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 10);
        // 15 of 60 minutes on a 200-pixel bar is 200 × 15 / 60 = 50 pixels. The delta of 1 allows
        // for the clock moving between setTimeRange and layout.
        assertEquals(50, ((ViewGroup) bar.getChildAt(0)).getChildAt(0).getWidth(), 1);
    }
}
