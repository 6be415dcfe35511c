package com.sysavio.metadatamanager.search.assetconditionbuilder;

import com.ericsson.cms.criteria.Predicate;

/**
 * XPath conditions on boolean fields, which the documents hold as "Y" or "N"
 * (e.g. Sum/@hasSubtitles="N"). "true", "yes" and "Y" (any case) count as Y.
 */
public class AssetBooleanConditionBuilder extends AssetConditionBuilder {

	public AssetBooleanConditionBuilder(Predicate predicate) {
		super(predicate);
	}

	@Override
	protected String getRhsValue(int index) {
		String value = getValues().get(index).trim();
		boolean yes = value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("true")
				|| value.equalsIgnoreCase("yes");
		return yes ? "\"Y\"" : "\"N\"";
	}

	@Override
	protected String equal() {
		return simpleConditionHelper(" = ");
	}

	@Override
	protected String notEqual() {
		return simpleConditionHelper(" != ");
	}
}
