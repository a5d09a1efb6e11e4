/*
 * A ringing screen that shows the alarm's time and note, chooses a background, then starts the
 * sound and any vibration. getIntentData reads the alarm from the intent and treats it as a
 * ClockSystemModel or a ClockCustomModel, depending on isClockScientific. After that it calls
 * playAlarm. The close button, the back key, the home-key receiver and onDestroy all call
 * stopAlarm. stopAlarm releases the player and cancels vibration. The receiver is registered in
 * onCreate and unregistered in onDestroy, so the two calls are always paired.
 */
package com.sylarel.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sylarel.R;
import com.sylarel.app.BaseActivity;
import com.sylarel.common.Views.WakePlateView;
import com.sylarel.common.config.AppConfig;
import com.sylarel.common.tools.StringUtils;
import com.sylarel.main.bean.ClockCustomModel;
import com.sylarel.main.bean.ClockModel;
import com.sylarel.main.bean.ClockSystemModel;

import java.io.IOException;

/**
 * Ringing screen for the clock passed as "alarm_data". It plays a looping sound and may vibrate
 * until it is closed, back is pressed, home is pressed or the screen is destroyed.
 */
public class AwakenActivity extends BaseActivity {

    private WakePlateView plateView;

    private TextView tagView;

    private TextView closeView;

    private TextView timeView;

    private FrameLayout rootLayout;

    /**
     * Null before playback, after stopAlarm, or when the fallback ringtone cannot be created.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Set only when vibration is enabled in AppConfig; stopAlarm checks it for null.
     */
    private Vibrator vibrator;

    private AppConfig appConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.awaken_activity_layout);
        Log.i("chen", this.getClass().getName() + " onCreate");
        appConfig = AppConfig.getInstance(this);
        rootLayout = (FrameLayout) findViewById(R.id.awaken_activity_root);
        plateView = (WakePlateView) findViewById(R.id.wake_plate_view);
        timeView = (TextView) findViewById(R.id.wake_time_view);
        tagView = (TextView) findViewById(R.id.wake_tag_view);
        closeView = (TextView) findViewById(R.id.wake_close_view);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAlarm();
                finish();
            }
        });
        // getIntentData may call finish, but registerReceiver still runs, so the unregister in
        // onDestroy always has a matching registration.
        getIntentData();
        // The system sends this broadcast when the home key is pressed, with the cause in the
        // "reason" extra.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.i("chen", this.getClass().getName() + " onResume");
    }

    private void getIntentData() {
        ClockModel clock = getIntent().getParcelableExtra("alarm_data");
        if (clock == null) {
            // With no alarm, the screen closes without playing anything.
            finish();
        } else {
            plateView.setAlarmTime(clock.getClockHour(), clock.getClockMinute());
            timeView.setText(formatTime(clock.getClockHour(), clock.getClockMinute()));
            if (clock.isClockScientific()) {
                // A scientific alarm must arrive as a ClockSystemModel; otherwise this cast
                // throws.
                ClockSystemModel clockSystemModel = (ClockSystemModel) clock;
                tagView.setText(clock.getClockHomeTitle());
                setRootLayoutBg(clockSystemModel.getClockScientificId());
                Log.i("chen", "system_id:"+clockSystemModel.getClockScientificId()+" hour:"+clockSystemModel.getClockHour()+" min:"+clockSystemModel.getClockMinute());
            } else {
                ClockCustomModel customModel = (ClockCustomModel) clock;
                String tip = customModel.getClockHomeTitle();
                // An empty note is replaced by the awaken_no_tip text.
                tagView.setText(StringUtils.isEmpty(tip) ? getString(R.string.awaken_no_tip) : tip);
                rootLayout.setBackgroundResource(R.mipmap.awaken_default_bg);
                Log.i("chen", "Custom:hour"+customModel.getClockHour()+" min:"+customModel.getClockMinute());
            }
            playAlarm();
        }
    }

    /**
     * Pads each part to two digits; for example, hour 7 and minute 5 give "07:05", while 12 and 30
     * give "12:30".
     */
    private String formatTime(int hour, int min) {
        String newTime = "";
        if (hour > 9) {
            newTime += hour;
        } else {
            newTime += "0" + hour;
        }
        newTime += ":";
        if (min > 9) {
            newTime += min;
        } else {
            newTime += "0" + min;
        }
        return newTime;
    }

    /**
     * Only ids -1 to -8 pick a background; any other id leaves the layout's own background.
     */
    private void setRootLayoutBg(long id) {
        if (id == -1l) {
            rootLayout.setBackgroundResource(R.mipmap.wake_up_bg);
        } else if (id == -2l) {
            rootLayout.setBackgroundResource(R.mipmap.before_work_bg);
        } else if (id == -3l) {
            rootLayout.setBackgroundResource(R.mipmap.before_lunch_bg);
        } else if (id == -4l) {
            rootLayout.setBackgroundResource(R.mipmap.after_lunch_bg);
        } else if (id == -5l) {
            rootLayout.setBackgroundResource(R.mipmap.tea_bg);
        } else if (id == -6l) {
            rootLayout.setBackgroundResource(R.mipmap.after_work_bg);
        } else if (id == -7l) {
            rootLayout.setBackgroundResource(R.mipmap.gold_time_bg);
        } else if (id == -8l) {
            rootLayout.setBackgroundResource(R.mipmap.before_sleep_bg);
        }
    }

    private void playAlarm() {
        Log.i("chen", this.getClass().getName() + " playAlarm");
        Uri alertUri;
        String uriPath = appConfig.getAlarmPath();
        // If no sound path is set, the system's default alarm ringtone is used.
        if (StringUtils.isEmpty(uriPath)) {
            alertUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        } else {
            alertUri = Uri.parse(uriPath);
        }

        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(this, alertUri);
            mMediaPlayer.setLooping(true);
            // prepare runs synchronously, so start can follow at once.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            // A deleted or unreadable configured sound falls back to the default alarm ringtone.
            mMediaPlayer.release();
            // MediaPlayer.create returns null on failure, so the alarm may be silent; stopAlarm
            // handles a null player.
            mMediaPlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            if (mMediaPlayer != null) {
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();
            }
        }
        if (appConfig.getAlarmVibrator()) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Index 0 waits 2000 ms and index 1 vibrates 2000 ms; the repeat index 0 loops this
            // until cancel is called.
            vibrator.vibrate(new long[]{2000, 2000}, 0);
        }
    }

    private void stopAlarm() {
        // stop can throw IllegalStateException if the player is in the wrong state; the catch
        // keeps the vibrator cancel below running.
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                // Clearing the field makes later calls, such as the one from onDestroy after
                // close, do nothing.
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the alarm and finishes directly here, not through onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopAlarm();
            finish();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("chen", this.getClass().getName() + " onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("chen", this.getClass().getName() + " onDestroy");
        // A screen destroyed otherwise, such as by turning the device, stops its sound and
        // vibration too; the new screen starts its own.
        stopAlarm();
        unregisterReceiver(mHomeKeyEventReceiver);
    }

    /**
     * Created as a field, so it exists before onCreate registers it.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";//home key
        String SYSTEM_HOME_KEY_LONG = "recentapps";//long home key

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {//表示按了home键,程序到了后台
                    Log.i("chen", getClass().getName() + " home click");
                    stopAlarm();
                    finish();
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {//表示长按home键,显示最近使用的程序列表
                }
            }
        }
    };

}
