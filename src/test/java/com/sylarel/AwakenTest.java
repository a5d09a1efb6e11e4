/*
 * Robolectric tests of the ringing screen. Each test opens AwakenActivity with a clock parcel,
 * then checks the labels, background, clock hands, player and vibrator, and how closing, the Home
 * key, Back and recreation stop them. Sound sources are registered with ShadowMediaPlayer before
 * each start so the shadow player can prepare them. Settings and clock rows come from a freshly
 * started app in every test, because AppTestBase drops the static singletons after each one.
 */
package com.sylarel;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sylarel.common.config.AppConfig;
import com.sylarel.common.db.DBManage;
import com.sylarel.main.bean.ClockCustomModel;
import com.sylarel.main.bean.ClockModel;
import com.sylarel.main.ui.AwakenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ringing screen. */
public class AwakenTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Reads a private field declared on the owner's own class, not on a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Registers the sound as a device would have it, then opens the screen as ClockReceiver does. */
    private ActivityController<AwakenActivity> ring(ClockModel clock, Uri sound) {
        // Media info of 1000 ms with no preparation delay, so the player can start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The clock rides in the intent as a parcel under "alarm_data".
        Intent intent = new Intent(app, AwakenActivity.class).putExtra("alarm_data", clock);
        // setup drives create, start and resume, so sound and vibration are already running when
        // it returns.
        return Robolectric.buildActivity(AwakenActivity.class, intent).setup();
    }

    private Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void scientificClockRingsChosenSoundWithVibrationUntilClosed() throws Exception {
        Uri chosen = Uri.parse("content://media/internal/audio/media/12");
        AppConfig.getInstance(app).setAlarmPath(chosen.toString());
        // Scientific clock -1 was seeded by SylarelApplication at startup.
        ClockModel clock = DBManage.queryScientificClock(-1);
        AwakenActivity awaken = ring(clock, chosen).get();

        assertEquals("06:30", ((TextView) awaken.findViewById(R.id.wake_time_view)).getText().toString());
        assertEquals(clock.getClockHomeTitle(), ((TextView) awaken.findViewById(R.id.wake_tag_view)).getText().toString());
        // Clock -1 gets the wake_up_bg background.
        assertEquals(R.mipmap.wake_up_bg, shadowOf(awaken.findViewById(R.id.awaken_activity_root).getBackground()).getCreatedFromResId());
        Object plate = awaken.findViewById(R.id.wake_plate_view);
        // 06:30 puts both hands at 180 degrees: 6 × 30 for the hour and 30 × 6 for the minute.
        assertEquals(180f, (Float) field(plate, "hourDegree"), 0.01);
        assertEquals(180f, (Float) field(plate, "minDegree"), 0.01);

        MediaPlayer player = (MediaPlayer) field(awaken, "mMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // Looping keeps the sound going until the user acts.
        assertTrue(player.isLooping());
        assertEquals(DataSource.toDataSource(app, chosen), shadowOf(player).getDataSource());
        assertTrue(shadowOf(vibrator()).isVibrating());
        // The pattern waits 2000 ms, then vibrates 2000 ms.
        assertArrayEquals(new long[]{2000, 2000}, shadowOf(vibrator()).getPattern());

        // Closing releases the player, which the shadow reports as END, and stops the vibration.
        awaken.findViewById(R.id.wake_close_view).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertTrue(awaken.isFinishing());
    }

    @Test
    public void ownClockWithoutTitlePlaysDefaultSoundAndStopsOnHomeOrBack() throws Exception {
        // Vibration is off and no sound was ever chosen, so the default alarm URI is expected.
        AppConfig.getInstance(app).setAlarmVibrator(false);
        // Never stored, and without a home title.
        ClockCustomModel clock = new ClockCustomModel();
        clock.setClockHour(7);
        clock.setClockMinute(5);
        AwakenActivity awaken = ring(clock, Settings.System.DEFAULT_ALARM_ALERT_URI).get();
        // A missing title falls back to awaken_no_tip, and the background falls back to
        // awaken_default_bg.
        assertEquals(awaken.getString(R.string.awaken_no_tip), ((TextView) awaken.findViewById(R.id.wake_tag_view)).getText().toString());
        assertEquals(R.mipmap.awaken_default_bg, shadowOf(awaken.findViewById(R.id.awaken_activity_root).getBackground()).getCreatedFromResId());
        MediaPlayer player = (MediaPlayer) field(awaken, "mMediaPlayer");
        assertEquals(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertFalse(shadowOf(vibrator()).isVibrating());

        // The system sends this broadcast with reason homekey when Home is pressed; idling
        // delivers it to the screen's receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(awaken.isFinishing());

        // A second screen for the same clock checks that Back also ends it.
        AwakenActivity again = ring(clock, Settings.System.DEFAULT_ALARM_ALERT_URI).get();
        MediaPlayer againPlayer = (MediaPlayer) field(again, "mMediaPlayer");
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(againPlayer).getState());
        assertTrue(again.isFinishing());
    }

    @Test
    public void deletedSoundFallsBackToDefaultAndTurningTheScreenStopsIt() throws Exception {
        Uri deleted = Uri.parse("file:///sdcard/deleted.mp3");
        AppConfig.getInstance(app).setAlarmPath(deleted.toString());
        // Setting the deleted file as the source now throws IOException; the assertions below
        // expect a fallback to the default alarm sound.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, deleted), new IOException("deleted"));
        // Only the default URI gets media info here.
        ActivityController<AwakenActivity> controller = ring(DBManage.queryScientificClock(-2), Settings.System.DEFAULT_ALARM_ALERT_URI);
        MediaPlayer player = (MediaPlayer) field(controller.get(), "mMediaPlayer");
        assertEquals(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        // Recreation, as when the screen turns, releases the old player and starts a new one in
        // the new activity.
        controller.recreate();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) field(controller.get(), "mMediaPlayer")).getState());
        // Destroying the last instance also stops the vibration, which this test left enabled.
        controller.destroy();
        assertFalse(shadowOf(vibrator()).isVibrating());
    }
}
