/*
 * Defines the drawings table for BuildDBRow, giving its column names, the allowed-field list used
 * for key checks and for the completeness test, and a parallel debug table name with its own field
 * list.
 */
package com.dalrivo.database;

public class TableDraws extends BuildDBRow{
	
	public static final String TABLE_NAME = "TestImages";
	public static final String UPLOAD_USER = "UploadUserObjectId";
	// Drawing
	public static final String PREVIEW_IMAGE = "PreviewImage";
	public static final String UPLOADED_DRAWS = "UploadedDraws";
	public static final String UPLOADED_JSON = "UploadedJson";
	public static final String PREVIEW_THUMBNAIL = "PreviewThumbnail";

	public static final String DRAW_NAME = "Drawname";
	

	// User
	public static final String FACEBOOK_ID = "FacebookId";
	public static final String DOWNLOAD_COUNT = "downloadCount";
	public static final String USERNAME = "username";


	// Slide Settings
	public static final String HAVE_BATTERY = "HaveBattery";
	public static final String HAVE_DATE = "HaveDate";
	public static final String CLOCK24 = "Clock24"; 

	/**
	 * CREATED_AT is not in ALL_FIELDS, so addValue and createOrChangeValue refuse it, though it
	 * can still be passed to the query helpers.
	 */
	public static final String CREATED_AT = "createdAt";
	
	public static final String IS_FEATURED = "IsFeatured";
	
	
	/**
	 * Thirteen columns; with the mandatory flag on, all thirteen must be staged before
	 * saveDataToDb writes a row.
	 */
	public final static String[] ALL_FIELDS={
		PREVIEW_IMAGE,
		UPLOADED_DRAWS,
		FACEBOOK_ID,
		
		CLOCK24,
		HAVE_BATTERY,
		HAVE_DATE,
		DRAW_NAME,
		PREVIEW_THUMBNAIL,
		UPLOADED_JSON,
		UPLOAD_USER,
		DOWNLOAD_COUNT,
		USERNAME,
		IS_FEATURED

		};	

	
	// Used For Debug
	public static final String DEBUG_TABLE_NAME = "DebugTestImages";
	/**
	 * Holds the same entries as ALL_FIELDS except DOWNLOAD_COUNT, leaving twelve.
	 */
	public final static String[] DEBBUG_ALL_FIELDS=
	{
		PREVIEW_IMAGE,
		UPLOADED_DRAWS,
		FACEBOOK_ID,
		
		CLOCK24,
		HAVE_BATTERY,
		HAVE_DATE,
		DRAW_NAME,
		PREVIEW_THUMBNAIL,
		UPLOADED_JSON,
		UPLOAD_USER,
		USERNAME,
		IS_FEATURED
		
	};
	

	public TableDraws(boolean allFieldsAreMandatory) {
		super(allFieldsAreMandatory);
	}
	
	public String[] getAllFields(){
		return ALL_FIELDS;
	}
	
	public String getTableName(){
		return TABLE_NAME;
	}
	
	public String getDebugTableName(){
		return DEBUG_TABLE_NAME;
	}
	
	public String[] getDebbugAllFields(){
		return DEBBUG_ALL_FIELDS;
	}
	
	/**
	 * Static, so callers can name the table without an instance, and it returns the regular name
	 * rather than DEBUG_TABLE_NAME.
	 */
	public static String getSuitableDbName(){
		return TABLE_NAME;
	}	

}
