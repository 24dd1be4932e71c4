/*
 * Creates the search-history table in a database file named after SearchHistory.TABLE_NAME at
 * schema version 1; every column but id is varchar, so SQLite gives each one text affinity.
 */
package com.belvatix.help.db.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvatix.help.bo.SearchHistory;

public class SearchHistoryDBHelper extends SQLiteOpenHelper {

	public SearchHistoryDBHelper(Context context) {
		super(context, SearchHistory.TABLE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if(db.isOpen()){
			db.execSQL("Create Table "+SearchHistory.TABLE_NAME+"(id integer primary key autoincrement,"
					+ "key1 varchar(10),value1 varchar(20),key2 varchar(10),value2 varchar(20),type varchar(2),url varchar(20),searchTime varchar(15))");
		}
	}

	/**
	 * Left empty, so raising the version above 1 would leave the existing table and its rows
	 * exactly as they were.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	
	}	

}
