/*
 * Search operators a criteria editor can offer, as shared constants that each carry a key, the
 * kind of right-hand parameter they take and whether they work with suggested values. Each keyed
 * constructor call registers the operator in a static map that valueOf, values and lookup read.
 * getOperators picks a list for a field by its data type. Each list is built in an SoArrayList,
 * which drops operators the field cannot take, and subclasses override the per-type builders to
 * add more.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.model.datatype.BooleanDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.FloatDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * To add a new operator:
 * 	1. Create the new operator with the other operator constants below.
 *  2. Determine which datatypes your new operator can validly support.
 *      1. Add the operator to the operator list method of each of those data types.
 */
public class SearchOperator implements IsSerializable
{
	/**
	 * Filled by the keyed constructor and keyed by the upper-cased operator key. A later operator
	 * whose key matches ignoring case replaces the earlier entry.
	 */
	protected static HashMap<String, SearchOperator> valueLookup = new HashMap<String, SearchOperator>();
	

	//FIXME: gotta be a better way to do this.
	public static final SearchOperator EQUAL = new SearchOperator("equal",ParamType.VALUE,true);
	public static final SearchOperator LESSTHAN = new SearchOperator("lessThan",ParamType.VALUE,false);
	public static final SearchOperator LESSTHANEQUAL = new SearchOperator("lessThanEqual",ParamType.VALUE,false);
	public static final SearchOperator GREATERTHAN = new SearchOperator("greaterThan",ParamType.VALUE,false);
	public static final SearchOperator GREATERTHANEQUAL = new SearchOperator("greaterThanEqual",ParamType.VALUE,false);
	/**
	 * IN is the only LIST operator, so it alone is multiValued. EQUAL and IN are the only
	 * constants here built with useSuggestedValues true.
	 */
	public static final SearchOperator IN = new SearchOperator("in",ParamType.LIST,true);
	/**
	 * ISEMPTY and CONTAINSUNPARSABLE take no right-hand value (NONE), so hasRightSide is false for
	 * them.
	 */
	public static final SearchOperator ISEMPTY = new SearchOperator("isEmpty",ParamType.NONE,false);
	public static final SearchOperator STARTSWITH = new SearchOperator("startsWith",ParamType.VALUE,false);
	public static final SearchOperator ENDSWITH = new SearchOperator("endsWith",ParamType.VALUE,false);
	public static final SearchOperator CONTAINS=new SearchOperator("contains",ParamType.VALUE,false);
	public static final SearchOperator LENGTHEQUALS = new SearchOperator("lengthEquals",ParamType.VALUE,false);
	public static final SearchOperator LENGTHLESSTHAN = new SearchOperator("lengthLessThan",ParamType.VALUE,false);
	public static final SearchOperator LENGTHGREATERTHAN = new SearchOperator("lengthGreaterThan",ParamType.VALUE,false);
	public static final SearchOperator LESSTHANTODAY = new SearchOperator("lessThanToday", ParamType.VALUE,false);
	public static final SearchOperator GREATERTHANTODAY = new SearchOperator("greaterThanToday", ParamType.VALUE,false);
	public static final SearchOperator REGEX = new SearchOperator("regex", ParamType.VALUE,false);
	public static final SearchOperator CONTAINSUNPARSABLE = new SearchOperator("containsUnparsable",ParamType.NONE,false);
	
	/**
	 * The tier operators reach a list only through addCategoryOperators, for a field whose path
	 * equals CATEGORY_XPATH.
	 */
	public static final SearchOperator TIER1EQUALS = new SearchOperator("tier1Equals",ParamType.VALUE,false);
	public static final SearchOperator TIER2EQUALS = new SearchOperator("tier2Equals",ParamType.VALUE,false);
	public static final SearchOperator TIER3EQUALS = new SearchOperator("tier3Equals",ParamType.VALUE,false);
	public static final SearchOperator TIER4EQUALS = new SearchOperator("tier4Equals",ParamType.VALUE,false);
	public static final String CATEGORY_XPATH = "/tns:Fields/tns:Category/tns:Text";

	/**
	 * Case-sensitive key used by toString, equals and hashCode; only the registry copy is
	 * upper-cased.
	 */
	private String key;
	private ParamType searchParamType;
	private boolean useSuggestedValues = false;
	
	/**
	 * No-argument form for GWT serialization. It leaves key null and registers nothing.
	 */
	public SearchOperator() {}
	protected SearchOperator(String key, ParamType paramType,boolean useSuggestedValues)
	{
		this.key = key;
		searchParamType = paramType;
		this.useSuggestedValues = useSuggestedValues;
		// Registration runs during static initialization, so the map holds a subclass's constants
		// only after that subclass has loaded.
		valueLookup.put(key.toUpperCase(), this);
	}
	
	public String toString()
	{
		return key;
	}
	public ParamType getParamType()
	{
		return searchParamType;
	}
	/**
	 * True for VALUE, LIST and RANGE, false for COMPLEX and NONE. For example, EQUAL has a right
	 * side and ISEMPTY does not.
	 */
	public boolean hasRightSide()
	{
		return (searchParamType == ParamType.VALUE || searchParamType == ParamType.LIST || 
				searchParamType == ParamType.RANGE );
	}
	/**
	 * Exact map lookup against upper-cased keys: valueOf("EQUAL") finds EQUAL, while
	 * valueOf("equal") returns null.
	 */
	public static SearchOperator valueOf(String key)
	{
		return valueLookup.get(key);
	}
	public static Collection<SearchOperator> values()
	{
		return valueLookup.values();
	}
	/**
	 * Case-insensitive linear scan of the registry, so "equal" and "EQUAL" both return EQUAL. It
	 * returns null when no key matches, including for a null argument.
	 */
	public static SearchOperator lookup(String operator)
	{
		Collection<SearchOperator> values = values();
		Iterator<SearchOperator> itr = values.iterator();
		while (itr.hasNext())
		{
			SearchOperator val = itr.next();
			if (val.key.equalsIgnoreCase(operator))
				return val;
		}
		return null;
	}

	public boolean multiValued()
	{
		return this.searchParamType == ParamType.LIST;
	}
	/**
	 * Chooses the builder through instanceof checks on the field's data type. The builders are
	 * overridable, so the result depends on the class this is called on: a RulesOperator adds
	 * length and regex operators for strings.
	 */
	public List<SearchOperator> getOperators(IFieldTreeObject field)
	{
		
		UIFieldDataType dataType = field.getDataType();

		// A field without a data type is treated as complex.
		if (dataType == null)
			return complexDataType(field);
		if (dataType instanceof StringDataType)
			return stringDataType(field);
		if (dataType instanceof IntegerDataType)
			return integerDataType(field);
		if (dataType instanceof FloatDataType)
			return floatDataType(field);
		if (dataType instanceof DateDataType)
			return dateDataType(field);
		if (dataType instanceof TimeDataType)
			return timeDataType(field);
		if (dataType instanceof BooleanDataType)
			return booleanDataType(field);

		// A data type not matched above yields an empty list.
		return new SoArrayList(field);
	}
	/**
	 * On a field whose supportsOther is false this list ends up empty, because neither operator
	 * uses suggested values.
	 */
	protected List<SearchOperator> complexDataType(IFieldTreeObject obj)
	{
		List<SearchOperator> result = new SoArrayList(obj);
		result.add(ISEMPTY);
		result.add(CONTAINSUNPARSABLE);
		return result;
	}
	/**
	 * The order here is the order offered. With supportsOther false, only EQUAL and IN remain.
	 */
	protected List<SearchOperator> stringDataType(IFieldTreeObject obj)
	{
		List<SearchOperator> result = new SoArrayList(obj);
		result.add(EQUAL);
		result.add(IN);
		result.add(CONTAINS);
		result.add(STARTSWITH);
		result.add(ENDSWITH);
		result.add(ISEMPTY);
		return result;
	}
	protected List<SearchOperator> integerDataType(IFieldTreeObject obj)
	{
		List<SearchOperator> result = new SoArrayList(obj);
		result.add(EQUAL);
		result.add(LESSTHAN);
		result.add(LESSTHANEQUAL);
		result.add(GREATERTHAN);
		result.add(GREATERTHANEQUAL);
		result.add(IN);
		// CONTAINSUNPARSABLE follows ISEMPTY for every field except one whose getField() equals
		// "id".
		result.add(ISEMPTY);
		// FIXME: this condition needs to be refactored in order to make this function
		// more general purpose.
		if (!obj.getField().equals("id"))
			result.add(CONTAINSUNPARSABLE);
		return result;
	}
	protected List<SearchOperator> floatDataType(IFieldTreeObject obj)
	{
		List<SearchOperator> result = new SoArrayList(obj);
		result.add(EQUAL);
		result.add(LESSTHAN);
		result.add(LESSTHANEQUAL);
		result.add(GREATERTHAN);
		result.add(GREATERTHANEQUAL);
		result.add(IN);
		result.add(ISEMPTY);
		result.add(CONTAINSUNPARSABLE);
		return result;
	}
	protected List<SearchOperator> booleanDataType(IFieldTreeObject obj)
	{
		List<SearchOperator> result = new SoArrayList(obj);
		result.add(EQUAL);
		result.add(ISEMPTY);
		return result;
	}
	
	/**
	 * Only dates get LESSTHANTODAY and GREATERTHANTODAY, each placed after the matching plain
	 * comparison.
	 */
	protected List<SearchOperator> dateDataType(IFieldTreeObject obj)
	{
		List<SearchOperator> result = new SoArrayList(obj);
		result.add(EQUAL);
		result.add(LESSTHAN);
		result.add(LESSTHANEQUAL);
		result.add(LESSTHANTODAY);
		result.add(GREATERTHAN);
		result.add(GREATERTHANEQUAL);
		result.add(GREATERTHANTODAY);
		result.add(ISEMPTY);
		result.add(CONTAINSUNPARSABLE);
		return result;
	}
	/**
	 * Unlike dates, time offers neither IN nor CONTAINSUNPARSABLE.
	 */
	protected List<SearchOperator> timeDataType(IFieldTreeObject obj)
	{
		List<SearchOperator> result = new SoArrayList(obj);
		result.add(EQUAL);
		result.add(LESSTHAN);
		result.add(LESSTHANEQUAL);
		result.add(GREATERTHAN);
		result.add(GREATERTHANEQUAL);
		result.add(ISEMPTY);
		return result;
	}
	/**
	 * Appends the four tier operators in order, and only on an exact, case-sensitive match with
	 * CATEGORY_XPATH; any other path leaves the list unchanged.
	 */
	protected void addCategoryOperators(String xpath, List<SearchOperator> list)
	{
		if (xpath.equals(CATEGORY_XPATH))
		{
			list.add(TIER1EQUALS);
			list.add(TIER2EQUALS);
			list.add(TIER3EQUALS);
			list.add(TIER4EQUALS);
		}
	}
   
	/**
	 * Two operators are equal when their keys match exactly, whatever their class or parameter
	 * type. hashCode uses the same key, so the two methods agree.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof SearchOperator)
			return ((SearchOperator)o).key.equals(key);
		return false;
	}
	public int hashCode()
	{
		return key == null ? 0 : key.hashCode();
	}
	public boolean allowsAssets()
	{
		return true;
	}
	/**
	 * SoArrayList.add reads this to decide whether the operator is kept on a field that does not
	 * support other values.
	 */
	public boolean useSuggestedValues()
	{
		return useSuggestedValues;
	}
}
