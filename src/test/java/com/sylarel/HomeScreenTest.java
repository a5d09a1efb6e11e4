/*
 * Drives the home screen MainActivity and the add, show and edit screens it opens through
 * Robolectric, checking both what they display and what DBManage stores. A screen opened for a
 * result is built from the intent its opener recorded by opened, and once finished its result code
 * and intent are handed back by returnResult. Row expectations rest on the eight scientific clocks
 * the assertions expect, one at 06:30 with id -1 and one at 08:30, sorted by time together with
 * the own clocks stored by storeOwn. The notice dialog, countdown and list are all built when
 * setup brings MainActivity up.
 */
package com.sylarel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sylarel.common.Views.SlideSwitch;
import com.sylarel.common.config.AppConfig;
import com.sylarel.common.db.DBManage;
import com.sylarel.main.bean.ClockCustomModel;
import com.sylarel.main.bean.ClockModel;
import com.sylarel.main.bean.ClockSystemModel;
import com.sylarel.main.ui.AddAlarmActivity;
import com.sylarel.main.ui.MainActivity;
import com.sylarel.main.ui.ShowAlarmActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen and the add, show, edit and delete screens it opens. */
public class HomeScreenTest extends AppTestBase {

    private static MainActivity home() {
        // setup() runs the activity through create, start, post-create, resume and becoming
        // visible, so the list, countdown and notice dialog exist on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ListView list(MainActivity home) {
        return (ListView) home.findViewById(R.id.main_activity_list);
    }

    private static View row(MainActivity home, int position) {
        // Asks the adapter for a row view with nothing to reuse, so each call binds the item at
        // that position anew.
        ListView list = list(home);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Stores an own clock repeating on every day (127 sets all seven bits) and keeps the returned
     * row id on the model.
     */
    private static ClockCustomModel storeOwn(int hour, int minute, boolean remind, String title) {
        ClockCustomModel clock = new ClockCustomModel();
        clock.setClockHour(hour);
        clock.setClockMinute(minute);
        clock.setClockRepeat(127);
        clock.setClockRemind(remind);
        clock.setClockHomeTitle(title);
        clock.setId(DBManage.insertClock(clock));
        return clock;
    }

    private static int resId(ImageView view) {
        // The resource id the ImageView's drawable came from, which shows which mipmap the adapter
        // chose.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int color(View view) {
        // Assumes the row background is a plain ColorDrawable; any other background throws
        // ClassCastException here.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** Opens the screen that the activity started for a result, with the intent it was given. */
    private static <T extends Activity> T opened(Activity from, Class<T> screen) {
        // Peeking leaves the request queued, so returnResult can take the same request later; a
        // test opening a second screen from one activity must take the first request off itself.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands a finished screen's result back to the screen that opened it. */
    private static void returnResult(Activity from, Activity finished) {
        // The opener's request is consumed and the finished screen's result code and intent are
        // delivered to the opener's onActivityResult.
        assertTrue(finished.isFinishing());
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * Clicks the first child of the right navigation area, the control that completes the add or
     * edit screen.
     */
    private static void complete(AddAlarmActivity add) {
        ((ViewGroup) add.findViewById(R.id.base_navigation_right)).getChildAt(0).performClick();
    }

    @Test
    public void listShowsBothTablesInTimeOrderDrawnByKindAndState() {
        // Own clocks at 07:00 (on) and 05:00 (off, empty title) with the eight scientific clocks
        // make ten rows, the 05:00 one first.
        storeOwn(7, 0, true, "run");
        storeOwn(5, 0, false, "");
        MainActivity home = home();
        assertEquals(10, list(home).getCount());
        ClockModel first = (ClockModel) list(home).getAdapter().getItem(0);
        assertEquals("05:00", first.getTime());

        // A switched-off own clock: the empty title shows the no-tip hint, both icons use grey
        // variants, the switch is off, and row 0 takes the odd-number background.
        View off = row(home, 0);
        TextView offTitle = (TextView) off.findViewById(R.id.activity_main_list_item_content);
        assertEquals("", offTitle.getText().toString());
        assertEquals(home.getString(R.string.awaken_no_tip), offTitle.getHint().toString());
        assertEquals(R.mipmap.icon_custom_gary, resId((ImageView) off.findViewById(R.id.activity_main_list_item_icon)));
        assertEquals(R.mipmap.icon_clock_custom_gary, resId((ImageView) off.findViewById(R.id.activity_main_list_item_small_icon)));
        assertEquals(home.getResources().getColor(R.color.clock_odd_number_bg), color(off));
        assertFalse(((SlideSwitch) off.findViewById(R.id.activity_main_list_item_small_switch)).getState());

        // Row 1 is the 06:30 scientific clock, switched on, with cup and water icons, a green time
        // and the even-number background, so backgrounds alternate by position.
        View scientific = row(home, 1);
        assertEquals("06:30", ((TextView) scientific.findViewById(R.id.activity_main_list_item_time)).getText().toString());
        assertEquals(R.mipmap.cup_state2, resId((ImageView) scientific.findViewById(R.id.activity_main_list_item_icon)));
        assertEquals(R.mipmap.water_enable, resId((ImageView) scientific.findViewById(R.id.activity_main_list_item_small_icon)));
        assertEquals(home.getResources().getColor(R.color.app_green),
                ((TextView) scientific.findViewById(R.id.activity_main_list_item_time)).getCurrentTextColor());
        assertEquals(home.getResources().getColor(R.color.clock_even_number_bg), color(scientific));

        // The switched-on own clock at 07:00 comes right after, with its title and red icon and
        // time; no scientific clock lies between 06:30 and 07:00.
        View on = row(home, 2);
        assertEquals("run", ((TextView) on.findViewById(R.id.activity_main_list_item_content)).getText().toString());
        assertEquals(R.mipmap.icon_custom_red, resId((ImageView) on.findViewById(R.id.activity_main_list_item_icon)));
        assertEquals(home.getResources().getColor(R.color.red),
                ((TextView) on.findViewById(R.id.activity_main_list_item_time)).getCurrentTextColor());
    }

    @Test
    public void countdownShowsTimeToNearestClockAndHidesWhenNoneIsOn() throws Exception {
        final MainActivity home = home();
        final TextView hour = (TextView) home.findViewById(R.id.lately_hour);
        // The countdown is read only after idling until its view becomes visible.
        idleUntil(() -> home.findViewById(R.id.main_lately_view).getVisibility() == View.VISIBLE);
        Date now = new Date();
        // Seconds to the nearest switched-on clock are compared with the hours, minutes and
        // seconds shown, e.g. 01, 02, 03 reads as 3723; two seconds of slack cover the clock
        // ticking between readings.
        long left = (DBManage.queryLatelyClockWithType(2, now).getClockLatelyTime(now) - now.getTime()) / 1000;
        int shown = Integer.parseInt(hour.getText().toString()) * 3600
                + Integer.parseInt(((TextView) home.findViewById(R.id.lately_min)).getText().toString()) * 60
                + Integer.parseInt(((TextView) home.findViewById(R.id.lately_second)).getText().toString());
        assertTrue(Math.abs(left - shown) <= 2);

        // Switching every clock off in storage, without touching the screen, must make the
        // countdown hide and reset its hour to 00.
        for (ClockModel clock : DBManage.queryClocks(15)) {
            clock.setClockRemind(false);
            DBManage.updateClock(clock);
        }
        idleUntil(() -> home.findViewById(R.id.main_lately_view).getVisibility() == View.INVISIBLE
                && hour.getText().toString().equals("00"));
    }

    @Test
    public void noticeDialogShowsAtEachStartUntilDontTellMeAgain() {
        home();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.important_i_know).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AppConfig.getInstance(dialog.getContext()).getShowImportantDialog());

        home();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // "Don't tell me" clears the flag, and a third start opens no new dialog, so the latest
        // dialog is still the one from the second start.
        dialog.findViewById(R.id.important_dont_tell_me).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(AppConfig.getInstance(dialog.getContext()).getShowImportantDialog());

        home();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void switchInTheListStoresUserTapsOnlyAndReschedules() {
        // The scientific clocks are switched off so the 04:00 own clock is row 0 and, once off,
        // leaves nothing to schedule.
        for (ClockModel clock : DBManage.queryClocks(4)) {
            clock.setClockRemind(false);
            DBManage.updateClock(clock);
        }
        storeOwn(4, 0, true, "early");
        MainActivity home = home();
        SlideSwitch slide = (SlideSwitch) row(home, 0).findViewById(R.id.activity_main_list_item_small_switch);
        // setStatus changes only the drawn state and storage keeps the clock on; the state is set
        // back to on so the following tap turns it off.
        slide.setStatus(false);
        assertTrue(DBManage.queryClock(4, 0).isClockRemind());
        slide.setStatus(true);

        // A tap stores the new state, updates the adapter's item and reschedules, and with nothing
        // on no alarm remains.
        slide.performClick();
        assertFalse(DBManage.queryClock(4, 0).isClockRemind());
        assertFalse(((ClockModel) list(home).getAdapter().getItem(0)).isClockRemind());
        AlarmManager alarmManager = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinThreeSeconds() {
        MainActivity home = home();
        // The first back press only shows a toast and keeps the screen; a second press straight
        // after finishes it.
        home.onBackPressed();
        assertEquals(home.getString(R.string.out_of_app_once_click), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void addStoresTheAlarmAndHomeInsertsItInTimeOrder() {
        MainActivity home = home();
        home.findViewById(R.id.button_add_clock_id).performClick();
        AddAlarmActivity add = opened(home, AddAlarmActivity.class);
        NumberPicker hour = (NumberPicker) add.findViewById(R.id.hour_picker_view);
        NumberPicker minute = (NumberPicker) add.findViewById(R.id.min_picker_view);
        // onValueChange is called with the old and new values as the picker would, setting 07:15.
        add.onValueChange(hour, hour.getValue(), 7);
        add.onValueChange(minute, minute.getValue(), 15);
        ((CheckBox) add.findViewById(R.id.edit_alarm_sunday)).performClick();
        ((CheckBox) add.findViewById(R.id.edit_alarm_saturday)).performClick();
        ((EditText) add.findViewById(R.id.edit_alarm_input_content)).setText("stretch");
        // Clicking Sunday and Saturday clears their bits from 127, giving 127 - 64 - 32 = 31,
        // weekdays only, so both boxes start checked; completing stores the clock switched on and
        // sets RESULT_CODE.
        complete(add);

        ClockModel stored = DBManage.queryClock(7, 15);
        assertEquals("stretch", stored.getClockHomeTitle());
        assertEquals(31, stored.getClockRepeat());
        assertTrue(stored.isClockRemind());
        assertEquals(AddAlarmActivity.RESULT_CODE, shadowOf(add).getResultCode());
        // Once the result is handed back, home places the 07:15 row after the 06:30 scientific
        // clock at index 1, nine rows in all.
        returnResult(home, add);
        assertEquals(stored, list(home).getAdapter().getItem(1));
        assertEquals(9, list(home).getCount());
    }

    @Test
    public void addRefusesATakenTimeAndCancelStoresNothing() {
        MainActivity home = home();
        home.findViewById(R.id.button_add_clock_id).performClick();
        AddAlarmActivity add = opened(home, AddAlarmActivity.class);
        // 08:30 is already held by a scientific clock, so completing shows the clock-exists toast
        // and the screen stays open.
        add.onValueChange((NumberPicker) add.findViewById(R.id.hour_picker_view), 0, 8);
        add.onValueChange((NumberPicker) add.findViewById(R.id.min_picker_view), 0, 30);
        complete(add);
        assertEquals(add.getString(R.string.toast_clock_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // The left navigation item shows the cancel string; clicking it finishes with
        // RESULT_CANCELED and stores nothing, leaving the eight scientific clocks.
        TextView cancel = (TextView) add.findViewById(R.id.base_navigation_icon);
        assertEquals(add.getString(R.string.cancel), cancel.getText().toString());
        cancel.performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        assertEquals(8, DBManage.queryClocks(15).size());
    }

    @Test
    public void showDisplaysEachKindAndItsSwitchIsStoredAndSentHome() {
        storeOwn(5, 0, true, null);
        MainActivity home = home();
        // Tapping row 0 opens the show screen for the own 05:00 clock; its null title falls back
        // to the no-tip hint and delete is offered.
        list(home).performItemClick(row(home, 0), 0, 0);
        ShowAlarmActivity own = opened(home, ShowAlarmActivity.class);
        // Takes the first request off the queue so the next opened call sees the request for the
        // scientific clock.
        shadowOf(home).getNextStartedActivityForResult();
        assertEquals("05:00", ((TextView) own.findViewById(R.id.edit_alarm_time)).getText().toString());
        assertEquals(own.getString(R.string.awaken_no_tip), ((TextView) own.findViewById(R.id.edit_alarm_input)).getHint().toString());
        assertEquals(View.VISIBLE, own.findViewById(R.id.edit_alarm_delete).getVisibility());

        list(home).performItemClick(row(home, 1), 1, 0);
        ShowAlarmActivity scientific = opened(home, ShowAlarmActivity.class);
        // Scientific clock -1 shows its tip title and content with the tip icon and has no delete
        // button.
        ClockSystemModel wakeUp = DBManage.queryScientificClock(-1);
        assertEquals(wakeUp.getClockTipTitle(), ((TextView) scientific.findViewById(R.id.edit_alarm_title)).getText().toString());
        assertEquals(wakeUp.getClockTipContent(), ((TextView) scientific.findViewById(R.id.edit_alarm_input)).getText().toString());
        assertEquals(R.mipmap.icon_tip, resId((ImageView) scientific.findViewById(R.id.show_tag_or_tip)));
        assertEquals(View.GONE, scientific.findViewById(R.id.edit_alarm_delete).getVisibility());

        // The switch control reads close while the clock is on; a click stores it off, flips the
        // label to open and puts clock_action 3 into the result.
        TextView onOff = (TextView) scientific.findViewById(R.id.edit_alarm_close);
        assertEquals(scientific.getString(R.string.close_alarm), onOff.getText().toString());
        onOff.performClick();
        assertFalse(DBManage.queryScientificClock(-1).isClockRemind());
        assertEquals(scientific.getString(R.string.open_alarm), onOff.getText().toString());
        assertEquals(3, shadowOf(scientific).getResultIntent().getIntExtra("clock_action", 0));
        // Closing the show screen finishes it; after the result reaches home, row 1 shows the
        // cup_state1 icon for the clock now off.
        scientific.findViewById(R.id.show_edit_close_view).performClick();
        returnResult(home, scientific);
        assertEquals(R.mipmap.cup_state1, resId((ImageView) row(home, 1).findViewById(R.id.activity_main_list_item_icon)));
    }

    @Test
    public void editUpdatesTheShowScreenAndHome() {
        storeOwn(5, 0, true, "old");
        MainActivity home = home();
        list(home).performItemClick(row(home, 0), 0, 0);
        ShowAlarmActivity show = opened(home, ShowAlarmActivity.class);
        // Edit opens the add screen from the show screen, prefilled with the clock's title.
        show.findViewById(R.id.edit_alarm_edit).performClick();
        AddAlarmActivity edit = opened(show, AddAlarmActivity.class);
        assertEquals("old", ((EditText) edit.findViewById(R.id.edit_alarm_input_content)).getText().toString());
        edit.onValueChange((NumberPicker) edit.findViewById(R.id.min_picker_view), 0, 20);
        ((EditText) edit.findViewById(R.id.edit_alarm_input_content)).setText("new");
        // Completing moves the same stored clock from 05:00 to 05:20 instead of adding a second
        // one.
        complete(edit);
        assertNull(DBManage.queryClock(5, 0));
        assertEquals("new", DBManage.queryClock(5, 20).getClockHomeTitle());

        // The show screen refreshes from the edit result, and its back press finishes it with a
        // result that makes home redraw row 0.
        returnResult(show, edit);
        assertEquals("05:20", ((TextView) show.findViewById(R.id.edit_alarm_time)).getText().toString());
        assertEquals("new", ((TextView) show.findViewById(R.id.edit_alarm_input)).getText().toString());
        show.onBackPressed();
        returnResult(home, show);
        assertEquals("05:20", ((ClockModel) list(home).getAdapter().getItem(0)).getTime());
        assertEquals("new", ((TextView) row(home, 0).findViewById(R.id.activity_main_list_item_content)).getText().toString());
    }

    @Test
    public void deleteAfterConfirmationDropsTheRow() {
        storeOwn(5, 0, true, "gone");
        MainActivity home = home();
        list(home).performItemClick(row(home, 0), 0, 0);
        ShowAlarmActivity show = opened(home, ShowAlarmActivity.class);
        // Delete asks for confirmation first; the positive button's work is checked only after the
        // main looper idles.
        show.findViewById(R.id.edit_alarm_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(show.getString(R.string.delete_this_clock), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(DBManage.queryClock(5, 0));
        // After the result home drops the row, leaving the eight scientific clocks with a
        // scientific one first.
        returnResult(home, show);
        assertEquals(8, list(home).getCount());
        assertTrue(((ClockModel) list(home).getAdapter().getItem(0)).isClockScientific());
    }
}
