/*
 * Keeps download bookkeeping for course videos in three tables: course rows describe a course,
 * period rows hold each lesson video with a status, and download rows form a queue. A singleton
 * sets a static DBUtil and date formatter that every method uses, static or not, so getInstance
 * must run once before any static method. savePeriodData adds a period and queues it at status
 * 100, getNextDownloadItem picks a queued row at 100, and updateDownloadFinish sets the period to
 * 400 and removes its queue row. Methods open the database on entry; only saveData closes it
 * afterwards.
 */
package com.talraro.huixue.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talraro.huixue.model.DownloadInfo;
import com.talraro.huixue.model.DownloadedEntity;
import com.talraro.huixue.model.PeriodEntity;
import com.talraro.huixue.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadDao {

	private static final String TAG = "TAG";
	private static DownloadDao mDownloadDao = null;
	private static DBUtil mDbUtil = null;
	/**
	 * Writes and parses createTime text in the yyyy-MM-dd HH:mm:ss pattern, so the writers and the
	 * readers depend on the same pattern.
	 */
	private static SimpleDateFormat formater = null;

	/**
	 * Lazy double-checked creation: the context from the first call builds the DBUtil, and
	 * contexts passed later are ignored.
	 */
	public static DownloadDao getInstance(Context context) {

		if (mDownloadDao == null) {
			synchronized (DownloadDao.class) {
				if (mDownloadDao == null) {
					mDownloadDao = new DownloadDao(context);
				}
			}
		}

		return mDownloadDao;

	}

	/**
	 * Sets the static mDbUtil and formater, which stay null until this runs, so static methods
	 * need an instance first.
	 */
	private DownloadDao(Context context) {
		// 获取数据库对象
		mDbUtil = new DBUtil(context);
		formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Inserts one download row for each DownloadInfo whose periodId has none yet, all in one
	 * transaction; the map keys are not used.
	 */
	public void saveData(Map<Integer, DownloadInfo> data) {
		mDbUtil.openDB();

		mDbUtil.getDB().beginTransaction();

		try {
			for (DownloadInfo info : data.values()) {
				int count = mDbUtil.selectCount("select count(1) as num from download where periodId="
						+ info.getPeriodId());
				if (count > 0) {
					LogUtil.info(TAG, "count =" + count);
					continue;
				}

				ContentValues cv = new ContentValues();
				cv.put("courseId", info.getCourseId());
				cv.put("periodId", info.getPeriodId());
				cv.put("videoId", info.getVideoId());
				cv.put("title", info.getTitle());
				cv.put("progress", info.getProgress());
				cv.put("progressText", info.getProgressText());
				cv.put("status", info.getStatus());
				cv.put("definition", info.getDefinition());
				// A null createTime throws here, so setTransactionSuccessful is skipped and
				// endTransaction rolls back every insert of this call.
				cv.put("createTime", formater.format(info.getCreateTime()));
				mDbUtil.getDB().insert("download", null, cv);
			}
			mDbUtil.getDB().setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.error(TAG, e.getMessage());
		} finally {
			mDbUtil.getDB().endTransaction();
		}

		// Later calls reopen the database through openDB after this close.
		mDbUtil.closeDB();
	}

	/**
	 * Maps one download row to a DownloadInfo by column name; a createTime outside the formatter's
	 * pattern throws ParseException to the caller.
	 */
	private static DownloadInfo buildDownloadInfo(Cursor c)
			throws ParseException {
		Date date = formater.parse(c.getString(c.getColumnIndex("createTime")));

		return new DownloadInfo(
				c.getInt(c.getColumnIndex("courseId")),
				c.getInt(c.getColumnIndex("periodId")),
				c.getString(c.getColumnIndex("videoId")),
				c.getString(c.getColumnIndex("title")),
				c.getInt(c.getColumnIndex("progress")),
				c.getString(c.getColumnIndex("progressText")),
				c.getInt(c.getColumnIndex("status")),
				date,
				c.getInt(c.getColumnIndex("definition")));
	}

	/**
	 * 下载完成后更新数据到period表中
	 * 
	 * @param info
	 */
	public static void updateDownloadFinish(DownloadInfo info) {
		// Sets the period to status 400 with its final size, then drops its queue row; the two
		// statements run outside any transaction and execSql only logs each failure.
		mDbUtil.openDB();

		String sql = String.format(
				"update period set status=%d, size=%s where periodId=%d",
				400,
				info.getSize(), info.getPeriodId());
		LogUtil.info(TAG, "updatePeriodStatus sql = " + sql);
		mDbUtil.execSql(sql);

		sql = String.format("delete from download where periodId=%d", info
				.getPeriodId());
		LogUtil.info(TAG, "delete download sql = " + sql);
		mDbUtil.execSql(sql);
	}

	/**
	 * Returns every period of the course whatever its status, filling only courseId, periodId (as
	 * id), videoId and title; an empty result gives an empty list.
	 */
	public List<PeriodEntity> getDownloadedPeriodData(String courseId) {
		List<PeriodEntity> periodData = new ArrayList<PeriodEntity>();

		mDbUtil.openDB();

		String sql = "select * from period where courseId=?";

		Cursor cursor = mDbUtil.getDB().rawQuery(sql, new String[] { courseId });
		cursor.moveToFirst();
		LogUtil.info(TAG, "getDownloadedPeriodData count=" + cursor.getCount());
		while (!cursor.isAfterLast()) {
			PeriodEntity entity = new PeriodEntity();
			entity.setCourseId(cursor.getInt(cursor
					.getColumnIndex("courseId")));
			entity.setId(cursor.getInt(cursor.getColumnIndex("periodId")));
			entity.setVideoid(cursor.getString(cursor
					.getColumnIndex("videoId")));
			entity.setTitle(cursor.getString(cursor
					.getColumnIndex("title")));
			periodData.add(entity);
			cursor.moveToNext();
		}

		cursor.close();

		return periodData;
	}

	/**
	 * 保存课程数据
	 * 
	 * @param data
	 */
	public void saveCourseData(Map<String, String> data) {
		// Inserts the map as a course row only when none with that courseId exists, so repeat
		// calls keep the first title, total and pic; the map keys must be course column names
		// because insertSql uses them as given.
		mDbUtil.openDB();

		String sql = "select count(1) from course where courseId=?";
		LogUtil.info(TAG, "sql = " + sql + ", courseId = " + data.get("courseId"));
		int result = 0;
		Cursor cursor = mDbUtil.getDB().rawQuery(sql,
				new String[] { data.get("courseId") });
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			result = cursor.getInt(0);
		}
		cursor.close();
		if (result == 0) {
			mDbUtil.insertSql("course", data);
		}
	}

	/**
	 * 保存单个章节数据
	 * 
	 * @param data
	 */
	public void savePeriodData(PeriodEntity data) {
		// Does nothing when this period id already has a row; otherwise inserts the period and,
		// unless a download row already exists for it, queues one.
		String sql = String.format(
				"select count(1) from period where periodId=%d",
				data.getId());

		mDbUtil.openDB();

		int count = mDbUtil.selectCount(sql);

		if (count <= 0) {
			// The values are bound, so a size is stored alike in every locale; isFree and isEncrypt
			// are stored as 1 and 0.
			sql = "insert into period (courseId, periodId, videoId, videoUrl, title, size, isfree," +
					" encrypt, status) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";

			LogUtil.info(TAG, "insert period sql = " + sql);
			// SQLiteDatabase.execSQL throws on failure, unlike execSql, so a failed insert reaches
			// the caller and no queue row is written.
			mDbUtil.getDB().execSQL(sql, new Object[] { data.getCourseId(), data.getId(),
					data.getVideoid(), data.getVideoUrl(), data.getTitle(),
					data.getSize(), data.isFree() ? 1 : 0, data.isEncrypt() ? 1 : 0,
					data.getStatus() });

			sql = String.format(
					"select count(1) as num from download where periodId=%d",
					data.getId());
			count = mDbUtil.selectCount(sql);
			if (count <= 0) {
				ContentValues cv = new ContentValues();
				cv.put("courseId", data.getCourseId());
				cv.put("periodId", data.getId());
				cv.put("videoId", data.getVideoid());
				cv.put("title", data.getTitle());
				// Status 100 puts the row among those getWaitDownloadCount counts and
				// getNextDownloadItem can pick; progress, progressText and definition stay NULL.
				cv.put("status", 100);
				cv.put("createTime", formater.format(new Date()));
				mDbUtil.getDB().insert("download", null, cv);
			}
		}
	}

	/**
	 * 根据课程ID删除已下载的章节视频
	 * 
	 * @param courseId
	 */
	public static boolean deletePeriodByCourseId(int courseId) {
		// Removes only the course's periods at status 400 and leaves every download row; the
		// result is execSql's flag, which is true even when no row matched.
		String sql = String.format(
				"delete from period where status=%d and courseId=%d",
				400, courseId);
		mDbUtil.openDB();
		return mDbUtil.execSql(sql);
	}

	/**
	 * 根据章节ID删除章节
	 * 
	 * @param periodId
	 */
	public static void deletePeriod(int periodId) {
		// Deletes the period and then its download row whatever their status; a failure in either
		// statement is only logged.
		String sql = String.format("delete from period where periodId=%d",
				periodId);
		mDbUtil.openDB();
		mDbUtil.execSql(sql);

		sql = String.format("delete from download where periodId=%d", periodId);
		mDbUtil.execSql(sql);
	}

	/**
	 * 获得章节的下载状态
	 */
	public static Map<Integer, Integer> getPeriodStatus(String courseId) {

		// Builds a map from periodId to status for one course; an empty map means the course has
		// no stored periods.
		String sql = "select periodId, status from period where courseId=?";
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		mDbUtil.openDB();
		Cursor cursor = mDbUtil.getDB().rawQuery(sql,
				new String[] { courseId });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			data.put(cursor.getInt(0), cursor.getInt(1));
			cursor.moveToNext();
		}
		cursor.close();

		return data;
	}

	/**
	 * 更新单个章节状态
	 * 
	 * @param periodId
	 * @param status
	 */
	public static void updatePeriodStatus(int periodId, int status) {
		// periodid matches the periodId column because SQLite column names are not case-sensitive.
		String sql = String.format(
				"update period set status=%d where periodid=%d", status,
				periodId);
		mDbUtil.openDB();
		mDbUtil.execSql(sql);
	}

	/**
	 * 获取已下载课程信息
	 */
	public static List<DownloadedEntity> getDownloadedCourseData() {

		// The WHERE on p.status leaves out courses with no status-400 period, and per course size
		// and cacheNum cover only those periods: two of sizes 10.5 and 4.5 give size 15.0 and
		// cacheNum 2. Course rows with the highest id come first.
		final String sql = String
				.format("select sum(p.size) as size, count(c.courseId) as cacheNum, c.courseId, " +
						"c.title, c.total, c.pic from course as c left join period as p on c.courseId=p.courseId where " +
						"p.status=%d group by c.courseId order by c.id desc",
						400);
		List<DownloadedEntity> mData = new ArrayList<DownloadedEntity>();
		mDbUtil.openDB();

		Cursor cursor = mDbUtil.getDB()
				.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DownloadedEntity entity = new DownloadedEntity();
			// Columns are read by position, so the select list must keep the order size, cacheNum,
			// courseId, title, total, pic.
			entity.setSize(cursor.getFloat(0));
			entity.setCacheNum(cursor.getInt(1));
			entity.setCourseId(cursor.getInt(2));
			entity.setTitle(cursor.getString(3));
			entity.setTotal(cursor.getInt(4));
			entity.setPic(cursor.getString(5));

			mData.add(entity);
			cursor.moveToNext();
		}
		cursor.close();

		return mData;
	}

	/**
	 * 根据课程ID获得已下载章节列表
	 * 
	 * @param courseId
	 */
	public List<Map<String, String>> getDownloadedPeriodData(int courseId,
			int status) {
		// Returns the full period rows as string maps in ascending periodId order; both numbers go
		// into the SQL through %d.
		String sql = String.format(
				"select * from period where courseId=%d and status=%d order by periodId asc",
				courseId, status);
		mDbUtil.openDB();

		return mDbUtil.selectAll(sql);
	}

	/**
	 * 根据课程ID获得已下载视频ID列表
	 * 
	 * @param courseId
	 */
	public static List<Map<String, String>> getDownloadedVideoId(
			int courseId, int status) {
		// Returns only the videoId column for the course's periods at the given status.
		String sql = String.format(
				"select videoId from period where courseId=%d and status=%d",
				courseId, status);
		mDbUtil.openDB();

		return mDbUtil.selectAll(sql);
	}

	/**
	 * 获取正在等待下载的数量
	 */
	public static int getWaitDownloadCount() {
		// Counts queue rows at status 100; selectCount gives 0 when there are none.
		String sql = String.format(
				"select count(1) from download where status=%d",
				100);
		mDbUtil.openDB();

		return mDbUtil.selectCount(sql);
	}

	/**
	 * 获取下一次下载对象
	 */
	public static DownloadInfo getNextDownloadItem() {
		DownloadInfo info = null;
		// Joins each queued row to its period for encrypt and videoUrl and keeps only the first
		// row when sorted by id descending; with no match the method returns null.
		String sql = String
				.format("select d.*, p.encrypt, p.videoUrl from download as d, period as p where d.periodId=p.periodId and d.status=%d order by id desc limit 0, 1",
						100);
		mDbUtil.openDB();
		Cursor cursor = mDbUtil.select(sql);

		if (cursor.getCount() == 0) {
			cursor.close();
			return info;
		}

		cursor.moveToFirst();
		info = new DownloadInfo();
		// Indexes follow the download column order (id 0, courseId 1, periodId 2, videoId 3, title
		// 4, progress 5, progressText 6, status 7, createTime 8, definition 9), then p.encrypt at
		// 10 and p.videoUrl at 11, so a new download column shifts them.
		info.setId(cursor.getInt(0));
		info.setPeriodId(cursor.getInt(2));
		info.setVideoId(cursor.getString(3));
		info.setTitle(cursor.getString(4));
		info.setStatus(cursor.getInt(7));
		info.setEncrypt(cursor.getInt(10));
		info.setVideoUrl(cursor.getString(11));
		// A createTime that fails to parse leaves it unset, and the item is still returned.
		try {
			info.setCreateTime(formater.parse(cursor.getString(8)));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		cursor.close();

		return info;
	}

	/**
	 * 更新下载状态
	 * 
	 * @param status
	 * @param periodId
	 */
	public static void updateDownloadStatus(int status, int periodId) {
		// Changes only the queue row's status; the period's status changes separately through
		// updatePeriodStatus or updateDownloadFinish.
		String sql = String.format(
				"update download set status=%d where periodId=%d", status,
				periodId);
		mDbUtil.openDB();
		mDbUtil.execSql(sql);
	}

	public static List<DownloadInfo> getDownloadingData() {
		// Lists queue rows whose status isn't 400 and that have a matching course row; the join
		// leaves out a download without one.
		final String sql = String
				.format("select d.*, c.pic from download as d, course as c where d.courseId=c.courseId and d.status <> %d",
						400);
		List<DownloadInfo> data = new ArrayList<DownloadInfo>();
		mDbUtil.openDB();
		Cursor cursor = mDbUtil.select(sql);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DownloadInfo info = new DownloadInfo();
			info.setId(cursor.getInt(0));
			info.setCourseId(cursor.getInt(1));
			info.setPeriodId(cursor.getInt(2));
			info.setVideoId(cursor.getString(3));
			info.setTitle(cursor.getString(4));
			info.setProgress(cursor.getInt(5));
			info.setProgressText(cursor.getString(6));
			info.setStatus(cursor.getInt(7));
			try {
				info.setCreateTime(formater.parse(cursor.getString(8)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Column 10 is c.pic, which follows the ten download columns; definition at 9 isn't
			// read here.
			info.setPic(cursor.getString(10));

			data.add(info);
			cursor.moveToNext();
		}
		cursor.close();

		return data;
	}
}
