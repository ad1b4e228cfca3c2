/*
 * Holds the push table name and its column names as string constants; this class runs no queries
 * and holds no state.
 */
package net.ixleto.polaris_iexhibition.DatabaseTable;

public class PushDataTable {
	
	public static final String TABLE_NAME = "push";
	public static final String PK_ID = "push_id";
	public static final String FIELD_TAG = "push_tag";
	public static final String FIELD_SEND = "push_send";
	public static final String FIELD_SUBJECT = "push_subject";
	public static final String FIELD_MEMO = "push_memo";
	public static final String FIELD_UPDNAME = "push_updname";
	public static final String FIELD_UPDTIME = "push_updtime";

}
