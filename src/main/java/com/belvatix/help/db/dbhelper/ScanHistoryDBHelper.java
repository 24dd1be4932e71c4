/*
 * Creates the scan-history table in a database file named after ScanHistory.TABLE_NAME at schema
 * version 4, and on any version increase drops and rebuilds that table, discarding all stored
 * scans.
 */
package com.belvatix.help.db.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvatix.help.bo.ScanHistory;

public class ScanHistoryDBHelper extends SQLiteOpenHelper {

	public ScanHistoryDBHelper(Context context) {
		super(context, ScanHistory.TABLE_NAME, null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if(db.isOpen()){
			// The DAO never supplies id, so each insert gets its value from this autoincrement
			// key.
			db.execSQL("Create Table "+ScanHistory.TABLE_NAME+"(id integer primary key autoincrement,"
					+ "number varchar(32),productName varchar(50),scanTime varchar(15),"
					+ " imageUrl varchar(30))");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + ScanHistory.TABLE_NAME);  
		onCreate(db);
	}
}
