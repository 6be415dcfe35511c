/*
 * Supplies the translated strings for the content client's screens through one GWT constants
 * interface. GWT.create builds a class per locale at compile time, and each method in it returns
 * the value stored under the method's own name in the matching properties file. Because the
 * interface extends ConstantsWithLookup, the same values can also be fetched at run time by
 * passing a method name as a string to getString. Every method name is therefore a key that the
 * properties files, and any such string lookups, must match exactly.
 */
package com.sysavio.cms.portal.content.client.i18n;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * Only zero-argument methods returning String, or String[] as further down, belong here. GWT's
 * generator stops the build when a method has neither a value in the properties file nor a default
 * annotation, so adding a method means adding its key to every locale file.
 */
public interface ContentConstants extends ConstantsWithLookup {
	String searchButtonName();
	
	String clearButtonName();
	
	/**
	 * The public modifier changes nothing here, since every interface method is public anyway; it
	 * is mixed with plain declarations throughout.
	 */
	public String advancedSearchLabel();
	
	public String advancedSearchResultsLabel();
	
	public String seriesAdvancedSearchLabel();
	
	public String seriesSearchResultsLabel();
	
	String savedSearchesLabel();
	
	String resetSearch(); 
	
	String goButton();
	
	String applyButton();
	
	String editButton();
	
	String searchName();
	
	String shareChkBox();
	
	/**
	 * succSearchSave, succSearchCopy and succSearchDel are three separate keys. Each returns fixed
	 * text, because constants take no arguments, so any search name a screen shows beside them is
	 * added by the caller.
	 */
	String succSearchSave();
	
	String succSearchCopy();
	
	String succSearchDel();
	
	String successDeleteSearches();
	
	String noSearchSelected();
	
	String saveButton();
	
	String createButton();
	
	String copyButton();
	
	String copyIndicatorText();
	
	String delButton();
	
	String advancedButton();
	
	String basicButton();
	
	String searchNameReq();
	
	String errorLoadCrit();
	
	String errLoadingSavedSearches();
	
	String errWhileSaving();
	
	String errWhileDeling();
	
	String searchNotFound();
	
	String notAuthorized();
	
	String errRetrievingSearch();
	
	String errSearchNameUnique();
	
	String showAllSearch();
	
	String quickSearchesLabel();
	
	String basicSearchHeader();
	
	String advancedSearchHeader();
	
	String qsEmptyErr();
	
	String invalidQuickSearch();
    
    String errorLoadingContentClasses();
    
    String errorLoadingSpec();
    
    /**
     * These are header labels only; which column each one appears over is not decided by this
     * interface.
     */
    String searchListIDColumnHeader();
    
    String searchListNameColumnHeader();
    
    String searchListSharedColumnHeader();
    
    String searchListOwnerColumnHeader();
    
    String searchListGoColumnHeader();
    
    String savedSearchHeaderDescription();
    
    String savedSearchTip();
    
    String quickSearchHeaderDescription();
    
    String quickSearchCaution();
    
    String quickSearchTip();
    
    String basicSearchHeaderDescription();
    
    String basicSearchCaution();
    
    String basicSearchTip(); 
    
    String advancedSearchHeaderDescription();
    
    String advancedSearchCaution();
    
    String advancedSearchTip();
    
    String prefrencesHeaderDescription();
    
    /**
     * This is the only array-valued key. Its properties value is one comma-separated list that GWT
     * splits into array elements, and a comma that belongs inside an element needs a backslash
     * before it.
     */
    String[] prefrencesHeaderSubDescriptions();
    
    String prefrencesNote();
    
    String prefrencesNoteSeries();
    
    String deleteServiceName();
    
    String deleteServiceDescription();
    
    /**
     * The association fragments from Begin to End are six distinct keys, so translators see each
     * piece on its own; any joining of them into one message happens where they are called.
     */
    String deleteServiceConfirmAssociationBegin();
    
    String deleteServiceConfirmAssociationSchedules();
    
    String deleteServiceConfirmAssociationPlanners();
    
    String deleteServiceConfirmAssociationTitleLists();
    
    String deleteServiceConfirmAssociationAnd();
    
    String deleteServiceConfirmAssociationEnd();
    
    String deleteServiceUserAbort();
    
    String deleteServiceSuccess();
    
    String deleteServiceFailure();
    
    String bulkEditServiceName();
    
    String bulkEditServiceDescription();
    
    String bulkdEditServiceTileSelectionError();
    
    String bulkEditServiceSuccess();
    
    String bulkEditServiceContentClassError();
    
    String runTemplateServiceName();
    
    String runTemplateServiceDescription();
    
    String runTemplateServiceTitleSelectionError();
    
    String runTemplateServiceTemplateSelectionError();
    
    String runTemplateServiceSuccess();
    
    String runTemplateServiceFailure();
    
    String satelitePitchTopServiceName();
    
    String satelitePitchBottomServiceName();
    
    String terrestrialPitchTopServiceName();
    
    String terrestrialPitchBottomServiceName();
    
    String pitchServiceDescription();
    
    String pitchServiceSiteSelectionError();
    
    String runTargetSitesServiceName();
    
    String runTargetSitesServiceDescription();
    
    String runTargetSitesServiceTitleSelectionError();
    
    String runTargetSitesServiceSitesSelectionError();
    
    String runTargetSitesServiceSuccess();
    
    String runTargetSitesServiceFailure();
    
    String runDistributeSitesServiceName();
    
    String runDistributeSitesServiceDescription();
    
    String runDistributeSitesServiceSuccess();
    
    String runDistributeSitesServiceFailure();
    
    String titleListIdColumn();
    
    String titleListNameColumn();
    
    String saveButtonName();
    
    String addTitlesButtonName();
    
    String removeTitlesButtonName();
    
    String cancelButtonName();
    
    String addTitlesSucessMessage();
    
    String addTitlesFailureMessage();
    
    /**
     * Upper-case names such as INACTIVE_TITLE and TPS_003 are ordinary keys too. With
     * ConstantsWithLookup, a string equal to one of these names passed to getString returns its
     * text, while a string matching no method makes getString throw MissingResourceException.
     */
    String INACTIVE_TITLE();
    
    String INACTIVE_ASSET_LIST();
    
    String TPS_003();
    
    String TITLE_TRANSLATION_ERROR();
    
    String TITLE_NOT_FOUND();
    
    String ASSETLIST_SERIALIZATION_ERROR();
    
    String TITLE_WITH_PARTIAL_SPEC_KEYS();
    
    String removeTitlesFailureMessage();
    
    String removeTitlesSuccessMessage();
    
    String titleListCreateHeading();
    
    String titleListViewEditHeading();
    
    String titleListListHeading();
    
    String titleSelectionRequired();
    
    String titleListsGoButtonName();
    
    String addAssetToList();
    
    String addAssetToListServiceName();
    
    String selectTitleListError();
    
    String addToTitleListErrorMsg();
    
    String titleListRequiredFailure();
    
    String atLeastOneTitleSelectionRequired();
    
    String searchResultsTabTitle();
    
    String titleListDeleteServiceDescription();
    
    String titleListDeleteServiceName();
    
    String titleListDeleteSuccessMessage();
    
    String createTitleListHeader();
    
    String saveTitleListButtonName();
    
    String cancelTitleListButtonName();
    
    String titleListNameLabel();
    
    String titleListDescriptionLabel();
    
    String titleListXportServiceName();
    
    String titleListXportServiceDescription();
    
    String titleListExportSuccessPrefix();
    
    String titleListExportFailurePrefix();
    
    String titleSearchResultsExportName();
    
    String titleSearchResultsExportServiceDescription();
    
    String titleListRunTemplateServiceName();
    
    String titleListRunTemplateServiceDescription();
    
    String titleListRunTemplateTemplateSelectionError();
    
    String titleListRunTemplateSuccessPrefix();
    
    String titleListRunTemplateFailurePrefix();
    
    /**
     * The validation keys from NAME_REQUIRED to DELETED_TITLE_ADDED follow the same pattern.
     * Renaming any of them breaks every lookup that passes the old name as a string, with no
     * compile error at those call sites.
     */
    String NAME_REQUIRED();
    
    String DUPLICATE_NAME();
    
    String MAX_NAME_LENGTH_EXCEEDED();
    
    String MAX_DESCRIPTION_LENGTH_EXCEEDED();
    
    String INVALID_ASSET_TYPE();
    
    String DUPLICATE_TITLE_TYPE();
    
    String MISSING_TITLE_TYPE();
    
    String MISSING_ASSET_FIELD();
    
    String MISSING_ASSETLIST_FIELD();
    
    String INVALID_LICENSE_WINDOW();
    
    String INVALID_CONTENT_CLASS();
    
    String ACCESS_TITLE_DENIED();
    
    String ASSET_ALREADY_ADDED();
    
    String DELETED_TITLE_ADDED();
    
    String invalidAssets();
    
    String goButtonName();
    
    String noParntersErrMsg();
    
    /**
     * These are plain captions with no placeholders; GWT constants return their text verbatim, so
     * any braces in a value would appear literally.
     */
    String confirmationYes();
    
    String confirmationNo();
    
    String cancelledOperation();
    
    String lookupKeyNameColumn();
    
    String lookupKeyDescriptionColumn();
    
    String lookupKeyAssetTypesColumn();
    
    String lookupKeyCreateHeading();
    
    String lookupKeyViewEditHeading();
    
    String lookupKeyListHeading();
    
    String lookupKeyTabHeading();
    
    String noLookupKeyCheckBoxSelected();
    
    String lookupKeyDeleteConfirmation();
    
    String originalSelected();
    
    String fillRequiredFields();
    
    String retrieveAssetTypesFailure();
    
    String associated();
    
    String notAssociated();
    
    String searchColumnPanelName();
    
    String saveColumnsAsPreferences();
    
    String getColumnPreferences();
    
    String searchResultsColumnName();
    
    String searchSortBy();
    
    String preferencesSaved();
    
    String preferencesNotSaved();
    
    String sortColumnValidationError();
    
    String successLoadingColumns();
    
    String errorLoadingColumns();
    
    String sortDesc();
    
    String sortAsc();
    
    String includeCountLabel();
    
    String atLeastOneTitleListSelectionRequired();
    
    String providerId();
    
    String titleBrief();
    
    String status();
    
    String runNormalizationRuleServiceName();
    
    String runNormalizationRuleServiceDescription();
    
    String runNormalizationRuleServiceTitleSelectionError();
    
    String runNormalizationRuleServiceRuleSelectionError();
    
    String runNormalizationRuleServiceSuccess();
    
    String runNormalizationRuleServiceFailure();
    
    public String emptyCustomFieldGroupDisplayName();
    
    public String customFieldGroupsSaved();
    
    public String groupDisplayNameAlreadyExists();
    
    public String emptyCustomFieldName();
    
    public String emptyCustomFieldDisplayName();
    
    public String customFieldNameAlreadyExists();
    
    public String customFieldDiffAssetDiffDatatype();
    
    public String specialCharsName();
    
    public String quickSearchTabTitle();
    
    public String savedTabTitle();
    
    public String preferencesTabTitle();
    
    public String wrongCustomFieldValue();
    
    public String addRow();
    
    /**
     * distStatus and distSites are the two headings DistributionStatusLinkView writes into row 0
     * of its popup table: status in column 0 and site names in column 1.
     */
    public String distStatus();
    
    public String distSites();
    
    public String addTitleToOffer();
    
    public String addTitleToOfferServiceName();

    public String selectOfferTitleError();
    
    public String advanceSearch();
    
    public String quickSearch();
    
    public String addTitleToOfferNoSelectionError();
    
    /**
     * New entries can go anywhere in the interface, because GWT binds each one by name and not by
     * position.
     */
    public String dereferencedAllConfirmation();
}
