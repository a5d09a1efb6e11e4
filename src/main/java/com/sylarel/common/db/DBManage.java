package com.sylarel.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylarel.common.tools.DateUtils;
import com.sylarel.main.bean.ClockCustomModel;
import com.sylarel.main.bean.ClockModel;
import com.sylarel.main.bean.ClockSystemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DBManage {
	private static DBHelper dbHelper = null;
	/**
	 * The first call builds the shared helper and keeps the Context it was given, and later calls
	 * return the same helper. Every query and write below reads dbHelper directly, so this must
	 * run before any of them.
	 */
	public static DBHelper createDB(Context context) {
		if(dbHelper==null){
			dbHelper = new DBHelper(context);
		}
		return dbHelper;
	}

    /**
     * dbHelper is left set after closing, so a later createDB returns this same helper rather than
     * a new one.
     */
    public static void closeDB() {
        if(dbHelper!=null){
            dbHelper.close();
        }
    }
    
/* ---------------------------------------------------------------------------- */
/*                                                                              */
/*                          增 删  查 改 Table 语句                              */
/*                                                                              */
/* ---------------------------------------------------------------------------- */
    
    /**
     * 增加闹钟
     */
	public static long insertClock( ClockModel clockModel ) {
		// This stays 0 when clockModel is null. Otherwise it is the value returned by
		// SQLiteDatabase.insert, which is -1 on failure.
		long rowid = 0;
		if(clockModel != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String table_name = "ClockCustomTable";
			// Scientific clocks live in ClockSystemTable and all others in ClockCustomTable.
			// Update uses the same split, so an id is unique only within its own table.
			if(clockModel.isClockScientific() ) {
				table_name = "ClockSystemTable";
			}
			rowid = db.insert( table_name, null, clockModel.getContentValues() );
		}
		return rowid;
	}
	
	/**
	 * 删除闹钟（科学闹钟不删除）
	 */
	public static long deleteClock( ClockModel clockModel ) {
		// This holds the number of deleted rows. It is 0 for null input, for
		// scientific clocks, or when no row has that id.
		long rows = 0;
		// Scientific clocks are never deleted here; they are only filtered out before touching the
		// database.
		if(clockModel != null && !clockModel.isClockScientific()) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			StringBuilder sql = new StringBuilder();
			sql.append("id").append(" = ?");
			String[] selectionArgs = { String.valueOf(clockModel.getId()) };
			
			String table_name = "ClockCustomTable";
			if(clockModel.isClockScientific() ) {
				table_name = "ClockSystemTable";
			}
			rows = db.delete( table_name,  sql.toString(),  selectionArgs);
		}
		return rows;
	}
	
	/**
	 * 查询闹钟
	 * @param mode 按位组合：bit0 只查未提醒的闹钟，bit1 只查提醒的闹钟（两位相同时查全部）；
	 *             bit2 只查科学闹钟，bit3 只查自定义闹钟（两位相同时查全部）
	 * @return 按时间排序的闹钟列表
	 */
	public static List<ClockModel> queryClocks( int mode ) {
		List<ClockModel> clockList = new ArrayList<ClockModel>();
        // The mode bits are decoded in pairs. Bits 0/1: mode 1 gives clockRemind = 0, mode 2 gives
        // clockRemind = 1, and 0 or 3 gives no filter. Bits 2/3: 4 reads only ClockSystemTable, 8
        // only ClockCustomTable, and 0 or 12 both.
        boolean QUERY_REMIND_CLOSE = ((0x01 & (mode >> 0)) > 0x00) ? true : false;
        boolean QUERY_REMIND_OPEN = ((0x01 & (mode >> 1)) > 0x00) ? true : false;
        boolean QUERY_REMIND_ALL = (QUERY_REMIND_CLOSE == QUERY_REMIND_OPEN);
        
        boolean QUERY_SCIENTIFIC_YES = ((0x01 & (mode >> 2)) > 0x00) ? true : false;
        boolean QUERY_SCIENTIFIC_NO = ((0x01 & (mode >> 3)) > 0x00) ? true : false;
        boolean QUERY_SCIENTIFIC_ALL = (QUERY_SCIENTIFIC_YES == QUERY_SCIENTIFIC_NO);
        
        String selection = null;
        String[] selectionArgs = null;
		if(!QUERY_REMIND_ALL) {
			StringBuilder tmpSelection = new StringBuilder();
			tmpSelection.append("clockRemind").append(" = ?");
			// This is reached only when exactly one of bits 0 and 1 is set, so the CLOSE flag
			// alone decides between "0" and "1".
			String tmpSelectionArgs = String.valueOf( QUERY_REMIND_CLOSE ? "0" : "1" );
			selection = tmpSelection.toString();
			selectionArgs = new String[]{ tmpSelectionArgs };
		}
		
		StringBuilder sortOrder = new StringBuilder();
		// ASC binds to clockMinute only. clockHour uses SQLite's default ascending order, so rows
		// come out by hour, then minute.
		sortOrder.append("clockHour").append(",").append("clockMinute").append(" ASC");
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(QUERY_SCIENTIFIC_YES || QUERY_SCIENTIFIC_ALL) {
        	Cursor cursor = db.query( "ClockSystemTable", // The table to query
			        					null,          // The columns to return, null is all the columns
			        					selection,           // The columns for the WHERE clause
			        					selectionArgs,           // The values for the WHERE clause
			        					null,          // don't group the rows
			        					null,           // don't filter by row groups
			        					sortOrder.toString()  // The sort order
        							 );
        	while(cursor.moveToNext()) {
        		ClockSystemModel clock = new ClockSystemModel();
        		clock.getFromCursor(cursor);
        		clockList.add(clock);
    		}
        	cursor.close();
        }
        
        if(QUERY_SCIENTIFIC_NO || QUERY_SCIENTIFIC_ALL) {
        	Cursor cursor = db.query( "ClockCustomTable", // The table to query
        						null,          // The columns to return, null is all the columns
        						selection,           // The columns for the WHERE clause
        						selectionArgs,           // The values for the WHERE clause
        						null,          // don't group the rows
        						null,           // don't filter by row groups
        						sortOrder.toString()  // The sort order
					 );
        	while(cursor.moveToNext()) {
        		ClockCustomModel clock = new ClockCustomModel();
        		clock.getFromCursor(cursor);
        		clockList.add(clock);
        	}
        	cursor.close();
        }
		
        // Each table is already ordered by SQL, but the two lists are just concatenated. This sort
        // merges them using ClockModel's natural ordering.
        Collections.sort(clockList);
        
        return clockList;
	}
	
	// 查询今天重复的闹钟
	public static List<ClockModel> queryTodayClocks( int mode ) {
		List<ClockModel> clockList = new ArrayList<ClockModel>();
		boolean QUERY_REMIND_CLOSE = ((0x01 & (mode >> 0)) > 0x00) ? true : false;
		boolean QUERY_REMIND_OPEN = ((0x01 & (mode >> 1)) > 0x00) ? true : false;
		boolean QUERY_REMIND_ALL = (QUERY_REMIND_CLOSE == QUERY_REMIND_OPEN);
		
		boolean QUERY_SCIENTIFIC_YES = ((0x01 & (mode >> 2)) > 0x00) ? true : false;
		boolean QUERY_SCIENTIFIC_NO = ((0x01 & (mode >> 3)) > 0x00) ? true : false;
		boolean QUERY_SCIENTIFIC_ALL = (QUERY_SCIENTIFIC_YES == QUERY_SCIENTIFIC_NO);
		
		StringBuilder selection = new StringBuilder();
		String[] selectionArgs = null;
		
		if(!QUERY_REMIND_ALL) {
			selection.append("clockRemind").append(" = ?");
			// The " AND " is added only together with the clockRemind test, so the repeat test
			// below can always close the clause. Without a remind filter the clause is just the
			// repeat test and selectionArgs stays null.
			selection.append(" AND ");
			String tmpSelectionArgs = String.valueOf( QUERY_REMIND_CLOSE ? "0" : "1" );
			selectionArgs = new String[]{ tmpSelectionArgs };
		}
			
		int day = DateUtils.getWeekdayIndex( System.currentTimeMillis() );
		// clockRepeat is a bit mask indexed by the weekday index from DateUtils. For example, day
		// 3 gives "((clockRepeat >> 3) & 0x1 = 1)", which keeps rows with bit 3 set. The index is
		// written into the SQL text, so selectionArgs holds only the clockRemind value and must
		// match the single "?".
		selection.append("((").append("clockRepeat").append(" >> ").append( day ).append(") & 0x1 = 1").append(")");

		StringBuilder sortOrder = new StringBuilder();
		sortOrder.append("clockHour").append(",").append("clockMinute").append(" ASC");
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(QUERY_SCIENTIFIC_YES || QUERY_SCIENTIFIC_ALL) {
        	Cursor cursor = db.query( "ClockSystemTable", // The table to query
			        					null,          // The columns to return, null is all the columns
			        					selection.toString(),           // The columns for the WHERE clause
			        					selectionArgs,           // The values for the WHERE clause
			        					null,          // don't group the rows
			        					null,           // don't filter by row groups
			        					sortOrder.toString()  // The sort order
        							 );
        	while(cursor.moveToNext()) {
        		ClockSystemModel clock = new ClockSystemModel();
        		clock.getFromCursor(cursor);
        		clockList.add(clock);
    		}
        	cursor.close();
        }
        
        if(QUERY_SCIENTIFIC_NO || QUERY_SCIENTIFIC_ALL) {
        	Cursor cursor = db.query( "ClockCustomTable", // The table to query
        						null,          // The columns to return, null is all the columns
        						selection.toString(),           // The columns for the WHERE clause
        						selectionArgs,           // The values for the WHERE clause
        						null,          // don't group the rows
        						null,           // don't filter by row groups
        						sortOrder.toString()  // The sort order
					 );
        	while(cursor.moveToNext()) {
        		ClockCustomModel clock = new ClockCustomModel();
        		clock.getFromCursor(cursor);
        		clockList.add(clock);
        	}
        	cursor.close();
        }
		
        Collections.sort(clockList);
        
        return clockList;
	}
	
	/**
	 * 查询某段时间的闹钟
	 * @param periodStartDate 段的开始日期
	 * @param periodEndDate 段的结束日期
	 */
	public static List<ClockModel> queryPeriodClocks( int mode, Date periodStartDate, Date periodEndDate ) {
		List<ClockModel> clockList = new ArrayList<ClockModel>();
        boolean QUERY_REMIND_CLOSE = ((0x01 & (mode >> 0)) > 0x00) ? true : false;
        boolean QUERY_REMIND_OPEN = ((0x01 & (mode >> 1)) > 0x00) ? true : false;
        boolean QUERY_REMIND_ALL = (QUERY_REMIND_CLOSE == QUERY_REMIND_OPEN);
        
        boolean QUERY_SCIENTIFIC_YES = ((0x01 & (mode >> 2)) > 0x00) ? true : false;
        boolean QUERY_SCIENTIFIC_NO = ((0x01 & (mode >> 3)) > 0x00) ? true : false;
        boolean QUERY_SCIENTIFIC_ALL = (QUERY_SCIENTIFIC_YES == QUERY_SCIENTIFIC_NO);
        
        String selection = null;
        String[] selectionArgs = null;
		if(!QUERY_REMIND_ALL) {
			StringBuilder tmpSelection = new StringBuilder();
			tmpSelection.append("clockRemind").append(" = ?");
			String tmpSelectionArgs = String.valueOf( QUERY_REMIND_CLOSE ? "0" : "1" );
			selection = tmpSelection.toString();
			selectionArgs = new String[]{ tmpSelectionArgs };
		}
		
		StringBuilder sortOrder = new StringBuilder();
		sortOrder.append("clockHour").append(",").append("clockMinute").append(" ASC");
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(QUERY_SCIENTIFIC_YES || QUERY_SCIENTIFIC_ALL) {
        	Cursor cursor = db.query( "ClockSystemTable", // The table to query
			        					null,          // The columns to return, null is all the columns
			        					selection,           // The columns for the WHERE clause
			        					selectionArgs,           // The values for the WHERE clause
			        					null,          // don't group the rows
			        					null,           // don't filter by row groups
			        					sortOrder.toString()  // The sort order
        							 );
        	while(cursor.moveToNext()) {
        		ClockSystemModel clock = new ClockSystemModel();
        		clock.getFromCursor(cursor);
        		long latelyTime = clock.getClockLatelyTime( periodStartDate );
        		// The period end is exclusive and periodStartDate is the reference for the next
        		// trigger time. periodEndDate is dereferenced only once a row is read, so a null
        		// end fails only when some clock matches.
        		if(latelyTime < periodEndDate.getTime()) {
        			clockList.add(clock);
        		}
    		}
        	cursor.close();
        }
        
        if(QUERY_SCIENTIFIC_NO || QUERY_SCIENTIFIC_ALL) {
        	Cursor cursor = db.query( "ClockCustomTable", // The table to query
        						null,          // The columns to return, null is all the columns
        						selection,           // The columns for the WHERE clause
        						selectionArgs,           // The values for the WHERE clause
        						null,          // don't group the rows
        						null,           // don't filter by row groups
        						sortOrder.toString()  // The sort order
					 );
        	while(cursor.moveToNext()) {
        		ClockCustomModel clock = new ClockCustomModel();
        		clock.getFromCursor(cursor);
        		long latelyTime = clock.getClockLatelyTime( periodStartDate );
        		if(latelyTime < periodEndDate.getTime()) {
        			clockList.add(clock);
        		}
        	}
        	cursor.close();
        }
		
        Collections.sort(clockList);
        
        return clockList;
	}
	
	public static ClockModel queryLatelyClockWithType( int mode, Date periodStartDate ) {
		ClockModel clockModel = null;
        boolean QUERY_REMIND_CLOSE = ((0x01 & (mode >> 0)) > 0x00) ? true : false;
        boolean QUERY_REMIND_OPEN = ((0x01 & (mode >> 1)) > 0x00) ? true : false;
        boolean QUERY_REMIND_ALL = (QUERY_REMIND_CLOSE == QUERY_REMIND_OPEN);
        
        boolean QUERY_SCIENTIFIC_YES = ((0x01 & (mode >> 2)) > 0x00) ? true : false;
        boolean QUERY_SCIENTIFIC_NO = ((0x01 & (mode >> 3)) > 0x00) ? true : false;
        boolean QUERY_SCIENTIFIC_ALL = (QUERY_SCIENTIFIC_YES == QUERY_SCIENTIFIC_NO);
        
        String selection = null;
        String[] selectionArgs = null;
		if(!QUERY_REMIND_ALL) {
			StringBuilder tmpSelection = new StringBuilder();
			tmpSelection.append("clockRemind").append(" = ?");
			String tmpSelectionArgs = String.valueOf( QUERY_REMIND_CLOSE ? "0" : "1" );
			selection = tmpSelection.toString();
			selectionArgs = new String[]{ tmpSelectionArgs };
		}
		
		StringBuilder sortOrder = new StringBuilder();
		sortOrder.append("clockHour").append(",").append("clockMinute").append(" ASC");
        
		// 只查询从本周开始两周内的，如果两周内还没有提醒的就返回null
		long minLatelyTime = DateUtils.getWeekStartTimeByDate( periodStartDate ) + 1209600000L;  
		
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(QUERY_SCIENTIFIC_YES || QUERY_SCIENTIFIC_ALL) {
        	Cursor cursor = db.query( "ClockSystemTable", // The table to query
			        					null,          // The columns to return, null is all the columns
			        					selection,           // The columns for the WHERE clause
			        					selectionArgs,           // The values for the WHERE clause
			        					null,          // don't group the rows
			        					null,           // don't filter by row groups
			        					sortOrder.toString()  // The sort order
        							);
        	while(cursor.moveToNext()) {
        		ClockSystemModel tmpClock = new ClockSystemModel();
        		tmpClock.getFromCursor(cursor);
        		long latelyTime = tmpClock.getClockLatelyTime( periodStartDate );
        		// Strict "<" keeps the first clock found on a tie. ClockSystemTable is scanned
        		// first, each table in hour/minute order, so an equal-time system clock beats a
        		// custom one.
        		if(latelyTime < minLatelyTime) {
        			minLatelyTime = latelyTime;
        			clockModel = tmpClock;
        		}
    		}
        	cursor.close();
        }
        
        if(QUERY_SCIENTIFIC_NO || QUERY_SCIENTIFIC_ALL) {
        	Cursor cursor = db.query( "ClockCustomTable", // The table to query
        						null,          // The columns to return, null is all the columns
        						selection,           // The columns for the WHERE clause
        						selectionArgs,           // The values for the WHERE clause
        						null,          // don't group the rows
        						null,           // don't filter by row groups
        						sortOrder.toString()  // The sort order
					);
        	while(cursor.moveToNext()) {
        		ClockCustomModel tmpClock = new ClockCustomModel();
        		tmpClock.getFromCursor(cursor);
        		long latelyTime = tmpClock.getClockLatelyTime( periodStartDate );
        		if(latelyTime < minLatelyTime) {
        			minLatelyTime = latelyTime;
        			clockModel = tmpClock;
        		}
        	}
        	cursor.close();
        }
        
        // This is null when no row matched the filters or no next time fell inside the two-week
        // window.
        return clockModel;
	}
	
	/**
	 * This looks up by clockScientificId in ClockSystemTable only. It returns the first matching
	 * row if several exist, and null if none does.
	 */
	public static ClockSystemModel queryScientificClock( int scientificId ) {
		ClockSystemModel clockModel = null;
		StringBuilder selection = new StringBuilder();
		selection.append("clockScientificId").append(" = ?");
		String[] selectionArgs = { String.valueOf( scientificId ) };
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query( "ClockSystemTable", // The table to query
        						null,          // The columns to return, null is all the columns
        						selection.toString(),           // The columns for the WHERE clause
        						selectionArgs,           // The values for the WHERE clause
        						null,          // don't group the rows
        						null,           // don't filter by row groups
        						null  // The sort order
        );
        
        if(cursor.moveToNext()) {
        	clockModel = new ClockSystemModel();
        	clockModel.getFromCursor(cursor);
        }
        cursor.close();
        
        return clockModel;
	}
	

	/**
	 * ClockSystemTable is checked first and ClockCustomTable only if it has no row at that hour
	 * and minute. A system clock therefore wins when both tables hold the same time.
	 */
	public static ClockModel queryClock( int clockHour, int clockMinute ) {
		ClockModel clockModel = null;
		StringBuilder selection = new StringBuilder();
		selection.append("clockHour").append(" = ?");
		selection.append(" AND ");
		selection.append("clockMinute").append(" = ?");
		String[] selectionArgs = { String.valueOf(clockHour), String.valueOf(clockMinute) };
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query( "ClockSystemTable", // The table to query
        						null,          // The columns to return, null is all the columns
        						selection.toString(),           // The columns for the WHERE clause
        						selectionArgs,           // The values for the WHERE clause
        						null,          // don't group the rows
        						null,           // don't filter by row groups
        						null  // The sort order
        );
        if(cursor.moveToNext()) {
        	clockModel = new ClockSystemModel();
        	clockModel.getFromCursor(cursor);
        }  
        cursor.close();
        
        // clockModel is still null here only when the system table had no match.
        if(clockModel == null) {
        	cursor = db.query( "ClockCustomTable", // The table to query
			            						null,          // The columns to return, null is all the columns
			            						selection.toString(),           // The columns for the WHERE clause
			            						selectionArgs,           // The values for the WHERE clause
			            						null,          // don't group the rows
			            						null,           // don't filter by row groups
			            						null  // The sort order
                            );
                    if(cursor.moveToNext()) {
                        clockModel = new ClockCustomModel();
                        clockModel.getFromCursor(cursor);
                    }
                    cursor.close();
        }
        
        return clockModel;
	}
	
	/**
	 * 更新数据
	 */
	public static long updateClock( ClockModel clock  ) {
		// This holds the number of updated rows, 0 for a null clock or an unknown id. Unlike
		// delete, scientific clocks can be updated.
		long rows = 0;
		if(clock!=null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String table_name = "ClockCustomTable";
			if(clock.isClockScientific() ) {
				table_name = "ClockSystemTable";
			}
			
			StringBuilder sql = new StringBuilder();
			sql.append("id").append(" = ?");
			// Rows are matched by id alone within the chosen table. Changing isClockScientific on
			// an existing clock points the update at the other table.
			String[] whereArgs = { String.valueOf(clock.getId()) };
			
			rows = db.update(table_name, clock.getContentValues(), sql.toString(),whereArgs);
		}
		return rows;
	}
}
