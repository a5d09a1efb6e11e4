/*
 * At process start, creates the database, seeds one scientific clock per entry of the resource
 * arrays, sets up the image loader and then asks ClockManager to set the nearest alarm. Each id is
 * checked before insertion, so later launches insert nothing for ids that are already stored.
 */
package com.sylarel.app;

import android.app.Application;
import android.content.res.Resources;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sylarel.R;
import com.sylarel.common.clock.ClockManager;
import com.sylarel.common.db.DBManage;
import com.sylarel.main.bean.ClockSystemModel;

/**
 * 应用启动：创建数据库，存入八个科学喝水闹钟，初始化图片加载，设定最近的闹钟
 */
public class SylarelApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the queries and inserts below.
        DBManage.createDB(this);
        Resources res = getResources();
        String[] times = res.getStringArray(R.array.scientific_clock_times);
        String[] titles = res.getStringArray(R.array.scientific_clock_titles);
        String[] tipTitles = res.getStringArray(R.array.scientific_clock_tip_titles);
        String[] tipContents = res.getStringArray(R.array.scientific_clock_tip_contents);
        // 科学闹钟的id为 -1 到 -8，顺序与AwakenActivity的背景一致
        for (int i = 0; i < times.length; i++) {
            // The four arrays share the index i, so each must have at least as many entries as
            // times.
            if (DBManage.queryScientificClock(-(i + 1)) == null) {
                ClockSystemModel clock = new ClockSystemModel();
                clock.setClockScientificId(-(i + 1));
                // Each time is hour:minute text; for example "06:30" gives hour 6 and minute 30.
                String[] time = times[i].split(":");
                clock.setClockHour(Integer.parseInt(time[0]));
                clock.setClockMinute(Integer.parseInt(time[1]));
                // 127 sets bits 0 to 6, so the clock rings on every day of the week.
                clock.setClockRepeat(127);
                clock.setClockRemind(true);
                clock.setClockHomeTitle(titles[i]);
                clock.setClockTipTitle(tipTitles[i]);
                clock.setClockTipContent(tipContents[i]);
                DBManage.insertClock(clock);
            }
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ClockManager.singleton(this).setClock();
    }
}
