/*
 * Runs each banner check once per shape screen, controlling the banner only through the "adView"
 * preferences: a test seeds the time, date and switch strings, opens the screen, then reads back
 * what the screen did. The banner is the AdView stub, whose load posts its "Ad" text to the main
 * looper. The screen's timer thread works in real time, so these tests sleep and then idle that
 * looper to let both happen. The locale and time zone are changed per test and put back
 * afterwards.
 */
package com.dalvario.aquariumwatervolumecalculator;

import static com.dalvario.aquariumwatervolumecalculator.Shapes.open;
import static com.dalvario.aquariumwatervolumecalculator.Shapes.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/** The banner's switch in the "adView" preferences, on each screen. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AdBannerTest {

    @Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        List<Object[]> screens = new ArrayList<>();
        for (Shapes shape : Shapes.ALL) screens.add(new Object[] {shape.screen.getSimpleName(), shape.screen});
        return screens;
    }

    private final Class<? extends Activity> screen;
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    public AdBannerTest(String name, Class<? extends Activity> screen) {
        this.screen = screen;
    }

    /** A device in Egypt's Arabic writes dates with Arabic-Indic digits. */
    @Before
    public void arabicDigits() {
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
    }

    @After
    public void restoreZoneAndLocale() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    private static SharedPreferences ads() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("adView", Context.MODE_PRIVATE);
    }

    private static void seed(String time, String date, String bannerSwitch) {
        // commit writes synchronously, so the values are stored before the screen opens.
        ads().edit().putString("time", time).putString("date", date).putString("switch", bannerSwitch).commit();
    }

    /** Opens the screen and lets its 100 ms banner start run. */
    private Activity openAfterBannerStart() {
        Activity opened = open(screen);
        // Moves the looper clock on by 100 ms and runs everything due by then, including the
        // stub's posted load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return opened;
    }

    /** Sets the local zone so that the wall clock reads the given hour, on the minute, now. */
    private static void setLocalHour(int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Minutes east of UTC that put the local clock at hour:00, kept in 0..1439 by adding a day
        // before the modulo; at 15:30 UTC, hour 12 gives 720 - 900 - 30 + 1440 = 1230, so the zone
        // is GMT+20:30 and the local time is 12:00.
        int minutes = (hour * 60 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE) + 24 * 60) % (24 * 60);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT+%02d:%02d", minutes / 60, minutes % 60)));
    }

    private static String day(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        // Locale.US keeps the digits ASCII under ar-EG; the date follows the default zone, which
        // setLocalHour may have moved.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
    }

    private static String now() {
        // 12:05 reads "12.05", which is parsed below as the double 12.05, the form the stored time
        // is compared in.
        return new SimpleDateFormat("HH.mm", Locale.US).format(new Date());
    }

    @Test
    public void bannerLoadsWhenSwitchIsOn() {
        seed("1", "1", "ON");
        Activity opened = openAfterBannerStart();
        assertEquals(View.VISIBLE, opened.findViewById(R.id.adView).getVisibility());
        assertEquals("Ad", text(opened, R.id.adView));
    }

    @Test
    public void bannerIsHiddenWhenSwitchIsOff() {
        // Tomorrow's date keeps the OFF switch in force; the text stays empty because the stub
        // sets "Ad" only when a load runs.
        seed("24", day(1), "OFF");
        Activity opened = openAfterBannerStart();
        assertEquals(View.GONE, opened.findViewById(R.id.adView).getVisibility());
        assertEquals("", text(opened, R.id.adView));
    }

    /** From 12:00 twelve hours ahead is the next day; before 12:00 it is the same day. */
    @Test
    public void twoClicksHideTheBannerForTwelveHours() {
        for (int hour : new int[] {12, 6}) {
            setLocalHour(hour);
            seed("1", "1", "ON");
            View banner = openAfterBannerStart().findViewById(R.id.adView);
            String before = now();
            String date = day(hour >= 12 ? 1 : 0);
            banner.performClick();
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertEquals("ON", ads().getString("switch", ""));
            banner.performClick();
            String after = now();

            assertEquals(View.GONE, banner.getVisibility());
            assertEquals("OFF", ads().getString("switch", ""));
            // From 12.00 the stored time is 12.00 + 12 - 24 = 0, and from 6.00 it is 18.00; the
            // reading taken after the clicks is accepted too, because the minute may turn between
            // them.
            double wrap = hour >= 12 ? 24 : 0;
            double time = Double.parseDouble(ads().getString("time", ""));
            assertTrue(time + " from " + before,
                    Math.abs(time - (Double.parseDouble(before) + 12 - wrap)) < 1e-9
                            || Math.abs(time - (Double.parseDouble(after) + 12 - wrap)) < 1e-9);
            assertEquals(Double.parseDouble(date), Double.parseDouble(ads().getString("date", "")), 0);
        }
    }

    /**
     * The switch stays OFF before the stored day and time, and turns ON once they are reached:
     * later the same day, or on any later day whatever the clock reads.
     */
    @Test
    public void updateTaskTurnsTheSwitchBackOnWhenDue() throws InterruptedException {
        seed("24", day(0), "OFF");
        openAfterBannerStart();
        // "24" is beyond any HH.mm reading, whose largest is 23.59, so after 300 ms of real timer
        // work the switch is still OFF.
        runTimerFor(300);
        assertEquals("OFF", ads().getString("switch", ""));

        // The screen that is already running is expected to pick up the rewritten preferences
        // without being reopened.
        seed("0", day(0), "OFF");
        waitForSwitchOn();
        seed("24", day(-1), "OFF");
        waitForSwitchOn();
    }

    private static void waitForSwitchOn() throws InterruptedException {
        // Polls for up to 5 s in 10 ms steps; the assertion after the loop fails the test if ON
        // never comes.
        for (int waited = 0; waited < 5000 && !"ON".equals(ads().getString("switch", "")); waited += 10) {
            runTimerFor(10);
        }
        assertEquals("ON", ads().getString("switch", ""));
    }

    /** Leaving the screen ends its timer thread. */
    @Test
    public void leavingTheScreenStopsItsTimer() throws InterruptedException {
        // java.util.Timer names its thread "Timer-" plus a number; timers left by earlier tests
        // are in this snapshot, so only the difference counts, and it must be exactly one thread.
        Set<Thread> timers = timerThreads();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        Set<Thread> started = timerThreads();
        started.removeAll(timers);
        assertEquals(1, started.size());

        controller.pause().stop().destroy();
        Thread timer = started.iterator().next();
        timer.join(1000);
        assertFalse(timer.isAlive());
    }

    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) timers.add(thread);
        }
        return timers;
    }

    /** Lets the timer thread post for a while in real time and runs what it posted. */
    private static void runTimerFor(long millis) throws InterruptedException {
        // The sleep lets the timer thread run; what it posts waits on the main looper until idle
        // runs it.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
