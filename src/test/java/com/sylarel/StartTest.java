/*
 * Follows app start through the splash screen. The test checks that the window is fullscreen and
 * that the database has its version table and eight system clocks. It then checks that an
 * RTC_WAKEUP alarm is set for the nearest clock, and that the splash starts MainActivity and
 * finishes after roughly three seconds.
 */
package com.sylarel;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.WindowManager;

import com.sylarel.common.db.DBManage;
import com.sylarel.main.bean.ClockModel;
import com.sylarel.main.bean.ClockSystemModel;
import com.sylarel.main.ui.LaunchActivity;
import com.sylarel.main.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void launcherStoresClocksSchedulesAndOpensHomeAfterSplash() throws Exception {
        LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        SQLiteDatabase db = DBManage.createDB(splash).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT tableName, currentVersion FROM version_table ORDER BY tableName", null);
        // version_table holds one row for each of the two clock tables, sorted by name.
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("ClockCustomTable", cursor.getString(0));
        cursor.moveToNext();
        assertEquals("ClockSystemTable", cursor.getString(0));
        assertEquals(1, cursor.getInt(1));
        cursor.close();
        // Ids -1 to -8 are the eight system clocks; 127 is the value with all seven low bits set.
        for (int id = -1; id >= -8; id--) {
            ClockSystemModel clock = DBManage.queryScientificClock(id);
            assertTrue(clock.isClockRemind());
            assertEquals(127, clock.getClockRepeat());
        }
        assertEquals("06:30", DBManage.queryScientificClock(-1).getTime());

        Date now = new Date();
        // The nearest type-2 clock is computed from the same now that is used for its expected
        // trigger time.
        ClockModel nearest = DBManage.queryLatelyClockWithType(2, now);
        AlarmManager alarmManager = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(nearest.getClockLatelyTime(now), alarm.getTriggerAtMs());

        // The splash's timer thread posts the delayed start; wait until it is queued.
        idleUntil(() -> shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        // At 2900 ms nothing has started, and 200 ms later MainActivity has, so the start falls
        // between 2.9 and 3.1 s after it was queued.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
