/*
 * Stores saved device entries (name, SSID, password) in the "deviceinfo" SQLite table and reads
 * them back as DeviceListViewEntity objects. The constructor opens one database handle from
 * DatabaseHelper, and every later query, insert, delete and update goes through that same handle,
 * so an instance is usable as soon as it is built.
 */
package com.example.truelike.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.truelike.vo.DeviceListViewEntity;

import java.util.ArrayList;

public class TableDeviceInfoUtil {
	Context mContext;
	DatabaseHelper mDbHelper = null;

	SQLiteDatabase mDb = null;
	String TABLE_NAME = "deviceinfo";

	public TableDeviceInfoUtil(Context context) {

		mContext = context;

		mDbHelper = DatabaseHelper.getInstance(mContext);

		mDb = mDbHelper.getReadableDatabase();

	}

	public ArrayList<DeviceListViewEntity> query() {

		ArrayList<DeviceListViewEntity> list = new ArrayList<DeviceListViewEntity>();

		// Reads every column of every row with no ordering, so the list follows the order SQLite
		// returns; an empty table or a null cursor both give an empty list.
		Cursor cursor = mDb.query(TABLE_NAME, null, null, null, null, null,
				null);

		if (cursor != null) {

			while (cursor.moveToNext()) {

				int ID = cursor.getInt(cursor.getColumnIndex("_id"));

				String NAME = cursor.getString(cursor.getColumnIndex("name"));

				String SSID = cursor.getString(cursor.getColumnIndex("ssid"));

				String PWD = cursor.getString(cursor.getColumnIndex("pwd"));

				Log.v("info", "id:" + ID + ",name:" + NAME + "ssid\u03aa " + SSID);

				DeviceListViewEntity mData = new DeviceListViewEntity();

				mData.setId(ID);
				mData.setDeviceName(NAME);
				mData.setSSID(SSID);
				mData.setPassWord(PWD);


				list.add(mData);
			}

			cursor.close();

		}

		return list;
	}

	public void insert(DeviceListViewEntity mData) {

		// No _id is put, so the table itself supplies the id that query later reads.
		ContentValues cv = new ContentValues();

		cv.put("name", mData.getDeviceName());

		cv.put("ssid", mData.getSSID());
		
		cv.put("pwd", mData.getPassWord());


		mDb.insert(TABLE_NAME, null, cv);

	}

	public void delete(String column, String oldname) {

		// The column name is pasted into the clause while the value is bound as an argument, so
		// column must name a real column of the table.
		String whereClause = column + "=?";

		String[] whereArgs = { oldname };

		mDb.delete(TABLE_NAME, whereClause, whereArgs);

	}

	public void updateName(String newname, String oldname) {

		Log.i("DBUTIL", "newname:" + newname + ",oldname:" + oldname);


		ContentValues cv = new ContentValues();

		cv.put("name", newname);
		cv.put("ssid", newname);

		String whereClause = "name=?";

		String[] whereArgs = { oldname };


		// result is the number of rows changed, 0 when no row has oldname as its name.
		int result = mDb.update(TABLE_NAME, cv, whereClause, whereArgs);

		Log.i("DBUTIL", "RESULT:" + result);

	}
	
	public void updatePwd(String name,String pwd)
	{
		ContentValues cv= new ContentValues();
		
		cv.put("pwd", pwd);
		
		String whereClause = "name=?";
		
		// String.valueOf turns a null name into the text "null", which then matches only a row
		// whose name is literally that text.
		String[] whereArgs= {String.valueOf(name)};
		
		mDb.update(TABLE_NAME, cv, whereClause, whereArgs);
		
	}

}
