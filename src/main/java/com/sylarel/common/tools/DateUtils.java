/*
 * Week arithmetic in the default time zone, with Monday as index 0.
 */
package com.sylarel.common.tools;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：一周从星期一开始，星期一的下标为0，星期日为6
 */
public class DateUtils {

    /**
     * For example, Monday (2) gives 7 % 7 = 0, Saturday (7) gives 12 % 7 = 5, and Sunday (1) gives
     * 6.
     */
    public static int getWeekdayIndex(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar counts Sunday as 1 and Saturday as 7.
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /**
     * 本周星期一 00:00 的时间（本地时间）
     */
    public static long getWeekStartTimeByDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Wednesday has index 2, so its midnight moves back two days. This runs after the time
        // fields are cleared, so the result lands on midnight.
        calendar.add(Calendar.DAY_OF_MONTH, -getWeekdayIndex(date.getTime()));
        return calendar.getTimeInMillis();
    }
}
