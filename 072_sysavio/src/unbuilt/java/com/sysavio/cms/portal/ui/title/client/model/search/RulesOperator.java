/*
 * Operator set for rule criteria. It takes the base per-type lists and appends more operators:
 * length comparisons, regex and, on the category path, the tier operators for strings, and
 * evalChildFields for complex fields.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;

import java.util.List;

public class RulesOperator extends SearchOperator
{
	public RulesOperator()
	{
		
	}
	/**
	 * Built through the keyed constructor, so it is registered in the shared map under
	 * "EVALCHILDFIELDS", but only once this class has been initialized.
	 */
	public static final RulesOperator EVALCHILDFIELDS = new RulesOperator("evalChildFields",ParamType.COMPLEX,false);
	
	public static SearchOperator lookup(String operator)
	{
		return SearchOperator.lookup(operator);
	}
	protected RulesOperator(String key, ParamType paramType,boolean useSuggestedValues)
	{
		super(key,paramType,useSuggestedValues);
	}
	/**
	 * The cast relies on the base method building an SoArrayList. The added operators all have
	 * useSuggestedValues false, so they are dropped when the field does not support other values.
	 */
	protected List<SearchOperator> stringDataType(IFieldTreeObject obj)
	{
		SoArrayList result = (SoArrayList)super.stringDataType(obj);
		result.add(SearchOperator.LENGTHEQUALS);
		result.add(SearchOperator.LENGTHGREATERTHAN);
		result.add(SearchOperator.LENGTHLESSTHAN);
		result.add(SearchOperator.REGEX);
		addCategoryOperators(obj.getField(),result);
		return result;
	}
	@Override
	protected List<SearchOperator> complexDataType(IFieldTreeObject obj)
	{
		SoArrayList result = (SoArrayList)super.complexDataType(obj);
		result.add(EVALCHILDFIELDS);
		return result;
	}
	public boolean allowsAssets()
	{
		return true;
	}
	
	
}
