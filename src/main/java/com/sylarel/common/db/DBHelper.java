/*
 * Creates and upgrades the SQLite database eyebrows.db from a list of table descriptors, and keeps
 * a per-table version record in version_table. onCreate registers the three tables and runs each
 * table's CREATE SQL. Then, for every other table, it either loads the stored version record into
 * updateTable or inserts a new one. onUpgrade reruns onCreate, then calls Table.onUpgrade for each
 * table whose registered version differs from its stored one, rewriting the record when that call
 * returns true.
 */
package com.sylarel.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sylarel.app.BaseDataModel;
import com.sylarel.common.db.bean.Version;
import com.sylarel.main.bean.ClockCustomModel;
import com.sylarel.main.bean.ClockSystemModel;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    /* ********************** 数据库的基本信息 ****************************** */
    // 数据库名称
    public static final String DB_NAME = "eyebrows.db";
    // 数据库的版本
    public static final int DB_VERSION = 2;

    // 创建的表格
    public static final ArrayList<BaseDataModel.Table> tables = new ArrayList<>();

    /**
     * Version records found in version_table during onCreate, which onUpgrade looks up by table
     * name. Tables whose record was just inserted are absent, so they are not upgraded.
     */
    private ArrayList<Version> updateTable = new ArrayList<>();

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tables is static and shared, so it is cleared first; each call to onCreate, including
        // the one from onUpgrade, would otherwise append duplicates.
        tables.clear();
        tables.add(new Version.Table());
        //闹钟
        tables.add(new ClockSystemModel.Table());
        tables.add(new ClockCustomModel.Table());

        db.beginTransaction();
        for (BaseDataModel.Table table : tables) {
            // All tables are created before any version lookup, so version_table exists when the
            // second transaction queries it.
            db.execSQL(table.getCreateSql().toString());
        }
        db.setTransactionSuccessful();
        db.endTransaction();


        // 初始化数据版本记录数据
        db.beginTransaction();
        for (BaseDataModel.Table table : tables) {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * FROM ").append("version_table");
            sql.append(" WHERE ").append("tableName").append(" = ?");
            String[] selectionArgs = {table.getTableName()};
            Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
            // The query also runs for version_table itself, but its result is ignored, so that
            // table gets no record of its own.
            if (!table.getTableName().equals("version_table")) {
                if (cursor.moveToFirst()) {
                    Version version = new Version();
                    version.getFromCursor(cursor);
                    updateTable.add(version);
                    Log.d(this.getClass().getName(), "初始化版本记录 - " + table.getTableName() + version);
                } else {
                    Version version = new Version();
                    version.setTableName(table.getTableName());
                    version.setClassName(table.getModelClass().getName());
                    version.setCurrentVersion(table.getTableVersion());
                    // A new record stores the registered version as both current and old, so
                    // onUpgrade finds no difference for it.
                    version.setOldVersion(table.getTableVersion());
                    long insertId = db.insert("version_table", null, version.getContentValues());
                    Log.d(this.getClass().getName(), "初始化版本记录 - " + insertId + " - " + version.toString());
                }
            }
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * SQLiteOpenHelper calls this when the stored database version is below DB_VERSION.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An existing database reaches onUpgrade without onCreate. onCreate registers the tables,
        // creates any new one (IF NOT EXISTS) and loads the stored version records compared below.
        onCreate(db);
        // 更新数据库，调用表格的onUpgrade方法
        db.beginTransaction();
        for (BaseDataModel.Table table : tables) {
            if (table.getTableName().equals("version_table")) {
                continue;
            }
            Version oldTable = null;
            for (Version version : updateTable) {
                if (version.getTableName().equals(table.getTableName())) {
                    oldTable = version;
                    break;
                }
            }
            // For example, a stored currentVersion of 1 and a registered version of 2 calls
            // table.onUpgrade(db, 1, 2); a table with no record is skipped.
            if (oldTable != null && table.getTableVersion() != oldTable.getCurrentVersion()) {
                if (table.onUpgrade(db, oldTable.getCurrentVersion(), table.getTableVersion())) {
                    // Reached only on a true return; on false the record keeps its old version, so
                    // the comparison differs again at the next onUpgrade.
                    oldTable.setTableName(table.getTableName());
                    oldTable.setClassName(table.getModelClass().getName());
                    oldTable.setCurrentVersion(table.getTableVersion());
                    oldTable.setOldVersion(table.getTableVersion());
                    String whereClauses = "tableName" + " = ?";
                    String[] tableName = {oldTable.getTableName()};
                    db.update("version_table", oldTable.getContentValues(), whereClauses, tableName);
                }
            }
        }
        // 更新数据后，记录更新的版本信息
        db.setTransactionSuccessful();
        db.endTransaction();
    }

}
