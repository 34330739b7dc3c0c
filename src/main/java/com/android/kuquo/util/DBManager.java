/*
 * Provides an SQLite database of city data, copying the copy bundled in raw resources onto the
 * device the first time it is opened. Callers build it with a Context, call openDatabase, read the
 * handle with getDatabase and finish with closeDatabase. getDatabase returns null before
 * openDatabase or after any failure to open.
 */
package com.android.kuquo.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.android.kuquo.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager {
	/**
	 * If the data directory is /data, the file opened is
	 * /data/data/com.android.kuquo/city_cn.s3db.
	 */
	private final static String DB_NAME = "city_cn.s3db";
	private final static String PACKAGE_NAME = "com.android.kuquo";
    //存储在数据库文件的路径,也就是自己程序的路径
	private final static String DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath()
			+ "/" + PACKAGE_NAME;
	private File file=null;
    private SQLiteDatabase database;
    public SQLiteDatabase getDatabase() {
		Log.i("DB", "getDatabase()");
		return database;
	}
	private Context context;

	public DBManager(Context context) {
		Log.i("DB", "数据库管理类");
		this.context = context;
	}
	
	public void openDatabase(){
		Log.i("DB","openDatabase()");
		  // Any failure inside the private overload returns null, so this.database is then null
		  // and getDatabase hands back null.
		  this.database=this.openDatabase(DB_PATH + "/" + DB_NAME);
	}
	
	private SQLiteDatabase openDatabase(String filePath){
		SQLiteDatabase database=null;
		try{
			Log.e("DB","open and return");
			file=new File(filePath);
			// The raw resource is copied only when the file is missing, so an existing file is
			// opened as it is.
			if(!file.exists()){
				Log.i("DB","找不到数据库文件，使用自带的数据库文件");
				//欲导入的数据库，从raw资源中读取
				InputStream isInputStream=context.getResources().openRawResource(R.raw.city);			
				if(null!=isInputStream)
					Log.i("DB","输入流不为空");
				//用输出流写到程序的数据目录
				FileOutputStream fos=new FileOutputStream(filePath);
				byte[] buffer=new byte[1024];
				int count=0;
				// Copies in 1024-byte chunks until read returns -1; a 2500-byte resource takes
				// writes of 1024, 1024 and 452 bytes.
				while ((count=isInputStream.read(buffer))>0) {
					fos.write(buffer,0,count);
					Log.e("DB","while写的文件");
					fos.flush();
				}
				fos.close();
				isInputStream.close();
			}

			this.database=SQLiteDatabase.openOrCreateDatabase(filePath, null);
			database=this.database;
		}catch(FileNotFoundException e){
			Log.i("DB","File not found");
			e.printStackTrace();
		}catch(IOException e){
			Log.i("DB", "IO exception");
			e.printStackTrace();
			// a partial copy would never be copied again
			file.delete();
		}catch(Exception e){
			Log.e("DB", "exception "+e.toString());
		}
			return database;
	}

    public void closeDatabase(){
    	Log.e("DB","closeDatabase()");
    	if(null!=this.database){
    		this.database.close();
    	}
    }
}
