/*
 * Matches one ttvxpath against a list of values, by default with IN and with conjunction set.
 * createEntity builds a field sub-entity made of an equality on ttvXPath, a list parameter on the
 * value column chosen by the path's mapped data type, and an optional parent asset type. It then
 * attaches that sub-entity to the asset entity.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.driver.search.ListParameter;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;

import java.util.List;

public class ListFieldInfo extends FieldInfo {

	SearchOperator operator;
	List<String> values;
	
	
	
	
	/**
	 * Leaves ttvxpath and values null; createEntity iterates values, so setValues must be called
	 * before it.
	 */
	public ListFieldInfo() {
		this.operator = SearchOperator.IN;
		this.isConjunction = true;
	}

	public ListFieldInfo(String ttvxpath, List<String> values) {
		this.ttvxpath = ttvxpath;
		this.operator = SearchOperator.IN;
		this.values = values;
		this.isConjunction = true;
	}

	public ListFieldInfo(String ttvxpath, List<String> values, SearchOperator operator) {
		this.ttvxpath = ttvxpath;
		this.operator = operator;
		this.values = values;
		this.isConjunction = true;
	}

	public ListFieldInfo(String ttvxpath, List<String> values, SearchOperator operator, boolean isConjunction) {
		this.ttvxpath = ttvxpath;
		this.operator = operator;
		this.values = values;
		this.isConjunction = isConjunction;
	}
	
	public SearchOperator getOperator() {
		return operator;
	}
	
	public List<String> getValues() {
		return values;
	}
	
	public void setValues(List<String> values) {
		this.values = values;
	}

	@Override
	public void createEntity(String property, Entity assetEntity) {
		
		String valueColumnName = "";
		SearchType searchType = SearchType.STRING;
		
		Entity field = new Entity("field", property, "f");
		field.addParameter(new ValueParameter("ttvXPath", SearchType.STRING, ttvxpath, SearchOperator.EQUAL));
		
		valueColumnName = getValueColumnName();
		searchType = getSearchTypeBasedOnColumn(valueColumnName);
		
		ListParameter listParam = new ListParameter(valueColumnName, ignoreCase, searchType, getOperator());
		
		// Values are added as given, so an empty list yields a list parameter with no values.
		for(String value:values)
			listParam.addValue(value);
		
		field.addParameter(listParam);
		
		ValueParameter assetTypeParam = addAssetTypeCriteria(); 
		if (assetTypeParam != null) 
			field.addParameter(assetTypeParam);			
		
		// isConjunction is passed along to decide how this field combines with the entity's other
		// conditions.
		assetEntity.addParameter(field, isConjunction());
	}
	
}
