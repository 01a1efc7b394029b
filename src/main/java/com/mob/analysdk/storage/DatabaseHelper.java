/*
 * Defines the SQLite schema for the event cache. One table holds serialised general events; the
 * other holds start events keyed by name and an optional tag. Both tables use autoincrement ids
 * and an insert time.
 */
package com.mob.analysdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
	 */
	public static final int DB_VERSION = 2;
	//通用事件缓存表
    private static final String TABLE_EVENT = "table_event";
	//开始事件缓存表
    private static final String START_TABLE_EVENT = "start_table_event";
	//创表语句
	private static final String SQL_CREATE_TABLE_EVENT = " create table " + TABLE_EVENT + "(_id integer primary key autoincrement, insert_time timestamp not null, event_data text not null);";
	private static final String SQL_CREATE_START_TABLE_EVENT = " create table " + START_TABLE_EVENT + "(_id integer primary key autoincrement, insert_time timestamp not null, event_name varchar(100) not null, event_tag varchar(100), event_data text);";


	public DatabaseHelper(Context context) {
		super(context.getApplicationContext(), "AnalySDK.db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE_EVENT);
		db.execSQL(SQL_CREATE_START_TABLE_EVENT);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version-1 database only had the general table, so moving to 2 adds the start-event
		// table. onCreate builds both, so fresh installs end up with the same schema.
		if(oldVersion < newVersion){
			if(newVersion == 2){
				db.execSQL(SQL_CREATE_START_TABLE_EVENT);
			}
		}
	}
	/**
	 * 删除"开始事件"
	 * @return 成功删除行数
	 */
	public int clearStartEvents(){
		// A null where clause deletes every row, and the return value is the number of rows
		// removed.
		return this.getWritableDatabase().delete(START_TABLE_EVENT,null,null);
	}

	/**
	 * 同步关闭数据库
	 */
	@Override
	public synchronized void close() {
		super.close();
	}
}
