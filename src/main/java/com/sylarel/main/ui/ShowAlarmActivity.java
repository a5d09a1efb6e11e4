/*
 * Shows one clock passed in the "clock_data" extra and lets the user toggle it, edit it in
 * AddAlarmActivity, or delete it (the delete button is hidden for scientific clocks). Toggle and
 * delete write to DBManage, reschedule through ClockManager and report to the caller with
 * setResult(RESULT_CODE) and a "clock_action" of 2 for delete or 3 for update, which
 * MainActivity.onActivityResult applies to its list; an edit's result is forwarded the same way. A
 * receiver on MainActivity.ACTION_BROADCAST_RECEIVER keeps the toggle button in step when the same
 * clock's remind flag changes elsewhere. The clock field is the one copy every handler reads and
 * replaces.
 */
package com.sylarel.main.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylarel.R;
import com.sylarel.app.BaseActivity;
import com.sylarel.common.clock.ClockManager;
import com.sylarel.common.db.DBManage;
import com.sylarel.common.tools.StringUtils;
import com.sylarel.main.bean.ClockModel;
import com.sylarel.main.bean.ClockSystemModel;

public class ShowAlarmActivity extends BaseActivity implements View.OnClickListener {

    private TextView timeView, closeView, inputView, deleteView, editView, titleView;
    private ImageView tipImageView;
    private FrameLayout topLayout;

    /**
     * MainActivity.onActivityResult matches this value to know the detail screen answered.
     */
    public static final int RESULT_CODE = 2;
    /**
     * Request code for the edit screen; its reply is handled in onActivityResult.
     */
    private static final int EDIT_REQUEST_CODE = 1;

    //广播接受器
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(MainActivity.ACTION_BROADCAST_RECEIVER)) {
                ClockModel updateClock = intent.getParcelableExtra("clock_data");
                // Matched through ClockModel.equals; only the remind flag and the toggle button
                // follow the broadcast, not the other fields.
                if (clock.equals(updateClock)) {
                    if (clock.isClockRemind() != updateClock.isClockRemind()) {
                        clock.setClockRemind(updateClock.isClockRemind());
                        if (clock.isClockRemind()) {
                            closeView.setText(R.string.close_alarm);
                            closeView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_alarm_close), null, null);
                        } else {
                            closeView.setText(R.string.open_alarm);
                            closeView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_alarm_close_gary), null, null);
                        }
                    }
                }
            }
        }
    };

    /**
     * Set from the launching intent, toggled in place and replaced after an edit.
     */
    private ClockModel clock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_alarm_activity_layout);
        timeView = (TextView) findViewById(R.id.edit_alarm_time);
        inputView = (TextView) findViewById(R.id.edit_alarm_input);
        titleView = (TextView) findViewById(R.id.edit_alarm_title);
        topLayout = (FrameLayout) findViewById(R.id.show_clock_top_layout);
        tipImageView = (ImageView) findViewById(R.id.show_tag_or_tip);
        editView = (TextView) findViewById(R.id.edit_alarm_edit);
        editView.setOnClickListener(this);
        closeView = (TextView) findViewById(R.id.edit_alarm_close);
        closeView.setOnClickListener(this);
        deleteView = (TextView) findViewById(R.id.edit_alarm_delete);
        deleteView.setOnClickListener(this);

        clock = getIntent().getParcelableExtra("clock_data");
        if (clock == null) finish();
        timeView.setText(clock.getTime());
        findViewById(R.id.show_edit_close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

        // Scientific clocks cannot be deleted here and show their tip title and content instead of
        // the home title.
        if (clock.isClockScientific()) {   //科学闹铃
            deleteView.setVisibility(View.GONE);
            topLayout.setBackgroundResource(R.mipmap.show_sys_bg);
            ClockSystemModel sysClock = (ClockSystemModel) clock;
            titleView.setText(sysClock.getClockTipTitle());
            inputView.setText(sysClock.getClockTipContent());
            tipImageView.setImageResource(R.mipmap.icon_tip);
        } else {       //普通闹铃
            deleteView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            topLayout.setBackgroundResource(R.mipmap.edit_common_bg);
            String mInput = clock.getClockHomeTitle();
            if (StringUtils.isEmpty(mInput)) {
                inputView.setHint(getString(R.string.awaken_no_tip));
            } else {
                inputView.setText(mInput);
            }
        }
        // The button offers the opposite of the current state: a reminding clock shows "close".
        if (clock.isClockRemind()) {
            closeView.setText(R.string.close_alarm);
            closeView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_alarm_close), null, null);
        } else {
            closeView.setText(R.string.open_alarm);
            closeView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_alarm_close_gary), null, null);
        }

        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MainActivity.ACTION_BROADCAST_RECEIVER);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_alarm_edit:
                Intent intent = new Intent(this, AddAlarmActivity.class);
                intent.putExtra("clock_data", clock);
                startActivityForResult(intent, EDIT_REQUEST_CODE);
                break;
            case R.id.edit_alarm_close:
                // The flag is flipped first and then written; the icon and the result change only
                // if the write reports at least one row.
                clock.setClockRemind(!clock.isClockRemind());
                if (DBManage.updateClock(clock) > 0) {
                    ClockManager.singleton(getApplication()).setClock();
                    if (clock.isClockRemind()) {
                        closeView.setText(R.string.close_alarm);
                        closeView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_alarm_close), null, null);
                    } else {
                        closeView.setText(R.string.open_alarm);
                        closeView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.icon_alarm_close_gary), null, null);
                    }
                    Intent it = new Intent();
                    it.putExtra("clock_action", 3);
                    it.putExtra("clock_data", clock);
                    // Each toggle overwrites the earlier result, so the caller gets the latest
                    // state as one update.
                    setResult(RESULT_CODE, it);
                }
                break;
            case R.id.edit_alarm_delete:
                showDeleteDialog();
                break;
        }
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_this_clock))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a successful delete reports action 2 and leaves the screen; on
                        // failure the dialog just closes.
                        if (DBManage.deleteClock(clock) > 0) {
                            ClockManager.singleton(getApplication()).setClock();
                            Intent intent = new Intent();
                            intent.putExtra("clock_action", 2);
                            intent.putExtra("clock_data", clock);
                            setResult(RESULT_CODE, intent);
                            onBackClicked();
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_REQUEST_CODE) {
            if (resultCode == AddAlarmActivity.RESULT_CODE) {
                // Takes the edited copy as the shown clock before checking the action.
                clock = data.getParcelableExtra("clock_data");
                int action = data.getIntExtra("clock_action", 0);
                if (action == 3) {
                    timeView.setText(clock.getTime());
                    // Refreshes time and text from the edited copy; the toggle button is not
                    // redrawn here.
                    if (clock.isClockScientific()) {
                        deleteView.setVisibility(View.GONE);
                        ClockSystemModel sysClock = (ClockSystemModel) clock;
                        titleView.setText(sysClock.getClockTipTitle());
                        inputView.setText(sysClock.getClockTipContent());
                    } else {
                        deleteView.setVisibility(View.VISIBLE);
                        inputView.setText(clock.getClockHomeTitle());
                    }
                    data.putExtra("clock_action", 3);
                    data.putExtra("clock_data", clock);
                    // Forwards the edit screen's intent as this screen's result, so MainActivity
                    // replaces its list entry as an update.
                    setResult(RESULT_CODE, data);
                }
            }
        }
    }
}
