/*
 * Uses the base string operators plus LENGTHEQUALS, LENGTHGREATERTHAN, LENGTHLESSTHAN, REGEX and
 * the xpath's category operators. Unlike RulesOperator, it leaves complex fields with only what
 * the base class returns.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import java.util.List;

/*
 * Refinement of SearchOperator for title searches.
 */
public class TitleOperator extends SearchOperator {

	public TitleOperator(){

	}
	
	/**
	 * Lookup goes to SearchOperator.lookup, so the result is whatever the base class returns for
	 * the key.
	 */
	public static SearchOperator lookup(String operator){
		return SearchOperator.lookup(operator);
	}
	
	protected TitleOperator(String key,
			ParamType paramType) {
		super(key, paramType);
	}

	protected List<SearchOperator> stringDataType(String xpath){
		List<SearchOperator> result = super.stringDataType(xpath);
		result.add(SearchOperator.LENGTHEQUALS);
		result.add(SearchOperator.LENGTHGREATERTHAN);
		result.add(SearchOperator.LENGTHLESSTHAN);
		result.add(SearchOperator.REGEX);
		addCategoryOperators(xpath, result);
		return result;
	}
	
	public boolean allowsAssets(){
		return true;
	}

}
