/*
 * Handles the alarm broadcast. It finds the clock stored for the current hour and minute, marks a
 * one-time clock as no longer reminding, schedules the next alarm through ClockManager and opens
 * AwakenActivity with the clock. If no clock matches the current minute, nothing is done, and no
 * next alarm is set here.
 */
package com.sylarel.common.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sylarel.common.db.DBManage;
import com.sylarel.main.bean.ClockModel;
import com.sylarel.main.ui.AwakenActivity;
import com.sylarel.main.ui.MainActivity;

import java.util.Date;

public class ClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Date's getHours and getMinutes use the local time zone, so the lookup matches the
        // clock's local hour and minute.
        Date date = new Date();

        //查询当前时间的闹钟
        ClockModel clockModel = DBManage.queryClock(date.getHours(), date.getMinutes());
        if (clockModel != null) {
            //修改为提醒结束
            if (clockModel.getClockRepeat() == 0 && clockModel.isClockRemind()) {
                // The flag is saved before setClock runs below, so the next-alarm query reads the
                // already updated row.
                clockModel.setClockRemind(false);
                // The MainActivity broadcast with clock_action 3 is sent only when the update
                // changed at least one row.
                boolean isSuccess = DBManage.updateClock(clockModel) > 0;
                if (isSuccess) {
                    Intent clockBroadcast = new Intent(MainActivity.ACTION_BROADCAST_RECEIVER);
                    clockBroadcast.putExtra("clock_data", clockModel);
                    clockBroadcast.putExtra("clock_action", 3);
                    context.sendBroadcast(clockBroadcast);
                }
            }

            //设定下一次的闹钟
            ClockManager.singleton(context.getApplicationContext()).setClock();
            Log.i("chen", this.getClass().getName() + " receiver hour:" + clockModel.getClockHour() + " min:" + clockModel.getClockMinute());

            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity.
            Intent intentClock = new Intent(context, AwakenActivity.class);
            intentClock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentClock.putExtra("alarm_data", clockModel);
            context.startActivity(intentClock);
        }

    }
}
