/*
 * Stores search strings in the search table's searchbody column, lists them newest first and
 * deletes them all, through a DBUtil held in a static field. Every method is static but uses that
 * field, so getInstance() or the constructor must run first, and each constructor call replaces
 * the shared DBUtil.
 */
package com.talraro.huixue.db;

import android.content.ContentValues;
import android.content.Context;

import com.talraro.huixue.util.LogUtil;

import java.util.List;
import java.util.Map;

public class SearchDao {
	private static final String TAG = "TAG";
	private static SearchDao mSearchDao;

	private static DBUtil mDbUtil = null;

	public static SearchDao getInstance(Context context) {
		if (mSearchDao == null) {
			synchronized (SearchDao.class) {
				if (mSearchDao == null) {
					mSearchDao = new SearchDao(context);
				}
			}
		}
		return mSearchDao;
	}

	public SearchDao(Context context) {
		mDbUtil = new DBUtil(context);
	}

	public static void saveData(String str_search) {
		mDbUtil.openDB();
		mDbUtil.getDB().beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("searchbody", str_search);
			mDbUtil.getDB().insert("search", null, values);
			mDbUtil.getDB().setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.error(TAG, e.getMessage());
		} finally {
			mDbUtil.getDB().endTransaction();
		}
		mDbUtil.closeDB();
	}

	public static List<Map<String, String>> getSearchInfo() {
		String sql = "select searchbody from search"
				+ " order by id desc";
		mDbUtil.openDB();
		return mDbUtil.selectAll(sql);
	}

	public static boolean clearAll() {
		String sql = "delete from search ";

		mDbUtil.openDB();

		return mDbUtil.execSql(sql);
	}
}
