/*
 * Declares the contract component's user-facing texts as a GWT Messages interface. GWT generates
 * the implementation at compile time and looks up each method's text under the method's name in
 * the matching properties file. It puts the arguments into the placeholders {0}, {1} and so on, in
 * parameter order. Methods without parameters return fixed texts, and an instance comes from
 * GWT.create.
 */
package com.ericsson.cms.contractmgmt.client;

import com.google.gwt.i18n.client.Messages;

/**
 * Default texts of the contract component's parameterised messages (ContractComponentMessages.properties).
 */
public interface ContractComponentMessages extends Messages {

    String numberValidationErrorTooltip();

    String positiveNumberValidationErrorTooltip();

    String floatValidationErrorTooltip();

    String alphaNumericValidationErrorTooltip();

    /**
     * The int argument fills placeholder {0}, so with minChars 3 each {0} in the stored text
     * becomes 3.
     */
    String minCharsValidationErrorTooltip(int minChars);

    /**
     * Both this method and the next take the limit as {0}; they differ only in which stored text
     * they read, which is chosen by method name.
     */
    String maxCharsDefaultValidationErrorTooltip(int max);

    String maxCharsValidationErrorTooltip(int max);

    String fieldRequiredValidationErrorTooltip();

    String deleteLicenseConfirmation();

    String deleteLicenseError();

    String deleteLicenseSucceeded();

    String saveLicenseError();

    /**
     * The saved licence's name fills {0}.
     */
    String saveLicenseSucceeded(String name);

    String invalidFormError();

    String noLicenseSelected();

    String removePlatformConfirmation(String platform);

    String pricingTabBuyRate();

    String pricingTabLostBuys();

    String pricingTabRevenueShare();

    /**
     * type fills {0} and row fills {1}, so a call with row 2 puts 2 wherever {1} appears.
     */
    String pricingTabToDateBeforeFrom(String type, int row);

    /**
     * The three arguments map to {0}, {1} and {2} in order: the type, the row number and the date,
     * which arrives already formatted as a String.
     */
    String pricingTabLicenseEffectiveAfterFromDate(String type, int row, String date);

    String pricingTabLicenseExpiryBeforeToDate(String type, int row, String date);

    String storageDateMessage(String date);

    String invalidFieldValue(String field);

    String distributionManagementUniqueViolation();

    String tabsValidationError();

    String dataLossConfirmation();

    /**
     * Four arguments fill {0} to {3} in declared order, with x first; reordering the parameters
     * would change which value lands in which placeholder.
     */
    String dateNotWithinError(int x, String field, String date1, String date2);

    String deliveryDateRequired();

    String deliveryDateNotBeforeReturn();

    String deliveryDateBeforeDue();

    String formHasValidationErrors();

    String licenseFormHasValidationErrors();

    String paymentFormHasValidationErrors();

    String tieredPricingFormHasValidationErrors();

    String revenueShareFormHasValidationErrors();

    /**
     * field fills {0} and maxLength fills {1}.
     */
    String maxFieldLength(String field, int maxLength);

    /**
     * This method and the three date methods below share one signature; each reads its own stored
     * text, with date1, date2 and date2Value in {0}, {1} and {2}.
     */
    String dateNotAfterError(String date1, String date2, String date2Value);

    String dateAfterError(String date1, String date2, String date2Value);

    String dateNotBeforeError(String date1, String date2, String date2Value);

    String dateBeforeError(String date1, String date2, String date2Value);

    String deliveryLocationNotSelected();

    String platformNotSelected();

    String deleteFieldConfirmation();

    String deleteFieldError();

    String deleteFieldSucceeded();

    String saveFieldError();

    String saveFieldSucceeded();

    String noFieldSelected();

    String licenseRequiredFailure();

    String deleteGenericConfirmation(String name);

    String deleteGenericError();

    String deleteGenericSucceeded();

    String saveGenericError();

    String saveGenericSucceeded();

    String noGenericSelected();

    String deleteDropDownConfirmation();

    String deleteDropDownError();

    String deleteDropDownSucceeded();

    String saveDropDownError();

    String saveDropDownSucceeded();

    String noDropDownSelected();

    String assetSelectionRequired();

    String uploadError();

    String assetsSelectionAfterSave();

    String upfrontPaymentRequired();

    String overageRequired();

    String installmentPlanRequired();

    String deleteCopyrightHolderConfirmation();

    String deleteCopyrightHolderError();

    String deleteCopyrightHolderSucceeded();

    String saveCopyrightHolderError();

    String saveCopyrightHolderSucceeded();

    String noCopyrightHolderSelected();

    String deleteDealConfirmation();

    String deleteDealError();

    String deleteDealSucceeded();

    String saveDealError();

    String saveDealSucceeded();

    String noDealSelected();

    String deleteContractConfirmation();

    String deleteContractError();

    String deleteContractSucceeded();

    String saveContractError();

    String saveContractSucceeded();

    String noContractSelected();

    String treeDefaultNodeWarning();

    String deleteRecordConfirmation();

    String noRecordSelected();

    String positiveFloatValidationErrorTooltip();

    String defaultValueRequired();

    String defaultValueNotInDropDown();

    String defaultValueNotNumber(Long maxVal);

    String defaultValueBetween0And100();

    String defaultValueNotPercentage();

    /**
     * dateFormat is passed as a String and placed in {0} as given.
     */
    String defaultValueDateFormat(String dateFormat);

    /**
     * maxLength is {0} and minLength is {1}, the reverse of min-before-max order.
     */
    String maxGreaterThanMin(int maxLength, int minLength);

    String defaultValueMinLength(int minLength);

    String defaultValueMaxLength(int maxLength);

    /**
     * type fills {0}, row fills {1} and field fills {2}.
     */
    String pricingTabPriceRequired(String type, int row, String field);

    String pricingTabThresholdOrDateRangeRequired(String type, int row);

    String pricingTabDatesOverlap(String type);

    String pricingTabDatesThresholdOverlap(String type);

    String licenseTabNotChangedConfirm();

    String saveContactSameEmail();

    String fileSize();

    String dropDownSelectionAfterSave();

    /**
     * This method and the five validation methods after it each put one deal or licence name in
     * {0}.
     */
    String contractDealCreationDateValidation(String dealName);

    String contractDealEffectiveDateValidation(String dealName);

    String contractDealExpiryDateValidation(String dealName);

    String dealLicenseExpiryDateValidation(String licenseName);

    String dealLicenseEffectiveDateValidation(String licenseName);

    String dealLicenseCreationDateValidation(String licenseName);

    String saveScheduleSucceeded();

    String deleteScheduleSucceeded();

    String deleteContactConfirmation();

    String deleteDocumentConfirmation();

    /**
     * thing fills {0}, so one stored text serves any kind of item.
     */
    String addThingLater(String thing);

    String documentComponentError();

    String userDefinedFieldHasErrors();

    /**
     * From here to the end, each method takes no arguments and returns a fixed display name.
     */
    String contractTypeDisplayName();

    String dealTypeDisplayName();

    String licenseTypeDisplayName();

    String platformDisplayName();

    String deviceDisplayName();

    String deliveryMethodTypeDisplayName();

    String mediaTypeDisplayName();

    String ownershipDisplayName();

    String metaFormatDisplayName();

    String currencyDisplayName();

    String frequencyTypeDisplayName();

    String languageTypeDisplayName();

    String contentProviderDisplayName();
}
