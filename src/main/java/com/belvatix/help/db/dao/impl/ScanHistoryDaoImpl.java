/*
 * Stores and reads scan-history rows in SQLite through ScanHistoryDBHelper, mapping ScanHistory
 * objects to the number, productName, imageUrl and scanTime columns. Every method opens the
 * database from the helper into the shared database field, does its work and closes it before
 * returning, so no connection stays open between calls. Return values only show whether the
 * database could be opened, and the query methods return null when it could not.
 */
package com.belvatix.help.db.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvatix.help.bo.ScanHistory;
import com.belvatix.help.db.dbhelper.ScanHistoryDBHelper;

import java.util.ArrayList;
import java.util.List;

public class ScanHistoryDaoImpl {

	/** 持有数据库操作类对象 */
	SQLiteDatabase database;

	/** 声明一个SQLiteOpenHelper的实现类 */
	ScanHistoryDBHelper dbHelper;

	public ScanHistoryDaoImpl(Context context) {
		dbHelper = new ScanHistoryDBHelper(context);
	}

	/**
	 * 添加
	 * 
	 * @param his
	 *            扫描记录
	 * @return true or false
	 * */
	public boolean add(ScanHistory his) {

		// Becomes true right after insert is called; the row id that insert returns is not
		// examined, so true means the database was open rather than that a row was written.
		boolean result = false;
		database = dbHelper.getWritableDatabase();
		if (database.isOpen()) {
			ContentValues contentValues = new ContentValues();
			// No id is put here, so SQLite assigns one from the autoincrement key.
			contentValues.put("number", his.getNumber());
			contentValues.put("productName", his.getProductName());
			contentValues.put("imageUrl", his.getImageUrl());
			contentValues.put("scanTime", his.getScanTime());
			database.insert(ScanHistory.TABLE_NAME, null, contentValues);
			database.close();
			result = true;
		}
		return result;
	}

	/**
	 * 查询全部
	 * 
	 * @return List<ScanHistory> or null
	 * */
	public List<ScanHistory> queryAllHistoryData() {
		List<ScanHistory> hisList = null;
		database = dbHelper.getWritableDatabase();
		if (database.isOpen()) {
			// scanTime is a varchar column, so SQLite sorts it as text; newest first matches time
			// order only when the stored strings sort lexically by time.
			String sql = "select *  from " + ScanHistory.TABLE_NAME + " order by scanTime desc";
			Cursor cursor = database.rawQuery(sql, null);
			// The list is created only once the database is open, so a table with no rows gives an
			// empty list and a closed database gives null.
			hisList = new ArrayList<ScanHistory>();
			while (cursor.moveToNext()) {
				ScanHistory his = new ScanHistory();
				his.setId(cursor.getInt(cursor.getColumnIndex("id")));
				his.setNumber(cursor.getString(cursor.getColumnIndex("number")));
				his.setProductName(cursor.getString(cursor.getColumnIndex("productName")));
				his.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
				his.setScanTime(cursor.getString(cursor.getColumnIndex("scanTime")));
				hisList.add(his);
			}
			cursor.close();
			database.close();
		}
		return hisList;
	}

	/**
	 * 删除指定
	 * 
	 * @param id
	 *            与 number 列比较的值
	 * @return true or false
	 * */
	public boolean delete(int id) {
		// Starts true and is cleared only when the database is not open; the number of deleted
		// rows is not checked, so deleting nothing still returns true.
		boolean result = true;
		database = dbHelper.getWritableDatabase();
		if (database.isOpen()) {
			String sql = "delete from " + ScanHistory.TABLE_NAME + " where number=?";
			database.execSQL(sql, new Object[] { id });
			database.close();
		} else {
			result = false;
		}
		return result;
	}

	public ScanHistory queryByNumber(String number) {
		ScanHistory his = null;
		database = dbHelper.getWritableDatabase();
		if (database.isOpen()) {
			String sql = "select *  from " + ScanHistory.TABLE_NAME + " where number=?";
			Cursor cursor = database.rawQuery(sql, new String[] { number });
			// Only the first matching row is read, and with no order by, the query does not fix
			// which row comes back when several share a number; no match leaves null.
			if (cursor.moveToNext()) {
				his = new ScanHistory();
				his.setId(cursor.getInt(cursor.getColumnIndex("id")));
				his.setNumber(cursor.getString(cursor.getColumnIndex("number")));
				his.setProductName(cursor.getString(cursor.getColumnIndex("productName")));
				his.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
				his.setScanTime(cursor.getString(cursor.getColumnIndex("scanTime")));
			}
			cursor.close();
			database.close();
		}
		return his;
	}
	
	public boolean deleteBy(List<String> list){
		boolean result = true;
		database = dbHelper.getWritableDatabase();
		if (database.isOpen()) {
			// The ids arrive as strings, but comparing them with the integer id column makes
			// SQLite treat "5" as 5, so it matches id 5; an empty list runs nothing and still
			// returns true.
			String sql = "delete from " + ScanHistory.TABLE_NAME + " where id=?";
			for(int i=0;i<list.size();i++){
				database.execSQL(sql,new Object[]{list.get(i)});
			}
			database.close();
		} else {
			result = false;
		}
		return result;
	}
	

	public boolean deleteAll() {
		boolean result = false;
		database = dbHelper.getWritableDatabase();
		if (database.isOpen()) {
			// Without a WHERE clause every row goes but the table stays, and the autoincrement
			// counter is not reset, so new ids continue from the old highest.
			String sql = "delete from " + ScanHistory.TABLE_NAME;
			database.execSQL(sql);
			database.close();
			result = true;
		}
		return result;
	}
	
}
