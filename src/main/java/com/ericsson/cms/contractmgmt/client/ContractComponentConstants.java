/*
 * Declares the contract manager's localized UI strings as a GWT Constants interface. Each
 * no-argument method names a key, and GWT generates the implementation from properties files whose
 * keys match the method names, returning the text for the current locale. Callers get a label,
 * heading, column title, button name or message by calling the method, so changing wording means
 * editing the properties files, not code. Renaming a method needs the same rename of its key in
 * every locale file, because lookup goes by name and not by position in this list.
 */
package com.ericsson.cms.contractmgmt.client;

import com.google.gwt.i18n.client.Constants;

/**
 * Every method returns String and takes no arguments, which Constants requires. Texts that need a
 * value inserted, such as the character limits in CustomFieldValidator, come from
 * I18nContractComponentMessages instead. Any detail added to a string from here has to be
 * concatenated by the caller.
 */
public interface ContractComponentConstants extends Constants {

    /**
     * Short generic words shared by many screens; the order of declarations in this interface has
     * no effect on which text a method returns.
     */
    String yes();

    String no();

    String select();

    String none();

    String allDevices();

    String allPlatform();

    String threshold();

    String specify();

    /**
     * Menu entry labels, one per area, so a new area needs both a method here and a matching key
     * in each properties file.
     */
    String menuItemCopyright();

    String menuItemContract();

    String menuItemDeal();

    String menuItemLicense();

    String menuItemContractManager();

    String menuItemConfiguration();

    String menuItemAudit();

    String alphanumeric();

    String currency();

    String componentDisplayName();

    /**
     * Table column titles come in id and name pairs per record kind, followed by the list,
     * view-edit and create headings for the same kind.
     */
    String copyrightHolderIdColumn();

    String copyrightHolderNameColumn();

    String copyrightHolderListHeading();

    String copyrightHolderViewEditHeading();

    String copyrightHolderCreateHeading();

    String dropDownListHeading();

    String dropDownCreateHeading();

    String dropDownViewEditHeading();

    String genericDetailsHeading();

    String genericListHeading();

    String dealIdColumn();

    String dealNameColumn();

    String dealListHeading();

    String dealViewEditHeading();

    String dealCreateHeading();

    String contractIdColumn();

    String contractNameColumn();

    String contractListHeading();

    String contractViewEditHeading();

    String contractCreateHeading();

    String userDefinedFieldListHeading();

    String userDefinedFieldCreateHeading();

    String userDefinedFieldViewEditHeading();

    String licenseIdColumn();

    String licenseNameColumn();

    String licenseListHeading();

    String licenseViewEditHeading();

    String licenseCreateHeading();

    String licensePlatformDefinition();

    String licenseDocuments();

    /**
     * mainTabName and mainTabDisplayName are separate keys and may hold different text, so
     * changing one does not change the other.
     */
    String mainTabName();

    String mainTabDisplayName();

    String pricingTabDisplayName();

    String distributionTabDisplayName();

    String storageTabDisplayName();

    String assetTabDisplayName();

    String recordingRightsTabDisplayName();

    String reportsTabDisplayName();

    String copyrightHolderTabDisplayName();

    String contractHolderTabDisplayName();

    String dealTabDisplayName();

    String licenseTabDisplayName();

    String licenseDealDisplayName();

    String licenseCreationDateColumn();

    String validDateTitle();

    String licenseExpiryDateColumn();

    String licenseEffectiveDateColumn();

    String assetWatermarkingColumn();

    String assetFingerprintingColumn();

    String assetTranscodingColumn();

    String assetAdRemovalColumn();

    String assetContentEditColumn();

    String assetQualityCheckColumn();

    String assetContentSecurityColumn();

    String licenseCopyrightHolderColumn();

    String licenseContractColumn();

    String licenseDealColumn();

    /**
     * Fixed failure texts, one per kind of lookup; since they take no arguments, an error cause
     * can only be shown by appending it to the returned string.
     */
    String failureGettingCopyrightHolders();

    String failureGettingContracts();

    String failureGettingDeals();

    String failureGettingAssetEnhancement();

    String failureGettingDistribution();

    String failureGettingTypes();

    String failureGettingContentProviders();

    String failureGettingDeliveryLocations();

    String failureGettingPlatforms();

    String failureGettingDevices();

    String licenseTypeColumn();

    String licenseActiveColumn();

    String licenseContentProvider();

    String licenseLocation();

    String licensePlatform();

    String licenseDevice();

    String licenseNext();
    
    String licenseNotesColumn();
    
    String licenseTitleIdColumn();

    /**
     * dateFormat is looked up per locale like the labels, so its value can differ between locales.
     */
    String dateFormat();

    /**
     * Each button kind has its own key, so the same caption used on two kinds of button may still
     * need two edits.
     */
    String saveButtonName();

    String cancelButtonName();

    String deleteButtonName();

    String backButtonName();

    String clearButtonName();

    String backToLicenseButtonName();

    String auditGenerateReport();

    String distributonPlatformColumn();

    String platformDeliveryLocationColumn();

    String platformDeliveryDateColumn();

    String platformDueDateColumn();

    String platformCostColumn();

    String platformReturnDateColumn();

    String platformMediaTypeColumn();

    String platformDeliveryMethodColumn();

    String platformOwnershipColumn();

    String platformMetaFormatColumn();

    String configurationNameColumn();

    String configurationPlatformColumn();

    String configurationAdditionalInfoColumn();

    String configurationTypeColumn();

    String configurationOrderColumn();

    String configurationDefaultValueColumn();

    String configurationRequiredColumn();

    String configurationFieldTypeColumn();

    String configurationFillTypeColumn();

    String configurationMinCharsColumn();

    String configurationMaxCharsColumn();

    String configurationDropDownNameColumn();

    String configurationFieldNameColumn();

    String addButtonName();

    String addContractButtonName();

    String addLicenseButtonName();

    String addDocumentButtonName();

    String addContactButtonName();

    String uploadButtonName();

    String chooseFileButtonName();

    String removeButtonName();

    String available();

    String associated();

    String dropDown();

    String text();

    String freeType();

    String percentage();

    String number();

    String maxChars();

    String minChars();

    String defaultValue();

    String order();

    String date();

    String frequency();

    String filePath();

    /**
     * Create, view-edit and list headings come as a triple for each configurable kind; a new kind
     * needs all three methods and all three keys in every locale file, or GWT cannot generate a
     * value for the missing one.
     */
    String contractTypeCreateHeading();

    String contractTypeViewEditHeading();

    String contractTypeListHeading();

    String dealTypeCreateHeading();

    String dealTypeViewEditHeading();

    String dealTypeListHeading();

    String licenseTypeCreateHeading();

    String licenseTypeViewEditHeading();

    String licenseTypeListHeading();

    String platformCreateHeading();

    String platformViewEditHeading();

    String platformListHeading();

    String deviceCreateHeading();

    String deviceViewEditHeading();

    String deviceListHeading();

    String configureLicenseNextButton();

    String storageContentProviderColumn();

    String storageLanguageColumn();

    String storagePosterArtRequiredColumn();

    String storagePreviewRequiredColumn();

    String storageAssetsInLicenseColumn();

    String storageEffectiveDateColumn();

    String storageExpiryDateColumn();

    String storageInheritLicense();

    /**
     * Pricing labels grouped into guaranteed figures, license fee settings and the headers of the
     * tiered pricing table.
     */
    String pricingGuaranteedSubscribers();

    String pricingGuaranteedBuyRate();

    String pricingDeemedRetailPrice();

    String pricingActualRetailPrice();

    String pricingLostBuys();

    String pricingRevenueShare();

    String pricingLicenseSectionHeading();

    String pricingActualLicenseFee();

    String pricingMinimumLicenseFee();

    String pricingUpfrontPaymentRequired();

    String pricingOveragePaymentRequired();

    String pricingPaymentCurrency();

    String pricingInstallmentPlan();

    String pricingTieredPricingSectionHeading();

    String pricingTieredPricingRequired();

    String pricingDateThreshold();

    String pricingThresholdHeader();

    String pricingPriceHeader();

    String pricingPercentageHeader();

    String pricingCurrencyHeader();

    String pricingPenaltyHeader();

    String pricingPlatformHeader();

    String pricingFromHeader();

    String pricingToHeader();

    String pricingTypeHeader();

    String pricingRevenueShareRequired();

    String copyrightHolderName();

    String copyrightHolderAddress();

    String copyrightHolderDataProviderAddress();

    String copyrightHolderAddress2();

    String copyrightHolderCity();

    String copyrightHolderZipCode();

    String copyrightHolderAffiliation();

    String copyrightHolderContactSectionHeading();

    String copyrightHolderEmail();

    String copyrightHolderPhoneOffice();

    String copyrightHolderPhoneWork();

    String copyrightHolderPhoneMobile();

    String copyrightHolderNotify();

    String copyrightHolderDocumentSectionHeading();

    String copyrightHolderUploadDocument();

    String copyrightHolderFileName();

    String copyrightHolderFilePath();

    String contractCopyrightHolder();

    String copyrightHolderDocument();

    String copyrightHolderValidationMessage();

    String contractName();

    String contractType();

    String contractCreationDate();

    String contractEffectiveDate();

    String contractExpiryDate();

    String contractActive();

    String contractCName();

    String contractCType();

    String contractContactsHeader();

    String contractDocuments();

    String contractDealDocuments();

    String contractEmail();

    String contractPhoneOffice();

    String contractPhoneWork();

    String contractPhoneMobile();

    String contractNotify();

    String contractExpiryReminder();

    String contractContract();

    /**
     * Validation texts are whole sentences with no placeholders, so any date or name a check
     * involves cannot be inserted into them through this interface.
     */
    String contractCRHValidation();

    String contractCreationDateValidation();

    String contractEffectiveDateValidation();

    String licenseName();

    String licenseType();

    String dealContract();

    String dealName();

    String dealType();

    String contractDealName();

    String contractDealType();

    String dealExpiryDate();

    String dealActive();

    String dealValidationMessage();

    String dealDocuments();

    String dealCreationDateValidation();

    String dealContractCreationDateValidation();

    String dealEffectiveDateValidation();

    String dealContractEffectiveDateValidation();

    String dealExpiryDateValidation();

    String dealExpiryEffectiveDateValidation();

    String dealContractExpiryEffectiveDateValidation();

    String dealContractExpiriesDateValidation();

    String dealExpiryReminder();

    String contractDeals();

    String addContractDealButtonName();

    String dealContractErrorMessage();

    String licenseDealErrorMessage();

    String configurableFields();

    String userDefinedFields();

    String currencySymbolColumn();

    String applyChangesButtonName();

    String addAssetToLicense();

    String addAssetToLicenseServiceName();

    String licensePackageAssetIdColumn();

    String onDeleteSelectRecordMessage();

    String treeDefaultNode();

    String errorsMapError();

    String assetsAlreadyAdded();

    String invalidAssetsProvider();

    String licenseTitleBriefColumn();

    String licenseId();

    /**
     * Labels for the audit report filter, the columns of its result table and its titles.
     */
    String auditUserName();

    String auditCreateDate();

    String auditCreateDateTo();

    String auditType();

    String auditValidationMessage();

    String auditTable();

    String auditTableUserName();

    String auditTableCreateDate();

    String auditTableAuditType();

    String auditTableAuditAction();

    String auditTableMessage();

    String auditReportTitle();

    String auditReportResultTitle();

    String auditFilterDateValidation();

    String externalID();

    String emailNotificationScheduler();

    String confirmScheduleDeletion();

    String scheduleLabel();

    String buttonLabelOk();

    String everyDayAtLabel();

    String contactName();

    String contactEmail();

    String contactPhoneOffice();

    String contactPhoneWork();

    String contactPhoneMobile();

    String contactNotify();

    String confirmLoseContactChanges();

    String addRecordButtonName();

    String currencyTableHeader();

    String recordDisplayName();

    String contactRecordDisplayName();

    /**
     * Single nouns for the record kinds, separate from the longer headings above, so a kind's name
     * appears under more than one key.
     */
    String document();

    String deal();

    String contract();

    String license();

    String contactNotifyTips();

    String contractValidationMessage();

    /**
     * AuditTypeEnum.getTextByValue returns these four texts for the codes 10, 20, 30 and 40, in
     * that order, instead of the enum's fixed English names.
     */
    String auditTypeContract();

    String auditTypeCopyright();

    String auditTypeDeal();

    String auditTypeLicense();

    /**
     * Used by both audit enums as the prefix for an unknown code: getTextByValue(50L) returns this
     * text followed by ": 50".
     */
    String auditTypeInvalidValue();

    /**
     * AuditActionEnum.getTextByValue maps the codes 10, 20, 30 and 40 to these four methods in
     * declaration order.
     */
    String auditActionCreate();

    String auditActionDelete();

    String auditActionDeleteCascade();

    String auditActionUpdate();

}
