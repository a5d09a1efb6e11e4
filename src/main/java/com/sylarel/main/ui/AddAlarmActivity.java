/*
 * Edits one alarm's hour, minute, weekday repeat bits and note, then saves it and hands it back to
 * the caller. The alarm comes from the "clock_data" extra, or is built new with the current time
 * and every day set. The pickers, checkboxes and text field each write straight into the shared
 * clock field through this class's listener methods. The complete button checks for a clash at the
 * same hour and minute, then inserts or updates the alarm and reschedules through ClockManager. It
 * returns RESULT_CODE with "clock_action" set to 1 for an insert or 3 for an update.
 */
package com.sylarel.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.sylarel.R;
import com.sylarel.app.BaseBarActivity;
import com.sylarel.common.clock.ClockManager;
import com.sylarel.common.db.DBManage;
import com.sylarel.main.bean.ClockCustomModel;
import com.sylarel.main.bean.ClockModel;

import java.util.Date;

public class AddAlarmActivity extends BaseBarActivity implements NumberPicker.OnValueChangeListener, CompoundButton.OnCheckedChangeListener, TextWatcher {

    private NumberPicker hourPicker;

    private NumberPicker minPicker;

    /**
     * The one alarm being edited; every listener below changes this object in place, and the
     * complete button saves it.
     */
    private ClockModel clock;

    private EditText contentView;

    /**
     * Index i in this array is bit i of the repeat mask, so Monday is bit 0 and Sunday is bit 6.
     */
    private final int[] repeatIds = {R.id.edit_alarm_monday, R.id.edit_alarm_tuesday, R.id.edit_alarm_wednesday,
            R.id.edit_alarm_thursday, R.id.edit_alarm_friday, R.id.edit_alarm_saturday, R.id.edit_alarm_sunday};

    private final int[] dayRepeatIds = {R.id.edit_alarm_work_day_button, R.id.edit_alarm_rest_day_button, R.id.edit_alarm_all_day_button};

    private CheckBox[] repeatViews = new CheckBox[repeatIds.length];

    private CheckBox[] dayChoiceViews = new CheckBox[dayRepeatIds.length];

    /**
     * Sent with setResult only after a successful save.
     */
    public static final int RESULT_CODE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bell_edit_activity_layout);
        TextView navigationView = (TextView) findViewById(R.id.base_navigation_icon);
        navigationView.setText(getString(R.string.cancel));
        navigationView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // Null when a new alarm is being created.
        clock = getIntent().getParcelableExtra("clock_data");
        setTitle(getString(R.string.edit));
        if (clock == null) {
            Date currentTime = new Date();
            clock = new ClockCustomModel();
            clock.setClockHour(currentTime.getHours());
            clock.setClockMinute(currentTime.getMinutes());
            int repeat = 0;
            for (int i = 0; i < 7; i++) {   //星期一到星期日   以二进制的方式存储在临时变量repeat中
                // After the loop all seven bits are set, so repeat is 1+2+4+8+16+32+64 = 127.
                repeat += 1 << i;
            }
            clock.setClockRepeat(repeat);
        }
        hourPicker = (NumberPicker) findViewById(R.id.hour_picker_view);
        // Keeps the picker's inner text field from taking focus, so the value changes only by
        // scrolling.
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        // setValue does not call onValueChange, so loading the value leaves the clock unchanged.
        hourPicker.setValue(clock.getClockHour());
        hourPicker.setOnValueChangedListener(this);
        minPicker = (NumberPicker) findViewById(R.id.min_picker_view);
        minPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minPicker.setMinValue(0);
        minPicker.setMaxValue(59);
        minPicker.setValue(clock.getClockMinute());
        minPicker.setOnValueChangedListener(this);
        for (int i = 0; i < repeatViews.length; i++) {
            repeatViews[i] = (CheckBox) findViewById(repeatIds[i]);
            repeatViews[i].setOnCheckedChangeListener(this);
            // The tag must be set before setChecked, because the listener is already attached and
            // onCheckedChanged parses this tag to find the bit.
            repeatViews[i].setTag(String.valueOf(i));
            // Tests bit i of the mask; with repeat 5 (binary 101), Monday and Wednesday are
            // checked and Tuesday is not.
            repeatViews[i].setChecked(((clock.getClockRepeat() >> i) & 1) == 1);
        }
        TextView tagView = (TextView) findViewById(R.id.edit_alarm_tag);
        contentView = (EditText) findViewById(R.id.edit_alarm_input_content);
        // Alarms marked scientific keep their note; the field is disabled and hidden, so the note
        // cannot be edited.
        contentView.setEnabled(clock.isClockScientific()?false:true);
        if (clock.isClockScientific()) {
            tagView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(clock.getClockHomeTitle());
        }
        // The listener is added after setText, so loading the note does not write it back.
        contentView.addTextChangedListener(this);

        addRightTextMenu(R.string.complete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is allowed only when no alarm exists at this hour and minute, or when the
                // one found equals this alarm by ClockModel.equals.
                ClockModel existingClock = DBManage.queryClock(clock.getClockHour(), clock.getClockMinute());
                if (existingClock == null || clock.equals(existingClock)) {
                    boolean isSuccess = false;
                    Intent intent = new Intent();
                    if (clock.getId() == 0l) {  //id为0时，说明数据库中还没有该clock。
                        // Only row > 0 counts as success and becomes the id, so a failed insert
                        // is tried again as an insert.
                        long row = DBManage.insertClock(clock);
                        if (row > 0l) {
                            clock.setId(row);
                            isSuccess = true;
                        }
                        // Action 1 is an insert and 3 is an update; the intent is returned only
                        // when the save succeeds.
                        intent.putExtra("clock_action", 1);
                    } else {
                        long row = DBManage.updateClock(clock);
                        if (row > 0l) {
                            isSuccess = true;
                        }
                        intent.putExtra("clock_action", 3);
                    }
                    if (isSuccess) {
                        // Alarms are rescheduled only after the database write succeeds.
                        ClockManager.singleton(getApplication()).setClock();
                        intent.putExtra("clock_data", clock);
                        setResult(RESULT_CODE, intent);
                        // setResult has already run, so the caller receives the result when the
                        // screen closes.
                        onBackClicked();
                    } else {
                        Toast.makeText(AddAlarmActivity.this, R.string.toast_save_failure, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddAlarmActivity.this, R.string.toast_clock_exist, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Calls where the value did not change leave the clock as it is.
        if (oldVal != newVal) {
            if (picker == hourPicker) {
                clock.setClockHour(newVal);
            }
            if (picker == minPicker) {
                clock.setClockMinute(newVal);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag holds the weekday index as a string, set in onCreate.
        int index = Integer.parseInt(buttonView.getTag().toString());
        /*
        * 每一个闹钟设定都需要设定一个repeat，它是设定闹钟在哪一天响起。
        * */
        if (isChecked) {
            // Example: with repeat 3 (Monday and Tuesday), checking Wednesday (index 2) gives 3 |
            // 4 = 7.
            clock.setClockRepeat(clock.getClockRepeat() | (1 << index));
        } else {
            // Example: with repeat 7, unchecking Monday (index 0) gives 7 & ~1 = 6.
            clock.setClockRepeat(clock.getClockRepeat() & ~(1 << index));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Copies the whole text into the note after every edit, so the note always matches the
        // field.
        clock.setClockHomeTitle(contentView.getText().toString());
    }
}
