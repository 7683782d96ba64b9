/*
 * Keeps a per-user watch history in the watch table: saveData records a video with the current
 * time, getWatchInfo maps a user's rows to WatchNoteEntity objects newest first by id, and the
 * delete methods remove one video or every row. As in SearchDao, all methods are static and use a
 * static DBUtil set by the constructor, so an instance must be created before any call.
 */
package com.talraro.huixue.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.talraro.huixue.model.WatchNoteEntity;
import com.talraro.huixue.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class WatchDao {
	private static final String TAG = "TAG";
	private static WatchDao mWatchDao;

	private static DBUtil mDbUtil = null;

	public static WatchDao getInstance(Context context) {
		if (mWatchDao == null) {
			synchronized (WatchDao.class) {
				if (mWatchDao == null) {
					mWatchDao = new WatchDao(context);
				}
			}
		}
		return mWatchDao;
	}

	public WatchDao(Context context) {
		mDbUtil = new DBUtil(context);
	}

	public static void saveData(String uid, String videoid, String videoname,
			String videopic, String periodname, String periodid) {
		mDbUtil.openDB();
		mDbUtil.getDB().beginTransaction();
		try {
			// insert or replace deletes any existing row that conflicts with a unique constraint
			// of the table before inserting, so what gets replaced depends on the table's keys.
			String sql = " insert or replace into watch"
					+ " (uid,videoid,videoname,videopic,periodname,periodid,watchtime) values (?,?,?,?,?,?,?) ";

			mDbUtil.getDB().execSQL(
					sql,
					new Object[] { uid, videoid, videoname, videopic,
							periodname, periodid,
							String.valueOf(System.currentTimeMillis()) });
			mDbUtil.getDB().setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.error(TAG, e.getMessage());
		} finally {
			mDbUtil.getDB().endTransaction();
		}
		mDbUtil.closeDB();
	}

	public static List<WatchNoteEntity> getWatchInfo(String uid) {
		String sql = "select uid,videoid,videoname,videopic,periodname,periodid,watchtime from watch"
				+ " where uid=? order by id desc";
		List<WatchNoteEntity> list = new ArrayList<WatchNoteEntity>();
		mDbUtil.openDB();

		// String.valueOf on a null uid yields the text "null", so a null argument matches rows
		// whose uid is that string instead of failing.
		Cursor result = mDbUtil.getDB().rawQuery(sql, new String[] { String.valueOf(uid) });
		result.moveToFirst();
		while (!result.isAfterLast()) {
			WatchNoteEntity we = new WatchNoteEntity();
			we.setUid(result.getString(0));
			we.setVideoid(result.getString(1));
			we.setVideoname(result.getString(2));
			we.setVideopic(result.getString(3));
			we.setPeriodname(result.getString(4));
			we.setPeriodid(result.getString(5));
			we.setWatchtime(result.getString(6));
			list.add(we);
			Log.e(TAG, we.getVideoid() + we.getVideoname() + we.getVideopic()
					+ we.getPeriodid());
			result.moveToNext();
		}
		result.close();
		return list;
	}

	public static boolean deleteWatch(String uid, String videoid) {
		String sql = "delete from watch"
				+ " where uid=? and videoid=?";
		Log.e(TAG, "删除" + sql);
		mDbUtil.openDB();
		try {
			mDbUtil.getDB().execSQL(sql, new Object[] { uid, videoid });
			// true only means execSQL did not throw; it is also returned when no row matched.
			return true;
		} catch (Exception e) {
			LogUtil.error(TAG, e.getMessage());
			return false;
		}
	}

	public static boolean clearAll() {
		String sql = "delete from watch ";

		mDbUtil.openDB();

		return mDbUtil.execSql(sql);
	}
}
