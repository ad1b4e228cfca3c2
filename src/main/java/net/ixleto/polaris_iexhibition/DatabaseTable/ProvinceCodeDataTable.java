/*
 * Reads the pro_code table to list province TW names for either Taiwan or China and to convert
 * between a province code and its names. Each method closes its cursor in a finally block.
 */
package net.ixleto.polaris_iexhibition.DatabaseTable;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ProvinceCodeDataTable {
	
	public static final String TABLE_NAME = "pro_code";
	
	public static final String PK_ID = "pro_code";
	
	public static final String FIELD_NAME_EN = "pro_name_en";
	
	public static final String FIELD_NAME_TW = "pro_name_tw";
	
	public static final String FIELD_NAME_CN = "pro_name_cn";
	
	public static final String FIELD_SNO = "pro_sno";
	
	public static final String FIELD_COUNTRY = "country_code";
	
	//取得output
	public static List<String> getRead(SQLiteDatabase db, boolean isTaiwan){
		List<String> readList = new ArrayList<String>();
    	String sql = "";
        sql += "SELECT * FROM " + TABLE_NAME;
        // The country code is inlined as a literal: 'TW' when isTaiwan is true and 'CN' otherwise.
        // With no wildcard, LIKE acts as a case-insensitive equality.
        sql += " WHERE "+FIELD_COUNTRY+" LIKE "+(isTaiwan?"'TW'":"'CN'");
        sql += " ORDER BY "+FIELD_SNO + " ASC";
        
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while(cursor.moveToNext()){
				readList.add(cursor.getString(cursor.getColumnIndex(FIELD_NAME_TW)));
			}
		} finally{
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
        return readList;
		
	}
	
	public static String getTWNameByProvinceCode(SQLiteDatabase db, String code){
		String value = "";
		// A null code skips the query and yields "", the same result as a code with no row.
		if(code != null){
	    	String sql = PK_ID+"=?";
	    	String[] args = new String[]{code};
	        Cursor cursor = db.query(TABLE_NAME, null, sql, args, null, null, null);
	        try {
	        	if(cursor.moveToFirst()){
	        		value = cursor.getString(cursor.getColumnIndex(FIELD_NAME_TW));
	        	}
	        } finally {
	        	if(cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
	        }
		}
        return value;
		
	}
	
	public static String getProvinceCodeByName(SQLiteDatabase db, String value){
		String code = "";
		String sql = "";
		sql += "SELECT * FROM " + TABLE_NAME;
        sql += " WHERE "+FIELD_NAME_EN+" LIKE ?";
        sql += " OR "+FIELD_NAME_TW+" LIKE ?";
        sql += " OR "+FIELD_NAME_CN+" LIKE ?";
        // No % is added, so the whole name must match, ignoring ASCII case, though a % or _ inside
        // value still acts as a wildcard. A null value becomes the text "null", and the first row
        // is taken with no ORDER BY.
        String pattern = String.valueOf(value);
        Cursor cursor = db.rawQuery(sql, new String[]{pattern, pattern, pattern});
        try {
        	if(cursor.moveToFirst()){
        		code = cursor.getString(cursor.getColumnIndex(PK_ID));
        	}
        } finally {
        	if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
        }
        return code;
		
	}

}
