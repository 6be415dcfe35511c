/*
 * Resolves the contract management client's labels, headings, button captions, column titles and
 * messages to display strings. Most accessors first read the compiled value for an entry from a
 * GWT-created ContractComponentConstants instance. They then pass that value, with a string key,
 * to a UILocalizedMessageUtil bound to the name "contract", and return whatever that lookup gives
 * back. The key literal is written out by hand to equal the method's name, so the compiled
 * interface and the runtime lookup are linked only by matching spelling. dateFormat and filePath
 * are the only accessors that skip the lookup and return the compiled value as is. Both fields are
 * set when the object is built, and no method reassigns them.
 */
package com.ericsson.cms.contractmgmt.client;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

/**
 * Localized access to the {@link ContractComponentConstants} messages, using the
 * compiled-in constants as default values.
 */
public class I18nContractComponentConstants {

    /**
     * GWT.create asks GWT's deferred-binding mechanism for an implementation of the interface.
     * This happens once, when the object is constructed, and the same instance serves every
     * accessor below. It supplies the default text that each accessor hands to the lookup.
     */
    private ContractComponentConstants messages = GWT.create(ContractComponentConstants.class);
    /**
     * Built once per instance with the fixed name "contract". Every key passed below is looked up
     * under that single name, so keys must be unique across this class. Two accessors using the
     * same literal would receive the same override.
     */
    private UILocalizedMessageUtil monitorConsoleUtils = new UILocalizedMessageUtil("contract");

    /**
     * The compiled value is fetched before the lookup, and both are passed together. If the
     * runtime source holds an entry for "yes", that text is returned; otherwise, per the class
     * comment, the compiled text is the default. Every accessor that follows uses this same
     * two-step shape.
     */
    public String yes() {
        String defVal = messages.yes();
        return monitorConsoleUtils.getMessage("yes", defVal);
    }

    /**
     * The constants call runs on every invocation, even when the runtime source has its own "no"
     * entry, because the default is evaluated before getMessage is called.
     */
    public String no() {
        String defVal = messages.no();
        return monitorConsoleUtils.getMessage("no", defVal);
    }

    /**
     * The key "select" is a plain literal, not derived from the method. Renaming this method would
     * leave the lookup key unchanged unless the literal is edited too.
     */
    public String select() {
        String defVal = messages.select();
        return monitorConsoleUtils.getMessage("select", defVal);
    }

    /**
     * Follows the same default-then-lookup order. The key "none" must match the entry name in the
     * "contract" message set exactly, including case.
     */
    public String none() {
        String defVal = messages.none();
        return monitorConsoleUtils.getMessage("none", defVal);
    }

    /**
     * The key "allDevices" is camel case, like the method name. A resource entry written as
     * "alldevices" would not be found, and the compiled default would then be the result.
     */
    public String allDevices() {
        String defVal = messages.allDevices();
        return monitorConsoleUtils.getMessage("allDevices", defVal);
    }

    /**
     * The singular "allPlatform" is used in both the constants call and the key literal. Keep them
     * in step when editing.
     */
    public String allPlatform() {
        String defVal = messages.allPlatform();
        return monitorConsoleUtils.getMessage("allPlatform", defVal);
    }

    /**
     * "threshold" is a separate key from "pricingThresholdHeader" further down. Overriding one
     * does not change the other.
     */
    public String threshold() {
        String defVal = messages.threshold();
        return monitorConsoleUtils.getMessage("threshold", defVal);
    }

    /**
     * Same pattern. The compiled value of specify() is passed as the default for the key
     * "specify".
     */
    public String specify() {
        String defVal = messages.specify();
        return monitorConsoleUtils.getMessage("specify", defVal);
    }

    /**
     * Begins the run of "menuItem" keys. Each one resolves independently, so a translation can
     * override one menu caption without touching the others.
     */
    public String menuItemCopyright() {
        String defVal = messages.menuItemCopyright();
        return monitorConsoleUtils.getMessage("menuItemCopyright", defVal);
    }

    /**
     * "menuItemContract" is its own key, distinct from "contract" and "contractContract" later in
     * the class.
     */
    public String menuItemContract() {
        String defVal = messages.menuItemContract();
        return monitorConsoleUtils.getMessage("menuItemContract", defVal);
    }

    /**
     * Resolves the caption keyed "menuItemDeal", with the compiled menuItemDeal() text as the
     * default.
     */
    public String menuItemDeal() {
        String defVal = messages.menuItemDeal();
        return monitorConsoleUtils.getMessage("menuItemDeal", defVal);
    }

    /**
     * "menuItemLicense" and "license" are different keys. Changing the license menu caption needs
     * its own entry.
     */
    public String menuItemLicense() {
        String defVal = messages.menuItemLicense();
        return monitorConsoleUtils.getMessage("menuItemLicense", defVal);
    }

    /**
     * The key literal repeats the full method name "menuItemContractManager". Shortening either
     * one alone breaks the link between them.
     */
    public String menuItemContractManager() {
        String defVal = messages.menuItemContractManager();
        return monitorConsoleUtils.getMessage("menuItemContractManager", defVal);
    }

    /**
     * The default is read from menuItemConfiguration() before the lookup under
     * "menuItemConfiguration".
     */
    public String menuItemConfiguration() {
        String defVal = messages.menuItemConfiguration();
        return monitorConsoleUtils.getMessage("menuItemConfiguration", defVal);
    }

    /**
     * The audit menu caption. Other audit texts use keys beginning with "audit", and this one
     * stays separate from them.
     */
    public String menuItemAudit() {
        String defVal = messages.menuItemAudit();
        return monitorConsoleUtils.getMessage("menuItemAudit", defVal);
    }

    /**
     * "componentDisplayName" is looked up like the rest. No caching happens here, so repeated
     * calls repeat the lookup.
     */
    public String componentDisplayName() {
        String defVal = messages.componentDisplayName();
        return monitorConsoleUtils.getMessage("componentDisplayName", defVal);
    }

    public String copyrightHolderIdColumn() {
        String defVal = messages.copyrightHolderIdColumn();
        return monitorConsoleUtils.getMessage("copyrightHolderIdColumn", defVal);
    }

    public String copyrightHolderNameColumn() {
        String defVal = messages.copyrightHolderNameColumn();
        return monitorConsoleUtils.getMessage("copyrightHolderNameColumn", defVal);
    }

    public String copyrightHolderListHeading() {
        String defVal = messages.copyrightHolderListHeading();
        return monitorConsoleUtils.getMessage("copyrightHolderListHeading", defVal);
    }

    public String copyrightHolderViewEditHeading() {
        String defVal = messages.copyrightHolderViewEditHeading();
        return monitorConsoleUtils.getMessage("copyrightHolderViewEditHeading", defVal);
    }

    public String copyrightHolderCreateHeading() {
        String defVal = messages.copyrightHolderCreateHeading();
        return monitorConsoleUtils.getMessage("copyrightHolderCreateHeading", defVal);
    }

    /**
     * Begins the drop-down heading triple. In this group the order is list, create, then
     * view/edit.
     */
    public String dropDownListHeading() {
        String defVal = messages.dropDownListHeading();
        return monitorConsoleUtils.getMessage("dropDownListHeading", defVal);
    }

    public String dropDownCreateHeading() {
        String defVal = messages.dropDownCreateHeading();
        return monitorConsoleUtils.getMessage("dropDownCreateHeading", defVal);
    }

    /**
     * "dropDownViewEditHeading" differs from "dropDown" further down. That one is a separate key
     * for a single word.
     */
    public String dropDownViewEditHeading() {
        String defVal = messages.dropDownViewEditHeading();
        return monitorConsoleUtils.getMessage("dropDownViewEditHeading", defVal);
    }

    /**
     * The generic heading pair ("genericDetailsHeading", "genericListHeading") resolves the same
     * way as the entity-specific headings.
     */
    public String genericDetailsHeading() {
        String defVal = messages.genericDetailsHeading();
        return monitorConsoleUtils.getMessage("genericDetailsHeading", defVal);
    }

    public String genericListHeading() {
        String defVal = messages.genericListHeading();
        return monitorConsoleUtils.getMessage("genericListHeading", defVal);
    }

    public String dealIdColumn() {
        String defVal = messages.dealIdColumn();
        return monitorConsoleUtils.getMessage("dealIdColumn", defVal);
    }

    public String dealNameColumn() {
        String defVal = messages.dealNameColumn();
        return monitorConsoleUtils.getMessage("dealNameColumn", defVal);
    }

    public String dealListHeading() {
        String defVal = messages.dealListHeading();
        return monitorConsoleUtils.getMessage("dealListHeading", defVal);
    }

    public String dealViewEditHeading() {
        String defVal = messages.dealViewEditHeading();
        return monitorConsoleUtils.getMessage("dealViewEditHeading", defVal);
    }

    /**
     * Resolves the heading keyed "dealCreateHeading", with the compiled dealCreateHeading() text
     * as the default.
     */
    public String dealCreateHeading() {
        String defVal = messages.dealCreateHeading();
        return monitorConsoleUtils.getMessage("dealCreateHeading", defVal);
    }

    public String contractIdColumn() {
        String defVal = messages.contractIdColumn();
        return monitorConsoleUtils.getMessage("contractIdColumn", defVal);
    }

    public String contractNameColumn() {
        String defVal = messages.contractNameColumn();
        return monitorConsoleUtils.getMessage("contractNameColumn", defVal);
    }

    public String contractListHeading() {
        String defVal = messages.contractListHeading();
        return monitorConsoleUtils.getMessage("contractListHeading", defVal);
    }

    public String contractViewEditHeading() {
        String defVal = messages.contractViewEditHeading();
        return monitorConsoleUtils.getMessage("contractViewEditHeading", defVal);
    }

    /**
     * Ends the contract heading group. "contractCreateHeading" is a separate key from
     * "contractTypeCreateHeading" further down.
     */
    public String contractCreateHeading() {
        String defVal = messages.contractCreateHeading();
        return monitorConsoleUtils.getMessage("contractCreateHeading", defVal);
    }

    /**
     * The user-defined-field headings have the order list, create, view/edit. "userDefinedFields"
     * appears later as a different key.
     */
    public String userDefinedFieldListHeading() {
        String defVal = messages.userDefinedFieldListHeading();
        return monitorConsoleUtils.getMessage("userDefinedFieldListHeading", defVal);
    }

    public String userDefinedFieldCreateHeading() {
        String defVal = messages.userDefinedFieldCreateHeading();
        return monitorConsoleUtils.getMessage("userDefinedFieldCreateHeading", defVal);
    }

    public String userDefinedFieldViewEditHeading() {
        String defVal = messages.userDefinedFieldViewEditHeading();
        return monitorConsoleUtils.getMessage("userDefinedFieldViewEditHeading", defVal);
    }

    /**
     * Begins the license keys. "licenseIdColumn" is distinct from "licenseId", which appears
     * further down the class.
     */
    public String licenseIdColumn() {
        String defVal = messages.licenseIdColumn();
        return monitorConsoleUtils.getMessage("licenseIdColumn", defVal);
    }

    public String licenseNameColumn() {
        String defVal = messages.licenseNameColumn();
        return monitorConsoleUtils.getMessage("licenseNameColumn", defVal);
    }

    public String licenseListHeading() {
        String defVal = messages.licenseListHeading();
        return monitorConsoleUtils.getMessage("licenseListHeading", defVal);
    }

    public String licenseViewEditHeading() {
        String defVal = messages.licenseViewEditHeading();
        return monitorConsoleUtils.getMessage("licenseViewEditHeading", defVal);
    }

    public String licenseCreateHeading() {
        String defVal = messages.licenseCreateHeading();
        return monitorConsoleUtils.getMessage("licenseCreateHeading", defVal);
    }

    /**
     * "licensePlatformDefinition" and "licensePlatform" are separate entries. Overriding one does
     * not change the other.
     */
    public String licensePlatformDefinition() {
        String defVal = messages.licensePlatformDefinition();
        return monitorConsoleUtils.getMessage("licensePlatformDefinition", defVal);
    }

    /**
     * "licenseDocuments" is one of several document keys, alongside "contractDocuments",
     * "dealDocuments" and "document".
     */
    public String licenseDocuments() {
        String defVal = messages.licenseDocuments();
        return monitorConsoleUtils.getMessage("licenseDocuments", defVal);
    }

    /**
     * "mainTabName" and "mainTabDisplayName" are two keys. Each is looked up independently, so a
     * translation may set one and leave the other at its compiled value.
     */
    public String mainTabName() {
        String defVal = messages.mainTabName();
        return monitorConsoleUtils.getMessage("mainTabName", defVal);
    }

    public String mainTabDisplayName() {
        String defVal = messages.mainTabDisplayName();
        return monitorConsoleUtils.getMessage("mainTabDisplayName", defVal);
    }

    /**
     * Begins the run of "TabDisplayName" keys. The tab captions each resolve through their own
     * literal.
     */
    public String pricingTabDisplayName() {
        String defVal = messages.pricingTabDisplayName();
        return monitorConsoleUtils.getMessage("pricingTabDisplayName", defVal);
    }

    public String distributionTabDisplayName() {
        String defVal = messages.distributionTabDisplayName();
        return monitorConsoleUtils.getMessage("distributionTabDisplayName", defVal);
    }

    public String storageTabDisplayName() {
        String defVal = messages.storageTabDisplayName();
        return monitorConsoleUtils.getMessage("storageTabDisplayName", defVal);
    }

    public String assetTabDisplayName() {
        String defVal = messages.assetTabDisplayName();
        return monitorConsoleUtils.getMessage("assetTabDisplayName", defVal);
    }

    /**
     * The key "recordingRightsTabDisplayName" spells out the full method name, so a resource entry
     * must use the same long name.
     */
    public String recordingRightsTabDisplayName() {
        String defVal = messages.recordingRightsTabDisplayName();
        return monitorConsoleUtils.getMessage("recordingRightsTabDisplayName", defVal);
    }

    public String reportsTabDisplayName() {
        String defVal = messages.reportsTabDisplayName();
        return monitorConsoleUtils.getMessage("reportsTabDisplayName", defVal);
    }

    public String copyrightHolderTabDisplayName() {
        String defVal = messages.copyrightHolderTabDisplayName();
        return monitorConsoleUtils.getMessage("copyrightHolderTabDisplayName", defVal);
    }

    public String contractHolderTabDisplayName() {
        String defVal = messages.contractHolderTabDisplayName();
        return monitorConsoleUtils.getMessage("contractHolderTabDisplayName", defVal);
    }

    public String dealTabDisplayName() {
        String defVal = messages.dealTabDisplayName();
        return monitorConsoleUtils.getMessage("dealTabDisplayName", defVal);
    }

    public String licenseTabDisplayName() {
        String defVal = messages.licenseTabDisplayName();
        return monitorConsoleUtils.getMessage("licenseTabDisplayName", defVal);
    }

    /**
     * The key "licenseDealDisplayName" belongs with the tab captions but does not end in "Tab".
     * Keep the literal exactly as written.
     */
    public String licenseDealDisplayName() {
        String defVal = messages.licenseDealDisplayName();
        return monitorConsoleUtils.getMessage("licenseDealDisplayName", defVal);
    }

    /**
     * "licenseCreationDateColumn" and "contractCreationDate" are different keys. Date captions are
     * not shared across entities.
     */
    public String licenseCreationDateColumn() {
        String defVal = messages.licenseCreationDateColumn();
        return monitorConsoleUtils.getMessage("licenseCreationDateColumn", defVal);
    }

    /**
     * "validDateTitle" sits between two license date columns but has a key of its own.
     */
    public String validDateTitle() {
        String defVal = messages.validDateTitle();
        return monitorConsoleUtils.getMessage("validDateTitle", defVal);
    }

    public String licenseExpiryDateColumn() {
        String defVal = messages.licenseExpiryDateColumn();
        return monitorConsoleUtils.getMessage("licenseExpiryDateColumn", defVal);
    }

    public String licenseEffectiveDateColumn() {
        String defVal = messages.licenseEffectiveDateColumn();
        return monitorConsoleUtils.getMessage("licenseEffectiveDateColumn", defVal);
    }

    /**
     * Begins the asset processing columns. The seven "asset...Column" keys from here to
     * assetContentSecurityColumn resolve independently.
     */
    public String assetWatermarkingColumn() {
        String defVal = messages.assetWatermarkingColumn();
        return monitorConsoleUtils.getMessage("assetWatermarkingColumn", defVal);
    }

    public String assetFingerprintingColumn() {
        String defVal = messages.assetFingerprintingColumn();
        return monitorConsoleUtils.getMessage("assetFingerprintingColumn", defVal);
    }

    public String assetTranscodingColumn() {
        String defVal = messages.assetTranscodingColumn();
        return monitorConsoleUtils.getMessage("assetTranscodingColumn", defVal);
    }

    /**
     * The key "assetAdRemovalColumn" has a capital R. Lookup is an exact string match, so case
     * matters.
     */
    public String assetAdRemovalColumn() {
        String defVal = messages.assetAdRemovalColumn();
        return monitorConsoleUtils.getMessage("assetAdRemovalColumn", defVal);
    }

    public String assetContentEditColumn() {
        String defVal = messages.assetContentEditColumn();
        return monitorConsoleUtils.getMessage("assetContentEditColumn", defVal);
    }

    public String assetQualityCheckColumn() {
        String defVal = messages.assetQualityCheckColumn();
        return monitorConsoleUtils.getMessage("assetQualityCheckColumn", defVal);
    }

    public String assetContentSecurityColumn() {
        String defVal = messages.assetContentSecurityColumn();
        return monitorConsoleUtils.getMessage("assetContentSecurityColumn", defVal);
    }

    /**
     * Begins the license relation columns ("licenseCopyrightHolderColumn",
     * "licenseContractColumn", "licenseDealColumn").
     */
    public String licenseCopyrightHolderColumn() {
        String defVal = messages.licenseCopyrightHolderColumn();
        return monitorConsoleUtils.getMessage("licenseCopyrightHolderColumn", defVal);
    }

    public String licenseContractColumn() {
        String defVal = messages.licenseContractColumn();
        return monitorConsoleUtils.getMessage("licenseContractColumn", defVal);
    }

    public String licenseDealColumn() {
        String defVal = messages.licenseDealColumn();
        return monitorConsoleUtils.getMessage("licenseDealColumn", defVal);
    }

    /**
     * Begins the "failureGetting" messages. Each data kind has its own key, so a failure text can
     * be translated per kind.
     */
    public String failureGettingCopyrightHolders() {
        String defVal = messages.failureGettingCopyrightHolders();
        return monitorConsoleUtils.getMessage("failureGettingCopyrightHolders", defVal);
    }

    public String failureGettingContracts() {
        String defVal = messages.failureGettingContracts();
        return monitorConsoleUtils.getMessage("failureGettingContracts", defVal);
    }

    public String failureGettingDeals() {
        String defVal = messages.failureGettingDeals();
        return monitorConsoleUtils.getMessage("failureGettingDeals", defVal);
    }

    /**
     * "failureGettingAssetEnhancement" is singular, unlike most neighbours such as
     * "failureGettingDeals". The key must stay as written.
     */
    public String failureGettingAssetEnhancement() {
        String defVal = messages.failureGettingAssetEnhancement();
        return monitorConsoleUtils.getMessage("failureGettingAssetEnhancement", defVal);
    }

    public String failureGettingDistribution() {
        String defVal = messages.failureGettingDistribution();
        return monitorConsoleUtils.getMessage("failureGettingDistribution", defVal);
    }

    public String failureGettingTypes() {
        String defVal = messages.failureGettingTypes();
        return monitorConsoleUtils.getMessage("failureGettingTypes", defVal);
    }

    public String failureGettingContentProviders() {
        String defVal = messages.failureGettingContentProviders();
        return monitorConsoleUtils.getMessage("failureGettingContentProviders", defVal);
    }

    public String failureGettingDeliveryLocations() {
        String defVal = messages.failureGettingDeliveryLocations();
        return monitorConsoleUtils.getMessage("failureGettingDeliveryLocations", defVal);
    }

    public String failureGettingPlatforms() {
        String defVal = messages.failureGettingPlatforms();
        return monitorConsoleUtils.getMessage("failureGettingPlatforms", defVal);
    }

    /**
     * Ends the failure message run. The keys here match their method names one for one.
     */
    public String failureGettingDevices() {
        String defVal = messages.failureGettingDevices();
        return monitorConsoleUtils.getMessage("failureGettingDevices", defVal);
    }

    /**
     * "licenseTypeColumn" differs from "licenseType" and "licenseTypeListHeading". These are three
     * independent entries.
     */
    public String licenseTypeColumn() {
        String defVal = messages.licenseTypeColumn();
        return monitorConsoleUtils.getMessage("licenseTypeColumn", defVal);
    }

    public String licenseActiveColumn() {
        String defVal = messages.licenseActiveColumn();
        return monitorConsoleUtils.getMessage("licenseActiveColumn", defVal);
    }

    public String licenseContentProvider() {
        String defVal = messages.licenseContentProvider();
        return monitorConsoleUtils.getMessage("licenseContentProvider", defVal);
    }

    public String licenseLocation() {
        String defVal = messages.licenseLocation();
        return monitorConsoleUtils.getMessage("licenseLocation", defVal);
    }

    public String licensePlatform() {
        String defVal = messages.licensePlatform();
        return monitorConsoleUtils.getMessage("licensePlatform", defVal);
    }

    public String licenseDevice() {
        String defVal = messages.licenseDevice();
        return monitorConsoleUtils.getMessage("licenseDevice", defVal);
    }

    /**
     * The key "licenseNext" differs from "configureLicenseNextButton" further down. Each button
     * caption is set separately.
     */
    public String licenseNext() {
        String defVal = messages.licenseNext();
        return monitorConsoleUtils.getMessage("licenseNext", defVal);
    }

    public String licenseNotesColumn() {
        String defVal = messages.licenseNotesColumn();
        return monitorConsoleUtils.getMessage("licenseNotesColumn", defVal);
    }

    public String licenseTitleIdColumn() {
        String defVal = messages.licenseTitleIdColumn();
        return monitorConsoleUtils.getMessage("licenseTitleIdColumn", defVal);
    }

    /**
     * Returns the compiled value only, with no lookup. A runtime message set under "dateFormat"
     * therefore has no effect here, and only the compiled constants decide the date pattern text.
     */
    public String dateFormat() {
        return messages.dateFormat();
    }

    /**
     * Begins the button-name keys. Each is fetched with the compiled caption as the default.
     */
    public String saveButtonName() {
        String defVal = messages.saveButtonName();
        return monitorConsoleUtils.getMessage("saveButtonName", defVal);
    }

    public String cancelButtonName() {
        String defVal = messages.cancelButtonName();
        return monitorConsoleUtils.getMessage("cancelButtonName", defVal);
    }

    public String deleteButtonName() {
        String defVal = messages.deleteButtonName();
        return monitorConsoleUtils.getMessage("deleteButtonName", defVal);
    }

    public String backButtonName() {
        String defVal = messages.backButtonName();
        return monitorConsoleUtils.getMessage("backButtonName", defVal);
    }

    public String clearButtonName() {
        String defVal = messages.clearButtonName();
        return monitorConsoleUtils.getMessage("clearButtonName", defVal);
    }

    /**
     * "backToLicenseButtonName" is its own key. It does not fall back to "backButtonName" when it
     * has no entry.
     */
    public String backToLicenseButtonName() {
        String defVal = messages.backToLicenseButtonName();
        return monitorConsoleUtils.getMessage("backToLicenseButtonName", defVal);
    }

    /**
     * The audit report button caption, looked up as "auditGenerateReport".
     */
    public String auditGenerateReport() {
        String defVal = messages.auditGenerateReport();
        return monitorConsoleUtils.getMessage("auditGenerateReport", defVal);
    }

    /**
     * The key literal copies the method name's spelling "distributonPlatformColumn" letter for
     * letter. A resource entry must use this same spelling to be found.
     */
    public String distributonPlatformColumn() {
        String defVal = messages.distributonPlatformColumn();
        return monitorConsoleUtils.getMessage("distributonPlatformColumn", defVal);
    }

    /**
     * Begins the "platform...Column" keys for delivery details. Each column title resolves on its
     * own.
     */
    public String platformDeliveryLocationColumn() {
        String defVal = messages.platformDeliveryLocationColumn();
        return monitorConsoleUtils.getMessage("platformDeliveryLocationColumn", defVal);
    }

    public String platformDeliveryDateColumn() {
        String defVal = messages.platformDeliveryDateColumn();
        return monitorConsoleUtils.getMessage("platformDeliveryDateColumn", defVal);
    }

    public String platformDueDateColumn() {
        String defVal = messages.platformDueDateColumn();
        return monitorConsoleUtils.getMessage("platformDueDateColumn", defVal);
    }

    /**
     * "platformCostColumn" resolves with the compiled platformCostColumn() text as the default.
     */
    public String platformCostColumn() {
        String defVal = messages.platformCostColumn();
        return monitorConsoleUtils.getMessage("platformCostColumn", defVal);
    }

    public String platformReturnDateColumn() {
        String defVal = messages.platformReturnDateColumn();
        return monitorConsoleUtils.getMessage("platformReturnDateColumn", defVal);
    }

    public String platformMediaTypeColumn() {
        String defVal = messages.platformMediaTypeColumn();
        return monitorConsoleUtils.getMessage("platformMediaTypeColumn", defVal);
    }

    public String platformDeliveryMethodColumn() {
        String defVal = messages.platformDeliveryMethodColumn();
        return monitorConsoleUtils.getMessage("platformDeliveryMethodColumn", defVal);
    }

    public String platformOwnershipColumn() {
        String defVal = messages.platformOwnershipColumn();
        return monitorConsoleUtils.getMessage("platformOwnershipColumn", defVal);
    }

    public String platformMetaFormatColumn() {
        String defVal = messages.platformMetaFormatColumn();
        return monitorConsoleUtils.getMessage("platformMetaFormatColumn", defVal);
    }

    /**
     * Begins the "configuration...Column" keys. From here to configurationFieldNameColumn there
     * are thirteen column titles, each with its own literal.
     */
    public String configurationNameColumn() {
        String defVal = messages.configurationNameColumn();
        return monitorConsoleUtils.getMessage("configurationNameColumn", defVal);
    }

    public String configurationPlatformColumn() {
        String defVal = messages.configurationPlatformColumn();
        return monitorConsoleUtils.getMessage("configurationPlatformColumn", defVal);
    }

    public String configurationAdditionalInfoColumn() {
        String defVal = messages.configurationAdditionalInfoColumn();
        return monitorConsoleUtils.getMessage("configurationAdditionalInfoColumn", defVal);
    }

    public String configurationTypeColumn() {
        String defVal = messages.configurationTypeColumn();
        return monitorConsoleUtils.getMessage("configurationTypeColumn", defVal);
    }

    public String configurationOrderColumn() {
        String defVal = messages.configurationOrderColumn();
        return monitorConsoleUtils.getMessage("configurationOrderColumn", defVal);
    }

    public String configurationDefaultValueColumn() {
        String defVal = messages.configurationDefaultValueColumn();
        return monitorConsoleUtils.getMessage("configurationDefaultValueColumn", defVal);
    }

    public String configurationRequiredColumn() {
        String defVal = messages.configurationRequiredColumn();
        return monitorConsoleUtils.getMessage("configurationRequiredColumn", defVal);
    }

    public String configurationFieldTypeColumn() {
        String defVal = messages.configurationFieldTypeColumn();
        return monitorConsoleUtils.getMessage("configurationFieldTypeColumn", defVal);
    }

    public String configurationFillTypeColumn() {
        String defVal = messages.configurationFillTypeColumn();
        return monitorConsoleUtils.getMessage("configurationFillTypeColumn", defVal);
    }

    /**
     * "configurationMinCharsColumn" and "minChars" are two entries. The column title and the field
     * label can differ.
     */
    public String configurationMinCharsColumn() {
        String defVal = messages.configurationMinCharsColumn();
        return monitorConsoleUtils.getMessage("configurationMinCharsColumn", defVal);
    }

    public String configurationMaxCharsColumn() {
        String defVal = messages.configurationMaxCharsColumn();
        return monitorConsoleUtils.getMessage("configurationMaxCharsColumn", defVal);
    }

    /**
     * "configurationDropDownNameColumn" has a separate key from "dropDown" and the dropDown
     * headings.
     */
    public String configurationDropDownNameColumn() {
        String defVal = messages.configurationDropDownNameColumn();
        return monitorConsoleUtils.getMessage("configurationDropDownNameColumn", defVal);
    }

    public String configurationFieldNameColumn() {
        String defVal = messages.configurationFieldNameColumn();
        return monitorConsoleUtils.getMessage("configurationFieldNameColumn", defVal);
    }

    /**
     * Begins the "add...ButtonName" keys. "addButtonName" is generic, and the ones after it name a
     * target.
     */
    public String addButtonName() {
        String defVal = messages.addButtonName();
        return monitorConsoleUtils.getMessage("addButtonName", defVal);
    }

    public String addContractButtonName() {
        String defVal = messages.addContractButtonName();
        return monitorConsoleUtils.getMessage("addContractButtonName", defVal);
    }

    public String addLicenseButtonName() {
        String defVal = messages.addLicenseButtonName();
        return monitorConsoleUtils.getMessage("addLicenseButtonName", defVal);
    }

    public String addDocumentButtonName() {
        String defVal = messages.addDocumentButtonName();
        return monitorConsoleUtils.getMessage("addDocumentButtonName", defVal);
    }

    public String addContactButtonName() {
        String defVal = messages.addContactButtonName();
        return monitorConsoleUtils.getMessage("addContactButtonName", defVal);
    }

    /**
     * Upload and choose-file captions come next ("uploadButtonName", "chooseFileButtonName"), each
     * with its own key.
     */
    public String uploadButtonName() {
        String defVal = messages.uploadButtonName();
        return monitorConsoleUtils.getMessage("uploadButtonName", defVal);
    }

    public String chooseFileButtonName() {
        String defVal = messages.chooseFileButtonName();
        return monitorConsoleUtils.getMessage("chooseFileButtonName", defVal);
    }

    public String removeButtonName() {
        String defVal = messages.removeButtonName();
        return monitorConsoleUtils.getMessage("removeButtonName", defVal);
    }

    /**
     * "available" and "associated" are two short keys. A translation needs one entry for each.
     */
    public String available() {
        String defVal = messages.available();
        return monitorConsoleUtils.getMessage("available", defVal);
    }

    public String associated() {
        String defVal = messages.associated();
        return monitorConsoleUtils.getMessage("associated", defVal);
    }

    /**
     * Begins the field-type words: alphanumeric, currency, date, frequency, number, percentage,
     * text. Each word is a single-word key.
     */
    public String alphanumeric() {
        String defVal = messages.alphanumeric();
        return monitorConsoleUtils.getMessage("alphanumeric", defVal);
    }

    /**
     * "currency" is distinct from "currencySymbolColumn" and "currencyTableHeader" further down,
     * and from "pricingPaymentCurrency".
     */
    public String currency() {
        String defVal = messages.currency();
        return monitorConsoleUtils.getMessage("currency", defVal);
    }

    /**
     * The key "date" is a single word. Unlike dateFormat, this accessor does go through the
     * lookup.
     */
    public String date() {
        String defVal = messages.date();
        return monitorConsoleUtils.getMessage("date", defVal);
    }

    public String frequency() {
        String defVal = messages.frequency();
        return monitorConsoleUtils.getMessage("frequency", defVal);
    }

    public String number() {
        String defVal = messages.number();
        return monitorConsoleUtils.getMessage("number", defVal);
    }

    public String percentage() {
        String defVal = messages.percentage();
        return monitorConsoleUtils.getMessage("percentage", defVal);
    }

    public String text() {
        String defVal = messages.text();
        return monitorConsoleUtils.getMessage("text", defVal);
    }

    /**
     * "dropDown" ends the field-type words. The maxChars, minChars, defaultValue, order and
     * freeType labels follow.
     */
    public String dropDown() {
        String defVal = messages.dropDown();
        return monitorConsoleUtils.getMessage("dropDown", defVal);
    }

    public String maxChars() {
        String defVal = messages.maxChars();
        return monitorConsoleUtils.getMessage("maxChars", defVal);
    }

    public String minChars() {
        String defVal = messages.minChars();
        return monitorConsoleUtils.getMessage("minChars", defVal);
    }

    public String defaultValue() {
        String defVal = messages.defaultValue();
        return monitorConsoleUtils.getMessage("defaultValue", defVal);
    }

    /**
     * "order" and "configurationOrderColumn" resolve separately, even though both refer to
     * ordering.
     */
    public String order() {
        String defVal = messages.order();
        return monitorConsoleUtils.getMessage("order", defVal);
    }

    public String freeType() {
        String defVal = messages.freeType();
        return monitorConsoleUtils.getMessage("freeType", defVal);
    }

    public String filePath() {
        return messages.filePath();
    }

    /**
     * Begins the type headings. Contract, deal and license types each have create, view/edit and
     * list keys, in that order.
     */
    public String contractTypeCreateHeading() {
        String defVal = messages.contractTypeCreateHeading();
        return monitorConsoleUtils.getMessage("contractTypeCreateHeading", defVal);
    }

    public String contractTypeViewEditHeading() {
        String defVal = messages.contractTypeViewEditHeading();
        return monitorConsoleUtils.getMessage("contractTypeViewEditHeading", defVal);
    }

    public String contractTypeListHeading() {
        String defVal = messages.contractTypeListHeading();
        return monitorConsoleUtils.getMessage("contractTypeListHeading", defVal);
    }

    public String dealTypeCreateHeading() {
        String defVal = messages.dealTypeCreateHeading();
        return monitorConsoleUtils.getMessage("dealTypeCreateHeading", defVal);
    }

    public String dealTypeViewEditHeading() {
        String defVal = messages.dealTypeViewEditHeading();
        return monitorConsoleUtils.getMessage("dealTypeViewEditHeading", defVal);
    }

    public String dealTypeListHeading() {
        String defVal = messages.dealTypeListHeading();
        return monitorConsoleUtils.getMessage("dealTypeListHeading", defVal);
    }

    /**
     * The license type headings follow the same three-key order as the contract and deal type
     * headings above.
     */
    public String licenseTypeCreateHeading() {
        String defVal = messages.licenseTypeCreateHeading();
        return monitorConsoleUtils.getMessage("licenseTypeCreateHeading", defVal);
    }

    public String licenseTypeViewEditHeading() {
        String defVal = messages.licenseTypeViewEditHeading();
        return monitorConsoleUtils.getMessage("licenseTypeViewEditHeading", defVal);
    }

    public String licenseTypeListHeading() {
        String defVal = messages.licenseTypeListHeading();
        return monitorConsoleUtils.getMessage("licenseTypeListHeading", defVal);
    }

    /**
     * Platform and then device headings repeat the create, view/edit, list order. That makes six
     * more independent keys.
     */
    public String platformCreateHeading() {
        String defVal = messages.platformCreateHeading();
        return monitorConsoleUtils.getMessage("platformCreateHeading", defVal);
    }

    public String platformViewEditHeading() {
        String defVal = messages.platformViewEditHeading();
        return monitorConsoleUtils.getMessage("platformViewEditHeading", defVal);
    }

    public String platformListHeading() {
        String defVal = messages.platformListHeading();
        return monitorConsoleUtils.getMessage("platformListHeading", defVal);
    }

    public String deviceCreateHeading() {
        String defVal = messages.deviceCreateHeading();
        return monitorConsoleUtils.getMessage("deviceCreateHeading", defVal);
    }

    public String deviceViewEditHeading() {
        String defVal = messages.deviceViewEditHeading();
        return monitorConsoleUtils.getMessage("deviceViewEditHeading", defVal);
    }

    public String deviceListHeading() {
        String defVal = messages.deviceListHeading();
        return monitorConsoleUtils.getMessage("deviceListHeading", defVal);
    }

    /**
     * "configureLicenseNextButton" does not end in "ButtonName", unlike the other button keys.
     * Keep the literal exactly as written.
     */
    public String configureLicenseNextButton() {
        String defVal = messages.configureLicenseNextButton();
        return monitorConsoleUtils.getMessage("configureLicenseNextButton", defVal);
    }

    /**
     * Begins the "storage" keys. Seven are column titles, and "storageInheritLicense" ends the
     * run.
     */
    public String storageContentProviderColumn() {
        String defVal = messages.storageContentProviderColumn();
        return monitorConsoleUtils.getMessage("storageContentProviderColumn", defVal);
    }

    public String storageLanguageColumn() {
        String defVal = messages.storageLanguageColumn();
        return monitorConsoleUtils.getMessage("storageLanguageColumn", defVal);
    }

    public String storagePosterArtRequiredColumn() {
        String defVal = messages.storagePosterArtRequiredColumn();
        return monitorConsoleUtils.getMessage("storagePosterArtRequiredColumn", defVal);
    }

    public String storagePreviewRequiredColumn() {
        String defVal = messages.storagePreviewRequiredColumn();
        return monitorConsoleUtils.getMessage("storagePreviewRequiredColumn", defVal);
    }

    public String storageAssetsInLicenseColumn() {
        String defVal = messages.storageAssetsInLicenseColumn();
        return monitorConsoleUtils.getMessage("storageAssetsInLicenseColumn", defVal);
    }

    /**
     * "storageEffectiveDateColumn" and "licenseEffectiveDateColumn" are separate keys, so storage
     * and license dates can be labelled differently.
     */
    public String storageEffectiveDateColumn() {
        String defVal = messages.storageEffectiveDateColumn();
        return monitorConsoleUtils.getMessage("storageEffectiveDateColumn", defVal);
    }

    public String storageExpiryDateColumn() {
        String defVal = messages.storageExpiryDateColumn();
        return monitorConsoleUtils.getMessage("storageExpiryDateColumn", defVal);
    }

    /**
     * "storageInheritLicense" has no "Column" suffix. It still resolves through the same lookup.
     */
    public String storageInheritLicense() {
        String defVal = messages.storageInheritLicense();
        return monitorConsoleUtils.getMessage("storageInheritLicense", defVal);
    }

    /**
     * Begins the "pricing" keys, the largest group in the class. Each label resolves by its own
     * literal.
     */
    public String pricingGuaranteedSubscribers() {
        String defVal = messages.pricingGuaranteedSubscribers();
        return monitorConsoleUtils.getMessage("pricingGuaranteedSubscribers", defVal);
    }

    public String pricingGuaranteedBuyRate() {
        String defVal = messages.pricingGuaranteedBuyRate();
        return monitorConsoleUtils.getMessage("pricingGuaranteedBuyRate", defVal);
    }

    public String pricingDeemedRetailPrice() {
        String defVal = messages.pricingDeemedRetailPrice();
        return monitorConsoleUtils.getMessage("pricingDeemedRetailPrice", defVal);
    }

    public String pricingActualRetailPrice() {
        String defVal = messages.pricingActualRetailPrice();
        return monitorConsoleUtils.getMessage("pricingActualRetailPrice", defVal);
    }

    public String pricingLostBuys() {
        String defVal = messages.pricingLostBuys();
        return monitorConsoleUtils.getMessage("pricingLostBuys", defVal);
    }

    public String pricingRevenueShare() {
        String defVal = messages.pricingRevenueShare();
        return monitorConsoleUtils.getMessage("pricingRevenueShare", defVal);
    }

    /**
     * A section heading key in the pricing group. "pricingTieredPricingSectionHeading" further
     * down is a second, separate heading.
     */
    public String pricingLicenseSectionHeading() {
        String defVal = messages.pricingLicenseSectionHeading();
        return monitorConsoleUtils.getMessage("pricingLicenseSectionHeading", defVal);
    }

    public String pricingActualLicenseFee() {
        String defVal = messages.pricingActualLicenseFee();
        return monitorConsoleUtils.getMessage("pricingActualLicenseFee", defVal);
    }

    public String pricingMinimumLicenseFee() {
        String defVal = messages.pricingMinimumLicenseFee();
        return monitorConsoleUtils.getMessage("pricingMinimumLicenseFee", defVal);
    }

    public String pricingUpfrontPaymentRequired() {
        String defVal = messages.pricingUpfrontPaymentRequired();
        return monitorConsoleUtils.getMessage("pricingUpfrontPaymentRequired", defVal);
    }

    public String pricingOveragePaymentRequired() {
        String defVal = messages.pricingOveragePaymentRequired();
        return monitorConsoleUtils.getMessage("pricingOveragePaymentRequired", defVal);
    }

    /**
     * "pricingPaymentCurrency" and "pricingCurrencyHeader" are two entries for currency in
     * pricing. They are not linked.
     */
    public String pricingPaymentCurrency() {
        String defVal = messages.pricingPaymentCurrency();
        return monitorConsoleUtils.getMessage("pricingPaymentCurrency", defVal);
    }

    public String pricingInstallmentPlan() {
        String defVal = messages.pricingInstallmentPlan();
        return monitorConsoleUtils.getMessage("pricingInstallmentPlan", defVal);
    }

    public String pricingTieredPricingSectionHeading() {
        String defVal = messages.pricingTieredPricingSectionHeading();
        return monitorConsoleUtils.getMessage("pricingTieredPricingSectionHeading", defVal);
    }

    public String pricingTieredPricingRequired() {
        String defVal = messages.pricingTieredPricingRequired();
        return monitorConsoleUtils.getMessage("pricingTieredPricingRequired", defVal);
    }

    /**
     * "pricingDateThreshold" differs from "threshold" and "pricingThresholdHeader". All three
     * resolve separately.
     */
    public String pricingDateThreshold() {
        String defVal = messages.pricingDateThreshold();
        return monitorConsoleUtils.getMessage("pricingDateThreshold", defVal);
    }

    /**
     * Begins the pricing table headers, nine keys ending in "Header" from Threshold through Type.
     */
    public String pricingThresholdHeader() {
        String defVal = messages.pricingThresholdHeader();
        return monitorConsoleUtils.getMessage("pricingThresholdHeader", defVal);
    }

    public String pricingPriceHeader() {
        String defVal = messages.pricingPriceHeader();
        return monitorConsoleUtils.getMessage("pricingPriceHeader", defVal);
    }

    public String pricingPercentageHeader() {
        String defVal = messages.pricingPercentageHeader();
        return monitorConsoleUtils.getMessage("pricingPercentageHeader", defVal);
    }

    public String pricingCurrencyHeader() {
        String defVal = messages.pricingCurrencyHeader();
        return monitorConsoleUtils.getMessage("pricingCurrencyHeader", defVal);
    }

    public String pricingPenaltyHeader() {
        String defVal = messages.pricingPenaltyHeader();
        return monitorConsoleUtils.getMessage("pricingPenaltyHeader", defVal);
    }

    public String pricingPlatformHeader() {
        String defVal = messages.pricingPlatformHeader();
        return monitorConsoleUtils.getMessage("pricingPlatformHeader", defVal);
    }

    public String pricingFromHeader() {
        String defVal = messages.pricingFromHeader();
        return monitorConsoleUtils.getMessage("pricingFromHeader", defVal);
    }

    public String pricingToHeader() {
        String defVal = messages.pricingToHeader();
        return monitorConsoleUtils.getMessage("pricingToHeader", defVal);
    }

    public String pricingTypeHeader() {
        String defVal = messages.pricingTypeHeader();
        return monitorConsoleUtils.getMessage("pricingTypeHeader", defVal);
    }

    /**
     * "pricingRevenueShareRequired" is distinct from "pricingRevenueShare" above. A required-flag
     * label and a value label can carry different text.
     */
    public String pricingRevenueShareRequired() {
        String defVal = messages.pricingRevenueShareRequired();
        return monitorConsoleUtils.getMessage("pricingRevenueShareRequired", defVal);
    }

    public String copyrightHolderName() {
        String defVal = messages.copyrightHolderName();
        return monitorConsoleUtils.getMessage("copyrightHolderName", defVal);
    }

    public String copyrightHolderAddress() {
        String defVal = messages.copyrightHolderAddress();
        return monitorConsoleUtils.getMessage("copyrightHolderAddress", defVal);
    }

    public String copyrightHolderDataProviderAddress() {
        String defVal = messages.copyrightHolderDataProviderAddress();
        return monitorConsoleUtils.getMessage("copyrightHolderDataProviderAddress", defVal);
    }

    public String copyrightHolderAddress2() {
        String defVal = messages.copyrightHolderAddress2();
        return monitorConsoleUtils.getMessage("copyrightHolderAddress2", defVal);
    }

    public String copyrightHolderCity() {
        String defVal = messages.copyrightHolderCity();
        return monitorConsoleUtils.getMessage("copyrightHolderCity", defVal);
    }

    public String copyrightHolderZipCode() {
        String defVal = messages.copyrightHolderZipCode();
        return monitorConsoleUtils.getMessage("copyrightHolderZipCode", defVal);
    }

    public String copyrightHolderAffiliation() {
        String defVal = messages.copyrightHolderAffiliation();
        return monitorConsoleUtils.getMessage("copyrightHolderAffiliation", defVal);
    }

    public String copyrightHolderContactSectionHeading() {
        String defVal = messages.copyrightHolderContactSectionHeading();
        return monitorConsoleUtils.getMessage("copyrightHolderContactSectionHeading", defVal);
    }

    public String copyrightHolderEmail() {
        String defVal = messages.copyrightHolderEmail();
        return monitorConsoleUtils.getMessage("copyrightHolderEmail", defVal);
    }

    public String copyrightHolderPhoneOffice() {
        String defVal = messages.copyrightHolderPhoneOffice();
        return monitorConsoleUtils.getMessage("copyrightHolderPhoneOffice", defVal);
    }

    public String copyrightHolderPhoneWork() {
        String defVal = messages.copyrightHolderPhoneWork();
        return monitorConsoleUtils.getMessage("copyrightHolderPhoneWork", defVal);
    }

    public String copyrightHolderPhoneMobile() {
        String defVal = messages.copyrightHolderPhoneMobile();
        return monitorConsoleUtils.getMessage("copyrightHolderPhoneMobile", defVal);
    }

    public String copyrightHolderNotify() {
        String defVal = messages.copyrightHolderNotify();
        return monitorConsoleUtils.getMessage("copyrightHolderNotify", defVal);
    }

    public String copyrightHolderDocumentSectionHeading() {
        String defVal = messages.copyrightHolderDocumentSectionHeading();
        return monitorConsoleUtils.getMessage("copyrightHolderDocumentSectionHeading", defVal);
    }

    public String copyrightHolderUploadDocument() {
        String defVal = messages.copyrightHolderUploadDocument();
        return monitorConsoleUtils.getMessage("copyrightHolderUploadDocument", defVal);
    }

    public String copyrightHolderFileName() {
        String defVal = messages.copyrightHolderFileName();
        return monitorConsoleUtils.getMessage("copyrightHolderFileName", defVal);
    }

    public String copyrightHolderFilePath() {
        String defVal = messages.copyrightHolderFilePath();
        return monitorConsoleUtils.getMessage("copyrightHolderFilePath", defVal);
    }

    public String contractCopyrightHolder() {
        String defVal = messages.contractCopyrightHolder();
        return monitorConsoleUtils.getMessage("contractCopyrightHolder", defVal);
    }

    public String copyrightHolderDocument() {
        String defVal = messages.copyrightHolderDocument();
        return monitorConsoleUtils.getMessage("copyrightHolderDocument", defVal);
    }

    /**
     * The validation message is looked up like any label. Its compiled text is the default.
     */
    public String copyrightHolderValidationMessage() {
        String defVal = messages.copyrightHolderValidationMessage();
        return monitorConsoleUtils.getMessage("copyrightHolderValidationMessage", defVal);
    }

    /**
     * "contractCName" and "contractCType" are keys separate from "contractName" and "contractType"
     * below. All four must exist as written for overrides to apply.
     */
    public String contractCName() {
        String defVal = messages.contractCName();
        return monitorConsoleUtils.getMessage("contractCName", defVal);
    }

    public String contractCType() {
        String defVal = messages.contractCType();
        return monitorConsoleUtils.getMessage("contractCType", defVal);
    }

    /**
     * Resolves "contractName". It is not linked to "contractCName" above.
     */
    public String contractName() {
        String defVal = messages.contractName();
        return monitorConsoleUtils.getMessage("contractName", defVal);
    }

    public String contractType() {
        String defVal = messages.contractType();
        return monitorConsoleUtils.getMessage("contractType", defVal);
    }

    /**
     * Begins the contract date labels (creation, effective, expiry). "contractActive" sits between
     * effective and expiry.
     */
    public String contractCreationDate() {
        String defVal = messages.contractCreationDate();
        return monitorConsoleUtils.getMessage("contractCreationDate", defVal);
    }

    public String contractEffectiveDate() {
        String defVal = messages.contractEffectiveDate();
        return monitorConsoleUtils.getMessage("contractEffectiveDate", defVal);
    }

    public String contractActive() {
        String defVal = messages.contractActive();
        return monitorConsoleUtils.getMessage("contractActive", defVal);
    }

    public String contractExpiryDate() {
        String defVal = messages.contractExpiryDate();
        return monitorConsoleUtils.getMessage("contractExpiryDate", defVal);
    }

    /**
     * Begins the contract contact and document labels. They are independent of the "contact..."
     * keys further down.
     */
    public String contractContactsHeader() {
        String defVal = messages.contractContactsHeader();
        return monitorConsoleUtils.getMessage("contractContactsHeader", defVal);
    }

    public String contractDocuments() {
        String defVal = messages.contractDocuments();
        return monitorConsoleUtils.getMessage("contractDocuments", defVal);
    }

    public String contractDealDocuments() {
        String defVal = messages.contractDealDocuments();
        return monitorConsoleUtils.getMessage("contractDealDocuments", defVal);
    }

    /**
     * "contractEmail" and "contactEmail" differ by one letter and are separate entries.
     */
    public String contractEmail() {
        String defVal = messages.contractEmail();
        return monitorConsoleUtils.getMessage("contractEmail", defVal);
    }

    public String contractPhoneOffice() {
        String defVal = messages.contractPhoneOffice();
        return monitorConsoleUtils.getMessage("contractPhoneOffice", defVal);
    }

    public String contractPhoneWork() {
        String defVal = messages.contractPhoneWork();
        return monitorConsoleUtils.getMessage("contractPhoneWork", defVal);
    }

    public String contractPhoneMobile() {
        String defVal = messages.contractPhoneMobile();
        return monitorConsoleUtils.getMessage("contractPhoneMobile", defVal);
    }

    /**
     * "contractNotify" and "contactNotify" differ by one letter and are separate entries, so each
     * needs its own translation.
     */
    public String contractNotify() {
        String defVal = messages.contractNotify();
        return monitorConsoleUtils.getMessage("contractNotify", defVal);
    }

    public String contractExpiryReminder() {
        String defVal = messages.contractExpiryReminder();
        return monitorConsoleUtils.getMessage("contractExpiryReminder", defVal);
    }

    /**
     * "contractContract" repeats the word in both the method and the key. The doubled spelling
     * must be kept in the resource.
     */
    public String contractContract() {
        String defVal = messages.contractContract();
        return monitorConsoleUtils.getMessage("contractContract", defVal);
    }

    /**
     * "contractCRHValidation" keeps the capitals "CRH" as they stand. An exact-match lookup will
     * not find a lower-case variant.
     */
    public String contractCRHValidation() {
        String defVal = messages.contractCRHValidation();
        return monitorConsoleUtils.getMessage("contractCRHValidation", defVal);
    }

    /**
     * Begins the contract date validation messages, two keys for creation and effective dates.
     */
    public String contractCreationDateValidation() {
        String defVal = messages.contractCreationDateValidation();
        return monitorConsoleUtils.getMessage("contractCreationDateValidation", defVal);
    }

    public String contractEffectiveDateValidation() {
        String defVal = messages.contractEffectiveDateValidation();
        return monitorConsoleUtils.getMessage("contractEffectiveDateValidation", defVal);
    }

    /**
     * "licenseName" and "licenseNameColumn" are two entries. The form label and the column title
     * can differ.
     */
    public String licenseName() {
        String defVal = messages.licenseName();
        return monitorConsoleUtils.getMessage("licenseName", defVal);
    }

    public String licenseType() {
        String defVal = messages.licenseType();
        return monitorConsoleUtils.getMessage("licenseType", defVal);
    }

    /**
     * Begins the deal form labels. "dealContract" is distinct from "licenseContractColumn" and
     * "dealContractErrorMessage".
     */
    public String dealContract() {
        String defVal = messages.dealContract();
        return monitorConsoleUtils.getMessage("dealContract", defVal);
    }

    public String dealName() {
        String defVal = messages.dealName();
        return monitorConsoleUtils.getMessage("dealName", defVal);
    }

    public String dealType() {
        String defVal = messages.dealType();
        return monitorConsoleUtils.getMessage("dealType", defVal);
    }

    /**
     * "contractDealName" and "dealName" are separate keys, as are "contractDealType" and
     * "dealType".
     */
    public String contractDealName() {
        String defVal = messages.contractDealName();
        return monitorConsoleUtils.getMessage("contractDealName", defVal);
    }

    public String contractDealType() {
        String defVal = messages.contractDealType();
        return monitorConsoleUtils.getMessage("contractDealType", defVal);
    }

    public String dealExpiryDate() {
        String defVal = messages.dealExpiryDate();
        return monitorConsoleUtils.getMessage("dealExpiryDate", defVal);
    }

    public String dealActive() {
        String defVal = messages.dealActive();
        return monitorConsoleUtils.getMessage("dealActive", defVal);
    }

    public String dealValidationMessage() {
        String defVal = messages.dealValidationMessage();
        return monitorConsoleUtils.getMessage("dealValidationMessage", defVal);
    }

    public String dealDocuments() {
        String defVal = messages.dealDocuments();
        return monitorConsoleUtils.getMessage("dealDocuments", defVal);
    }

    /**
     * Begins the deal date validation messages. There are eight keys here, for creation, effective
     * and expiry checks, some against the contract's dates.
     */
    public String dealCreationDateValidation() {
        String defVal = messages.dealCreationDateValidation();
        return monitorConsoleUtils.getMessage("dealCreationDateValidation", defVal);
    }

    public String dealContractCreationDateValidation() {
        String defVal = messages.dealContractCreationDateValidation();
        return monitorConsoleUtils.getMessage("dealContractCreationDateValidation", defVal);
    }

    public String dealEffectiveDateValidation() {
        String defVal = messages.dealEffectiveDateValidation();
        return monitorConsoleUtils.getMessage("dealEffectiveDateValidation", defVal);
    }

    public String dealContractEffectiveDateValidation() {
        String defVal = messages.dealContractEffectiveDateValidation();
        return monitorConsoleUtils.getMessage("dealContractEffectiveDateValidation", defVal);
    }

    public String dealExpiryDateValidation() {
        String defVal = messages.dealExpiryDateValidation();
        return monitorConsoleUtils.getMessage("dealExpiryDateValidation", defVal);
    }

    public String dealExpiryEffectiveDateValidation() {
        String defVal = messages.dealExpiryEffectiveDateValidation();
        return monitorConsoleUtils.getMessage("dealExpiryEffectiveDateValidation", defVal);
    }

    public String dealContractExpiryEffectiveDateValidation() {
        String defVal = messages.dealContractExpiryEffectiveDateValidation();
        return monitorConsoleUtils.getMessage("dealContractExpiryEffectiveDateValidation", defVal);
    }

    /**
     * "dealContractExpiriesDateValidation" uses the plural "Expiries". It is a different key from
     * "dealContractExpiryEffectiveDateValidation" just above.
     */
    public String dealContractExpiriesDateValidation() {
        String defVal = messages.dealContractExpiriesDateValidation();
        return monitorConsoleUtils.getMessage("dealContractExpiriesDateValidation", defVal);
    }

    public String contractDeals() {
        String defVal = messages.contractDeals();
        return monitorConsoleUtils.getMessage("contractDeals", defVal);
    }

    /**
     * "addContractDealButtonName" is another "add...ButtonName" caption, placed apart from the
     * group near addButtonName.
     */
    public String addContractDealButtonName() {
        String defVal = messages.addContractDealButtonName();
        return monitorConsoleUtils.getMessage("addContractDealButtonName", defVal);
    }

    public String dealExpiryReminder() {
        String defVal = messages.dealExpiryReminder();
        return monitorConsoleUtils.getMessage("dealExpiryReminder", defVal);
    }

    /**
     * Two error message keys, one for deal/contract and one for license/deal, each with its own
     * compiled default.
     */
    public String dealContractErrorMessage() {
        String defVal = messages.dealContractErrorMessage();
        return monitorConsoleUtils.getMessage("dealContractErrorMessage", defVal);
    }

    public String licenseDealErrorMessage() {
        String defVal = messages.licenseDealErrorMessage();
        return monitorConsoleUtils.getMessage("licenseDealErrorMessage", defVal);
    }

    /**
     * "configurableFields" and "userDefinedFields" are separate labels from the user-defined-field
     * headings above.
     */
    public String configurableFields() {
        String defVal = messages.configurableFields();
        return monitorConsoleUtils.getMessage("configurableFields", defVal);
    }

    public String userDefinedFields() {
        String defVal = messages.userDefinedFields();
        return monitorConsoleUtils.getMessage("userDefinedFields", defVal);
    }

    public String currencySymbolColumn() {
        String defVal = messages.currencySymbolColumn();
        return monitorConsoleUtils.getMessage("currencySymbolColumn", defVal);
    }

    public String applyChangesButtonName() {
        String defVal = messages.applyChangesButtonName();
        return monitorConsoleUtils.getMessage("applyChangesButtonName", defVal);
    }

    /**
     * "addAssetToLicense" and "addAssetToLicenseServiceName" are two keys. The second is not built
     * from the first.
     */
    public String addAssetToLicense() {
        String defVal = messages.addAssetToLicense();
        return monitorConsoleUtils.getMessage("addAssetToLicense", defVal);
    }

    public String addAssetToLicenseServiceName() {
        String defVal = messages.addAssetToLicenseServiceName();
        return monitorConsoleUtils.getMessage("addAssetToLicenseServiceName", defVal);
    }

    public String licensePackageAssetIdColumn() {
        String defVal = messages.licensePackageAssetIdColumn();
        return monitorConsoleUtils.getMessage("licensePackageAssetIdColumn", defVal);
    }

    /**
     * The delete prompt text resolves through the lookup, so a translation can replace the
     * compiled wording.
     */
    public String onDeleteSelectRecordMessage() {
        String defVal = messages.onDeleteSelectRecordMessage();
        return monitorConsoleUtils.getMessage("onDeleteSelectRecordMessage", defVal);
    }

    public String treeDefaultNode() {
        String defVal = messages.treeDefaultNode();
        return monitorConsoleUtils.getMessage("treeDefaultNode", defVal);
    }

    /**
     * Begins the error messages for asset adding: "errorsMapError", "assetsAlreadyAdded",
     * "invalidAssetsProvider".
     */
    public String errorsMapError() {
        String defVal = messages.errorsMapError();
        return monitorConsoleUtils.getMessage("errorsMapError", defVal);
    }

    public String assetsAlreadyAdded() {
        String defVal = messages.assetsAlreadyAdded();
        return monitorConsoleUtils.getMessage("assetsAlreadyAdded", defVal);
    }

    public String invalidAssetsProvider() {
        String defVal = messages.invalidAssetsProvider();
        return monitorConsoleUtils.getMessage("invalidAssetsProvider", defVal);
    }

    public String licenseTitleBriefColumn() {
        String defVal = messages.licenseTitleBriefColumn();
        return monitorConsoleUtils.getMessage("licenseTitleBriefColumn", defVal);
    }

    /**
     * "licenseId" is distinct from "licenseIdColumn" earlier in the class.
     */
    public String licenseId() {
        String defVal = messages.licenseId();
        return monitorConsoleUtils.getMessage("licenseId", defVal);
    }

    /**
     * Begins the audit filter labels. "auditCreateDate" and "auditCreateDateTo" are two keys, not
     * one key with a suffix added.
     */
    public String auditUserName() {
        String defVal = messages.auditUserName();
        return monitorConsoleUtils.getMessage("auditUserName", defVal);
    }

    public String auditCreateDate() {
        String defVal = messages.auditCreateDate();
        return monitorConsoleUtils.getMessage("auditCreateDate", defVal);
    }

    public String auditCreateDateTo() {
        String defVal = messages.auditCreateDateTo();
        return monitorConsoleUtils.getMessage("auditCreateDateTo", defVal);
    }

    public String auditType() {
        String defVal = messages.auditType();
        return monitorConsoleUtils.getMessage("auditType", defVal);
    }

    public String auditValidationMessage() {
        String defVal = messages.auditValidationMessage();
        return monitorConsoleUtils.getMessage("auditValidationMessage", defVal);
    }

    /**
     * Begins the audit result table labels. The "auditTable..." keys are separate from the filter
     * labels above.
     */
    public String auditTable() {
        String defVal = messages.auditTable();
        return monitorConsoleUtils.getMessage("auditTable", defVal);
    }

    public String auditTableUserName() {
        String defVal = messages.auditTableUserName();
        return monitorConsoleUtils.getMessage("auditTableUserName", defVal);
    }

    public String auditTableCreateDate() {
        String defVal = messages.auditTableCreateDate();
        return monitorConsoleUtils.getMessage("auditTableCreateDate", defVal);
    }

    public String auditTableAuditType() {
        String defVal = messages.auditTableAuditType();
        return monitorConsoleUtils.getMessage("auditTableAuditType", defVal);
    }

    public String auditTableAuditAction() {
        String defVal = messages.auditTableAuditAction();
        return monitorConsoleUtils.getMessage("auditTableAuditAction", defVal);
    }

    public String auditTableMessage() {
        String defVal = messages.auditTableMessage();
        return monitorConsoleUtils.getMessage("auditTableMessage", defVal);
    }

    /**
     * The report title and the result title resolve independently.
     */
    public String auditReportTitle() {
        String defVal = messages.auditReportTitle();
        return monitorConsoleUtils.getMessage("auditReportTitle", defVal);
    }

    public String auditReportResultTitle() {
        String defVal = messages.auditReportResultTitle();
        return monitorConsoleUtils.getMessage("auditReportResultTitle", defVal);
    }

    public String auditFilterDateValidation() {
        String defVal = messages.auditFilterDateValidation();
        return monitorConsoleUtils.getMessage("auditFilterDateValidation", defVal);
    }

    /**
     * The key "externalID" keeps the capital "ID". An entry spelled "externalId" would not match
     * it.
     */
    public String externalID() {
        String defVal = messages.externalID();
        return monitorConsoleUtils.getMessage("externalID", defVal);
    }
    
    /**
     * Follows the same default-then-lookup order as the accessors above.
     */
    public String emailNotificationScheduler()
    {
    	String defVal = messages.emailNotificationScheduler();
        return monitorConsoleUtils.getMessage("emailNotificationScheduler", defVal);
    }
    
    /**
     * Resolves the confirmation prompt keyed "confirmScheduleDeletion", with the compiled text as
     * the default.
     */
    public String confirmScheduleDeletion()
    {
    	String defVal = messages.confirmScheduleDeletion();
        return monitorConsoleUtils.getMessage("confirmScheduleDeletion", defVal);
    }
    
    /**
     * "buttonLabelOk" does not follow the "...ButtonName" form of the other button keys. Keep the
     * literal exactly as written.
     */
    public String buttonLabelOk()
    {
    	String defVal = messages.buttonLabelOk();
        return monitorConsoleUtils.getMessage("buttonLabelOk", defVal);
    }
    
    /**
     * "scheduleLabel" and "everyDayAtLabel" are looked up separately. Translating one does not
     * translate the other.
     */
    public String scheduleLabel()
    {
    	String defVal = messages.scheduleLabel();
        return monitorConsoleUtils.getMessage("scheduleLabel", defVal);
    }
    
    public String everyDayAtLabel()
    {
    	String defVal = messages.everyDayAtLabel();
        return monitorConsoleUtils.getMessage("everyDayAtLabel", defVal);
    }
    
    public String contactName()
    {
    	String defVal = messages.contactName();
        return monitorConsoleUtils.getMessage("contactName", defVal);
    }
    
    public String contactEmail()
    {
    	String defVal = messages.contactEmail();
        return monitorConsoleUtils.getMessage("contactEmail", defVal);
    }
    
    public String contactPhoneOffice()
    {
    	String defVal = messages.contactPhoneOffice();
        return monitorConsoleUtils.getMessage("contactPhoneOffice", defVal);
    }
    
    public String contactPhoneWork()
    {
    	String defVal = messages.contactPhoneWork();
        return monitorConsoleUtils.getMessage("contactPhoneWork", defVal);
    }
    
    public String contactPhoneMobile()
    {
    	String defVal = messages.contactPhoneMobile();
        return monitorConsoleUtils.getMessage("contactPhoneMobile", defVal);
    }
    
    /**
     * "contactNotify" differs from "contactNotifyTips" further down. The notify label and its tip
     * text need two entries.
     */
    public String contactNotify()
    {
    	String defVal = messages.contactNotify();
        return monitorConsoleUtils.getMessage("contactNotify", defVal);
    }
    
    /**
     * The unsaved-changes prompt is keyed "confirmLoseContactChanges", and its compiled text is
     * the default.
     */
    public String confirmLoseContactChanges()
    {
    	String defVal = messages.confirmLoseContactChanges();
        return monitorConsoleUtils.getMessage("confirmLoseContactChanges", defVal);
    }
    
    /**
     * "addRecordButtonName" is another independent button key, placed apart from the earlier
     * add-button group.
     */
    public String addRecordButtonName()
    {
    	String defVal = messages.addRecordButtonName();
        return monitorConsoleUtils.getMessage("addRecordButtonName", defVal);
    }
    
    /**
     * "currencyTableHeader" differs from "currencySymbolColumn" and "pricingCurrencyHeader". Three
     * currency headings resolve separately.
     */
    public String currencyTableHeader()
    {
    	String defVal = messages.currencyTableHeader();
        return monitorConsoleUtils.getMessage("currencyTableHeader", defVal);
    }
    
    /**
     * "recordDisplayName" and "contactRecordDisplayName" are two keys. The contact version does
     * not fall back to the general one.
     */
    public String recordDisplayName()
    {
    	String defVal = messages.recordDisplayName();
        return monitorConsoleUtils.getMessage("recordDisplayName", defVal);
    }
    
    public String contactRecordDisplayName()
    {
    	String defVal = messages.contactRecordDisplayName();
        return monitorConsoleUtils.getMessage("contactRecordDisplayName", defVal);
    }
    
    /**
     * Begins the single-word entity names: document, deal, contract, license. Each is a short key
     * separate from the menu and tab captions.
     */
    public String document()
    {
    	String defVal = messages.document();
        return monitorConsoleUtils.getMessage("document", defVal);
    }
    
    public String deal()
    {
    	String defVal = messages.deal();
        return monitorConsoleUtils.getMessage("deal", defVal);
    }
    
    public String contract()
    {
    	String defVal = messages.contract();
        return monitorConsoleUtils.getMessage("contract", defVal);
    }
    
    public String license()
    {
    	String defVal = messages.license();
        return monitorConsoleUtils.getMessage("license", defVal);
    }
    
    /**
     * Resolves the tip text keyed "contactNotifyTips", with the compiled text as the default.
     */
    public String contactNotifyTips()
    {
    	String defVal = messages.contactNotifyTips();
        return monitorConsoleUtils.getMessage("contactNotifyTips", defVal);
    }
    
    public String contractValidationMessage()
    {
    	String defVal = messages.contractValidationMessage();
        return monitorConsoleUtils.getMessage("contractValidationMessage", defVal);
    }
    
    /**
     * Begins the audit type names. "auditTypeContract", "auditTypeCopyright", "auditTypeDeal" and
     * "auditTypeLicense" each have their own key.
     */
    public String auditTypeContract()
    {
    	String defVal = messages.auditTypeContract();
        return monitorConsoleUtils.getMessage("auditTypeContract", defVal);
    }
    
    public String auditTypeCopyright()
    {
    	String defVal = messages.auditTypeCopyright();
        return monitorConsoleUtils.getMessage("auditTypeCopyright", defVal);
    }
    
    public String auditTypeDeal()
    {
    	String defVal = messages.auditTypeDeal();
        return monitorConsoleUtils.getMessage("auditTypeDeal", defVal);
    }
    
    public String auditTypeLicense()
    {
    	String defVal = messages.auditTypeLicense();
        return monitorConsoleUtils.getMessage("auditTypeLicense", defVal);
    }
    
    /**
     * "auditTypeInvalidValue" is looked up like the type names above. Its compiled text is the
     * default.
     */
    public String auditTypeInvalidValue()
    {
    	String defVal = messages.auditTypeInvalidValue();
        return monitorConsoleUtils.getMessage("auditTypeInvalidValue", defVal);
    }
    
    /**
     * Begins the audit action names. "auditActionDeleteCascade" is a separate key from
     * "auditActionDelete".
     */
    public String auditActionCreate()
    {
    	String defVal = messages.auditActionCreate();
        return monitorConsoleUtils.getMessage("auditActionCreate", defVal);
    }
    
    public String auditActionDelete()
    {
    	String defVal = messages.auditActionDelete();
        return monitorConsoleUtils.getMessage("auditActionDelete", defVal);
    }
    
    public String auditActionDeleteCascade()
    {
    	String defVal = messages.auditActionDeleteCascade();
        return monitorConsoleUtils.getMessage("auditActionDeleteCascade", defVal);
    }
    
    /**
     * The last accessor in the class. Like all the others except dateFormat and filePath, it
     * passes the compiled value and the literal key "auditActionUpdate" to the lookup.
     */
    public String auditActionUpdate()
    {
    	String defVal = messages.auditActionUpdate();
        return monitorConsoleUtils.getMessage("auditActionUpdate", defVal);
    }
}
