/*
 * Reads the fkind table and returns a list of online TW names ordered by sno, a list of every id,
 * and lookups between an id and its TW name. loadFkindData and loadFkindIdByIndex both work on the
 * TW name column, so a name taken from the first list can be passed to the second to get its id.
 * Each method closes its cursor in a finally block.
 */
package net.ixleto.polaris_iexhibition.DatabaseTable;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class FkindDataTable {
	
	public static final String TABLE_NAME = "fkind";
	public static final String PK_ID = "fkind_id";
	public static final String FIELD_SNO = "fkind_sno";
	public static final String FIELD_NAME_EN = "fkind_name_en";
	public static final String FIELD_NAME_TW = "fkind_name_tw";
	public static final String FIELD_NAME_CN = "fkind_name_cn";
	public static final String FIELD_ONLINE = "fkind_online";
	public static final String FIELD_UPDNAME = "fkind_updname";
	public static final String FIELD_UPDTIME = "fkind_updtime";
	
	
	private String fkind_id;
	private int fkind_sno;
	private String fkind_name_en;
	private String fkind_name_tw;
	private String fkind_name_cn;
	private String fkind_online;
	
	
	/**
	 * Holds one fkind row's columns; fkind_sno is the int column that the name list is ordered by.
	 */
	public FkindDataTable(String fkind_id, int fkind_sno, String fkind_name_en, String fkind_name_tw,
			String fkind_name_cn, String fkind_online){
		this.fkind_id = fkind_id;
		this.fkind_sno = fkind_sno;
		this.fkind_name_en = fkind_name_en;
		this.fkind_name_tw = fkind_name_tw;
		this.fkind_name_cn = fkind_name_cn;
		this.fkind_online = fkind_online;
	}
	
	
	public static ArrayList<String> loadFkindData(SQLiteDatabase db){
			ArrayList<String> arrayList = new ArrayList<String>();
			
			String getName = (FkindDataTable.FIELD_NAME_TW);
			String selection = FkindDataTable.FIELD_ONLINE + "=?";
			// Only rows whose online value equals 1 are listed, in ascending fkind_sno order.
			String[] selectionArgs = {"1"};
			Cursor cursor = db.query(FkindDataTable.TABLE_NAME, null, selection, selectionArgs, null, null, FkindDataTable.FIELD_SNO);
			try {
			while (cursor.moveToNext()) {
				arrayList.add(cursor.getString(cursor.getColumnIndex(getName)));
			}
			} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			}
			return arrayList;
		}


	public static ArrayList<String> loadFkindId(SQLiteDatabase db){

		ArrayList<String> arrayList = new ArrayList<String>();
		
		// There is no selection and no ordering, so offline rows are included and SQLite sets the
		// order. The index of an id here therefore need not match the index of a name in
		// loadFkindData.
		Cursor cursor = db.query(FkindDataTable.TABLE_NAME, null, null, null, null, null, null);
		try {
		while (cursor.moveToNext()) {

			arrayList.add(cursor.getString(cursor.getColumnIndex(FkindDataTable.PK_ID)));
		}
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return arrayList;
	}
	
	public static String loadFkindIdByIndex(SQLiteDatabase db, String IndexName){
		String returnString = "";
		
		// IndexName is compared for exact equality with the TW name, not used as a position.
		String selection = FkindDataTable.FIELD_NAME_TW + "=?";
		String[] selectionArgs = {IndexName};
		Cursor cursor = db.query(FkindDataTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
		try {
		// When several rows share the name, the loop leaves the id of the last one read; when none
		// match, "" stays.
		while (cursor.moveToNext()) {
			returnString = cursor.getString(cursor.getColumnIndex(FkindDataTable.PK_ID));
		}
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return returnString;
	}
	
	/**
	 * Returns the tw name for the given id, or "" if there is no such row.
	 */
	public static String loadFkindNameByID(SQLiteDatabase db, String ID){
		String returnString = "";
		
		String selection = FkindDataTable.PK_ID + "=?";
		String[] selectionArgs = {ID};
		Cursor cursor = db.query(FkindDataTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
		try {
		while (cursor.moveToNext()) {
			returnString = cursor.getString(cursor.getColumnIndex(FkindDataTable.FIELD_NAME_TW));
		}
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return returnString;
	}
	
}
