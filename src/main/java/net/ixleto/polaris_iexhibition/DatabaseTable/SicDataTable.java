/*
 * Reads the sic table, whose key column is sic_code and which has one name per row. loadSicData
 * lists online names by sno, loadSicIdByIndex maps a name to its code, and loadSicNameByID maps a
 * code to its name. Each method closes its cursor in a finally block.
 */
package net.ixleto.polaris_iexhibition.DatabaseTable;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SicDataTable {
	
	public static final String TABLE_NAME = "sic";
	public static final String PK_ID = "sic_code";
	public static final String FIELD_SNO = "sic_sno";
	public static final String FIELD_NAME = "sic_name";
	public static final String FIELD_ONLINE = "sic_online";
	public static final String FIELD_UPDNAME = "sic_updname";
	public static final String FIELD_UPDTIME = "sic_updtime";
	

	
	private String sic_code;
	private int sic_sno;
	private String sic_name;
	private String sic_online;
	
	/**
	 * Holds one sic row; the static methods return plain strings and never build one of these.
	 */
	public SicDataTable(String sic_code, int sic_sno, String sic_name,
			String sic_online){
		this.sic_code = sic_code;
		this.sic_sno = sic_sno;
		this.sic_name = sic_name;
		this.sic_online = sic_online;
	}
	
	
	public static ArrayList<String> loadSicData(SQLiteDatabase db){
		ArrayList<String> arrayList = new ArrayList<String>();
		
		String selection = SicDataTable.FIELD_ONLINE + "=?";
		// Only rows whose online value equals 1 are returned, ascending by sic_sno.
		String[] selectionArgs = {"1"};
		Cursor cursor = db.query(SicDataTable.TABLE_NAME, null, selection, selectionArgs, null, null, SicDataTable.FIELD_SNO);
		try {
		while (cursor.moveToNext()) {
			arrayList.add(cursor.getString(cursor.getColumnIndex(SicDataTable.FIELD_NAME)));
		}
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return arrayList;
	}
	
	public static String loadSicIdByIndex(SQLiteDatabase db, String IndexName){
		String returnString = "";
		
		// IndexName is matched exactly against sic_name, and the value returned is sic_code. With
		// duplicate names the last row read wins, and "" is returned when none match.
		String selection = SicDataTable.FIELD_NAME + "=?";
		String[] selectionArgs = {IndexName};
		Cursor cursor = db.query(SicDataTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
		try {
		while (cursor.moveToNext()) {
			returnString = cursor.getString(cursor.getColumnIndex(SicDataTable.PK_ID));
		}
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return returnString;
	}
	
	/**
	 * Returns the name for a code; "" when none.
	 */
	public static String loadSicNameByID(SQLiteDatabase db, String ID){
		String returnString = "";
		
		String selection = SicDataTable.PK_ID + "=?";
		String[] selectionArgs = {ID};
		Cursor cursor = db.query(SicDataTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
		try {
		// ID is compared with sic_code; if it matched several rows, the last name read would be
		// returned.
		while (cursor.moveToNext()) {
			returnString = cursor.getString(cursor.getColumnIndex(SicDataTable.FIELD_NAME));
		}
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return returnString;
	}
	
}
