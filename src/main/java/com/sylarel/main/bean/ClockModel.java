/*
 * Shared state and behaviour of every alarm clock: time of day, a weekday bitmask, a remind flag
 * and a home title. These are written to parcels and database rows and used to work out the next
 * ring time. Subclasses extend the parcel, the row and the create statement by calling super first
 * and adding their own fields after it. Identity goes by kind plus id, while ordering goes by time
 * of day only.
 */
package com.sylarel.main.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.sylarel.app.BaseDataModel;
import com.sylarel.common.tools.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 闹钟的公共字段：时、分、重复（星期一为第0位 … 星期日为第6位）、是否提醒、首页标题
 */
public abstract class ClockModel extends BaseDataModel implements Comparable<ClockModel> {

    private int clockHour;
    private int clockMinute;
    private int clockRepeat;
    private boolean clockRemind;
    private String clockHomeTitle;

    public ClockModel() {
    }

    /**
     * Reads in exactly the order that writeToParcel writes; the boolean travels as 1 or 0.
     */
    protected ClockModel(Parcel in) {
        super(in);
        clockHour = in.readInt();
        clockMinute = in.readInt();
        clockRepeat = in.readInt();
        clockRemind = in.readInt() == 1;
        clockHomeTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(clockHour);
        dest.writeInt(clockMinute);
        dest.writeInt(clockRepeat);
        dest.writeInt(clockRemind ? 1 : 0);
        dest.writeString(clockHomeTitle);
    }

    /**
     * 科学闹钟存放在ClockSystemTable，其余存放在ClockCustomTable
     */
    public abstract boolean isClockScientific();

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("clockHour", clockHour);
        values.put("clockMinute", clockMinute);
        values.put("clockRepeat", clockRepeat);
        values.put("clockRemind", clockRemind ? 1 : 0);
        values.put("clockHomeTitle", clockHomeTitle);
        return values;
    }

    @Override
    public void getFromCursor(Cursor cursor) {
        super.getFromCursor(cursor);
        clockHour = cursor.getInt(cursor.getColumnIndex("clockHour"));
        clockMinute = cursor.getInt(cursor.getColumnIndex("clockMinute"));
        clockRepeat = cursor.getInt(cursor.getColumnIndex("clockRepeat"));
        clockRemind = cursor.getInt(cursor.getColumnIndex("clockRemind")) == 1;
        clockHomeTitle = cursor.getString(cursor.getColumnIndex("clockHomeTitle"));
    }

    /**
     * 在date之后（不含date）下一次响铃的时间；不重复的闹钟为今天或明天
     */
    public long getClockLatelyTime(Date date) {
        // Starts from date's day at the clock time and walks forward one day at a time. Eight
        // tries cover today plus a full week, so a clock set for today's weekday whose time has
        // passed is found a week ahead. For example, with repeat 1 (Mondays), clock 07:00 and date
        // Monday 08:00: day 0 is not after date, days 1 to 6 miss bit 0, and day 7 is next Monday
        // at 07:00.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, clockHour);
        calendar.set(Calendar.MINUTE, clockMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        for (int day = 0; day < 8; day++) {
            long time = calendar.getTimeInMillis();
            // Repeat 0 accepts every day, so a one-off clock lands today if its time is still
            // ahead, otherwise tomorrow.
            boolean ringDay = clockRepeat == 0 || ((clockRepeat >> DateUtils.getWeekdayIndex(time)) & 1) == 1;
            if (time > date.getTime() && ringDay) {
                return time;
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Reached only when repeat is non-zero but none of bits 0 to 6 is set; the value is the
        // clock time eight days after date.
        return calendar.getTimeInMillis();
    }

    /**
     * 时间格式 HH:mm
     */
    public String getTime() {
        // For example, hour 7 and minute 5 give "07:05".
        return String.format("%02d:%02d", clockHour, clockMinute);
    }

    @Override
    public int compareTo(ClockModel another) {
        if (clockHour != another.clockHour) {
            return clockHour < another.clockHour ? -1 : 1;
        }
        return clockMinute < another.clockMinute ? -1 : (clockMinute == another.clockMinute ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ClockModel)) return false;
        ClockModel other = (ClockModel) o;
        return isClockScientific() == other.isClockScientific() && getId() == other.getId();
    }

    @Override
    public int hashCode() {
        // Equal clocks share kind and id, so they get the same hash. The added kind bit keeps a
        // scientific clock and a custom clock with the same id apart.
        return (int) (getId() ^ (getId() >>> 32)) * 2 + (isClockScientific() ? 1 : 0);
    }

    public int getClockHour() {
        return clockHour;
    }

    public void setClockHour(int clockHour) {
        this.clockHour = clockHour;
    }

    public int getClockMinute() {
        return clockMinute;
    }

    public void setClockMinute(int clockMinute) {
        this.clockMinute = clockMinute;
    }

    public int getClockRepeat() {
        return clockRepeat;
    }

    public void setClockRepeat(int clockRepeat) {
        this.clockRepeat = clockRepeat;
    }

    public boolean isClockRemind() {
        return clockRemind;
    }

    public void setClockRemind(boolean clockRemind) {
        this.clockRemind = clockRemind;
    }

    public String getClockHomeTitle() {
        return clockHomeTitle;
    }

    public void setClockHomeTitle(String clockHomeTitle) {
        this.clockHomeTitle = clockHomeTitle;
    }

    /**
     * 闹钟表格的公共字段，子类补上自己的字段和结尾的")"
     */
    public static class Table extends BaseDataModel.Table {
        @Override
        public StringBuilder getCreateSql() {
            StringBuilder sql = super.getCreateSql();
            sql.append("clockHour INTEGER,clockMinute INTEGER,clockRepeat INTEGER,");
            sql.append("clockRemind INTEGER,clockHomeTitle VARCHAR");
            return sql;
        }
    }
}
