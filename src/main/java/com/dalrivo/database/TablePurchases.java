/*
 * Defines the purchases table for BuildDBRow with three allowed columns, and the debug field list
 * repeats them, so both tables accept the same keys.
 */
package com.dalrivo.database;

public class TablePurchases extends BuildDBRow {
	
	public static final String TABLE_NAME = "Purchases";
	/**
	 * This is the same string as the FacebookId columns in the other tables.
	 */
	public final static String FACEBOOK_ID = "FacebookId";
	public final static String AMOUNT = "Amount";
	public final static String GOOGLE_ORDER_ID = "google_order_id";
	
	
	
	public final static String[] ALL_FIELDS= 
	{
		FACEBOOK_ID,
		AMOUNT,
		GOOGLE_ORDER_ID,
	};	
	
	// Used For Debug
	public static final String DEBUG_TABLE_NAME = "DebugPurchases";
	public final static String[] DEBBUG_ALL_FIELDS=
	{
		FACEBOOK_ID,
		AMOUNT,
		GOOGLE_ORDER_ID,
	};

	public TablePurchases(boolean allFieldsAreMandatory) {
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
	 * A static lookup of the regular table name that needs no instance.
	 */
	public static String getSuitableDbName(){
		return TABLE_NAME;
	}	

}
