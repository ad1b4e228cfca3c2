/*
 * Holds one user's id, name, email, online flag, card time and card count as strings, together
 * with the column name constants for those fields. It names no table and runs no queries.
 */
package net.ixleto.polaris_iexhibition.DatabaseTable;

public class UserDataTable {
	
	//User Table
	public static final String PK_ID = "usr_id";						//USER ID
	public static final String USER_NAME = "usr_name";
	public static final String USER_EMAIL = "usr_email";
	public static final String USER_ONLINE = "usr_online";
	public static final String USER_CARDTIME = "card_lasttime";
	public static final String USER_CARDNUM = "card_num";
	
	
	private String usr_id;
	private String usr_name;
	private String usr_email;
	private String usr_online;
	private String card_lasttime;
	private String card_num;
	
	public UserDataTable(String usr_id, String usr_name, String usr_email, 
			String usr_online, String card_lasttime, String card_num) {
		this.usr_id = usr_id;
		this.usr_name = usr_name;
		this.usr_email = usr_email;
		this.usr_online = usr_online;
		this.card_lasttime = card_lasttime;
		this.card_num = card_num;	
	}
	
	public String getUserId() {
   	 	return usr_id;
    }
	
	public String getUserName() {
		return usr_name;
	}
	
	/**
	 * Returns card_lasttime, the value passed as the constructor's fifth argument.
	 */
	public String getCardListTime() {
		return card_lasttime;
	}
	
	public String getUserCardnum() {
		return card_num;
	}

}
