/*
 * Saves, updates and reads in-app messages in the tb_message table through a DBHelper kept in a
 * static field and shared by every BaseDao. The two writers hold the file_Lock monitor, run in a
 * transaction and close the database after it; the two readers take no lock. Each read turns
 * cursor rows into TbMessage objects, column by column.
 */
package com.android.kuquo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.android.kuquo.model.TbMessage;

import java.util.ArrayList;
import java.util.List;

public class BaseDao {
	private static final String DATABASE_NAME = "kuquo.db";
	/**
	 * Created by getInstance on its first call; later calls return it whatever Context they pass.
	 */
	private static BaseDao baseDao = null;
	/**
	 * Static, so every BaseDao shares one helper, built with the Context of the first constructor
	 * call.
	 */
	private static DBHelper dbHelper;
	public static String Lock = "dblock";
	/**
	 * Both write methods synchronize on the object this field refers to, so inserts and updates
	 * run one at a time.
	 */
	public static String file_Lock = "fileLock";
	
	public BaseDao(Context context) {
		if(dbHelper == null) {
			dbHelper = new DBHelper(context);
			// Opening the database here makes DBHelper.onCreate run when kuquo_book.db does not
			// exist yet.
			dbHelper.getWritableDatabase();
		}
	}

	public static BaseDao getInstance(Context context) {
		if(baseDao == null) {
			baseDao = new BaseDao(context);
		}
		return baseDao;
	}
	
	/*************************** 站内消息 **********************/
	/**
	 * 保存消息
	 * @param tbMessage
	 */
	public void insertMessage(TbMessage tbMessage, Context context) {
		// An SQLException, such as a second row with an id already stored, is printed and the
		// transaction ends without being marked successful, so nothing is inserted and the method
		// returns normally.
		synchronized (file_Lock) {
			// Goes through dbHelper (kuquo_book.db, which holds tb_message), and closes it again
			// after the transaction.
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				String sql = "insert into tb_message(id,title,context,isRead,time,pushId,code) values (?,?,?,?,?,?,?)";
				Object[] bindArgs = {tbMessage.getId(), tbMessage.getTitle(), tbMessage.getContext(), tbMessage.getIsRead(), tbMessage.getTime(), tbMessage.getPushId(), tbMessage.getCode()};
				db.execSQL(sql, bindArgs);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}
	
	/**
	 * 更新消息阅读状态
	 * @param pushId
	 * @param isRead
	 */
	public void updateMessage(String pushId, int isRead) {
		// A null pushId updates nothing; otherwise every row with that pushId gets the new isRead
		// value.
		if(pushId != null) {
			synchronized (file_Lock) {
				StringBuffer sql = new StringBuffer();
				sql.append("update tb_message set isRead =? where pushId =?");
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				try {
					db.beginTransaction();
					Object[] bindArgs = {isRead, pushId};
					db.execSQL(sql.toString(), bindArgs);
					db.setTransactionSuccessful();
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
				db.close();
			}
		}
	}
	
	/**
	 * 读取消息列表
	 * @param pagerIndex
	 * @param pagerCount
	 * @param memberCode
	 * @return
	 */
	public List<TbMessage> findMessageList(Integer pagerIndex, Integer pagerCount, String memberCode) {
		List<TbMessage> list = new ArrayList<TbMessage>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuffer sql = new StringBuffer();
		// time is a text column, so desc orders by string comparison; id and code are not selected
		// and stay unset on each TbMessage.
		sql.append("select title,context,isRead,time,pushId from tb_message where code =? order by time desc limit ");
		// pagerIndex 0 reads the first page as index 1 does: count 10 gives "limit 0,10". Other
		// pages start at (pagerIndex - 1) * pagerCount: index 3, count 10 gives "limit 20,10". Null
		// arguments throw on unboxing.
		if(pagerIndex == 0) {
			sql.append("0,").append(String.valueOf(pagerCount)); // 一页对应的数据量
		} else {
			String begin = String.valueOf((pagerIndex - 1) * pagerCount); // 索引值
			String end = String.valueOf(pagerCount); // 一页对应的数据量
			sql.append(begin).append(",").append(end);
		}
		String[] code = {memberCode}; 
		Cursor cursor = db.rawQuery(sql.toString(), code);
		while(cursor.moveToNext()) {
			TbMessage m = new TbMessage();
			m.setTitle(cursor.getString(0));
			m.setContext(cursor.getString(1));
			m.setIsRead(cursor.getInt(2));
			m.setTime(cursor.getString(3));
			m.setPushId(cursor.getString(4));
			list.add(m);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 读取消息
	 * @param pushId
	 * @return
	 */
	public TbMessage findMessage(String pushId) {
		// The argument is matched against the id column; with no matching row the caller gets this
		// empty TbMessage, not null.
		TbMessage tbMessage = new TbMessage();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select id, title,context,isRead,time,pushId from tb_message where id =?";
		String[] id = {pushId}; 
		Cursor cursor = db.rawQuery(sql, id);
		while(cursor.moveToNext()) {
			tbMessage.setId(cursor.getString(0));
			tbMessage.setTitle(cursor.getString(1));
			tbMessage.setContext(cursor.getString(2));
			tbMessage.setIsRead(cursor.getInt(3));
			tbMessage.setTime(cursor.getString(4));
			tbMessage.setPushId(cursor.getString(5));
		}
		cursor.close();
		db.close();
		return tbMessage;
	}
}
