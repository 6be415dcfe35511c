/*
 * Returns one message string per method by first asking a GWT.create instance of
 * ContractComponentMessages for compiled default text and then passing a lookup key, that default
 * and the method's own arguments to a UILocalizedMessageUtil built with "contract". Every public
 * method follows these two calls in that order, and the key string in each equals the method's own
 * name. Both fields are set when the object is built: the message instance when fields are
 * initialized, the utility in the constructor. No method keeps state between calls, and the result
 * is whatever getMessage returns.
 */
package com.ericsson.cms.contractmgmt.client;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

/**
 * Utility class that retrieves localized messages if available from localization service
 *
 */
public class I18nContractComponentMessages
{

    /**
     * Built once per instance through GWT deferred binding. Each method asks it for default text
     * with exactly the arguments it later hands to the lookup, so the default and the lookup see
     * the same values.
     */
    private ContractComponentMessages messages = (ContractComponentMessages) GWT.create(ContractComponentMessages.class);
    /**
     * Assigned only in the constructor and never reassigned, so every lookup in this class goes
     * through one utility tied to the "contract" name.
     */
    private UILocalizedMessageUtil    messageUtil;

    /**
     * Default constructor
     * loads the {@link UILocalizedMessageUtil} for component contract
     */
    public I18nContractComponentMessages()
    {
        // The "contract" argument is fixed and callers cannot pass another. A key such as
        // "deleteDealError" is therefore looked up under this one name, and a key kept under a
        // different name is never reached through this class.
        messageUtil = new UILocalizedMessageUtil("contract");
    }

    /**
     * Every method below has this shape. The key literal matches the method name, and the default
     * text from the interface method of the same name goes in as the second argument. Renaming one
     * side without the other splits a lookup from its default.
     */
    public String numberValidationErrorTooltip()
    {
        // The default is built before the lookup and is built on every call, even when getMessage
        // returns something else.
        String defVal = messages.numberValidationErrorTooltip();
        return messageUtil.getMessage("numberValidationErrorTooltip", defVal);
    }

    /**
     * This is a separate key from numberValidationErrorTooltip above. Neither message is used in
     * place of the other.
     */
    public String positiveNumberValidationErrorTooltip()
    {
        String defVal = messages.positiveNumberValidationErrorTooltip();
        return messageUtil.getMessage("positiveNumberValidationErrorTooltip", defVal);
    }

    /**
     * floatValidationErrorTooltip and positiveFloatValidationErrorTooltip further down use
     * distinct keys and distinct default methods. Each has to be maintained on its own.
     */
    public String floatValidationErrorTooltip()
    {
        String defVal = messages.floatValidationErrorTooltip();
        return messageUtil.getMessage("floatValidationErrorTooltip", defVal);
    }

    public String alphaNumericValidationErrorTooltip()
    {
        String defVal = messages.alphaNumericValidationErrorTooltip();
        return messageUtil.getMessage("alphaNumericValidationErrorTooltip", defVal);
    }

    /**
     * minChars goes to both calls. For minCharsValidationErrorTooltip(3), the default is built
     * from 3, and getMessage then receives the key, that default and 3 again as its extra
     * argument.
     */
    public String minCharsValidationErrorTooltip(int minChars)
    {
        String defVal = messages.minCharsValidationErrorTooltip(minChars);
        return messageUtil.getMessage("minCharsValidationErrorTooltip", defVal, minChars);
    }

    /**
     * maxCharsDefaultValidationErrorTooltip and maxCharsValidationErrorTooltip take the same
     * single int but use different keys and defaults. Calling the wrong one compiles and simply
     * returns the other text.
     */
    public String maxCharsDefaultValidationErrorTooltip(int max)
    {
        String defVal = messages.maxCharsDefaultValidationErrorTooltip(max);
        return messageUtil.getMessage("maxCharsDefaultValidationErrorTooltip", defVal, max);
    }

    public String maxCharsValidationErrorTooltip(int max)
    {
        String defVal = messages.maxCharsValidationErrorTooltip(max);
        return messageUtil.getMessage("maxCharsValidationErrorTooltip", defVal, max);
    }

    /**
     * With no arguments, getMessage gets only the key and the default. Repeated calls give it
     * identical inputs.
     */
    public String fieldRequiredValidationErrorTooltip()
    {
        String defVal = messages.fieldRequiredValidationErrorTooltip();
        return messageUtil.getMessage("fieldRequiredValidationErrorTooltip", defVal);
    }

    /**
     * In the license group from here to noLicenseSelected, only saveLicenseSucceeded takes an
     * argument. The others pass just a key and a default.
     */
    public String deleteLicenseConfirmation()
    {
        String defVal = messages.deleteLicenseConfirmation();
        return messageUtil.getMessage("deleteLicenseConfirmation", defVal);
    }

    public String deleteLicenseError()
    {
        String defVal = messages.deleteLicenseError();
        return messageUtil.getMessage("deleteLicenseError", defVal);
    }

    public String deleteLicenseSucceeded()
    {
        String defVal = messages.deleteLicenseSucceeded();
        return messageUtil.getMessage("deleteLicenseSucceeded", defVal);
    }

    public String saveLicenseError()
    {
        String defVal = messages.saveLicenseError();
        return messageUtil.getMessage("saveLicenseError", defVal);
    }

    /**
     * name is forwarded unchanged to both calls. saveLicenseSucceeded("Gold") builds its default
     * from "Gold" and passes "Gold" to getMessage after that default.
     */
    public String saveLicenseSucceeded(String name)
    {
        String defVal = messages.saveLicenseSucceeded(name);
        return messageUtil.getMessage("saveLicenseSucceeded", defVal, name);
    }

    /**
     * invalidFormError is its own key, apart from formHasValidationErrors and the per-form
     * variants below, although their names overlap.
     */
    public String invalidFormError()
    {
        String defVal = messages.invalidFormError();
        return messageUtil.getMessage("invalidFormError", defVal);
    }

    public String noLicenseSelected()
    {
        String defVal = messages.noLicenseSelected();
        return messageUtil.getMessage("noLicenseSelected", defVal);
    }

    /**
     * For removePlatformConfirmation("HD"), the string "HD" shapes the default and is also the
     * single extra argument of the lookup.
     */
    public String removePlatformConfirmation(String platform)
    {
        String defVal = messages.removePlatformConfirmation(platform);
        return messageUtil.getMessage("removePlatformConfirmation", defVal, platform);
    }

    /**
     * The three pricing-tab labels take no arguments and differ only in key and default method.
     */
    public String pricingTabBuyRate()
    {
        String defVal = messages.pricingTabBuyRate();
        return messageUtil.getMessage("pricingTabBuyRate", defVal);
    }

    public String pricingTabLostBuys()
    {
        String defVal = messages.pricingTabLostBuys();
        return messageUtil.getMessage("pricingTabLostBuys", defVal);
    }

    public String pricingTabRevenueShare()
    {
        String defVal = messages.pricingTabRevenueShare();
        return messageUtil.getMessage("pricingTabRevenueShare", defVal);
    }

    /**
     * type and row keep their declared order in both calls. pricingTabToDateBeforeFrom("Tier", 2)
     * passes "Tier" and then 2, so the row number never takes the type's place.
     */
    public String pricingTabToDateBeforeFrom(String type, int row)
    {
        String defVal = messages.pricingTabToDateBeforeFrom(type, row);
        return messageUtil.getMessage("pricingTabToDateBeforeFrom", defVal, type, row);
    }

    /**
     * Three arguments go on in declared order. For type "Tier", row 4 and a date string d,
     * getMessage receives "Tier", 4 and d after the default.
     */
    public String pricingTabLicenseEffectiveAfterFromDate(String type, int row, String date)
    {
        String defVal = messages.pricingTabLicenseEffectiveAfterFromDate(type, row, date);
        return messageUtil.getMessage("pricingTabLicenseEffectiveAfterFromDate", defVal, type, row, date);
    }

    /**
     * This has the same parameter list as the effective-after method above but its own key. Mixing
     * the two up compiles without complaint.
     */
    public String pricingTabLicenseExpiryBeforeToDate(String type, int row, String date)
    {
        String defVal = messages.pricingTabLicenseExpiryBeforeToDate(type, row, date);
        return messageUtil.getMessage("pricingTabLicenseExpiryBeforeToDate", defVal, type, row, date);
    }

    /**
     * The date arrives already as text and nothing here formats it, so its format is whatever the
     * caller supplies.
     */
    public String storageDateMessage(String date)
    {
        String defVal = messages.storageDateMessage(date);
        return messageUtil.getMessage("storageDateMessage", defVal, date);
    }

    /**
     * field is forwarded as given to both the default and the lookup.
     */
    public String invalidFieldValue(String field)
    {
        String defVal = messages.invalidFieldValue(field);
        return messageUtil.getMessage("invalidFieldValue", defVal, field);
    }

    /**
     * The no-argument messages that follow use the same two calls. Each has a distinct key string,
     * so each can resolve to its own text.
     */
    public String distributionManagementUniqueViolation()
    {
        String defVal = messages.distributionManagementUniqueViolation();
        return messageUtil.getMessage("distributionManagementUniqueViolation", defVal);
    }

    public String tabsValidationError()
    {
        String defVal = messages.tabsValidationError();
        return messageUtil.getMessage("tabsValidationError", defVal);
    }

    public String dataLossConfirmation()
    {
        String defVal = messages.dataLossConfirmation();
        return messageUtil.getMessage("dataLossConfirmation", defVal);
    }

    /**
     * x, field, date1 and date2 reach getMessage in that order, right after the default built from
     * the same four values.
     */
    public String dateNotWithinError(int x, String field, String date1, String date2)
    {
        String defVal = messages.dateNotWithinError(x, field, date1, date2);
        return messageUtil.getMessage("dateNotWithinError", defVal, x, field, date1, date2);
    }

    /**
     * The delivery-date messages take no arguments. Any date involved is not passed through these
     * calls.
     */
    public String deliveryDateRequired()
    {
        String defVal = messages.deliveryDateRequired();
        return messageUtil.getMessage("deliveryDateRequired", defVal);
    }

    public String deliveryDateNotBeforeReturn()
    {
        String defVal = messages.deliveryDateNotBeforeReturn();
        return messageUtil.getMessage("deliveryDateNotBeforeReturn", defVal);
    }

    public String deliveryDateBeforeDue()
    {
        String defVal = messages.deliveryDateBeforeDue();
        return messageUtil.getMessage("deliveryDateBeforeDue", defVal);
    }

    /**
     * Each form has its own key rather than one shared message with a form-name argument, so each
     * variant resolves independently.
     */
    public String formHasValidationErrors()
    {
        String defVal = messages.formHasValidationErrors();
        return messageUtil.getMessage("formHasValidationErrors", defVal);
    }

    public String licenseFormHasValidationErrors()
    {
        String defVal = messages.licenseFormHasValidationErrors();
        return messageUtil.getMessage("licenseFormHasValidationErrors", defVal);
    }

    public String paymentFormHasValidationErrors()
    {
        String defVal = messages.paymentFormHasValidationErrors();
        return messageUtil.getMessage("paymentFormHasValidationErrors", defVal);
    }

    public String tieredPricingFormHasValidationErrors()
    {
        String defVal = messages.tieredPricingFormHasValidationErrors();
        return messageUtil.getMessage("tieredPricingFormHasValidationErrors", defVal);
    }

    public String revenueShareFormHasValidationErrors()
    {
        String defVal = messages.revenueShareFormHasValidationErrors();
        return messageUtil.getMessage("revenueShareFormHasValidationErrors", defVal);
    }

    /**
     * The String comes before the int in both calls. maxFieldLength("title", 50) passes "title"
     * and then 50.
     */
    public String maxFieldLength(String field, int maxLength)
    {
        String defVal = messages.maxFieldLength(field, maxLength);
        return messageUtil.getMessage("maxFieldLength", defVal, field, maxLength);
    }

    /**
     * dateNotAfterError, dateAfterError, dateNotBeforeError and dateBeforeError share the same
     * three String parameters. Swapping one for another compiles but returns a different message.
     */
    public String dateNotAfterError(String date1, String date2, String date2Value)
    {
        String defVal = messages.dateNotAfterError(date1, date2, date2Value);
        return messageUtil.getMessage("dateNotAfterError", defVal, date1, date2, date2Value);
    }

    /**
     * All three strings are forwarded unchanged, in the order date1, date2, date2Value.
     */
    public String dateAfterError(String date1, String date2, String date2Value)
    {
        String defVal = messages.dateAfterError(date1, date2, date2Value);
        return messageUtil.getMessage("dateAfterError", defVal, date1, date2, date2Value);
    }

    /**
     * This takes the same argument order as its neighbours and only the key and default method
     * change.
     */
    public String dateNotBeforeError(String date1, String date2, String date2Value)
    {
        String defVal = messages.dateNotBeforeError(date1, date2, date2Value);
        return messageUtil.getMessage("dateNotBeforeError", defVal, date1, date2, date2Value);
    }

    /**
     * This is the last of the four date-comparison messages and is built exactly like the other
     * three.
     */
    public String dateBeforeError(String date1, String date2, String date2Value)
    {
        String defVal = messages.dateBeforeError(date1, date2, date2Value);
        return messageUtil.getMessage("dateBeforeError", defVal, date1, date2, date2Value);
    }

    /**
     * Selection-missing messages take no arguments, so nothing about the missing item is passed
     * on.
     */
    public String deliveryLocationNotSelected()
    {
        String defVal = messages.deliveryLocationNotSelected();
        return messageUtil.getMessage("deliveryLocationNotSelected", defVal);
    }

    public String platformNotSelected()
    {
        String defVal = messages.platformNotSelected();
        return messageUtil.getMessage("platformNotSelected", defVal);
    }

    /**
     * The field group from here to noFieldSelected mirrors the license group but takes no name
     * argument on save success.
     */
    public String deleteFieldConfirmation()
    {
        String defVal = messages.deleteFieldConfirmation();
        return messageUtil.getMessage("deleteFieldConfirmation", defVal);
    }

    public String deleteFieldError()
    {
        String defVal = messages.deleteFieldError();
        return messageUtil.getMessage("deleteFieldError", defVal);
    }

    public String deleteFieldSucceeded()
    {
        String defVal = messages.deleteFieldSucceeded();
        return messageUtil.getMessage("deleteFieldSucceeded", defVal);
    }

    public String saveFieldError()
    {
        String defVal = messages.saveFieldError();
        return messageUtil.getMessage("saveFieldError", defVal);
    }

    public String saveFieldSucceeded()
    {
        String defVal = messages.saveFieldSucceeded();
        return messageUtil.getMessage("saveFieldSucceeded", defVal);
    }

    public String noFieldSelected()
    {
        String defVal = messages.noFieldSelected();
        return messageUtil.getMessage("noFieldSelected", defVal);
    }

    /**
     * This is a single no-argument message outside the grouped save/delete sets.
     */
    public String licenseRequiredFailure()
    {
        String defVal = messages.licenseRequiredFailure();
        return messageUtil.getMessage("licenseRequiredFailure", defVal);
    }

    /**
     * This is the only generic message that takes an argument. The name shapes the default and
     * goes to getMessage as its extra argument.
     */
    public String deleteGenericConfirmation(String name)
    {
        String defVal = messages.deleteGenericConfirmation(name);
        return messageUtil.getMessage("deleteGenericConfirmation", defVal, name);
    }

    public String deleteGenericError()
    {
        String defVal = messages.deleteGenericError();
        return messageUtil.getMessage("deleteGenericError", defVal);
    }

    public String deleteGenericSucceeded()
    {
        String defVal = messages.deleteGenericSucceeded();
        return messageUtil.getMessage("deleteGenericSucceeded", defVal);
    }

    public String saveGenericError()
    {
        String defVal = messages.saveGenericError();
        return messageUtil.getMessage("saveGenericError", defVal);
    }

    public String saveGenericSucceeded()
    {
        String defVal = messages.saveGenericSucceeded();
        return messageUtil.getMessage("saveGenericSucceeded", defVal);
    }

    public String noGenericSelected()
    {
        String defVal = messages.noGenericSelected();
        return messageUtil.getMessage("noGenericSelected", defVal);
    }

    /**
     * Drop-down messages follow the generic set one for one, but every one of them takes no
     * arguments.
     */
    public String deleteDropDownConfirmation()
    {
        String defVal = messages.deleteDropDownConfirmation();
        return messageUtil.getMessage("deleteDropDownConfirmation", defVal);
    }

    public String deleteDropDownError()
    {
        String defVal = messages.deleteDropDownError();
        return messageUtil.getMessage("deleteDropDownError", defVal);
    }

    public String deleteDropDownSucceeded()
    {
        String defVal = messages.deleteDropDownSucceeded();
        return messageUtil.getMessage("deleteDropDownSucceeded", defVal);
    }

    public String saveDropDownError()
    {
        String defVal = messages.saveDropDownError();
        return messageUtil.getMessage("saveDropDownError", defVal);
    }

    public String saveDropDownSucceeded()
    {
        String defVal = messages.saveDropDownSucceeded();
        return messageUtil.getMessage("saveDropDownSucceeded", defVal);
    }

    public String noDropDownSelected()
    {
        String defVal = messages.noDropDownSelected();
        return messageUtil.getMessage("noDropDownSelected", defVal);
    }

    /**
     * These asset, upload and payment messages take no arguments. Each maps to a key of its own
     * name.
     */
    public String assetSelectionRequired()
    {
        String defVal = messages.assetSelectionRequired();
        return messageUtil.getMessage("assetSelectionRequired", defVal);
    }

    public String uploadError()
    {
        String defVal = messages.uploadError();
        return messageUtil.getMessage("uploadError", defVal);
    }

    public String assetsSelectionAfterSave()
    {
        String defVal = messages.assetsSelectionAfterSave();
        return messageUtil.getMessage("assetsSelectionAfterSave", defVal);
    }

    public String upfrontPaymentRequired()
    {
        String defVal = messages.upfrontPaymentRequired();
        return messageUtil.getMessage("upfrontPaymentRequired", defVal);
    }

    public String overageRequired()
    {
        String defVal = messages.overageRequired();
        return messageUtil.getMessage("overageRequired", defVal);
    }

    public String installmentPlanRequired()
    {
        String defVal = messages.installmentPlanRequired();
        return messageUtil.getMessage("installmentPlanRequired", defVal);
    }

    public String deleteCopyrightHolderConfirmation()
    {
        String defVal = messages.deleteCopyrightHolderConfirmation();
        return messageUtil.getMessage("deleteCopyrightHolderConfirmation", defVal);
    }

    public String deleteCopyrightHolderError()
    {
        String defVal = messages.deleteCopyrightHolderError();
        return messageUtil.getMessage("deleteCopyrightHolderError", defVal);
    }

    public String deleteCopyrightHolderSucceeded()
    {
        String defVal = messages.deleteCopyrightHolderSucceeded();
        return messageUtil.getMessage("deleteCopyrightHolderSucceeded", defVal);
    }

    public String saveCopyrightHolderError()
    {
        String defVal = messages.saveCopyrightHolderError();
        return messageUtil.getMessage("saveCopyrightHolderError", defVal);
    }

    public String saveCopyrightHolderSucceeded()
    {
        String defVal = messages.saveCopyrightHolderSucceeded();
        return messageUtil.getMessage("saveCopyrightHolderSucceeded", defVal);
    }

    public String noCopyrightHolderSelected()
    {
        String defVal = messages.noCopyrightHolderSelected();
        return messageUtil.getMessage("noCopyrightHolderSelected", defVal);
    }

    /**
     * The deal set follows the same six-entry pattern, confirmation to no-selection.
     */
    public String deleteDealConfirmation()
    {
        String defVal = messages.deleteDealConfirmation();
        return messageUtil.getMessage("deleteDealConfirmation", defVal);
    }

    public String deleteDealError()
    {
        String defVal = messages.deleteDealError();
        return messageUtil.getMessage("deleteDealError", defVal);
    }

    public String deleteDealSucceeded()
    {
        String defVal = messages.deleteDealSucceeded();
        return messageUtil.getMessage("deleteDealSucceeded", defVal);
    }

    public String saveDealError()
    {
        String defVal = messages.saveDealError();
        return messageUtil.getMessage("saveDealError", defVal);
    }

    public String saveDealSucceeded()
    {
        String defVal = messages.saveDealSucceeded();
        return messageUtil.getMessage("saveDealSucceeded", defVal);
    }

    public String noDealSelected()
    {
        String defVal = messages.noDealSelected();
        return messageUtil.getMessage("noDealSelected", defVal);
    }

    /**
     * The contract set repeats that pattern. Nothing is shared between sets except the utility.
     */
    public String deleteContractConfirmation()
    {
        String defVal = messages.deleteContractConfirmation();
        return messageUtil.getMessage("deleteContractConfirmation", defVal);
    }

    public String deleteContractError()
    {
        String defVal = messages.deleteContractError();
        return messageUtil.getMessage("deleteContractError", defVal);
    }

    public String deleteContractSucceeded()
    {
        String defVal = messages.deleteContractSucceeded();
        return messageUtil.getMessage("deleteContractSucceeded", defVal);
    }

    public String saveContractError()
    {
        String defVal = messages.saveContractError();
        return messageUtil.getMessage("saveContractError", defVal);
    }

    public String saveContractSucceeded()
    {
        String defVal = messages.saveContractSucceeded();
        return messageUtil.getMessage("saveContractSucceeded", defVal);
    }

    public String noContractSelected()
    {
        String defVal = messages.noContractSelected();
        return messageUtil.getMessage("noContractSelected", defVal);
    }

    /**
     * This is a standalone no-argument warning using the same two-call path.
     */
    public String treeDefaultNodeWarning()
    {
        String defVal = messages.treeDefaultNodeWarning();
        return messageUtil.getMessage("treeDefaultNodeWarning", defVal);
    }

    /**
     * The record confirmation and no-selection messages have no save or delete result counterparts
     * in this class.
     */
    public String deleteRecordConfirmation()
    {
        String defVal = messages.deleteRecordConfirmation();
        return messageUtil.getMessage("deleteRecordConfirmation", defVal);
    }

    public String noRecordSelected()
    {
        String defVal = messages.noRecordSelected();
        return messageUtil.getMessage("noRecordSelected", defVal);
    }

    /**
     * This is a separate key from floatValidationErrorTooltip even though it is checked in the
     * same kind of place.
     */
    public String positiveFloatValidationErrorTooltip()
    {
        String defVal = messages.positiveFloatValidationErrorTooltip();
        return messageUtil.getMessage("positiveFloatValidationErrorTooltip", defVal);
    }

    /**
     * The default-value messages from here to defaultValueMaxLength differ in arguments. Some take
     * none, and others take a length, a format string or a Long.
     */
    public String defaultValueRequired()
    {
        String defVal = messages.defaultValueRequired();
        return messageUtil.getMessage("defaultValueRequired", defVal);
    }

    public String defaultValueNotInDropDown()
    {
        String defVal = messages.defaultValueNotInDropDown();
        return messageUtil.getMessage("defaultValueNotInDropDown", defVal);
    }

    /**
     * maxVal is declared as Long rather than int. Whatever it holds is handed to both the default
     * method and getMessage.
     */
    public String defaultValueNotNumber(Long maxVal)
    {
        String defVal = messages.defaultValueNotNumber(maxVal);
        return messageUtil.getMessage("defaultValueNotNumber", defVal, maxVal);
    }

    public String defaultValueBetween0And100()
    {
        String defVal = messages.defaultValueBetween0And100();
        return messageUtil.getMessage("defaultValueBetween0And100", defVal);
    }

    public String defaultValueNotPercentage()
    {
        String defVal = messages.defaultValueNotPercentage();
        return messageUtil.getMessage("defaultValueNotPercentage", defVal);
    }

    /**
     * The format string is passed through as text, so the message shows whatever pattern the
     * caller gives.
     */
    public String defaultValueDateFormat(String dateFormat)
    {
        String defVal = messages.defaultValueDateFormat(dateFormat);
        return messageUtil.getMessage("defaultValueDateFormat", defVal, dateFormat);
    }

    /**
     * The order is maxLength first and minLength second in both calls. maxGreaterThanMin(10, 20)
     * passes 10 and then 20.
     */
    public String maxGreaterThanMin(int maxLength, int minLength)
    {
        String defVal = messages.maxGreaterThanMin(maxLength, minLength);
        return messageUtil.getMessage("maxGreaterThanMin", defVal, maxLength, minLength);
    }

    /**
     * This takes one int. defaultValueMinLength(5) forwards 5 to the default and to the lookup.
     */
    public String defaultValueMinLength(int minLength)
    {
        String defVal = messages.defaultValueMinLength(minLength);
        return messageUtil.getMessage("defaultValueMinLength", defVal, minLength);
    }

    public String defaultValueMaxLength(int maxLength)
    {
        String defVal = messages.defaultValueMaxLength(maxLength);
        return messageUtil.getMessage("defaultValueMaxLength", defVal, maxLength);
    }

    /**
     * type, row and field travel in that order. For ("Tier", 3, "price"), getMessage gets "Tier",
     * 3 and "price".
     */
    public String pricingTabPriceRequired(String type, int row, String field)
    {
        String defVal = messages.pricingTabPriceRequired(type, row, field);
        return messageUtil.getMessage("pricingTabPriceRequired", defVal, type, row, field);
    }

    /**
     * This takes only type and row. The threshold or range values themselves are not passed.
     */
    public String pricingTabThresholdOrDateRangeRequired(String type, int row)
    {
        String defVal = messages.pricingTabThresholdOrDateRangeRequired(type, row);
        return messageUtil.getMessage("pricingTabThresholdOrDateRangeRequired", defVal, type, row);
    }

    /**
     * Only the type string is passed, so the message carries no row number. The threshold-overlap
     * variant below is built the same way.
     */
    public String pricingTabDatesOverlap(String type)
    {
        String defVal = messages.pricingTabDatesOverlap(type);
        return messageUtil.getMessage("pricingTabDatesOverlap", defVal, type);
    }

    public String pricingTabDatesThresholdOverlap(String type)
    {
        String defVal = messages.pricingTabDatesThresholdOverlap(type);
        return messageUtil.getMessage("pricingTabDatesThresholdOverlap", defVal, type);
    }

    /**
     * This is a no-argument confirmation text resolved through its own key.
     */
    public String licenseTabNotChangedConfirm()
    {
        String defVal = messages.licenseTabNotChangedConfirm();
        return messageUtil.getMessage("licenseTabNotChangedConfirm", defVal);
    }

    /**
     * No email or contact value is passed, so the text is the same for every contact.
     */
    public String saveContactSameEmail()
    {
        String defVal = messages.saveContactSameEmail();
        return messageUtil.getMessage("saveContactSameEmail", defVal);
    }

    /**
     * fileSize takes no argument, so nothing about a particular file reaches either call.
     */
    public String fileSize()
    {
        String defVal = messages.fileSize();
        return messageUtil.getMessage("fileSize", defVal);
    }

    public String dropDownSelectionAfterSave()
    {
        String defVal = messages.dropDownSelectionAfterSave();
        return messageUtil.getMessage("dropDownSelectionAfterSave", defVal);
    }

    /**
     * Each of the three contract-deal date messages forwards one dealName to both calls.
     */
    public String contractDealCreationDateValidation(String dealName)
    {
        String defVal = messages.contractDealCreationDateValidation(dealName);
        return messageUtil.getMessage("contractDealCreationDateValidation", defVal, dealName);
    }

    public String contractDealEffectiveDateValidation(String dealName)
    {
        String defVal = messages.contractDealEffectiveDateValidation(dealName);
        return messageUtil.getMessage("contractDealEffectiveDateValidation", defVal, dealName);
    }

    public String contractDealExpiryDateValidation(String dealName)
    {
        String defVal = messages.contractDealExpiryDateValidation(dealName);
        return messageUtil.getMessage("contractDealExpiryDateValidation", defVal, dealName);
    }

    /**
     * Each of the three deal-license date messages forwards one licenseName in the same way.
     */
    public String dealLicenseExpiryDateValidation(String licenseName)
    {
        String defVal = messages.dealLicenseExpiryDateValidation(licenseName);
        return messageUtil.getMessage("dealLicenseExpiryDateValidation", defVal, licenseName);
    }

    public String dealLicenseEffectiveDateValidation(String licenseName)
    {
        String defVal = messages.dealLicenseEffectiveDateValidation(licenseName);
        return messageUtil.getMessage("dealLicenseEffectiveDateValidation", defVal, licenseName);
    }

    public String dealLicenseCreationDateValidation(String licenseName)
    {
        String defVal = messages.dealLicenseCreationDateValidation(licenseName);
        return messageUtil.getMessage("dealLicenseCreationDateValidation", defVal, licenseName);
    }

    /**
     * Schedule messages cover save and delete success only, with no arguments.
     */
    public String saveScheduleSucceeded()
    {
        String defVal = messages.saveScheduleSucceeded();
        return messageUtil.getMessage("saveScheduleSucceeded", defVal);
    }

    public String deleteScheduleSucceeded()
    {
        String defVal = messages.deleteScheduleSucceeded();
        return messageUtil.getMessage("deleteScheduleSucceeded", defVal);
    }

    /**
     * Contact and document deletion confirmations take no name, unlike deleteGenericConfirmation.
     */
    public String deleteContactConfirmation()
    {
        String defVal = messages.deleteContactConfirmation();
        return messageUtil.getMessage("deleteContactConfirmation", defVal);
    }

    public String deleteDocumentConfirmation()
    {
        String defVal = messages.deleteDocumentConfirmation();
        return messageUtil.getMessage("deleteDocumentConfirmation", defVal);
    }

    /**
     * thing is forwarded unchanged. addThingLater("contact") passes "contact" to the default and
     * again to getMessage.
     */
    public String addThingLater(String thing)
    {
        String defVal = messages.addThingLater(thing);
        return messageUtil.getMessage("addThingLater", defVal, thing);
    }

    /**
     * These two error texts take no arguments and resolve through their own keys.
     */
    public String documentComponentError()
    {
        String defVal = messages.documentComponentError();
        return messageUtil.getMessage("documentComponentError", defVal);
    }

    public String userDefinedFieldHasErrors()
    {
        String defVal = messages.userDefinedFieldHasErrors();
        return messageUtil.getMessage("userDefinedFieldHasErrors", defVal);
    }

    /**
     * The display-name methods from here to the end take no arguments. Each result depends only on
     * its key and its compiled default.
     */
    public String contractTypeDisplayName()
    {
        String defVal = messages.contractTypeDisplayName();
        return messageUtil.getMessage("contractTypeDisplayName", defVal);
    }

    public String dealTypeDisplayName()
    {
        String defVal = messages.dealTypeDisplayName();
        return messageUtil.getMessage("dealTypeDisplayName", defVal);
    }

    public String licenseTypeDisplayName()
    {
        String defVal = messages.licenseTypeDisplayName();
        return messageUtil.getMessage("licenseTypeDisplayName", defVal);
    }

    public String platformDisplayName()
    {
        String defVal = messages.platformDisplayName();
        return messageUtil.getMessage("platformDisplayName", defVal);
    }

    public String deviceDisplayName()
    {
        String defVal = messages.deviceDisplayName();
        return messageUtil.getMessage("deviceDisplayName", defVal);
    }

    public String deliveryMethodTypeDisplayName()
    {
        String defVal = messages.deliveryMethodTypeDisplayName();
        return messageUtil.getMessage("deliveryMethodTypeDisplayName", defVal);
    }

    public String mediaTypeDisplayName()
    {
        String defVal = messages.mediaTypeDisplayName();
        return messageUtil.getMessage("mediaTypeDisplayName", defVal);
    }

    public String ownershipDisplayName()
    {
        String defVal = messages.ownershipDisplayName();
        return messageUtil.getMessage("ownershipDisplayName", defVal);
    }

    public String metaFormatDisplayName()
    {
        String defVal = messages.metaFormatDisplayName();
        return messageUtil.getMessage("metaFormatDisplayName", defVal);
    }

    /**
     * This is built like the other display names, using its own key and default method.
     */
    public String currencyDisplayName()
    {
        String defVal = messages.currencyDisplayName();
        return messageUtil.getMessage("currencyDisplayName", defVal);
    }

    public String frequencyTypeDisplayName()
    {
        String defVal = messages.frequencyTypeDisplayName();
        return messageUtil.getMessage("frequencyTypeDisplayName", defVal);
    }

    public String languageTypeDisplayName()
    {
        String defVal = messages.languageTypeDisplayName();
        return messageUtil.getMessage("languageTypeDisplayName", defVal);
    }

    public String contentProviderDisplayName()
    {
        // This is the last display-name key, resolved the same way as the rest.
        String defVal = messages.contentProviderDisplayName();
        return messageUtil.getMessage("contentProviderDisplayName", defVal);
    }

}
