/*
 * Declares the localized strings for the title criteria editor as a GWT ConstantsWithLookup
 * interface, whose implementation GWT.create generates from properties keyed by method name.
 * Labels can also be fetched by name through getString, as the operator lists do with each
 * operator's toString, so a renamed method stops that lookup from finding its key.
 */
package com.sysavio.cms.portal.ui.title.client;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * Each method name is also the properties key, so names such as TitleId and TitleTypeLabel must
 * keep their exact spelling and case.
 */
public interface TitleConstants extends ConstantsWithLookup {
	
	//Operator
	public String equal();
	public String notEqual();
	public String lessThan();
	public String greaterThan();
	public String lessThanEqual();
	public String greaterThanEqual();
	
	//Query
	public String contains();
	public String doesNotContain();
	public String in();
	public String notIn();
	public String validStringTitle();
	public String validIntegerTitle();
	public String validFloatTitle();
	public String validDateTitle();
	public String validTimeTitle();
	
	//Value
	public String trueText();
	public String falseText();

	public String	isEmpty();
	public String isNotEmpty();
	public String startsWith();
	public String endsWith();
	
	//Evaluate Child Field
	public String evalChildFields();
	public String and();
	public String or();
	public String orTitle();
	public String andTitle();
	
	public String matched();
	public String ruleValidationBadCriteria();
	public String lengthEquals();
	public String lengthLessThan();
	public String lengthGreaterThan();
	public String totalLengthEquals();
	public String totalLengthLessThan();
	public String totalLengthGreaterThan();
	public String regex();
	public String containsUnparsable();
	public String lessThanToday();
	public String greaterThanToday();
	public String equalToToday();
	/**
	 * Text of the case-insensitive check box, which is shown only for STRING fields with some
	 * operators.
	 */
	public String caseInsensitive();
	public String fieldInvalid();
	public String tier1Equals();
	public String tier2Equals();
	public String tier3Equals();
	public String tier4Equals();
	public String addComplexCriterion();
	/**
	 * Used as the tooltip of the "+" button that adds a nested row, and removeCriteria as that of
	 * the "-" button.
	 */
	public String addCriterion();
	public String removeCriteria();
	/**
	 * Text of the check box that negates a row.
	 */
	public String not();
	public String titleStatus();
	/**
	 * The capital T is part of the key; changing it breaks the lookup of this label.
	 */
	public String TitleId();
	public String missingContent();
	public String numInstancesEqual();
	public String numInstancesGreaterThan();
	public String numInstancesLessThan();
	public String between();
	public String contentClass();
	public String timeLessThan();
	public String timeGreaterThan();
	public String timeEquals();
	/**
	 * Labels of a row's Field/Value radio pair, which chooses between a field and a typed value on
	 * the right side.
	 */
	public String field();
	public String value();
	public String episode();
	public String series();
	public String TitleTypeLabel();
}
