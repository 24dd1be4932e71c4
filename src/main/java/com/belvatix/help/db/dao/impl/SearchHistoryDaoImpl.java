/*
 * Keeps search-history rows in SQLite through SearchHistoryDBHelper and removes duplicates on the
 * value1/value2 pair when a record is added. add first calls queryBy and, if that finds a match,
 * delete, and only then reopens the database to insert, so a repeated search replaces its earlier
 * row with one carrying the new searchTime. Each method opens the shared database field from the
 * helper and closes it before returning; because queryBy and delete close it themselves, add must
 * fetch a new handle after them. Lists come back newest first, and null means the database could
 * not be opened.
 */
package com.belvatix.help.db.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvatix.help.bo.SearchHistory;
import com.belvatix.help.db.dbhelper.SearchHistoryDBHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDaoImpl {

	/** 持有数据库操作类对象 */
	SQLiteDatabase database;

	/** 声明一个SQLiteOpenHelper的实现类 */
	SearchHistoryDBHelper dbHelper;

	public SearchHistoryDaoImpl(Context context) {
		dbHelper = new SearchHistoryDBHelper(context);
	}

	/**
	 * 添加（已存在相同记录时先删除旧记录）
	 * 
	 * @param his
	 *            搜索记录
	 * @return true or false
	 * */
	public boolean add(SearchHistory his) {
		boolean result = false;
		// A null value1 skips the lookup, delete and insert alike, and the method returns false
		// without touching the database.
		if(his.getValue1()!=null){
			// Example: adding value1 "milk" with value2 "" matches on value1 alone, so delete
			// removes every stored "milk" row, whatever its value2, before the new row goes in.
			SearchHistory existing = queryBy(his.getValue1(), his.getValue2());
			if(existing != null){
				delete(his.getValue1(),his.getValue2());
			}
			database = dbHelper.getWritableDatabase();
			if (database.isOpen()) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("key1", his.getKey1());
				contentValues.put("value1", his.getValue1());
				contentValues.put("key2", his.getKey2());
				contentValues.put("value2", his.getValue2());
				contentValues.put("type", his.getType());
				contentValues.put("url", his.getUrl());
				contentValues.put("searchTime", his.getSearchTime());
				database.insert(SearchHistory.TABLE_NAME, null, contentValues);
				database.close();
				result = true;
			}
		}
		return result;
	}
	
	/***
	 * 根据类型查询历史记录
	 * @param type
	 * @return List<SearchHistory> or null
	 */
	public List<SearchHistory> queryByType(int type) {
		List<SearchHistory> hisList = null;
		database = dbHelper.getWritableDatabase();
		if (database.isOpen()) {
			// type is bound as its decimal string, so 2 becomes "2"; the type column is varchar,
			// so the value stored by add is held as text and matches that string.
			String sql = "select *  from " + SearchHistory.TABLE_NAME + " where type =? order by searchTime desc";
			Cursor cursor = database.rawQuery(sql, new String[]{type+""});
			hisList = new ArrayList<SearchHistory>();
			while (cursor.moveToNext()) {
				SearchHistory his = new SearchHistory();
				his.setId(cursor.getInt(cursor.getColumnIndex("id")));
				his.setType(cursor.getInt(cursor.getColumnIndex("type")));
				his.setKey1(cursor.getString(cursor.getColumnIndex("key1")));
				his.setValue1(cursor.getString(cursor.getColumnIndex("value1")));
				his.setKey2(cursor.getString(cursor.getColumnIndex("key2")));
				his.setValue2(cursor.getString(cursor.getColumnIndex("value2")));
				his.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				his.setSearchTime(cursor.getString(cursor.getColumnIndex("searchTime")));
				hisList.add(his);
			}
			cursor.close();
			database.close();
		}
		return hisList;		
	}

	/**
	 * 查询全部
	 * 
	 * @return List<SearchHistory> or null
	 * */
	public List<SearchHistory> queryAllHistoryData() {
		List<SearchHistory> hisList = null;
		database = dbHelper.getWritableDatabase();
		if (database.isOpen()) {
			// Maps rows the same way as queryByType but without the type filter; an empty table
			// gives an empty list, not null.
			String sql = "select *  from " + SearchHistory.TABLE_NAME + " order by searchTime desc";
			Cursor cursor = database.rawQuery(sql, null);
			hisList = new ArrayList<SearchHistory>();
			while (cursor.moveToNext()) {
				SearchHistory his = new SearchHistory();
				his.setId(cursor.getInt(cursor.getColumnIndex("id")));
				his.setType(cursor.getInt(cursor.getColumnIndex("type")));
				his.setKey1(cursor.getString(cursor.getColumnIndex("key1")));
				his.setValue1(cursor.getString(cursor.getColumnIndex("value1")));
				his.setKey2(cursor.getString(cursor.getColumnIndex("key2")));
				his.setValue2(cursor.getString(cursor.getColumnIndex("value2")));
				his.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				his.setSearchTime(cursor.getString(cursor.getColumnIndex("searchTime")));
				hisList.add(his);
			}
			cursor.close();
			database.close();
		}
		return hisList;
	}

	public boolean delete(String value1, String value2) {
		// Stays true even when no row matched; it becomes false only when the database is not
		// open.
		boolean result = true;
		database = dbHelper.getWritableDatabase();
		if (database.isOpen()) {
			String sql = "delete from " + SearchHistory.TABLE_NAME + " where value1=?";
			String[] args = {value1};
			// A null or empty value2 drops the second condition, which widens the delete to every
			// row sharing value1; value1 "a" with value2 "b" removes only rows that match both.
			if(value2!=null&&!value2.equals("")){
				sql += " and value2=?";
				args = new String[]{value1,value2};
			}
			database.execSQL(sql, args);
			database.close();
		} else {
			result = false;
		}
		return result;
	}
	
	public SearchHistory queryBy(String value1,String value2) {
		SearchHistory his = null;
		database = dbHelper.getWritableDatabase();
		if (database.isOpen()) {
			String sql = "select *  from " + SearchHistory.TABLE_NAME + " where value1=?";
			String[] args = {value1};
			if(value2!=null&&!value2.equals("")){
				sql += " and value2=?";
				args = new String[]{value1,value2};
			}
			Cursor cursor = database.rawQuery(sql,args);
			// Only the first result is read; when several rows share value1 under the
			// single-condition filter, the SQL does not fix which one is returned.
			if (cursor.moveToNext()) {
				his = new SearchHistory();
				his.setId(cursor.getInt(cursor.getColumnIndex("id")));
				his.setType(cursor.getInt(cursor.getColumnIndex("type")));
				his.setKey1(cursor.getString(cursor.getColumnIndex("key1")));
				his.setValue1(cursor.getString(cursor.getColumnIndex("value1")));
				his.setKey2(cursor.getString(cursor.getColumnIndex("key2")));
				his.setValue2(cursor.getString(cursor.getColumnIndex("value2")));
				his.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				his.setSearchTime(cursor.getString(cursor.getColumnIndex("searchTime")));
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
			// As in the scan DAO, the string ids are compared with the integer id column, which
			// SQLite does numerically, and an empty list deletes nothing yet returns true.
			String sql = "delete from " + SearchHistory.TABLE_NAME + " where id=?";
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
			// Removes every row but keeps the table, and the autoincrement counter keeps counting
			// from its previous highest value.
			String sql = "delete from " + SearchHistory.TABLE_NAME;
			database.execSQL(sql);
			database.close();
			result = true;
		}
		return result;
	}
}
