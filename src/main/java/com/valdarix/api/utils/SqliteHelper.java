/*
 * One shared SQLite helper over api.db with two tables. api_data holds ad payloads keyed by api_id
 * and ad_type; getAdData returns one and deletes its row, so each stored payload is handed out
 * once. track_data keeps one counter row per api_id, ad_type, track_type and day, which
 * insertTrackData finds through queryAll and then increments or creates. The data methods use the
 * static instance, not this, so getInstance must run first; after releaseInstance they throw
 * inside their try blocks and only log.
 */
package com.valdarix.api.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SqliteHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "api.db";
	/**
	 * onUpgrade is empty, so raising this number runs no schema change.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Set by getInstance and cleared by releaseInstance; every data method reads it.
	 */
	private static SqliteHelper instence = null;

	private static final String TABLE_API = "api_data";
	private static final String LOCAL_TRACK_DATA = "track_data";

	/**
	 * Column order matters, because getAdData reads ad_data by its position as the last entry.
	 */
	private static final String[] api_table_field = {
			"_id", "api_id", "ad_type", "ad_data"};
	private static final String[] track_table_field = {
			"_id", "api_id", "ad_type", "track_type", "count", "day"};

	private static final String sql_create_table_api = "create table "+ TABLE_API +"("
			+ api_table_field[0] + " INTEGER PRIMARY KEY autoincrement,"
			+ api_table_field[1] + " INTEGER not null, "
			+ api_table_field[2] + " VARCHAR(40) not null, "
			+ api_table_field[3] + " TEXT);";

	private static final String sql_create_table_track = "create table "+ LOCAL_TRACK_DATA +"("
			+ track_table_field[0] + " INTEGER PRIMARY KEY autoincrement,"
			+ track_table_field[1] + " INTEGER not null, "
			+ track_table_field[2] + " VARCHAR(40) not null, "
			+ track_table_field[3] + " VARCHAR(40) not null,"
			+ track_table_field[4] + " INTEGER DEFAULT 1, "
			+ track_table_field[5] + " VARCHAR(40) );";

	public SqliteHelper(Context context) {
		this(context, DB_NAME, null, DB_VERSION);
	}

	public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Double-checked locking; only the first caller's context is used until releaseInstance clears
	 * the instance.
	 */
	public static SqliteHelper getInstance(Context context){
		if (instence == null) {
			synchronized (SqliteHelper.class) {
				if (instence == null) {
					instence = new SqliteHelper(context);
				}
			}
		}

		return instence;
	}

	public static void releaseInstance(){
		try {
			if (instence != null) {
				// Closing and then nulling lets the next getInstance open a fresh helper; any
				// exception here is swallowed.
				instence.close();
				instence = null;
			}
		} catch (Exception e) {}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sql_create_table_api);
		db.execSQL(sql_create_table_track);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public String getAdData(int api_id, String ad_type){
		String adData = null;
		try {
			SQLiteDatabase db = instence.getReadableDatabase();
			String where = api_table_field[1] + "=? and " + api_table_field[2]+ "=?";
			String[] args = {Integer.toString(api_id), ad_type};
			Cursor c = db.query(TABLE_API, api_table_field, where, args,
					null, null, null);
			// There is no ORDER BY, so this is whichever matching row SQLite returns first. Its
			// payload and _id are taken and the row is deleted, so the next call for the same key
			// gets another row or null.
			if (c.moveToFirst()) {
				adData = c.getString(api_table_field.length - 1);
				int id = c.getInt(0);
				c.close();

				String _id = api_table_field[0];
				db.delete(TABLE_API, _id+"=?", new String[]{Integer.toString(id)});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.LogD("API", "getAdData e:" + e.getMessage());
		}
		return adData;
	}

	public void insertAdData(int api_id, String ad_type, String ad_data){
		try {
			SQLiteDatabase db = instence.getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put(api_table_field[1], api_id);
			values.put(api_table_field[2], ad_type);
			values.put(api_table_field[3], ad_data);
			db.insert(TABLE_API, null, values);

		} catch (Exception e) {
			e.printStackTrace();
			Logger.LogD("API", "insertAdData e:" + e.getMessage());
		}
	}

	public void insertTrackData(int api_id, String ad_type, String track_type){
		try {
			SQLiteDatabase db = instence.getReadableDatabase();
			// queryAll matches today's day only, so counts restart each day: two identical events
			// on one day insert count 1, then update the row to 2.
			List<Track> dataList = queryAll(api_id, ad_type, track_type);
			if (dataList.size() > 0) {
				Track data = dataList.get(0);
				db.beginTransaction();
				ContentValues values = new ContentValues();
				String[] args = {Integer.toString(data._id)};
				data.count++;
				values.put(track_table_field[4], data.count);
				db.update(LOCAL_TRACK_DATA, values, "_id=?", args);
				db.setTransactionSuccessful();
				db.endTransaction();
			} else {
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put(track_table_field[1], api_id);
				values.put(track_table_field[2], ad_type);
				values.put(track_table_field[3], track_type);
				values.put(track_table_field[4], 1);
				// Stored in the same yyyy-MM-dd form that queryAll matches against.
				values.put(track_table_field[5], getDay(System.currentTimeMillis()));
				db.insert(LOCAL_TRACK_DATA, "", values);
				db.setTransactionSuccessful();
				db.endTransaction();
				Logger.LogD("API", "插入上报数据成功。");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.LogD("API", "insertTrackData e:" + e.getMessage());
		}
	}

	public List<Track> queryAll(int api_id, String ad_type, String track_type){
		List<Track> tracks = new ArrayList<>();
		try {
			SQLiteDatabase db = instence.getReadableDatabase();
			db.beginTransaction();
			// api_id is an int and goes straight into the SQL; the strings and today's day are
			// bound as arguments.
			String sql = "select * from "+ LOCAL_TRACK_DATA +" where " +
					track_table_field[1] + " = " + api_id + " and " +
					track_table_field[2] + " = ? and " +
					track_table_field[3] + " = ? and "+
					track_table_field[5] + "= ?";
			String[] args = {String.valueOf(ad_type), String.valueOf(track_type),
					getDay(System.currentTimeMillis())};
			Cursor c = db.rawQuery(sql, args);
			// On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
			// and an empty list is returned; errors also give an empty list.
			c.moveToFirst();
			Track data;
			while (!c.isAfterLast()) {
				data = new Track();
				data._id = c.getInt(c.getColumnIndex(track_table_field[0]));
				data.api_id = c.getInt(c.getColumnIndex(track_table_field[1]));
				data.ad_type = c.getString(c.getColumnIndex(track_table_field[2]));
				data.track_type = c.getString(c.getColumnIndex(track_table_field[3]));
				data.count = c.getInt(c.getColumnIndex(track_table_field[4]));
				data.day = c.getString(c.getColumnIndex(track_table_field[5]));
				tracks.add(data);
				c.moveToNext();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.LogD("API", "queryAll e:" + e.getMessage());
		}
		return tracks;
	}

	private String getDay(long timestamp){
		// Uses the default time zone, so the day boundary follows local device time.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(new Date(timestamp));
	}

	public static void exportDB(Context context)
	{
		if (context == null)
		{
			return;
		}

		File dbFile = null;
		dbFile = context.getDatabasePath(DB_NAME);
		// Nothing happens when the database was never created.
		if (false == dbFile.exists())
		{
			return;
		}

		File dst_file = null;
		{
			// The copy goes to the app's external Downloads folder under the same file name, and
			// FileOutputStream truncates any earlier copy.
			dst_file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), DB_NAME);
		}
		FileChannel inChannel = null;
		FileChannel outChannel = null;

		try
		{
			dst_file.createNewFile();

			inChannel = new FileInputStream(dbFile).getChannel();
			outChannel = new FileOutputStream(dst_file).getChannel();

			// Copies size bytes from position 0 in one call, then reports the destination path
			// through SDKCommonFunc.showToast.
			inChannel.transferTo(0, inChannel.size(), outChannel);
			SDKCommonFunc.showToast(context, String.format("广告数据库导出成功:%s", dst_file.getAbsoluteFile()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Both channels are closed whether or not the copy failed.
			try
			{
				if (inChannel != null)
					inChannel.close();
				if (outChannel != null)
					outChannel.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

}
