/*
 * Converts one search predicate into an XPath condition string. The static getCondition(Predicate)
 * asks DataTypeMappingReader for the data type of the predicate's left field and picks a number,
 * string or boolean subclass, or this base class when the type is null or unrecognized. It then
 * dispatches on the predicate's operator to one operator method. Those methods share the predicate
 * field and build text from getXpath and the encoded right-hand values. The base class implements
 * only the empty and not-empty checks and their helpers; every other operator throws a
 * RuntimeException unless a subclass overrides it.
 */
package com.sysavio.metadatamanager.search.assetconditionbuilder;

import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.search.ConditionBuilder;
import com.sysavio.metadatamanager.util.CustomFieldXPathConverter;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;

import java.util.List;

public class AssetConditionBuilder {
	
	protected Predicate predicate;
	protected static final String UNPARSABLE_PATH = "UnparsableFields/UnparsableField";
	protected static final String UNPARSABLE_ATTRIBUTE = "@xpath";

	protected AssetConditionBuilder(Predicate predicate) {
		this.predicate = predicate;
	}
	
	/**
	 * A custom field is recognized only by this left-field prefix; getCustFieldName relies on the
	 * prefix being exactly 39 characters.
	 */
	protected boolean isCustomField(){
		return predicate.getFieldLeft().startsWith("/Fields/CustomFields/CustomField[@name=");
	}
	
	protected String getCustFieldName(){
		if(isCustomField()){
			String field = predicate.getFieldLeft();
			// 39 is the length of the "/Fields/CustomFields/CustomField[@name=" prefix
			return "@name=\"" + field.substring(39, field.indexOf("]")) + "\"";
		}else{
			return "";
		}
	}
	
	protected String getCustomCriteria(){
		return getCustFieldName() + " and ";
	}

	
	/**
	 * Casting fails with ClassCastException if the predicate carries no right-hand values. The
	 * index must be below getRhsValueCount, and each value is encoded through
	 * ConditionBuilder.encodeValue.
	 */
	protected String getRhsValue(int index){
		PredicateRightValue prv = (PredicateRightValue)predicate;
		return ConditionBuilder.encodeValue((String) prv.getValue().get(index));
	}
	
	protected int getRhsValueCount(){
		PredicateRightValue prv = (PredicateRightValue)predicate;
		return prv.getValue().size();
	}
	
	/**
	 * Returns the raw values without encoding, unlike getRhsValue.
	 */
	protected List<String> getValues(){
		PredicateRightValue prv = (PredicateRightValue)predicate;
		return prv.getValue();
	}
	
	/**
	 * Custom fields are first rewritten by CustomFieldXPathConverter. One leading slash is then
	 * dropped so the path is relative, e.g. "/Fields/Title" becomes "Fields/Title".
	 */
	protected String getXpath(){
		String field = predicate.getFieldLeft();
		if (isCustomField()) {
			field = CustomFieldXPathConverter.getActualXpath(field);
		}
		if(field.startsWith("/")){
			return field.substring(1);
		}else{
			return field;
		}
	}
	
	/**
	 * With xpath Fields/Title, operator "=", conjunction "or" and encoded values A and B, this
	 * builds "(Fields/Title=A or Fields/Title=B)". An empty value list returns "", so callers must
	 * cope with an empty condition.
	 */
	protected String inHelper(String conjunction, String operator){
		int valueCnt = getRhsValueCount();
		if(valueCnt == 0){
			return "";
		}
		
		StringBuffer condition = new StringBuffer();
		String xpath = getXpath();
		
		condition.append("(");
		for(int i=0; i<valueCnt; i++){
			if(i>0){
				condition.append(" ");
				condition.append(conjunction);
				condition.append(" ");	
			}
			condition.append(xpath);
			condition.append(operator);
			condition.append(getRhsValue(i));
		}
		condition.append(")");
		
		return condition.toString();
	}
	
	/**
	 * Uses only the first value; an empty value list makes the get(0) call fail.
	 */
	protected String simpleConditionHelper(String operator){
		StringBuffer condition = new StringBuffer();
		
		condition.append(getXpath());
		condition.append(operator);
		condition.append(getRhsValue(0));
		
		return condition.toString();
	}
		
	protected String isEmpty(){
		StringBuffer condition = new StringBuffer();
		condition.append("not(");
		condition.append(getXpath());
		condition.append(")");
		if(predicate.getFieldLeft().startsWith("/Fields")){
			condition.insert(0, "(");
			condition.append(" and ");
			condition.append(" not(");
			condition.append(UNPARSABLE_PATH);
			condition.append("[");
			condition.append("fn:starts-with");
			condition.append("(");
			condition.append(UNPARSABLE_ATTRIBUTE);
			condition.append(", \"");
			condition.append(predicate.getFieldLeft());
			condition.append("\")]");
			condition.append("))");
		}

		return condition.toString();
	}
	
	/**
	 * Mirror of isEmpty: under /Fields, the field matches if the element exists or an
	 * UnparsableField with its path exists, wrapped in one pair of parentheses.
	 */
	protected String isNotEmpty(){
		StringBuffer condition = new StringBuffer();
		condition.append(getXpath());
		if(predicate.getFieldLeft().startsWith("/Fields")){
			condition.insert(0, "(");
			condition.append(" or ");
			condition.append(UNPARSABLE_PATH);
			condition.append("[");
			condition.append("fn:starts-with");
			condition.append("(");
			condition.append(UNPARSABLE_ATTRIBUTE);
			condition.append(", \"");
			condition.append(predicate.getFieldLeft());
			condition.append("\")]");
			condition.append(")");
		}
		return condition.toString();
	}
	
	/**
	 * This and the operator methods below it throw in the base class, so a field with no known
	 * data type supports only the empty and not-empty operators.
	 */
	protected String contains() {  
		throw new RuntimeException("OMG, Unsupported Operation");
	}
	
	protected String endsWith() { 
		throw new RuntimeException("OMG, Unsupported Operation");
	}
	
	protected String equal() { 
		throw new RuntimeException("OMG, Unsupported Operation");
	}
	
	protected String greaterThan() { 
		throw new RuntimeException("OMG, Unsupported Operation");
	}
	
	protected String greaterThanEqual() { 
		throw new RuntimeException("OMG, Unsupported Operation");
	}
	
	protected String greaterThanToday() { 
		throw new RuntimeException("OMG, Unsupported Operation");
	}
	
	protected String in() { 
		throw new RuntimeException("OMG, Unsupported Operation");
	}
	
	protected String lessThan() { 
		throw new RuntimeException("OMG, Unsupported Operation");
	}
	
	protected String lessThanEqual() { 
		throw new RuntimeException("OMG, Unsupported Operation");
	}
	
	protected String lessThanToday() { 
		throw new RuntimeException("OMG, Unsupported Operation");
	}
	
	protected String notContains() { 
		throw new RuntimeException("OMG, Unsupported Operation");
	}
	
	protected String notEqual() { 
		throw new RuntimeException("OMG, Unsupported Operation");
	}
	
	protected String startsWith() { 
		throw new RuntimeException("OMG, Unsupported Operation");
	}
	
	protected String notIn() { 
		throw new RuntimeException("OMG, Unsupported Operation");
	}  
	
	protected String notLessThanToday() { 
		throw new RuntimeException("OMG, Unsupported Operation");
	} 
	
	protected String notGreaterThanToday() { 
		throw new RuntimeException("OMG, Unsupported Operation");
	} 
	
	protected String between() { 
		throw new RuntimeException("OMG, Unsupported Operation");
	} 
	
	protected String doesNotEndWith(){
		throw new RuntimeException("OMG, Unsupported Operation");

	}
	
	protected String doesNotStartWith(){
		throw new RuntimeException("OMG, Unsupported Operation");

	}
	
	/**
	 * A null or unlisted data type falls back to the base class; "integer" and "float" share the
	 * number builder.
	 */
	private static AssetConditionBuilder getConditionBuilder(Predicate predicate){
		DataTypeMappingReader dtr = DataTypeMappingReader.getInstance();
		final String dataType;
		
		
		dataType = dtr.determineDataType(predicate.getFieldLeft());
		
		if(dataType == null){
			return new AssetConditionBuilder(predicate);
		}else if(dataType.equals("integer") || dataType.equals("float")){
			return new AssetNumberConditionBuilder(predicate);
		}else if(dataType.equals("string")){
			return new AssetStringConditionBuilder(predicate);
		}else if(dataType.equals("boolean")){
			return new AssetBooleanConditionBuilder(predicate);
		}else{
			return new AssetConditionBuilder(predicate);
		}
	}
		
	/**
	 * ISNULL and ISEMPTY both use isEmpty, and ISNOTNULL and ISNOTEMPTY both use isNotEmpty. Any
	 * operator not listed here reaches the default branch and throws.
	 */
	private String getCondition(){
		switch(predicate.getSearchComplientOperator()){
			case EQUAL:
				return equal();
			case NOTEQUAL:
				return notEqual();
			case LESSTHAN:
				return lessThan();
			case GREATERTHAN:
				return greaterThan();
			case LESSTHANEQUAL:
				return lessThanEqual();
			case GREATERTHANEQUAL:
				return greaterThanEqual();
			case ISNULL: 
				return isEmpty();
			case ISNOTNULL:
				return isNotEmpty(); 
			case ISEMPTY:
				return isEmpty();
			case ISNOTEMPTY:
				return isNotEmpty();
			case CONTAINS:
				return contains();
			case DOESNOTCONTAIN:
				return notContains();
			case IN:
				return in();
			case NOTIN:
				return notIn();
			case STARTSWITH:
				return startsWith();
			case ENDSWITH:
				return endsWith();
			case DOESNOTSTARTWITH:
				return doesNotStartWith();
			case DOESNOTENDWITH:
				return doesNotEndWith();
			case GREATERTHANTODAY:
				return greaterThanToday();
			case LESSTHANTODAY:
				return lessThanToday();
			case NOTGREATERTHANTODAY:
				return notGreaterThanToday();
			case NOTLESSTHANTODAY:
				return notLessThanToday();
			case BETWEEN:
				return between();
			default:
				throw new RuntimeException("OMG, Encountered the unsupported operator " + predicate.getSearchComplientOperator());
		}
	}
	
	/**
	 * Builds a new builder for each call, so no state is kept between predicates.
	 */
	public static String getCondition(Predicate predicate){
		AssetConditionBuilder conditionBuilder = getConditionBuilder(predicate);
		return conditionBuilder.getCondition();
	}
}
