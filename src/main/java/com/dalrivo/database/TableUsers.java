/*
 * Defines the users table for BuildDBRow with eight allowed columns, a debug table whose field
 * list is identical, and a static accessor for the regular name.
 */
package com.dalrivo.database;

import com.parse.ParseObject;

public class TableUsers extends BuildDBRow{
	
	//Table Users
	public static final String TABLE_NAME = "Users";
	
	
	public final static String FACEBOOK_ID = "FacebookId";
	/**
	 * The column is stored as "UserName" here, while TableDraws uses "username", so each table
	 * must be queried with its own constant.
	 */
	public final static String USERNAME = "UserName";
	
	public final static String TOTAL_MY_DRAW_DOWNLOAD = "TotalMyDrawDownload";
	public final static String DOWNLOAD_CREDIT = "DownloadCredit";

	public final static String OLD_GUEST_ID = "OldGuestId"; 
	
	// Counter
	public final static String VIDEOES_COMPLETED = "VideosCompleted"; 
	
	public final static String BLOCKED_USER = "Blocked"; 
	public final static String BLOCKED_USER_DOWNLOAD = "BlockedDownload"; 
	
	/**
	 * With the mandatory flag on, all eight of these must be staged before a row is saved.
	 */
	public final static String[] ALL_FIELDS=
	{
		FACEBOOK_ID,
		USERNAME,
		TOTAL_MY_DRAW_DOWNLOAD,
		DOWNLOAD_CREDIT,
		OLD_GUEST_ID,
		BLOCKED_USER,
		BLOCKED_USER_DOWNLOAD,
		VIDEOES_COMPLETED

		};	

	// Used For Debug
	public static final String DEBUG_TABLE_NAME = "DebugUsers";
	public final static String[] DEBBUG_ALL_FIELDS=
	{
		FACEBOOK_ID,
		USERNAME,
		TOTAL_MY_DRAW_DOWNLOAD,
		DOWNLOAD_CREDIT,
		OLD_GUEST_ID,
		BLOCKED_USER,
		BLOCKED_USER_DOWNLOAD,
		VIDEOES_COMPLETED
	};
	
	/**
	 * A new, unsaved ParseObject for the Users table is created along with each TableUsers
	 * instance.
	 */
	ParseObject defImage = new ParseObject(TABLE_NAME);

	public TableUsers(boolean allFieldsAreMandatory) {
		super(allFieldsAreMandatory);
	}
	
	@Override
	public String[] getAllFields() {
		return ALL_FIELDS;
	}
	

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	public String getDebugTableName(){
		return DEBUG_TABLE_NAME;
	}
	
	public String[] getDebbugAllFields(){
		return DEBBUG_ALL_FIELDS;
	}

	/**
	 * Returns TABLE_NAME, not DEBUG_TABLE_NAME, without needing an instance.
	 */
	public static String getSuitableDbName(){
		return TABLE_NAME;
	}

}
