/*
 * Reads the pkind table, which has one name column rather than per-language names. loadPkindData
 * lists online names by sno, loadPkindIdByIndex maps a name back to its id, and loadPkindId lists
 * every id. Each method closes its cursor in a finally block.
 */
package net.ixleto.polaris_iexhibition.DatabaseTable;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class PkindDataTable {
	
	public static final String TABLE_NAME = "pkind";
	public static final String PK_ID = "pkind_id";
	public static final String FIELD_SNO = "pkind_sno";
	public static final String FIELD_NAME = "pkind_name";
	public static final String FIELD_ONLINE = "pkind_online";
	public static final String FIELD_UPDNAME = "pkind_updname";
	public static final String FIELD_UPDTIME = "pkind_updtime";
	
	
	private String pkind_id;
	private int pkind_sno;
	private String pkind_name;
	private String pkind_online;
	
	/**
	 * Holds one pkind row; pkind_sno is the column that the name list is ordered by.
	 */
	public PkindDataTable(String pkind_id, int pkind_sno, String pkind_name,
			String pkind_online){
		this.pkind_id = pkind_id;
		this.pkind_sno = pkind_sno;
		this.pkind_name = pkind_name;
		this.pkind_online = pkind_online;
	}
	
	
	public static ArrayList<String> loadPkindData(SQLiteDatabase db){
		ArrayList<String> arrayList = new ArrayList<String>();
		
		String selection = PkindDataTable.FIELD_ONLINE + "=?";
		// Only rows whose online value equals 1 are returned, ascending by pkind_sno.
		String[] selectionArgs = {"1"};
		Cursor cursor = db.query(PkindDataTable.TABLE_NAME, null, selection, selectionArgs, null, null, PkindDataTable.FIELD_SNO);
		try {
		while (cursor.moveToNext()) {
			arrayList.add(cursor.getString(cursor.getColumnIndex(PkindDataTable.FIELD_NAME)));
		}
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return arrayList;
	}
	
	public static String loadPkindIdByIndex(SQLiteDatabase db, String IndexName){
		String returnString = "";
		
		// IndexName is matched exactly against pkind_name. If several rows share it, the last id
		// read is kept, and "" means no match.
		String selection = PkindDataTable.FIELD_NAME + "=?";
		String[] selectionArgs = {IndexName};
		Cursor cursor = db.query(PkindDataTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
		try {
		while (cursor.moveToNext()) {
			returnString = cursor.getString(cursor.getColumnIndex(PkindDataTable.PK_ID));
		}
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return returnString;
	}
	
	//產品類別
	public static ArrayList<String> loadPkindId(SQLiteDatabase db){
		ArrayList<String> returnArray = new ArrayList<String>();
		// This query is unfiltered and unordered, so offline kinds are included and positions here
		// need not line up with loadPkindData.
		Cursor cursor = db.query(PkindDataTable.TABLE_NAME, null, null, null, null, null, null);
		try {
		while (cursor.moveToNext()) {
			returnArray.add(cursor.getString(cursor.getColumnIndex(PkindDataTable.PK_ID)));
		}
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return returnArray;
	}
	
}
