/*
 * Builds Oracle XPath condition strings for string-valued asset predicates. Equality and in-list
 * operators are passed to base-class helpers. Contains and not-contains use ora:contains, and the
 * prefix and suffix operators use fn:starts-with and fn:ends-with. When the predicate ignores
 * case, element text is wrapped in fn:upper-case and the quoted value is upper-cased so both sides
 * match.
 */
package com.sysavio.metadatamanager.search.assetconditionbuilder;

import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder;

public class AssetStringConditionBuilder extends AssetConditionBuilder{
	
	public static final String CUSTOM_FIELD = "Fields/CustomFields/CustomField/@value";
	public static final String CUSTOM_FIELD_CHECK = "/Fields/CustomFields/CustomField[@name=";

	public AssetStringConditionBuilder(Predicate predicate) {
		super(predicate);
	}

	@Override
	protected String equal() {
		return simpleConditionHelper(" = ");
	}
	@Override
	protected String notEqual() {
		return simpleConditionHelper(" != ");
	}
	
	/**
	 * Custom fields keep the base path. Otherwise an element path under ignore-case becomes
	 * fn:upper-case(path/text()). Attribute paths, which contain @, stay unchanged.
	 */
	@Override
	protected String getXpath(){
		String xpath = super.getXpath();
		if(isCustomField()){
			return xpath;
		}
		if(predicate.getIgnoreCase() && !xpath.contains("@")){
			return "fn:upper-case(" + xpath + "/text()" + ")";
		}
		
		return xpath;
	}
	
	/**
	 * Quotes the value at index, upper-casing it first under ignore-case, so abc becomes "ABC". No
	 * encoding happens here.
	 */
	@Override
	protected String getRhsValue(int index){
		StringBuffer sb = new StringBuffer("\"");
		if (predicate.getIgnoreCase()) {
			sb.append(super.getRhsValue(index).toUpperCase());
		}else{
			sb.append(super.getRhsValue(index));
		}
		sb.append("\"");
		return sb.toString();
	}

	/**
	 * A match with any listed value is enough, so the comparisons are joined with or.
	 */
	@Override
	protected String in() {
		return inHelper("or", "=");
	}

	@Override
	protected String notIn() {
		// Not-in needs every comparison to differ, hence "and" with "!=".
		return inHelper("and", "!=");
	}
	

	
	@Override
	protected String contains() { 
		return containsHelper(">");
	}
	
	@Override
	protected String notContains() { 
		return containsHelper("=");
	}
	
	private String containsHelper(String operator) {  
		StringBuffer condition = new StringBuffer();
		condition.append("ora:contains(");
		// Uses the base xpath so contains never gets the upper-case wrapper; elements are compared
		// by their text() node.
		String xpath = super.getXpath();
		if (!xpath.contains("@")) {
			xpath = xpath + "/text()";
		}
		
		condition.append(xpath);
		condition.append(", \"");
		// Takes the raw first value rather than this class's quoted or upper-cased form, and
		// encodes it before adding the quotes.
		condition.append(AssetSearchQueryBuilder.encodeString(super.getRhsValue(0)));
		condition.append("\"");
		condition.append(")");
		// ora:contains gives 0 for no match, so contains tests "> 0" and not-contains tests "= 0".
		condition.append(operator);
		condition.append(" 0");
		return condition.toString();
	}
	
	@Override
	protected String startsWith() {
		return getFuncCondition("fn:starts-with");
	}

	private String getFuncCondition(String function) {
		// Calls the overridden getXpath, so under ignore-case the result reads
		// fn:starts-with(fn:upper-case(Fields/Title/text()), "AB").
		String xpath = getXpath();
		StringBuffer condition = new StringBuffer();
		condition.append(function);
		condition.append("(");
		condition.append(xpath);
		// Skips /text() when the ignore-case wrapper already added it, and for attributes, e.g.
		// fn:starts-with(Fields/Title/text(), "Ab").
		if(!xpath.contains("text()") && !xpath.contains("@")){
			condition.append("/text()");
		}
		condition.append(", ");
		condition.append(getRhsValue(0));
		condition.append(")");
		return condition.toString();
	}
	
	/**
	 * Negates the whole function call, giving not(fn:starts-with(...)).
	 */
	@Override
	protected String doesNotStartWith(){
		return "not" + "(" + startsWith() + ")";
	}
	
	@Override
	protected String endsWith() {
		return getFuncCondition("fn:ends-with");
	}
	
	@Override
	protected String doesNotEndWith(){
		return "not" + "(" + endsWith() + ")";
	}
}
