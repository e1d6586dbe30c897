/*
 * Stages column values for one row of a Parse table in a map, then copies them into a ParseObject
 * and saves it with a blocking call. Subclasses supply the table name and the list of allowed
 * columns, and any key outside that list is refused. When the mandatory flag is set, a save
 * happens only once every listed column has a value. The query and update helpers run blocking
 * find and save calls against the same table.
 */
package com.dalrivo.database;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public abstract class BuildDBRow {
	
	protected HashMap<String, Object> _dataToStore;
	protected boolean _allFieldsAreMandatory;

	public BuildDBRow(boolean allFieldsAreMandatory){
		_allFieldsAreMandatory = allFieldsAreMandatory;
		_dataToStore = new HashMap<String, Object>();
	}
	
	public ParseObject saveDataToDb() throws ParseException{
		ParseObject parseObj = null;
		// Returns null instead of throwing when a required column is still missing, so callers
		// must check for null.
		if(_allFieldsAreMandatory && !isAllFieldsAreStored()) return null;
		parseObj = createRowData();
		parseObj.save();
		return parseObj;
	}
	
	/**
	 * Accepts only keys not yet staged: it returns false for a key already present, even with an
	 * equal value, and false for a key not in getAllFields.
	 */
	public boolean addValue(String key,Object object){
		if(_dataToStore.containsKey(key)) return false;
		return createOrChangeValue(key,object);
	}
	
	public boolean removeValue(String key){
		// Reports whether the key was staged before removal, and removing an absent key does
		// nothing and returns false.
		boolean stored = _dataToStore.containsKey(key);
		_dataToStore.remove(key);		
		return stored;
	}	
	
	public boolean createOrChangeValue(String key,Object object){
		boolean success = false;
		if(isValidKey(key)){
			_dataToStore.put(key,object);
			success = true;
		}
		
		return success;
	}	

	public boolean isValidKey(String key){
		boolean valid = false;
		String [] allFields = getAllFields();
		
		for(int i = 0; i < allFields.length; i++){
			if(allFields[i].equals(key)){
				valid = true;
				break;
			}
		}
		
		return valid;
	}
	
	public boolean isAllFieldsAreStored(){
		boolean allFilled = false;
		String [] allFields = getAllFields();
		// Only listed keys can be staged, so an equal size plus every field present means all are
		// filled; with 3 of 4 fields staged, this size check already returns false.
		if(_dataToStore.size() != allFields.length) return allFilled;
		for(int i = 0; i < allFields.length; i++){
			if(!_dataToStore.containsKey(allFields[i]))
				return allFilled;
		}
			
		allFilled = true;
		return allFilled;		
	}
	
	public abstract String[] getAllFields();
	
	public ParseObject createRowData(){
		String tableName = getTableName();
		ParseObject parseObj = new ParseObject(tableName);

		Set<Entry<String, Object>> entries = _dataToStore.entrySet();
		
		for (Entry<String, Object> entry : entries) {
			String key = entry.getKey();
			Object obj = entry.getValue();
			parseObj.put(key, obj);
		}
		
		return parseObj;
	}
	
	public List<ParseObject> makeQueryMultipleWhere(HashMap<String, Object> values)throws ParseException {
		String tableName = getTableName();
		
		ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);

		Set<Entry<String, Object>> entries = values.entrySet();
		
		for (Entry<String, Object> entry : entries) {
			String key = entry.getKey();
			Object obj = entry.getValue();
			query.whereEqualTo(key, obj);
		}
		List<ParseObject> queryData = query.find();
		return queryData;
		
	}
	
	public List<ParseObject> makeQueryWhere(String key,Object value)throws ParseException {
		String tableName = getTableName();
		
		ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);
		query.whereEqualTo(key, value);
		List<ParseObject> queryData = query.find();
		return queryData;		
	}
	
	public void updateValues(final ParseObject parseObject, final String[] keys,final Object[] value)throws ParseException{
		// Keys and values are paired by index, so value needs at least as many entries as keys.
		for(int i = 0; i < keys.length; i++){
			parseObject.put(keys[i], value[i]);
		}
			
		parseObject.save();
		
	}
	
	public void updateValue(final ParseObject parseObject, final String key,final Object value)throws ParseException{
		parseObject.put(key, value);
			
		parseObject.save();
		
	}	
	
	public abstract String getTableName();
	public abstract String getDebugTableName();
	public abstract String[] getDebbugAllFields();
	
}
