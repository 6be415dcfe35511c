/*
 * Declares the fixed UI texts for the title criteria editor: comparison operator names, and/or
 * wording, group and row buttons, field names and asset type names. Because it extends
 * ConstantsWithLookup, GWT generates an implementation whose methods return the properties-file
 * value keyed by the method name. The same values can also be fetched by that name as a string at
 * runtime, so renaming a method changes its key for both routes.
 */
package com.sysavio.cms.portal.ui.title.client;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * Interface to represent the constants contained in resource bundle TitleConstants.
 */
public interface TitleConstants extends ConstantsWithLookup {
	
	/**
	 * Operator labels from equal through notIn, each keyed by its method name.
	 */
	String equal();
	
	String notEqual();
	
	String lessThan();
	
	String greaterThan();
	
	String lessThanEqual();

	String greaterThanEqual();
	
	String contains();
	
	String doesNotContain();
	
	String listContains();
	
	String doesNotListContain();
	
	String in();
	
	String notIn();
	
	String validFloatTitle();
	
	String validDateTitle();	
	
	String validTimeTitle();	
	
	String validTimeCodeTitle();
	
	/**
	 * Display texts for the two boolean values, named trueText and falseText because true and
	 * false are Java keywords.
	 */
	String trueText();
	
	String falseText();
	
	String isEmpty();
	
	String isNotEmpty();
	
	String startsWith();
	
	String endsWith();
	
	String evalChildFields(); 

	String and();

	String or();

	String addGroup();

	String addRow();

	String andTitle();

	String orTitle();

	String matched();

	String ruleValidationBadCriteria();

	String lengthEquals();

	String lengthLessThan();

	String lengthGreaterThan();
        
    String totalLengthEquals();

	String totalLengthLessThan();

	String totalLengthGreaterThan();
        
	String regex();

	String isValidTimeCode();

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

	String removeCriterion();

	String not();

	/**
	 * Labels for criterion fields, running from titleStatus down to retirementDate.
	 */
	String titleStatus();

	String titleId();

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

	String titleTypeLabel();

	String masterTitleId();

	String distributionStatus();

	String distributionDate();

	String siteTitleDistributionUpdatedTime();

	String distributionSiteName();

	String trackingSiteName();

	String processingStatus();

	String missing();

	String createDate();

	String invalidTimeCodeTitle();

	String retirementDate();
	
	String toggleButtonIs();
	
	String toggleButtonNot();
	
	String buttonAddRow();
	
	/**
	 * Asset type names, each ending in Type, from packageType through metadataType.
	 */
	String packageType();
	
	String seriesType();
	
	String titleType();
	
	String audioType();
	
	String movieType();
	
	String previewType();
	
	String posterType();
	
	String encryptedType();
	
	String trickType();
	
	String barkerType();
	
	String fileType();
	
	String boxcoverType();
	
	String logicalclipType();
	
	String displayType();
	
	String moviesegmentgroupType();
	
	String previewsegmentgroupType();
	
	String gameType();
	
	String seasonType();
	
	String metadataType();
	
	String failToInitAssetTable();

	/**
	 * Comparisons against the current moment, alongside lessThanToday and greaterThanToday above.
	 */
	String lessThanNow();

	String greaterThanNow();
}
