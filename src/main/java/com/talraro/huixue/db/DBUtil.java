/*
 * Wraps one writable SQLite database obtained from DatabaseHelper and offers raw SQL execution, a
 * map-based insert, and queries that turn cursor rows into string maps or a single count. The
 * database opens in the constructor; closeDB closes it and openDB reopens it through the same
 * helper, so a caller that may run after a close calls openDB first. Each query method closes its
 * own cursor except select, whose caller owns the returned Cursor.
 */
package com.talraro.huixue.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talraro.huixue.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBUtil {
	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase db = null;
	
	public DBUtil(Context context) {
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
	}
	
	public void openDB() {
		if(!db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
	}
	
	public void closeDB() {
		if(db.isOpen()) {
			db.close();
		}
	}
	
	public SQLiteDatabase getDB(){
		return db;
	}
	
	/**
	 * Any exception is logged and turned into false instead of being thrown, so callers learn of a
	 * failure only through the return value.
	 */
	public boolean execSql(String sql) {
		LogUtil.info("DBUtil", sql);
		boolean result = true;
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.error("DBUtil", e.getMessage());
			result = false;
		}
		return result;
	}
	
	public int insertSql(String tableName, Map<String, String> data) {
		ContentValues cv = new ContentValues();
		
		Set<String> set = data.keySet();
		Iterator<String> i = set.iterator();
		while(i.hasNext()) {
			String key = i.next();
			cv.put(key, data.get(key));
		}
		
		// Every value goes in as a string, so column affinity decides the stored type; the new row
		// id comes back cast to int, or -1 when SQLiteDatabase.insert fails.
		return (int) db.insert(tableName, null, cv);
	}
	
	public List<Map<String, String>> selectAll(String sql) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		
		Cursor result = db.rawQuery(sql, null);
		result.moveToFirst();
		int columnCount = result.getColumnCount();
		String[] columnNames = result.getColumnNames();
		while(!result.isAfterLast()) {
			Map<String, String> map = new HashMap<String, String>();
			for(int i=0; i<columnCount; ++i) {
				map.put(columnNames[i], result.getString(i));
			}
			data.add(map);
			result.moveToNext();
		}
		
		result.close();
		return data;
	}
	
	public Cursor select(String sql){
		return db.rawQuery(sql, null);
	}
	
	/**
	 * Reads only the first column of the first row, e.g. 3 for a count(1) query over three
	 * matching rows; with no rows it returns 0.
	 */
	public int selectCount(String sql) {
		int count = 0;
		
		Cursor result = db.rawQuery(sql, null);
		if(result.getCount() != 0) {
			result.moveToFirst();
			count = result.getInt(0);
		}
		result.close();
		
		return count;
	}
	
	/**
	 * Returns null when the query yields no rows, otherwise a map from each column name to its
	 * string value in the first row; any later rows are ignored.
	 */
	public Map<String, String> selectFirstRow(String sql) {
		Map<String, String> map = null;
		
		Cursor result = db.rawQuery(sql, null);
		if(result.getCount() != 0) {
			result.moveToFirst();
			map = new HashMap<String, String>();
			int columnCount = result.getColumnCount();
			for(int i=0; i<columnCount; ++i) {
				map.put(result.getColumnName(i), result.getString(i));
			}
			result.close();
			return map;
		}
		result.close();
		
		return map;
	}
}
