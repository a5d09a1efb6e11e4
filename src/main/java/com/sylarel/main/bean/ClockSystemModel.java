/*
 * Scientific drinking clock: ClockModel plus the scientific id, which SylarelApplication sets to
 * -1, -2 and so on, and a tip title and text. It is stored in ClockSystemTable. Each extra field
 * is appended after the parent's fields in the parcel, the row and the create statement, so the
 * parent's order stays untouched.
 */
package com.sylarel.main.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 科学喝水闹钟，clockScientificId 为 -1 到 -8
 */
public class ClockSystemModel extends ClockModel {

    private int clockScientificId;
    private String clockTipTitle;
    private String clockTipContent;

    public ClockSystemModel() {
    }

    /**
     * These three must be read after super and in the same order that writeToParcel writes them.
     */
    protected ClockSystemModel(Parcel in) {
        super(in);
        clockScientificId = in.readInt();
        clockTipTitle = in.readString();
        clockTipContent = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(clockScientificId);
        dest.writeString(clockTipTitle);
        dest.writeString(clockTipContent);
    }

    @Override
    public boolean isClockScientific() {
        return true;
    }

    @Override
    public ContentValues getContentValues() {
        // Adds three columns to the parent's values; the names must match the create statement
        // below.
        ContentValues values = super.getContentValues();
        values.put("clockScientificId", clockScientificId);
        values.put("clockTipTitle", clockTipTitle);
        values.put("clockTipContent", clockTipContent);
        return values;
    }

    @Override
    public void getFromCursor(Cursor cursor) {
        super.getFromCursor(cursor);
        clockScientificId = cursor.getInt(cursor.getColumnIndex("clockScientificId"));
        clockTipTitle = cursor.getString(cursor.getColumnIndex("clockTipTitle"));
        clockTipContent = cursor.getString(cursor.getColumnIndex("clockTipContent"));
    }

    public int getClockScientificId() {
        return clockScientificId;
    }

    public void setClockScientificId(int clockScientificId) {
        this.clockScientificId = clockScientificId;
    }

    public String getClockTipTitle() {
        return clockTipTitle;
    }

    public void setClockTipTitle(String clockTipTitle) {
        this.clockTipTitle = clockTipTitle;
    }

    public String getClockTipContent() {
        return clockTipContent;
    }

    public void setClockTipContent(String clockTipContent) {
        this.clockTipContent = clockTipContent;
    }

    /**
     * Lets a clock travel inside an Intent; AwakenTest passes one under "alarm_data".
     */
    public static final Parcelable.Creator<ClockSystemModel> CREATOR = new Parcelable.Creator<ClockSystemModel>() {
        @Override
        public ClockSystemModel createFromParcel(Parcel source) {
            return new ClockSystemModel(source);
        }

        @Override
        public ClockSystemModel[] newArray(int size) {
            return new ClockSystemModel[size];
        }
    };

    public static class Table extends ClockModel.Table {
        @Override
        public StringBuilder getCreateSql() {
            // Starts with a comma because ClockModel.Table ends on its last column without one; it
            // also closes the statement.
            return super.getCreateSql().append(",clockScientificId INTEGER,clockTipTitle VARCHAR,clockTipContent VARCHAR)");
        }

        @Override
        public String getTableName() {
            return "ClockSystemTable";
        }

        @Override
        public Class<?> getModelClass() {
            return ClockSystemModel.class;
        }
    }
}
