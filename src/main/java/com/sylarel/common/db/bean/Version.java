/*
 * Row model for version_table, moved to and from SQLite through ContentValues and a Cursor, on top
 * of the base model's columns. The column names in getContentValues, getFromCursor and the create
 * statement must match exactly; otherwise getColumnIndex returns -1.
 */
package com.sylarel.common.db.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.sylarel.app.BaseDataModel;

/**
 * version_table 的一条记录：表格名称、模型类名、当前版本和旧版本
 */
public class Version extends BaseDataModel {

    private String tableName;
    private String className;
    private int currentVersion;
    private int oldVersion;

    @Override
    public ContentValues getContentValues() {
        // The base columns come first, then this row's four.
        ContentValues values = super.getContentValues();
        values.put("tableName", tableName);
        values.put("className", className);
        values.put("currentVersion", currentVersion);
        values.put("oldVersion", oldVersion);
        return values;
    }

    @Override
    public void getFromCursor(Cursor cursor) {
        super.getFromCursor(cursor);
        tableName = cursor.getString(cursor.getColumnIndex("tableName"));
        className = cursor.getString(cursor.getColumnIndex("className"));
        currentVersion = cursor.getInt(cursor.getColumnIndex("currentVersion"));
        oldVersion = cursor.getInt(cursor.getColumnIndex("oldVersion"));
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * className is stored but has no getter; only getFromCursor reads it back into the field.
     */
    public void setClassName(String className) {
        this.className = className;
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setOldVersion(int oldVersion) {
        this.oldVersion = oldVersion;
    }

    public static class Table extends BaseDataModel.Table {
        @Override
        public StringBuilder getCreateSql() {
            // The base statement is left open; this appends the last columns and the closing
            // parenthesis.
            return super.getCreateSql().append("tableName VARCHAR,className VARCHAR,currentVersion INTEGER,oldVersion INTEGER)");
        }

        @Override
        public String getTableName() {
            return "version_table";
        }

        @Override
        public Class<?> getModelClass() {
            return Version.class;
        }
    }
}
