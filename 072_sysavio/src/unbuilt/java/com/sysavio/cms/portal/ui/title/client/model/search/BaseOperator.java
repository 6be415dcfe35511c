/*
 * Keeps a registry of named search operators and chooses which ones a field offers. Each constant
 * is built through the protected constructor, which also stores it in the shared valueLookup map
 * under its upper-cased key, so lookup, valueOf and values all read that one map. getOperators
 * looks at the field's data type and hands off to one protected builder per type. Each builder
 * fills a SoArrayList in display order, and a subclass can override a builder to change that list.
 * Equality and hashing depend on the key alone.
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

public class BaseOperator implements IsSerializable {
	/**
	 * Must stay declared before the constants, because static fields initialize in textual order
	 * and each constant's constructor puts itself here; declared below them, this map would still
	 * be null at those puts. Keys are upper-cased, so "lessThan" is stored as "LESSTHAN", and a
	 * later operator with the same key replaces the earlier one.
	 */
	protected static HashMap<String, BaseOperator> valueLookup = new HashMap<String, BaseOperator>();
	public static final BaseOperator EQUAL = new BaseOperator("equal", ParamType.VALUE, true, false);
	public static final BaseOperator LESSTHAN = new BaseOperator("lessThan", ParamType.VALUE);
	public static final BaseOperator LESSTHANEQUAL = new BaseOperator("lessThanEqual", ParamType.VALUE);
	public static final BaseOperator GREATERTHAN = new BaseOperator("greaterThan", ParamType.VALUE);
	public static final BaseOperator GREATERTHANEQUAL = new BaseOperator("greaterThanEqual", ParamType.VALUE);
	public static final BaseOperator IN = new BaseOperator("in", ParamType.LIST, true, false);
	public static final BaseOperator ISEMPTY = new BaseOperator("isEmpty", ParamType.NONE);
	public static final BaseOperator STARTSWITH = new BaseOperator("startsWith", ParamType.VALUE);
	public static final BaseOperator ENDSWITH = new BaseOperator("endsWith", ParamType.VALUE);
	public static final BaseOperator CONTAINS = new BaseOperator("contains", ParamType.VALUE);
	public static final BaseOperator LENGTHEQUALS = new BaseOperator("lengthEquals", ParamType.VALUE);
	public static final BaseOperator LENGTHLESSTHAN = new BaseOperator("lengthLessThan", ParamType.VALUE);
	public static final BaseOperator LENGTHGREATERTHAN = new BaseOperator("lengthGreaterThan", ParamType.VALUE);
	public static final BaseOperator LESSTHANTODAY = new BaseOperator("lessThanToday", ParamType.VALUE);
	public static final BaseOperator EQUALTOTODAY = new BaseOperator("equalToToday", ParamType.VALUE);
	public static final BaseOperator GREATERTHANTODAY = new BaseOperator("greaterThanToday", ParamType.VALUE);
	public static final BaseOperator REGEX = new BaseOperator("regex", ParamType.VALUE);
	public static final BaseOperator CONTAINSUNPARSABLE = new BaseOperator("containsUnparsable", ParamType.NONE);
	public static final BaseOperator TIER1EQUALS = new BaseOperator("tier1Equals", ParamType.VALUE);
	public static final BaseOperator TIER2EQUALS = new BaseOperator("tier2Equals", ParamType.VALUE);
	public static final BaseOperator TIER3EQUALS = new BaseOperator("tier3Equals", ParamType.VALUE);
	public static final BaseOperator TIER4EQUALS = new BaseOperator("tier4Equals", ParamType.VALUE);
	public static final BaseOperator MISSINGCONTENT = new BaseOperator("missingContent", ParamType.NONE);
	public static final BaseOperator EVALCHILDFIELDS = new BaseOperator("evalChildFields", ParamType.COMPLEX);
	public static final BaseOperator NUMINSTANCESEQUAL = new BaseOperator("numInstancesEqual", ParamType.VALUE, false, true); 
	public static final BaseOperator NUMINSTANCESGREATERTHAN = new BaseOperator("numInstancesGreaterThan", ParamType.VALUE, false, true);
	public static final BaseOperator NUMINSTANCESLESSTHAN = new BaseOperator("numInstancesLessThan", ParamType.VALUE, false, true);
	public static final BaseOperator BETWEEN = new BaseOperator("between", ParamType.RANGE);
	public static final BaseOperator TIMEEQUALS = new BaseOperator("timeEquals", ParamType.VALUE);
	public static final BaseOperator TIMELESSTHAN = new BaseOperator("timeLessThan", ParamType.VALUE);
	public static final BaseOperator TIMEGREATERTHAN = new BaseOperator("timeGreaterThan", ParamType.VALUE);
	public static final BaseOperator TOTALLENGTHEQUALS = new BaseOperator("totalLengthEquals", ParamType.VALUE, false, true);
	public static final BaseOperator TOTALLENGTHLESSTHAN = new BaseOperator("totalLengthLessThan", ParamType.VALUE, false, true);
	public static final BaseOperator TOTALLENGTHGREATERTHAN = new BaseOperator("totalLengthGreaterThan", ParamType.VALUE, false, true);
	
	/**
	 * Path that addCategoryOperators compares against to decide whether the four tier operators
	 * apply.
	 */
	public static final String CATEGORY_XPATH         = "/Fields/Categories/Category/Text";
	
	private String key;
	private ParamType searchParamType;
	/**
	 * Among the constants here, set true only for EQUAL and IN.
	 */
	private boolean useSuggestedValues;
	/**
	 * Among the constants here, true for the three NUMINSTANCES and the three TOTALLENGTH
	 * operators.
	 */
	private boolean multiFieldOperator; //indicates that the operator works with fields, as opposed to values.
	
	/**
	 * GWT RPC serialization needs this no-argument form; it leaves every field unset, and an
	 * instance made this way is not put in valueLookup.
	 */
	public BaseOperator() {
		
	}
	
	/**
	 * Short form for operators that neither use suggested values nor work across several fields.
	 */
	protected BaseOperator(String key, ParamType paramType) {
		this(key, paramType, false, false);
	}
	
	protected BaseOperator(String key, ParamType paramType, boolean useSuggestedValues, boolean isMultiField) {
		this.key = key;
		this.searchParamType = paramType;
		this.useSuggestedValues = useSuggestedValues;
		this.multiFieldOperator = isMultiField;
		valueLookup.put(key.toUpperCase(), this);
	}
	
	public String toString() {
		return key;
	}
	
	public ParamType getParamType() {
		return searchParamType;
	}

	/**
	 * True when the operator needs an operand: VALUE and RANGE operators take one and LIST
	 * operators take several, while NONE and COMPLEX operators such as ISEMPTY and EVALCHILDFIELDS
	 * return false.
	 */
	public boolean hasRightSide() {
		return searchParamType == ParamType.VALUE || searchParamType == ParamType.LIST || searchParamType == ParamType.RANGE;
	}
	
	/**
	 * Matches the exact string against the upper-cased map keys, so "LESSTHAN" returns LESSTHAN
	 * while "lessThan" returns null; lookup matches regardless of case.
	 */
	public static BaseOperator valueOf(String key) {
		return valueLookup.get(key);
	}
	/**
	 * Returns the map's values view, in HashMap order rather than declaration order.
	 */
	public static Collection<BaseOperator> values() {
		return valueLookup.values();
	}
	
	/**
	 * Scans every registered operator and compares keys ignoring case, so "LessThan" finds
	 * LESSTHAN; returns null when nothing matches, and also for a null argument.
	 */
	public static BaseOperator lookup(String operator) {
		Collection<BaseOperator> values = values();
		for (Iterator<BaseOperator> it = values.iterator(); it.hasNext();) {
			BaseOperator val = it.next();
			if (val.key.equalsIgnoreCase(operator))
				return val;
		}
		return null;
	}
	
	/**
	 * Only LIST operators, such as IN, take more than one value.
	 */
	public boolean multiValued() {
		return searchParamType == ParamType.LIST;
	}

	/**
	 * A null data type is treated as a complex field, and a type not matched below gets a
	 * SoArrayList with no operators added here. The builders are protected instance methods, so
	 * the object this is called on decides the lists; for example, RulesOperatorFull adds
	 * EVALCHILDFIELDS for complex fields.
	 */
	public List<BaseOperator> getOperators(IFieldTreeObject obj) {
		UIFieldDataType dataType = obj.getDataType();
		if (dataType == null) {
			return complexDataType(obj);
		}
		if (dataType instanceof StringDataType) {
			return stringDataType(obj);
		} else if (dataType instanceof IntegerDataType) {
			return integerDataType(obj);
		} else if (dataType instanceof FloatDataType) {
			return floatDataType(obj);
		} else if (dataType instanceof DateDataType) {
			return dateDataType(obj);
		} else if (dataType instanceof TimeDataType) {
			return timeDataType(obj);
		} else if (dataType instanceof BooleanDataType) {
			return booleanDataType(obj);
		} else {
			return new SoArrayList(obj);
		}
	}

	protected List<BaseOperator> complexDataType(IFieldTreeObject obj) {
		List<BaseOperator> result = new SoArrayList(obj);
		result.add(ISEMPTY);
		result.add(CONTAINSUNPARSABLE);
		return result;
	}

	/**
	 * Text operators only; strings are offered no ordering comparisons.
	 */
	protected List<BaseOperator> stringDataType(IFieldTreeObject obj) {
		List<BaseOperator> result = new SoArrayList(obj);
		result.add(CONTAINS);
		result.add(EQUAL);
		result.add(IN);
		result.add(STARTSWITH);
		result.add(ENDSWITH);
		result.add(ISEMPTY);
		return result;
	}

	protected List<BaseOperator> integerDataType(IFieldTreeObject obj) {
		List<BaseOperator> result = new SoArrayList(obj);
		result.add(EQUAL);
		result.add(LESSTHAN);
		result.add(LESSTHANEQUAL);
		result.add(GREATERTHAN);
		result.add(GREATERTHANEQUAL);
		result.add(IN);
		// A field named exactly "id" gets no ISEMPTY or CONTAINSUNPARSABLE, so it offers six
		// operators instead of eight.
		if (!obj.getField().equals("id")) {
			result.add(ISEMPTY);
			result.add(CONTAINSUNPARSABLE);
		}
		return result;
	}

	protected List<BaseOperator> floatDataType(IFieldTreeObject obj) {
		List<BaseOperator> result = new SoArrayList(obj);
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

	protected List<BaseOperator> booleanDataType(IFieldTreeObject obj) {
		List<BaseOperator> result = new SoArrayList(obj);
		result.add(EQUAL);
		result.add(ISEMPTY);
		result.add(CONTAINSUNPARSABLE);
		return result;
	}

	/**
	 * Adds the three operators relative to today alongside the usual comparisons; IN is not
	 * offered for dates.
	 */
	protected List<BaseOperator> dateDataType(IFieldTreeObject obj) {
		List<BaseOperator> result = new SoArrayList(obj);
		result.add(EQUAL);
		result.add(LESSTHAN);
		result.add(LESSTHANEQUAL);
		result.add(LESSTHANTODAY);
		result.add(EQUALTOTODAY);
		result.add(GREATERTHAN);
		result.add(GREATERTHANEQUAL);
		result.add(GREATERTHANTODAY);
		result.add(ISEMPTY);
		result.add(CONTAINSUNPARSABLE);
		return result;
	}


	/**
	 * Offers the same operators as floats, except IN.
	 */
	protected List<BaseOperator> timeDataType(IFieldTreeObject obj) {
		List<BaseOperator> result = new SoArrayList(obj);
		result.add(EQUAL);
		result.add(LESSTHAN);
		result.add(LESSTHANEQUAL);
		result.add(GREATERTHAN);
		result.add(GREATERTHANEQUAL);
		result.add(ISEMPTY);
		result.add(CONTAINSUNPARSABLE);
		return result;
	}


	/**
	 * Appends TIER1EQUALS through TIER4EQUALS only when xpath equals CATEGORY_XPATH exactly; any
	 * other path leaves the list unchanged.
	 */
	protected void addCategoryOperators(String xpath, List<BaseOperator> list) {
		if (xpath.equals(CATEGORY_XPATH)) {
			list.add(TIER1EQUALS);
			list.add(TIER2EQUALS);
			list.add(TIER3EQUALS);
			list.add(TIER4EQUALS);
		}
	}
	
	/**
	 * Compares keys only, matching hashCode, so a deserialized copy equals the registered constant
	 * with the same key.
	 */
	public boolean equals(Object o) {
		if (o instanceof BaseOperator) {
			return ((BaseOperator) o).key.equals(this.key);
		}
		return false;
	}

	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}

	/**
	 * Returns true for every operator of this class; subclasses can override it.
	 */
	public boolean allowsAssets() {
		return true;
	}

	public boolean useSuggestedValues() {
		return useSuggestedValues;
	}
	
	public boolean isMultiFieldOperator() {
		return multiFieldOperator;
	}
}
