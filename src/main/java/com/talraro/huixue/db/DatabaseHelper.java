/*
 * Defines the local database relic.db at schema version 2: course, period, download, search and
 * watch tables, plus unique indexes on search text and on watch (uid, videoid). SQLiteOpenHelper
 * calls onCreate for a new database and onUpgrade when an existing one has a lower version. Every
 * create statement uses "if not exists", so running it again leaves an existing table or index as
 * it is.
 */
package com.talraro.huixue.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talraro.huixue.util.LogUtil;

public class DatabaseHelper extends SQLiteOpenHelper {
	Context mContext;
	public static final String DB_NAME = "relic.db";
	/**
	 * Columns declared verchar get TEXT affinity in SQLite because the type name contains CHAR, so
	 * they behave as text columns.
	 */
	private static final String create_course_table = "create table if not exists course (id integer primary key " +
			"autoincrement, courseId integer, title verchar, total integer, pic verchar)";
	private static final String create_period_table = "create table if not exists period (id integer primary key " +
			"autoincrement, courseId integer, periodId integer, title verchar, " +
			"videoId verchar, videoUrl verchar, size float, isfree integer, encrypt integer, status integer)";
	private static final String create_download_table = "create table if not exists download (id integer primary key " +
			"autoincrement, courseId integer, periodId integer, videoId verchar, title verchar, progress integer, " +
			"progressText verchar, status integer, createTime datetime, definition integer)";
	//检索关键词表
	private static final String create_search_table = "create table if not exists search (id integer primary key autoincrement," +
				      "searchbody verchar)";
	/**
	 * The unique index makes a second insert of the same searchbody fail, so each keyword is
	 * stored once.
	 */
	private static final String create_search_index = "create unique index if not exists index1 on search (searchbody)";
	//个人中心观看记录表
	private static final String create_watch_table = "create table if not exists watch (id integer primary key autoincrement," +
					          "uid verchar,videoid verchar,videoname verchar,videopic verchar,periodname verchar,periodid verchar,watchtime verchar) ";
	/**
	 * Allows one watch row per (uid, videoid) pair; inserting the same pair again fails under this
	 * index.
	 */
	private static final String create_watch_index = "create unique index if not exists index2 on watch (uid,videoid)";
	
	/**
	 * Period layout without videoUrl; onUpgrade creates it only if period is missing and then adds
	 * videoUrl, so an existing version-1 table and a missing one both end with the version-2
	 * columns.
	 */
	private static final String create_old_period_table = "create table if not exists period (id integer primary key " +
	"autoincrement, courseId integer, periodId integer, title verchar, " +
	"videoId verchar, size float, isfree integer, encrypt integer, status integer)";
	private static final String alter_period_table = "alter table period add videoUrl verchar";
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade for databases stored with a lower number.
	 */
	private static final int VERSION = 2;
	
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version){
		
		super(context, name, cursorFactory, version);
		mContext = context;
	}
	
	public DatabaseHelper(Context context, String name){
        this(context, name, VERSION);
        mContext = context;
    }
    
    public DatabaseHelper(Context context, String name, int version){
        this(context, name, null, version);
        mContext = context;
    }
    
    /**
     * DBUtil builds its helper through this constructor, so the app's database uses DB_NAME at
     * VERSION.
     */
    public DatabaseHelper(Context context) {
    	super(context, DB_NAME, null, VERSION);
    	mContext = context;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.error("tag", "数据库表创建");
		db.execSQL(create_course_table);
		db.execSQL(create_period_table);
		db.execSQL(create_download_table);
		db.execSQL(create_search_table);
		db.execSQL(create_search_index);
		db.execSQL(create_watch_table);
		db.execSQL(create_watch_index);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.error("Tag", newVersion + "数据库升级" + oldVersion);
		// Only an old version of 1 is handled; from any other old version nothing runs.
		switch(oldVersion) {
		case 1:
			db.execSQL(create_old_period_table);
			// The alter must follow the create, because a period table that already has videoUrl
			// would reject the added column as a duplicate.
			db.execSQL(alter_period_table);
			// The remaining tables and indexes may be absent at version 1, so they are created
			// here with the same statements as onCreate.
			db.execSQL(create_course_table);
			db.execSQL(create_download_table);
			db.execSQL(create_search_table);
			db.execSQL(create_search_index);
			db.execSQL(create_watch_table);
			db.execSQL(create_watch_index);
			break;
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}
