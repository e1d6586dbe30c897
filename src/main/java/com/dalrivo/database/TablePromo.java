/*
 * Defines the promotion table for BuildDBRow with four allowed columns, plus a debug table name
 * whose field list matches the regular one.
 */
package com.dalrivo.database;

public class TablePromo extends BuildDBRow{
	
	public static final String TABLE_NAME = "TablePromo";
	/**
	 * Rows are stored under these short string values, so queries must pass the constants and not
	 * the field names.
	 */
	public static final String PromoStart = "ps";
	public static final String PromoEnd = "pe";
	public static final String PromoValid = "pv";
	public static final String INITIAL_CREDIT = "InitialCredit";
	
	
	public final static String[] ALL_FIELDS= 
	{
		PromoStart,
		PromoEnd,
		PromoValid,
		INITIAL_CREDIT
	};
	
	// Used For Debug
	public static final String DEBUG_TABLE_NAME = "DebugTablePromo";
	public final static String[] DEBBUG_ALL_FIELDS=
	{
		PromoStart,
		PromoEnd,
		PromoValid,
		INITIAL_CREDIT
	};
	
	public TablePromo(boolean allFieldsAreMandatory) {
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
	 * Returns the regular table name, not DEBUG_TABLE_NAME, and needs no instance.
	 */
	public static String getSuitableDbName(){
		return TABLE_NAME;
	}

}
