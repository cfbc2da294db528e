package com.example.truelike.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database; it holds the deviceinfo table that TableDeviceInfoUtil reads and writes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "truelike.db";
	private static final int DB_VERSION = 1;

	private static DatabaseHelper instance;
	private final Context appContext;

	private DatabaseHelper(Context appContext) {
		super(appContext, DB_NAME, null, DB_VERSION);
		this.appContext = appContext;
	}

	/**
	 * One helper per application, so every TableDeviceInfoUtil shares one connection.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.appContext != appContext) {
			instance = new DatabaseHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS deviceinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, ssid TEXT, pwd TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
