/*
 * Holds the lang table name, under TALBE_NAME, and its column names as string constants for
 * queries built elsewhere.
 */
package net.ixleto.polaris_iexhibition.DatabaseTable;

public class LangDataTable {
	
	public static final String TALBE_NAME = "lang";
	
	public static final String PK_ID = "lang_id";
	public static final String FIELD_NAME = "lang_name";
	public static final String FIELD_SHORT = "lang_short";
	public static final String FIELD_UPDNAME = "lang_updname";
	public static final String FIELD_UPDTIME = "lang_updtime";

}
