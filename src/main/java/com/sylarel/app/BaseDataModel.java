/*
 * Holds the id and uid columns shared by stored models and converts them to and from
 * ContentValues, Cursor rows and Parcels. Its nested Table describes the matching SQLite table.
 * DBHelper builds each table from Table's SQL and name, and records getTableVersion and
 * getModelClass in version_table to decide when Table.onUpgrade runs.
 */
package com.sylarel.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 基础数据模型,映射数据库表格的基本字段
 */

public class BaseDataModel implements Parcelable {

    private String uid;

    private long id;

    public long getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 获取插入数据库需要存储的格式
     *
     * @return 存储格式ContentValues
     */
    public ContentValues getContentValues() {
        // Only uid is put; id is left out so the AUTOINCREMENT primary key assigns it on insert.
        ContentValues values = new ContentValues();
        values.put("uid", getUid());
        return values;
    }

    /**
     * 从数据库游标中读取模型字段
     */
    public void getFromCursor(Cursor cursor) {
        // The cursor must already sit on a row that has both an id and a uid column.
        id = cursor.getLong(cursor.getColumnIndex("id"));
        uid = cursor.getString(cursor.getColumnIndex("uid"));
    }

    public BaseDataModel() {

    }

    /**
     * Reads id then uid, the same order writeToParcel writes them; changing one order without the
     * other would swap the values.
     */
    protected BaseDataModel(Parcel in) {
        setId(in.readLong());
        setUid(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(getUid());
    }

    public static final Parcelable.Creator<BaseDataModel> CREATOR = new Parcelable.Creator<BaseDataModel>() {
        @Override
        public BaseDataModel createFromParcel(Parcel source) {
            return new BaseDataModel(source);
        }

        @Override
        public BaseDataModel[] newArray(int size) {
            return new BaseDataModel[size];
        }
    };

    /**
     * 定义普通基础数据对应的版本信息
     */
    public static class Table {
        //表格所有的字段
        public static final String BASE_ATTRIBUTE_NAME_ID = "id";
        public static final String BASE_ATTRIBUTE_NAME_UID = "uid";

        public static final int TABLE_VERSION = 1;

        /**
         * The text stops after the uid column with a trailing comma and no closing parenthesis, so
         * it is a full CREATE statement only after more is appended to the returned builder.
         */
        public StringBuilder getCreateSql() {
            StringBuilder bufferStr = new StringBuilder();
            bufferStr.append("CREATE TABLE ").append("IF NOT EXISTS ").append(getTableName()).append(" (");
            bufferStr.append(BASE_ATTRIBUTE_NAME_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
            bufferStr.append(BASE_ATTRIBUTE_NAME_UID).append(" VARCHAR,");
            return bufferStr;
        }

        /**
         * 获取数据库表格的版本信息，
         *
         * @return 表格版本
         */
        public int getTableVersion() {
            // DBHelper.onUpgrade compares this with the currentVersion stored in version_table,
            // and a difference triggers onUpgrade for the table.
            return TABLE_VERSION;
        }

        /**
         * 获取表格的名称，应该与表格子类进行重写
         */
        public String getTableName() {
            // Used both as the created table's name and as the key of its row in version_table.
            return "Table";
        }

        public Class<?> getModelClass() {
            return BaseDataModel.class;
        }

        /**
         * 数据库表格升级
         *
         * @return 表格升级是否成功，true 表示需要将版本信息更新下
         */
        public boolean onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // Returning true makes DBHelper overwrite the table's version record with
            // getTableVersion.
            return true;
        }

    }

}
