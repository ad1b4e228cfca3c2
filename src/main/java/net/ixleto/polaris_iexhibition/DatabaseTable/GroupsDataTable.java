/*
 * Reads the groups table and, for each group, a card count from CardDataTable. Lists and lookups
 * go by the TW name column: loadGroupsData lists online names by sno, and loadGroupIdByIndex and
 * getIndexByGroupString turn a name back into an id or a position. loadAllGroupsData builds one
 * row per group and pushes a running card total into the CardDataTable instance. Every cursor is
 * closed in a finally block.
 */
package net.ixleto.polaris_iexhibition.DatabaseTable;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.ixleto.polaris_iexhibition.Common.Log;

public class GroupsDataTable {

	public static final String TABLE_NAME = "groups";
	
	public static final String PK_ID = "groups_id";
	public static final String FIELD_SNO = "groups_sno";
	public static final String FIELD_NAME_EN = "groups_name_en";
	public static final String FIELD_NAME_TW = "groups_name_tw";
	public static final String FIELD_NAME_CN = "groups_name_cn";
	public static final String FIELD_FIXED = "groups_fixed";
	public static final String FIELD_ONLINE = "groups_online";
	public static final String FIELD_CARDNUM = "card_num";
	public static final String FIELD_UPDNAME = "groups_updname";
	public static final String FIELD_UPDTIME = "groups_updtime";
	
	private String groups_id;
	private int groups_sno;
	private String groups_name_en;
	private String groups_name_tw;
	private String groups_name_cn;
	private String groups_fixed;
	private String groups_online;
	private String groups_cardnum;
	
	/**
	 * Holds one group row; the three getters expose the id, the TW name and the card count string.
	 */
	public GroupsDataTable(String groups_id, int groups_sno, String groups_name_en, 
			String groups_name_tw, String groups_name_cn, String groups_fixed,
			String groups_online, String groups_cardnum) {
		this.groups_id = groups_id;
		this.groups_sno = groups_sno;
		this.groups_name_en = groups_name_en;
		this.groups_name_tw = groups_name_tw;
		this.groups_name_cn = groups_name_cn;
		this.groups_fixed = groups_fixed;
		this.groups_online = groups_online;
		this.groups_cardnum = groups_cardnum;	
	}
	
	public String getGroups_id() {
   	 	return groups_id;
    }
	
	public String getGroupsName() {
		return groups_name_tw;
	}
	
	public String getGroupsCardNum() {
		return groups_cardnum;
	}
	
	//列表
	public static ArrayList<String> loadGroupsData(SQLiteDatabase db){
		ArrayList<String> arrayList = new ArrayList<String>();
		
		String getName = (GroupsDataTable.FIELD_NAME_TW);
		String selection = GroupsDataTable.FIELD_ONLINE + "=?";
		// Only groups whose online column equals 1 are listed, ordered by groups_sno ascending.
		String[] selectionArgs = {"1"};
		Cursor cursor = db.query(GroupsDataTable.TABLE_NAME, null, selection, selectionArgs, null, null, GroupsDataTable.FIELD_SNO);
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
	
	public static String loadGroupIdByIndex(SQLiteDatabase db, String IndexName){
		String returnString = "";
		
		// This is exact equality with the TW name. With duplicate names the id of the last row
		// read wins, and "" is returned when none match.
		String selection = GroupsDataTable.FIELD_NAME_TW + "=?";
		String[] selectionArgs = {IndexName};
		Cursor cursor = db.query(GroupsDataTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
		try {
		while (cursor.moveToNext()) {
			returnString = cursor.getString(cursor.getColumnIndex(GroupsDataTable.PK_ID));
		}
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return returnString;
	}
	
	/**
	 * Returns the tw name for an id; "" when none.
	 */
	public static String loadGroupNameByID(SQLiteDatabase db, String ID){
		String returnString = "";
		
		String selection = GroupsDataTable.PK_ID + "=?";
		String[] selectionArgs = {ID};
		Cursor cursor = db.query(GroupsDataTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
		try {
		while (cursor.moveToNext()) {
			returnString = cursor.getString(cursor.getColumnIndex(GroupsDataTable.FIELD_NAME_TW));
		}
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return returnString;
	}
	
	public static int getIndexByGroupString(SQLiteDatabase db, String groupString){
		int index = 0;
		
		// All groups, online or not, are walked in groups_sno order, so the position counts
		// offline groups too and can differ from the index in loadGroupsData.
		Cursor cursor = db.query(GroupsDataTable.TABLE_NAME, null, null, null, null, null, GroupsDataTable.FIELD_SNO);
		try {
			while (cursor.moveToNext()) {
				// Counting stops at the first equal name. For names A, B, C in sno order, "B"
				// gives 1, while an absent name lets the loop run out and returns 3, the row
				// count.
				if (cursor.getString(cursor.getColumnIndex(GroupsDataTable.FIELD_NAME_TW)).equals(groupString)){
					break;
				}
				index++;
			}
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return index;
	}
	
	public static Vector<List<String>> loadAllGroupsData(SQLiteDatabase db, String user_id){
		Vector<List<String>> vectorlists = new Vector<List<String>>();
		
		List<String> list;
		String getName = (GroupsDataTable.FIELD_NAME_TW);
		Cursor cursor = db.query(GroupsDataTable.TABLE_NAME, null, null, null, null, null, GroupsDataTable.FIELD_SNO);
		int numOfCard = 0;
		try {
		while (cursor.moveToNext()) {
			list = new ArrayList<String>();
			// Each list holds three strings in fixed order: the id, the TW name, then the card
			// count for this group and user_id.
			list.add(cursor.getString(cursor.getColumnIndex(GroupsDataTable.PK_ID)));
			list.add(cursor.getString(cursor.getColumnIndex(getName)));
			
			list.add(CardDataTable.loadGroupsNumBusinessCardDataShowByGroupsIDAndUserID(db, cursor.getString(cursor.getColumnIndex(GroupsDataTable.PK_ID)), user_id));
			// The count is fetched a second time and parsed. A non-numeric result throws
			// NumberFormatException, and the finally block still closes the cursor.
			int num1 = Integer.parseInt(CardDataTable.loadGroupsNumBusinessCardDataShowByGroupsIDAndUserID(db, cursor.getString(cursor.getColumnIndex(GroupsDataTable.PK_ID)), user_id));
			Log.i("tracer", "num1=" + num1);
			numOfCard = numOfCard + num1;
			Log.i("tracer", "numOfCard=" + numOfCard);
			// The running total is written after every group, so with counts 2 and 5 the instance
			// sees 2 then 7. With no groups this is never called and the instance keeps its
			// earlier value.
			CardDataTable.getInstance().setNumOfCard(numOfCard);
			
			vectorlists.add(list);
		}
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return vectorlists;
	}
}
