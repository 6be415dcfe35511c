/*
 * Builds a list-membership filter for one metadata field. createEntity adds to the given asset
 * entity a nested field entity that matches this field's ttvXPath and tests its value column
 * against every string in values with the stored operator. The value column and its search type
 * come from FieldInfo helpers, and the asset-type test is added only when the superclass supplies
 * one.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.driver.search.ListParameter;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;

import java.util.List;

public class ListFieldInfo extends FieldInfo {
	
	TreLogicalOperator operator;
	List<String> values;
	
	/**
	 * Operator defaults to IN, and isConjunction to true, in every constructor but the
	 * four-argument one.
	 */
	public ListFieldInfo(){
		operator=TreLogicalOperator.IN;
		isConjunction=true;
	}
	
	public ListFieldInfo(String ttvxpath,List<String> values){
		this.ttvxpath=ttvxpath;
		operator=TreLogicalOperator.IN;
		this.values=values;
		isConjunction=true;
	}

	public ListFieldInfo(String ttvxpath,List<String> values, TreLogicalOperator operator){
		this.ttvxpath=ttvxpath;
		this.operator=operator;
		this.values=values;
		isConjunction=true;
	}
	
	public ListFieldInfo(String ttvxpath,List<String> values, TreLogicalOperator operator, boolean isConjunction){
		this.ttvxpath=ttvxpath;
		this.operator=operator;
		this.values=values;
		this.isConjunction=isConjunction;
	}
	
	/**
	 * @return the operator
	 */
	public TreLogicalOperator getOperator() {
		return operator;
	}

	/**
	 * @return the values
	 */
	public List<String> getValues() {
		return values;
	}

	/**
	 * @param values the values to set
	 */
	public void setValues(List<String> values) {
		this.values = values;
	}

	/**
	 * Changes from
	 * assetQuery:Entity, field:Entity, asset:Entity,...field(ttvxpath=X)
	 * to
	 * assetQuery:Entity,...field:Entity,...field(ttvxpath=X)
	 */
	@Override
	public void createEntity(String property,Entity assetEntity){
		String valueColumnName = "";
		SearchType searchType = SearchType.STRING;
		
		Entity field = new Entity("field", property, "f");;	//f used so that we have aliases for the subquery extension that is made onto this filed(sub) entity
					
		field.addParameter(new ValueParameter(AssetSearchKey.TTV_XPATH.toString(), SearchType.STRING, ttvxpath, SearchOperator.EQUAL));
		valueColumnName = getValueColumnName();
		searchType = getSearchTypeBasedOnColumn(valueColumnName);
		// SearchOperator.valueOf takes the operator's key, so a key that names no SearchOperator
		// constant makes it throw IllegalArgumentException.
		ListParameter listParam = new ListParameter(valueColumnName,ignoreCase,searchType,SearchOperator.valueOf(getOperator().toString()));
		// values must be set before createEntity; a null list throws NullPointerException here,
		// and an empty list adds a list parameter holding no values.
		for (String value:values) {
			listParam.addValue(value);
		}
		field.addParameter(listParam);
		
		// A null result leaves the field entity without an asset-type restriction.
		ValueParameter assetTypeParam = addAssetTypeCriteria();
		if (assetTypeParam != null) {
			field.addParameter(assetTypeParam);
		}
		assetEntity.addParameter(field, isConjunction());

	}

}
