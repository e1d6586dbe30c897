/*
 * Defines a table linking users to drawings for BuildDBRow, with four allowed columns and a debug
 * table that has an identical field list.
 */
package com.dalrivo.database;

public class TableUsersAndDraws extends BuildDBRow {
	
	
	public static final String TABLE_NAME = "UsersAndDraws";
	
	public final static String FACEBOOK_ID = "FacebookId";
	public final static String DRAW_ID = "DrawId";
	/**
	 * The stored column name is "IsUpload", so code should use this constant rather than a
	 * spelled-out string.
	 */
	public final static String IS_UPLOADED = "IsUpload";
	public final static String USER_OBJECT_ID = "UserObjectId";
	
	/**
	 * With the mandatory flag on, all four columns must be staged before saveDataToDb writes a
	 * row.
	 */
	public final static String[] ALL_FIELDS=
	{
		FACEBOOK_ID,
		DRAW_ID,
		IS_UPLOADED,
		USER_OBJECT_ID

		};	

	// Used For Debug
	public static final String DEBUG_TABLE_NAME = "DebugUsersAndDraws";
	public final static String[] DEBBUG_ALL_FIELDS=
	{
		FACEBOOK_ID,
		DRAW_ID,
		IS_UPLOADED,
		USER_OBJECT_ID
	};
	
	
	public TableUsersAndDraws(boolean allFieldsAreMandatory) {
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
	 * Returns TABLE_NAME, not DEBUG_TABLE_NAME.
	 */
	public static String getSuitableDbName(){
		return TABLE_NAME;
	}

}
