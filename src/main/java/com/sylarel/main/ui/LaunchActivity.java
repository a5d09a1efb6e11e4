/*
 * A full-screen splash screen that opens MainActivity after about three seconds and then finishes
 * itself. The timer task runs at once on the timer's thread and posts message 1 to mHandler with a
 * 3000 ms delay. Because the handler was created on the main thread, the switch to MainActivity
 * happens on the UI thread.
 */
package com.sylarel.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.sylarel.R;

import java.util.Timer;
import java.util.TimerTask;

public class LaunchActivity extends Activity {

    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.launch_activity_layout);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessageDelayed(1, 3000);
            }
        }, 0);
    }

    /**
     * Any message starts MainActivity; the only one sent is the delayed message 1.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            startActivity(new Intent(LaunchActivity.this, MainActivity.class));
            finish();
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early must not open the main screen later, and ends the timer thread.
        timer.cancel();
        mHandler.removeMessages(1);
    }
}
