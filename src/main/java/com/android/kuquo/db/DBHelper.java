/*
 * Opens kuquo_book.db at schema version 1, creating the tb_message table on first open and
 * rebuilding it whenever the version changes.
 */
package com.android.kuquo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	private static final String DBNAME = "kuquo_book.db";
	private static final int VERSION = 1;
	
	/**
	 * Lets the caller choose file name, cursor factory and version; BaseDao uses the two-argument
	 * form below.
	 */
	public DBHelper(Context context, String database, SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, database, cursorFactory, version);
	}

	public DBHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 消息表
		String messageSql = "create table tb_message (id varchar PRIMARY KEY, code varchar(36),title varchar(200),context varchar(300),isRead varchar(10),time varchar(20),pushId varchar(36))";
		// id is the primary key, so inserting a repeated id fails.
		db.execSQL(messageSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards every stored message and makes the table anew.
		String sql = "drop table if exists tb_message";
		db.execSQL(sql);
		onCreate(db);
	}


}
