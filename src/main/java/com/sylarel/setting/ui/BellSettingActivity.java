/*
 * Lets the user pick the alarm ringtone and toggle alarm vibration, and saves both through
 * AppConfig. onCreate shows the stored vibration flag and the title of the stored ringtone, or of
 * the system default alarm when none is stored. showRingtoneList lists the alarm ringtones from
 * the RingtoneManager cursor and previews each newly checked row. On OK it stores that row's URI
 * and shows its title; the preview is stopped on OK, on Cancel and in onStop.
 */
package com.sylarel.setting.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sylarel.R;
import com.sylarel.app.BaseBarActivity;
import com.sylarel.common.Views.SlideSwitch;
import com.sylarel.common.config.AppConfig;
import com.sylarel.common.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BellSettingActivity extends BaseBarActivity implements SlideSwitch.OnChangedListener {

    private SlideSwitch slideSwitch;
    private TextView nameView;
    private RingtoneManager ringtoneManager;
    private Ringtone ringtone;

    /**
     * Row of the checked ringtone in the manager's cursor; -1 means no row matched or none was
     * chosen.
     */
    private int currentIndex=-1;

    private String defaultRingtoneTitle;
    private AppConfig appConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bell_setting_activity_layout);
        setTitle(getString(R.string.bell_setting));

        appConfig =AppConfig.getInstance(this);

        slideSwitch= (SlideSwitch) findViewById(R.id.bell_setting_vibrator_switch);

        nameView= (TextView) findViewById(R.id.bell_name_choice);

        findViewById(R.id.bell_choice_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRingtoneList();
            }
        });

        slideSwitch.setStatus(appConfig.getAlarmVibrator());
        // The listener is attached after setStatus, so showing the stored value does not write it
        // back; onChanged also saves only changes made by the user.
        slideSwitch.setOnChangedListener(this);

        ringtoneManager=new RingtoneManager(this);
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM);

        String pathURI=appConfig.getAlarmPath();
        if (StringUtils.isEmpty(pathURI)){
            Uri defaultURI=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            ringtone=RingtoneManager.getRingtone(this,defaultURI);
        }
        else {
            // A stored URI is resolved to its cursor row, and the ringtone is then taken from the
            // manager, unlike the default, which comes straight from the static RingtoneManager
            // call.
            int position=ringtoneManager.getRingtonePosition(Uri.parse(pathURI));
            ringtone=ringtoneManager.getRingtone(position);
        }

        nameView.setText(ringtone.getTitle(this));
    }

    private void setVibrator(boolean toggle){

        Vibrator vibrator= (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator.hasVibrator()){
            slideSwitch.setStatus(toggle);
        }
        else {
            slideSwitch.setStatus(false);
        }
    }

    private void showRingtoneList(){

        List<String> titleList=new ArrayList<>();

        Cursor cursor=ringtoneManager.getCursor();

        if (cursor.moveToFirst()){
            do {
                String title=cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                int curRings = cursor.getPosition();

                // Matching is by substring of the current title, and a later match overrides an
                // earlier one. With rows "Beep" and "Beep Beep" and the current title "Beep Beep",
                // row 0 matches first, then row 1, so row 1 ends up checked.
                if (ringtone.getTitle(this).contains(title)){
                    currentIndex=curRings;
                }
                titleList.add(title);

            }while (cursor.moveToNext());
        }

        // Cancel puts back the ringtone and row shown when the dialog opened.
        final Ringtone shownRingtone=ringtone;
        final int shownIndex=currentIndex;

        String[] array=new String[titleList.size()];
        titleList.toArray(array);

        AlertDialog dialog=new AlertDialog.Builder(this)
                .setTitle(getString(R.string.choice_alarm))
                .setSingleChoiceItems(array, currentIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping the row that is already checked neither restarts nor replays the
                        // preview.
                        if (currentIndex!=which){
                            // Stops the last ringtone handed out by this manager before the next
                            // preview plays, so only one preview sounds at a time.
                            ringtoneManager.stopPreviousRingtone();

                            ringtone=ringtoneManager.getRingtone(which);
                            ringtone.play();

                            currentIndex=which;
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ringtoneManager.stopPreviousRingtone();
                        ringtone=shownRingtone;
                        currentIndex=shownIndex;
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ringtoneManager.stopPreviousRingtone();

                        // Shows the title of the last previewed ringtone, or of the ringtone shown
                        // when the dialog opened if no row was tapped.
                        nameView.setText(ringtone.getTitle(BellSettingActivity.this));

                        // no entry chosen yet: there is no uri to store
                        Uri pathUri=ringtoneManager.getRingtoneUri(currentIndex);
                        if (pathUri!=null){
                            appConfig.setAlarmPath(pathUri.toString());
                        }

                        dialog.dismiss();
                    }
                }).show();

        // Called after show(). With it set, back presses and outside touches no longer dismiss the
        // dialog, so it closes only through OK or Cancel, both of which stop the preview.
        dialog.setCancelable(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("bell", getClass().getName() + " onStop");
        // Stops a preview that is still playing when the screen leaves the foreground.
        ringtoneManager.stopPreviousRingtone();
    }

    @Override
    public void onChanged(SlideSwitch view, boolean on, boolean fromUser) {
        if (fromUser) {
            appConfig.setAlarmVibrator(on);
        }
    }
}
