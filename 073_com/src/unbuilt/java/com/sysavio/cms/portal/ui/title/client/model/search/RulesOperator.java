/*
 * Search operator for rules. Starting from the lists the base SearchOperator builds, it adds the
 * length and regex operators plus category operators for string fields, and the evalChildFields
 * operator for complex fields.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import java.util.List;

public class RulesOperator extends SearchOperator {
	
	/**
	 * Shared instance that complexDataType appends. It is built with the COMPLEX parameter type.
	 */
	public static final RulesOperator EVALCHILDFIELDS = new RulesOperator("evalChildFields", ParamType.COMPLEX);

	public RulesOperator(){

	}
	
	/**
	 * Hands the lookup to SearchOperator.lookup, so the result is whatever the base class returns
	 * for the key.
	 */
	public static SearchOperator lookup(String operator){
		return SearchOperator.lookup(operator);
	}
	
	protected RulesOperator(String key,
			ParamType paramType) {
		super(key, paramType);
	}

	protected List<SearchOperator> stringDataType(String xpath){
		List<SearchOperator> result = super.stringDataType(xpath);
		result.add(SearchOperator.LENGTHEQUALS);
		result.add(SearchOperator.LENGTHGREATERTHAN);
		result.add(SearchOperator.LENGTHLESSTHAN);
		result.add(SearchOperator.REGEX);
		// Category operators depend on the xpath, so they are added to the list after the fixed
		// ones.
		addCategoryOperators(xpath, result);
		return result;
	}
	
	protected List<SearchOperator> complexDataType(String xpath){
		List<SearchOperator> result = super.complexDataType(xpath);
		result.add(EVALCHILDFIELDS);
		return result;
	}
	
	public boolean allowsAssets(){
		return true;
	}

}
