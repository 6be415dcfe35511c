/*
 * Localized fixed texts for the title criteria UI. GWT generates an implementation that returns,
 * for each method, the value stored under the same-named key in the locale's properties file.
 * Because it extends ConstantsWithLookup, callers can also fetch a text by passing its method name
 * as a string at runtime.
 */
package com.sysavio.cms.portal.ui.title.client;

import com.google.gwt.i18n.client.ConstantsWithLookup;

public interface TitleConstants extends ConstantsWithLookup {

    /**
     * Texts can be looked up by name, so renaming or removing any method here also breaks
     * string-based lookups, and the compiler will not catch that.
     */
    String equal();
    String notEqual();
    String lessThan();
    String greaterThan();
    String lessThanEqual();
    String greaterThanEqual();
    String contains();
    String doesNotContain();
    String in();
    String notIn();
    String validFloatTitle();
    String validDateTitle();
    String validTimeTitle();
    String trueText();
    String falseText();
    String isEmpty();
    String isNotEmpty();
    String startsWith();
    String endsWith();
    String evalChildFields();
    String and();
    String or();
    String orTitle();
    String andTitle();
    String matched();
    String ruleValidationBadCriteria();
    String lengthEquals();
    String lengthLessThan();
    String lengthGreaterThan();
    String totalLengthEquals();
    String totalLengthLessThan();
    String totalLengthGreaterThan();
    String regex();
    String containsUnparsable();
    String lessThanToday();
    String greaterThanToday();
    String equalToToday();
    String validStringTitle();
    String caseInsensitive();
    String fieldInvalid();
    String tier1Equals();
    String tier2Equals();
    String tier3Equals();
    String tier4Equals();
    String addComplexCriterion();
    String addCriterion();
    String removeCriteria();
    String not();
    String other();
    String titleStatus();
    /**
     * Keys match case-sensitively, so this property must keep the capital T exactly as the method
     * name has it.
     */
    String TitleId();
    String missingContent();
    String numInstancesEqual();
    String numInstancesGreaterThan();
    String numInstancesLessThan();
    String between();
    String contentClass();
    String timeLessThan();
    String timeGreaterThan();
    String timeEquals();
    String field();
    String value();
    String episode();
    String series();
    String TitleTypeLabel();

}
