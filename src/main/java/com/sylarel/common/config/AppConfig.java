/*
 * Stores app settings in SharePreferenceManager under fixed keys: the alarm sound path, whether
 * the alarm vibrates, and whether the important dialog is shown. A single instance is created
 * lazily with double-checked locking. Its constructor fills the static shareManager that every
 * getter and setter uses, so getInstance must be called before any of them.
 */
package com.sylarel.common.config;

import android.content.Context;

public class AppConfig {

    private static final String alarmPath = "alarmPath";
    private static final String alarmVibrator = "alarmVibrator";
    private static final String alarmVolume = "alarmVolume";
    private static final String importantDialog = "importantDialog";

    private static SharePreferenceManager shareManager;

    private static AppConfig singleton;

    private AppConfig(Context context) {
        // Only the first Context passed to getInstance is used; later calls return the existing
        // instance.
        shareManager = SharePreferenceManager.newInstance(context);
    }

    public static AppConfig getInstance(Context context) {
        if (singleton == null) {
            synchronized (AppConfig.class) {
                if (singleton == null) {
                    singleton = new AppConfig(context);
                }
            }
        }
        return singleton;
    }

    /************************* 关于语音提醒的设定 ******************************/
    public void setAlarmPath(String path) {
        shareManager.setValue(alarmPath, path);
    }

    public String getAlarmPath() {
        return shareManager.getStringValue(alarmPath);
    }

    /************************* 关于语音震动的设定 ******************************/
    public void setAlarmVibrator(boolean vibrator) {
        shareManager.setValue(alarmVibrator, vibrator);
    }

    public boolean getAlarmVibrator() {
        // Defaults to true when the key has never been set.
        return shareManager.getBooleanValue(alarmVibrator, true);
    }

    /************************* 关于重要 ******************************/
    public boolean getShowImportantDialog() {
        // Also defaults to true until setShowImportantDialog stores a value.
        return shareManager.getBooleanValue(importantDialog, true);
    }

    public void setShowImportantDialog(boolean showDialog) {
        shareManager.setValue(importantDialog, showDialog);
    }

}
