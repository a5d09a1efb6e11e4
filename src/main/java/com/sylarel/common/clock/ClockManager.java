/*
 * Schedules the next alarm with AlarmManager. setClock asks DBManage for the nearest clock of type
 * 2 after the current time and sets a wake-up alarm at its time, or cancels the alarm when there
 * is none. A single PendingIntent aimed at ClockReceiver is built once in the lazily created
 * singleton, so every setClock and cancel call acts on the same alarm.
 */
package com.sylarel.common.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.sylarel.common.db.DBManage;
import com.sylarel.main.bean.ClockModel;

import java.util.Date;

/**
 * 闹钟管理类
 */

public class ClockManager {

    private PendingIntent pendingIntent;
    private AlarmManager alarmManager;

    public static ClockManager singleton;

    public static ClockManager singleton(Context context) {
        if (singleton == null) {
            singleton = new ClockManager(context);
        }
        return singleton;
    }

    private ClockManager(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), ClockReceiver.class);
        // Request code 0 and the same Intent give the same PendingIntent each time, so a new set
        // replaces the earlier alarm instead of adding another.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * 设定闹钟
     */
    public void setClock() {
        Date date = new Date();
        ClockModel clockModel = DBManage.queryLatelyClockWithType(2, date);
        if (clockModel != null) {
            long time = clockModel.getClockLatelyTime(date);
            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device. From KitKat on, set
            // may deliver late, after the clock's minute that ClockReceiver looks up, so the alarm
            // is set exact there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            }
            Log.i("chen", this.getClass().getName() + " set hour:" + clockModel.getClockHour() + " min:" + clockModel.getClockMinute());
        } else {
            // With no upcoming clock, the previously scheduled broadcast is removed so that an
            // alarm set earlier does not still fire.
            cancel();
        }
    }

    /**
     * 取消闹钟
     */
    public void cancel() {
        alarmManager.cancel(pendingIntent);
    }

}
