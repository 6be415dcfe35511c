package com.sysavio.metadatamanager.search.assetconditionbuilder;

import com.ericsson.cms.criteria.Predicate;

import java.math.BigDecimal;

/**
 * XPath conditions on integer and float fields: the value goes in as a number literal.
 */
public class AssetNumberConditionBuilder extends AssetConditionBuilder {

	public AssetNumberConditionBuilder(Predicate predicate) {
		super(predicate);
	}

	/** A value that is no number throws NumberFormatException. */
	@Override
	protected String getRhsValue(int index) {
		return new BigDecimal(getValues().get(index).trim()).toPlainString();
	}

	@Override
	protected String equal() {
		return simpleConditionHelper(" = ");
	}

	@Override
	protected String notEqual() {
		return simpleConditionHelper(" != ");
	}

	@Override
	protected String lessThan() {
		return simpleConditionHelper(" < ");
	}

	@Override
	protected String greaterThan() {
		return simpleConditionHelper(" > ");
	}

	@Override
	protected String lessThanEqual() {
		return simpleConditionHelper(" <= ");
	}

	@Override
	protected String greaterThanEqual() {
		return simpleConditionHelper(" >= ");
	}

	@Override
	protected String in() {
		return inHelper("or", "=");
	}

	@Override
	protected String notIn() {
		return inHelper("and", "!=");
	}
}
