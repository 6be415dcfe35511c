/*
 * Localized labels and messages for the title criteria editor, built with GWT's
 * ConstantsWithLookup. Each method returns the translation keyed by its own name, and the lookup
 * base also lets a caller fetch a string by giving that method name as a string at runtime. The
 * operator, validation and row-action labels here are the texts the criteria widgets display.
 */
package com.sysavio.cms.portal.ui.title.client;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * For localizing hardcoded strings
 **/
public interface TitleConstants extends ConstantsWithLookup {

    public String TitleId();

    public String titleStatus();

    public String contentClass();

    public String equal();

    public String notEqual();

    public String lessThan();

    public String greaterThan();

    public String lessThanEqual();

    public String greaterThanEqual();

    public String contains();

    public String doesNotContain();

    public String in();

    public String notIn();

    public String validFloatTitle();

    public String validDateTitle();

    public String validTimeTitle();

    /**
     * Named trueText and falseText because true and false are reserved literals in Java and cannot
     * be method names.
     */
    public String trueText();

    public String falseText();

    public String isEmpty();

    public String isNotEmpty();

    public String startsWith();

    public String endsWith();

    /**
     * PredicateList shows these two texts on its bracket label and reads the operator back by
     * checking whether the label contains the and() text.
     */
    public String and();

    public String or();

    public String ruleValidationBadCriteria();

    public String lengthEquals();

    public String lengthLessThan();

    public String lengthGreaterThan();

    public String regex();

    public String containsUnparsable();

    public String validStringTitle();

    public String addChildCriteria();

    public String addSiblingCriteria();

    public String removeCriteria();

    public String caseInsensitive();

    public String tier1Equals();

    public String tier2Equals();

    public String tier3Equals();

    public String tier4Equals();

    public String matched();

    public String other();

    public String lessThanToday();

    public String greaterThanToday();

    public String not();

    public String evalChildFields();
}
