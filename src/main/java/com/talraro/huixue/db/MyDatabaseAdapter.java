/*
 * Opens the app's SQLite database through DatabaseHelper, reads the v_type table into id/name maps
 * for list display, and copies the bundled relic.db asset into the app's databases directory. The
 * string constants are column keys shared by callers; ProvinceId and CityId both map to "id".
 * getType() opens and closes the handle itself, so each call pays for a fresh open.
 */
package com.talraro.huixue.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talraro.huixue.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyDatabaseAdapter {

	private Context mcontext = null;
	private static final int DATABASE_VERSION = 1;
	/**
	 * Holds the handle from the last successful open(); getType() closes it before returning, so
	 * any later use needs another open().
	 */
	private SQLiteDatabase mSqLiteDatabase = null;
	/**
	 * Static, so every adapter instance shares it; each open() call, from any instance, replaces
	 * the helper built by the previous call.
	 */
	private static DatabaseHelper mDatabaseHelper = null;
	public static final String DB_NAME = "relic.db";

	public static final String isFirstStart = "isFirstStart"; // 是否是第一次启动程序
	public static final String isLastLoginWay = "isLastLoginWay";
	public static final String isAutoLogin = "isAutoLogin"; // 是否自动登录
	public static final String UserName = "username"; // 账户名,
	public static final String PassWord = "password"; // 密码,
	public static final String NickName = "nickname"; // 昵称,
	public static final String People = "people";
	public static final String Uid = "uid"; // 用户id
	public static final String isSinaLogin = "isSinaLogin"; // 只用来判断是否是使用新浪登录的
	public static final String isQzoneLogin = "isQzoneLogin"; // 只用来判断是否是使用qzone登录的
	public static final String isQQLogin = "isQQLogin"; // 只用来判断是否是使用qq登录的
	public static final String isQQweiboLogin = "isQQweiboLogin"; // 只用来判断是否是使用qq微博登录的

	// 历史记录
	public static final String VideoId = "videoid"; // 历史记录中的视频id
	public static final String Title = "title"; // 历史记录中的视频名字
	public static final String Smallpic = "smallpic"; // 历史记录中的视频图片
	public static final String Periodid = "periodid"; // 历史记录中的视频期ID
	public static final String Watchtime = "watchtime"; // 历史记录中的视频观看时间

	// 省，市，区
	public static final String ParentId = "parentid";
	public static final String ProvinceName = "provincename";
	public static final String ProvinceId = "id";
	public static final String CityId = "id";
	public static final String ClassId = "classid";
	public static final String CityName = "cityname";
	public static final String ClassName = "classname";

	public MyDatabaseAdapter(Context context) {
		this.mcontext = context;
	}

	/**
	 * Returns false when opening throws; the exception is only printed.
	 */
	public boolean open() throws SQLException {
		try {
			// A new helper is built on every call, and getWritableDatabase() is where creating or
			// opening the file actually happens and where its errors are thrown.
			mDatabaseHelper = new DatabaseHelper(mcontext);
			mSqLiteDatabase = mDatabaseHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns one map per distinct v_type row, with keys "id" and "name". The list starts with an
	 * entry holding an empty id and the label 全部, and is empty only when the database cannot be
	 * opened. The database is closed before returning.
	 */
	public  List<HashMap<String, Object>> getType() throws SQLException {
		if (!open()) {
			return new ArrayList<HashMap<String, Object>>();
		}
		// distinct=true drops duplicate (id, typename) pairs, and with no selection or order the
		// rows come back in SQLite's own order. Example: rows (1,A),(1,A),(2,B) yield maps for 1/A
		// and 2/B after the 全部 entry.
		Cursor cursor = mSqLiteDatabase.query(true, "v_type", new String[] {"id", "typename" }, null,
				null, null, null, null, null);
		List<HashMap<String, Object>> typeList = new ArrayList<HashMap<String,Object>>();
        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        hashmap.put("id", "");
        hashmap.put("name", "全部");
        typeList.add(hashmap);
		// On an empty table moveToFirst() leaves the cursor after the last row, so the loop body
		// never runs and only the 全部 entry is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
            hashmap = new HashMap<String, Object>();
            String id = cursor.getString(0);
            String typename = cursor.getString(1);
            hashmap.put("id", id);
            hashmap.put("name", typename);
            typeList.add(hashmap);
            cursor.moveToNext();
		}
		cursor.close();
		mSqLiteDatabase.close();
		return typeList;
	}

	/**
	 * 使用I/O流复制数据库文件
	 */
	public void copyDBToDatabases(Context context) {
		try {
			String outFileDir = context.getApplicationInfo().dataDir + "/databases/";		
			String outFileName = outFileDir + DB_NAME;
			// The copy runs only when the databases directory itself is absent; if the directory
			// exists, nothing is copied, even when relic.db is not in it.
			File file = new File(outFileDir);
			if (!file.exists()){
				// 判断是否存在，不存在则创建该目录
	        	if(!file.mkdirs()){
	        		// 批量创建多级目录
	        		file.mkdirs();
	        	}
	        	LogUtil.error("copy DB to databases", "复制数据库表");
	            InputStream myInput = context.getAssets().open(DB_NAME);
	    		OutputStream myOutput = new FileOutputStream(outFileName);
	            byte[] buffer = new byte[1024];
	            int length;
	            // read() returns -1 at end of stream, which ends the loop; each pass writes just
	            // the bytes read, so a final partial chunk of, say, 300 of 1024 bytes is not
	            // padded.
	            while ((length = myInput.read(buffer)) > 0) {
	                myOutput.write(buffer, 0, length);
	            }
	            myOutput.flush();
	    		myOutput.close();
	    		myInput.close();
	        }else{
	        	LogUtil.error("copy DB to databases", "数据库表已存在");
	        }
		} catch (IOException e) {
			LogUtil.error("copy DB to databases", e.getMessage());
		}
	}

}
