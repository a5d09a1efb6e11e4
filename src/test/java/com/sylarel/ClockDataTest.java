/*
 * Exercises the clock storage, scheduling, ringing and settings code against Robolectric's Android
 * runtime. Each test builds own clocks through the custom helper or fetches the scientific clocks
 * with ids -1 to -8 that the assertions expect every fresh database to hold. It then checks
 * DBManage queries, updates and deletes, next-ring arithmetic, parcelling, the schema upgrade, the
 * alarm ClockManager leaves in the shadow AlarmManager, and what ClockReceiver does when it fires.
 * Query modes are bit sets where, by the counts asserted, 1 selects switched-off, 2 switched-on, 4
 * scientific and 8 own clocks, so 15 selects all. Repeat values set bit 0 for Monday through bit 6
 * for Sunday, so 127 means every day.
 */
package com.sylarel;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.sylarel.common.clock.ClockManager;
import com.sylarel.common.clock.ClockReceiver;
import com.sylarel.common.config.AppConfig;
import com.sylarel.common.db.DBManage;
import com.sylarel.main.bean.ClockCustomModel;
import com.sylarel.main.bean.ClockModel;
import com.sylarel.main.bean.ClockSystemModel;
import com.sylarel.main.ui.AwakenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The data layer, the schedule, the ring and the settings. */
public class ClockDataTest extends AppTestBase {

    /**
     * Robolectric's application context, used for the alarm service lookup, opening the database,
     * calling the receiver and reading the broadcast and started-activity shadows.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A local date in the week of Monday 2026-12-14 … Sunday 2026-12-20. */
    private static Date date(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the returned Date compares exactly, to the
        // millisecond, with getClockLatelyTime results.
        calendar.clear();
        calendar.set(2026, Calendar.DECEMBER, day, hour, minute);
        return calendar.getTime();
    }

    /**
     * Stores a new own clock and puts the row id returned by insertClock back on the model, so it
     * carries its stored id for later updates, deletes and comparisons with queried rows.
     */
    private static ClockCustomModel custom(int hour, int minute, int repeat, boolean remind, String title) {
        ClockCustomModel clock = new ClockCustomModel();
        clock.setClockHour(hour);
        clock.setClockMinute(minute);
        clock.setClockRepeat(repeat);
        clock.setClockRemind(remind);
        clock.setClockHomeTitle(title);
        clock.setId(DBManage.insertClock(clock));
        return clock;
    }

    private static void switchScientificClocks(boolean on) {
        // Walks ids -1 down to -8, the scientific clocks, and stores the same remind flag on each;
        // tests use it to take them out of nearest-clock and scheduling results.
        for (int id = -1; id >= -8; id--) {
            ClockSystemModel clock = DBManage.queryScientificClock(id);
            clock.setClockRemind(on);
            DBManage.updateClock(clock);
        }
    }

    private ShadowAlarmManager alarms() {
        // The Robolectric shadow records what ClockManager scheduled, so tests can read the
        // trigger time, type and window without a real alarm.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void nextRingTimeFollowsRepeatBitsAcrossTheWeekEnd() {
        // The minute is never set; the expected times at minute 0 rely on its default being 0.
        ClockCustomModel clock = new ClockCustomModel();
        clock.setClockHour(7);
        clock.setClockRepeat(1);                                  // Monday only
        Date sundayNight = date(20, 23, 0);
        // Sunday 23:00 with the Monday bit: the next Monday is the following day, giving 21 Dec
        // 07:00.
        assertEquals(date(21, 7, 0).getTime(), clock.getClockLatelyTime(sundayNight));
        clock.setClockRepeat(1 << 6);                             // Sunday only: a week later
        // Sunday's 07:00 has already passed at 23:00, so the search skips today and lands on the
        // next Sunday, 27 Dec.
        assertEquals(date(27, 7, 0).getTime(), clock.getClockLatelyTime(sundayNight));
        clock.setClockRepeat(0);                                  // once: today or tomorrow
        assertEquals(date(21, 7, 0).getTime(), clock.getClockLatelyTime(sundayNight));
        // With repeat 0 the clock rings at the next 07:00 strictly after the reference: 06:59
        // gives today, while exactly 07:00 counts as past and gives tomorrow.
        assertEquals(date(20, 7, 0).getTime(), clock.getClockLatelyTime(date(20, 6, 59)));
        assertEquals(date(21, 7, 0).getTime(), clock.getClockLatelyTime(date(20, 7, 0)));
    }

    @Test
    public void queriesSelectByModeBitsTodayAndPeriod() {
        // One own clock is on at 05:10 every day and one is off once at 23:50; the full list sorts
        // by time with them first and last, which holds only because every scientific clock lies
        // between those times.
        ClockCustomModel on = custom(5, 10, 127, true, "on");
        ClockCustomModel off = custom(23, 50, 0, false, "off");
        List<ClockModel> all = DBManage.queryClocks(15);
        assertEquals(10, all.size());
        assertEquals(on, all.get(0));
        assertEquals(off, all.get(9));
        // Status and kind bits combine: 2 alone counts the eight scientific clocks plus the
        // switched-on own clock, and 1 | 8 narrows to switched-off own clocks.
        assertEquals(9, DBManage.queryClocks(2).size());           // switched on, both tables
        assertEquals(1, DBManage.queryClocks(1).size());           // switched off
        assertEquals(off, DBManage.queryClocks(1 | 8).get(0));
        assertEquals(8, DBManage.queryClocks(4).size());           // scientific only
        assertEquals(2, DBManage.queryClocks(8).size());           // own only

        assertEquals(9, DBManage.queryTodayClocks(15).size());     // the repeat 0 clock rings on no weekday
        // 2 | 8 keeps only the switched-on own clock, whose repeat 127 covers today whatever the
        // weekday.
        assertEquals(1, DBManage.queryTodayClocks(2 | 8).size());
        // Monday 00:00 to 06:00 over own clocks catches only the 05:10 clock; the 23:50 one lies
        // outside the window.
        List<ClockModel> period = DBManage.queryPeriodClocks(8, date(14, 0, 0), date(14, 6, 0));
        assertEquals(1, period.size());
        assertEquals(on, period.get(0));
    }

    @Test
    public void nearestClockPrefersScientificOnATieAndIsNullWhenAllOff() {
        // An own clock at the same 06:30 as scientific clock -1, both switched on.
        ClockCustomModel same = custom(6, 30, 127, true, null);
        // On a tie at the same ring time, both the nearest-clock lookup and queryClock(6, 30)
        // return the scientific clock.
        ClockModel nearest = DBManage.queryLatelyClockWithType(2, date(14, 6, 0));
        assertTrue(nearest.isClockScientific());
        assertEquals(-1, ((ClockSystemModel) nearest).getClockScientificId());
        assertEquals(nearest, DBManage.queryClock(6, 30));

        // With the scientific clocks off the own clock wins; once it is off too, mode 2 finds
        // nothing, but mode 1 | 8 (switched-off own clocks) still returns it.
        switchScientificClocks(false);
        assertEquals(same, DBManage.queryLatelyClockWithType(2, date(14, 6, 0)));
        same.setClockRemind(false);
        DBManage.updateClock(same);
        assertNull(DBManage.queryLatelyClockWithType(2, date(14, 6, 0)));
        assertEquals(same, DBManage.queryLatelyClockWithType(1 | 8, date(14, 6, 0)));
    }

    @Test
    public void insertUpdateDeletePerTable() {
        // Repeat 3 sets the Monday and Tuesday bits; updateClock returns the changed row count,
        // and moving the minute from 5 to 6 changes the time queryClock finds the clock under.
        ClockCustomModel own = custom(9, 5, 3, true, "tea");
        assertTrue(own.getId() > 0);
        own.setClockHomeTitle("coffee");
        own.setClockMinute(6);
        assertEquals(1, DBManage.updateClock(own));
        ClockModel stored = DBManage.queryClock(9, 6);
        assertEquals("coffee", stored.getClockHomeTitle());
        assertEquals(3, stored.getClockRepeat());
        assertEquals(1, DBManage.deleteClock(own));
        assertNull(DBManage.queryClock(9, 6));

        // A scientific clock can be updated, but deleteClock removes no row for it, returning 0
        // and leaving all eight.
        ClockSystemModel scientific = DBManage.queryScientificClock(-3);
        scientific.setClockHour(12);
        assertEquals(1, DBManage.updateClock(scientific));
        assertEquals(12, DBManage.queryScientificClock(-3).getClockHour());
        assertEquals(0, DBManage.deleteClock(scientific));
        assertEquals(8, DBManage.queryClocks(4).size());

        // A ClockSystemModel with the new scientific id -9 inserts as a ninth scientific row.
        ClockSystemModel extra = new ClockSystemModel();
        extra.setClockScientificId(-9);
        assertTrue(DBManage.insertClock(extra) > 0);
        assertEquals(9, DBManage.queryClocks(4).size());
    }

    @Test
    public void parcelGivesBackEachKindWithEveryField() {
        ClockSystemModel scientific = DBManage.queryScientificClock(-2);
        // Repeat 65 is Monday (1) plus Sunday (64).
        ClockCustomModel own = custom(21, 45, 65, false, "read");
        // Both kinds go into one parcel and are read back in write order after rewinding to
        // position 0; readParcelable recreates each concrete subclass, so the casts to each kind
        // hold.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(scientific, 0);
        parcel.writeParcelable(own, 0);
        parcel.setDataPosition(0);
        ClockSystemModel scientificBack = parcel.readParcelable(ClockModel.class.getClassLoader());
        ClockCustomModel ownBack = parcel.readParcelable(ClockModel.class.getClassLoader());
        assertEquals(scientific, scientificBack);
        assertEquals(scientific.getTime(), scientificBack.getTime());
        assertEquals(-2, scientificBack.getClockScientificId());
        assertEquals(scientific.getClockTipTitle(), scientificBack.getClockTipTitle());
        assertEquals(scientific.getClockTipContent(), scientificBack.getClockTipContent());
        assertEquals(scientific.getClockHomeTitle(), scientificBack.getClockHomeTitle());
        assertEquals(own, ownBack);
        // getTime gives the zero-padded hour and minute joined by a colon.
        assertEquals("21:45", ownBack.getTime());
        assertEquals(65, ownBack.getClockRepeat());
        assertFalse(ownBack.isClockRemind());
        assertEquals("read", ownBack.getClockHomeTitle());
        // An own clock and a scientific clock compare unequal.
        assertFalse(own.equals(scientific));
    }

    @Test
    public void upgradeStoresTableVersionsAndKeepsClocks() throws Exception {
        // Sets the ClockSystemTable row in version_table to version 0 and the database to version
        // 1, so reopening has to go through the upgrade.
        SQLiteDatabase db = DBManage.createDB(app).getWritableDatabase();
        db.execSQL("UPDATE version_table SET currentVersion = 0, oldVersion = 0 WHERE tableName = ?", new Object[]{"ClockSystemTable"});
        db.setVersion(1);
        // dropSingletons runs before createDB so the database is opened again at the lowered
        // version; the assertions expect version 2, the row rewritten to 1 and 1, and the model's
        // class name stored.
        dropSingletons();
        db = DBManage.createDB(app).getWritableDatabase();
        assertEquals(2, db.getVersion());
        Cursor cursor = db.rawQuery("SELECT currentVersion, oldVersion, className FROM version_table WHERE tableName = ?",
                new String[]{"ClockSystemTable"});
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getInt(0));
        assertEquals(1, cursor.getInt(1));
        assertEquals(ClockSystemModel.class.getName(), cursor.getString(2));
        cursor.close();
        // The upgrade keeps all eight scientific clocks.
        assertEquals(8, DBManage.queryClocks(4).size());
    }

    @Test
    public void scheduleIsTheNearestSwitchedOnClockOrNone() {
        // With every scientific clock off and no own clock, setClock leaves no alarm.
        switchScientificClocks(false);
        ClockManager.singleton(app).setClock();
        assertNull(alarms().peekNextScheduledAlarm());

        // now is taken before the clock exists so its expected ring time can be computed; the
        // 03:00 one-time clock is then the only switched-on clock.
        Date now = new Date();
        ClockCustomModel own = custom(3, 0, 0, true, null);
        ClockManager.singleton(app).setClock();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The result is one exact RTC_WAKEUP alarm at the clock's next ring time, and it is the
        // only alarm scheduled.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(own.getClockLatelyTime(now), alarm.getTriggerAtMs());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void ringSwitchesOffAOneTimeClockSchedulesNextAndOpensRingingScreen() {
        // Near the end of a minute the test waits for the next one, so the clock built for the
        // current hour and minute is still due when onReceive runs a moment later.
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.SECOND) > 57) {
            now.add(Calendar.MINUTE, 1);
            while (Calendar.getInstance().get(Calendar.MINUTE) != now.get(Calendar.MINUTE)) Thread.yield();
        }
        ClockModel taken = DBManage.queryClock(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        if (taken != null) {                                      // a scientific clock rings this minute
            // Moving it an hour later, with 23 wrapping to 0, frees the minute; queryClock would
            // otherwise return the scientific clock on the tie.
            taken.setClockHour((taken.getClockHour() + 1) % 24);
            DBManage.updateClock(taken);
        }
        ClockCustomModel own = custom(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0, true, "now");
        new ClockReceiver().onReceive(app, new Intent());

        // After the ring the one-time clock is stored switched off, and the broadcast carries
        // clock_action 3 with the clock data already off.
        assertFalse(DBManage.queryClock(own.getClockHour(), own.getClockMinute()).isClockRemind());
        Intent broadcast = shadowOf((android.app.Application) app).getBroadcastIntents().get(0);
        assertEquals("ACTION_BROADCAST_RECEIVER", broadcast.getAction());
        assertEquals(3, broadcast.getIntExtra("clock_action", 0));
        assertFalse(((ClockModel) broadcast.getParcelableExtra("clock_data")).isClockRemind());
        // The alarm is rescheduled to the nearest clock still on, and AwakenActivity is started
        // with the rung clock as alarm_data.
        ClockModel next = DBManage.queryLatelyClockWithType(2, new Date());
        assertEquals(next.getClockLatelyTime(new Date()), alarms().peekNextScheduledAlarm().getTriggerAtMs());
        Intent ring = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(AwakenActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals(own, ring.getParcelableExtra("alarm_data"));
    }

    @Test
    public void settingsStoreAlarmPathVibrationAndNoticeFlag() {
        AppConfig config = AppConfig.getInstance(app);
        // Defaults before anything is stored: no alarm path, vibration on and the notice dialog
        // shown.
        assertNull(config.getAlarmPath());
        assertTrue(config.getAlarmVibrator());
        assertTrue(config.getShowImportantDialog());
        config.setAlarmPath("content://media/internal/audio/media/7");
        config.setAlarmVibrator(false);
        config.setShowImportantDialog(false);
        // A second getInstance reads back all three stored values.
        AppConfig again = AppConfig.getInstance(app);
        assertEquals("content://media/internal/audio/media/7", again.getAlarmPath());
        assertFalse(again.getAlarmVibrator());
        assertFalse(again.getShowImportantDialog());
    }
}
