/*
 * Looks up rows of the country_code table through a caller-supplied SQLiteDatabase. It matches
 * either by exact code or by a substring of any of the three name columns, and returns TW names or
 * codes. Each method opens its own cursor and closes it in a finally block, so no cursor state is
 * kept between calls.
 */
package net.ixleto.polaris_iexhibition.DatabaseTable;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeDataTable {
	
	public static final String TABLE_NAME = "country_code";
	
	public static final String PK_ID = "country_code";
	
	public static final String FIELD_NAME_EN = "country_name_en";
	
	public static final String FIELD_NAME_TW = "country_name_tw";
	
	public static final String FIELD_NAME_CN = "country_name_cn";
	
	public static final String FIELD_PCODE = "country_pcode";
	
	public static final String FIELD_CONTINENT = "country_continent";
	
	public static final String FIELD_LANG = "country_lang";
	
	//取得output
	public static List<String> getRead(SQLiteDatabase db, String searchText){
		List<String> readList = new ArrayList<String>();
    	String sql = "";
        sql += "SELECT * FROM " + TABLE_NAME;
        sql += " WHERE "+FIELD_NAME_EN+" LIKE ?";
        sql += " OR "+FIELD_NAME_TW+" LIKE ?";
        sql += " OR "+FIELD_NAME_CN+" LIKE ?";
        sql += " ORDER BY " + PK_ID + " DESC";
        
        // Wrapping the text in % makes LIKE a substring test. An empty searchText becomes "%%",
        // which matches every row with a non-null name column.
        String pattern = "%" + searchText + "%";
		Cursor cursor = db.rawQuery(sql, new String[]{pattern, pattern, pattern});
		try {
			while(cursor.moveToNext()){
				// Only the TW name is collected, in descending code order, whichever of the three
				// names matched.
				readList.add(cursor.getString(cursor.getColumnIndex(FIELD_NAME_TW)));
			}
		} finally{
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
        return readList;
		
	}
	
	public static String getTWNameByCountryCode(SQLiteDatabase db, String code){
		String value = "";
    	String sql = PK_ID+"=?";
    	String[] args = new String[]{code};
        Cursor cursor = db.query(TABLE_NAME, null, sql, args, null, null, null);
        try {
        	// This is an exact match on the code, and "" is returned when no row has it.
        	if(cursor.moveToFirst()){
        		value = cursor.getString(cursor.getColumnIndex(FIELD_NAME_TW));
        	}
        } finally {
        	if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
        }
        return value;
		
	}
	
	public static String getCountryCodeByName(SQLiteDatabase db, String value){
		String code = "";
		String sql = "";
		sql += "SELECT * FROM " + TABLE_NAME;
        sql += " WHERE "+FIELD_NAME_EN+" LIKE ?";
        sql += " OR "+FIELD_NAME_TW+" LIKE ?";
        sql += " OR "+FIELD_NAME_CN+" LIKE ?";
        String pattern = "%" + value + "%";
        Cursor cursor = db.rawQuery(sql, new String[]{pattern, pattern, pattern});
        try {
        	// There is no ORDER BY here, so when several names contain the text, e.g. two
        	// countries both matching "land", SQLite decides which code comes first.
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
