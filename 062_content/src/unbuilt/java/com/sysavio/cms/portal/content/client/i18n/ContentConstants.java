/*
 * Declares the fixed user-interface texts of the content module as a GWT ConstantsWithLookup
 * interface. GWT.create supplies the implementation, and each method returns the text stored under
 * the key that matches the method's name in the locale's properties file. Because this interface
 * extends ConstantsWithLookup, a text can also be fetched at runtime by passing its key name as a
 * string. As a result, renaming a method breaks both its properties entry and any lookup by that
 * name.
 */
package com.sysavio.cms.portal.content.client.i18n;

import com.google.gwt.i18n.client.ConstantsWithLookup;

public interface ContentConstants extends ConstantsWithLookup {

    /**
     * Labels, status texts and errors for saving, loading, sharing and deleting searches.
     */
    String searchButtonName();
    String batchDisassociateButtonName();
    String advancedSearchLabel();
    String advancedSearchResultsLabel();
    String siteContentAdvancedSearchLabel();
    String siteContentSearchResultsLabel();
    String seriesAdvancedSearchLabel();
    String seriesSearchResultsLabel();
    String goButton();
    String applyButton();
    String searchName();
    String shareChkBox();
    String succSearchSave();
    String successDeleteSearches();
    String noSearchSelected();
    String saveButton();
    String createButton();
    String copyButton();
    String copyIndicatorText();
    String delButton();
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
    String errorLoadingContentClasses();
    String errorLoadingSpec();

    /**
     * Column headers for the saved-search list, followed by header descriptions and tips for each
     * search mode.
     */
    String searchListIDColumnHeader();
    String searchListNameColumnHeader();
    String searchListSharedColumnHeader();
    String searchListOwnerColumnHeader();
    String searchListGoColumnHeader();
    String savedSearchHeaderDescription();
    String savedSearchTip();
    String quickSearchTip();
    String basicSearchHeaderDescription();
    String basicSearchTip();
    String advancedSearchHeaderDescription();
    String advancedSearchTip();
    
    /**
     * The "prefrences" spelling is part of each key name, so the properties entries must use it
     * too.
     */
    String prefrencesHeaderDescription();
    /**
     * A String[] constant is read from a single comma-separated entry, so a comma inside one item
     * must be escaped.
     */
    String[] prefrencesHeaderSubDescriptions();
    String prefrencesNote();
    String prefrencesNoteSeries();

    /**
     * Texts for the delete service; the confirmation pieces from Begin to End are separate
     * entries, each named for one kind of association.
     */
    String deleteServiceName();
    String deleteServiceDescription();
    String deleteServiceConfirmAssociationBegin();
    String deleteServiceConfirmAssociationSchedules();
    String deleteServiceConfirmAssociationPlanners();
    String deleteServiceConfirmAssociationTitleLists();
    String deleteServiceConfirmAssociationAnd();
    String deleteServiceConfirmAssociationEnd();
    String deleteServiceUserAbort();
    String deleteServiceSuccess();
    String deleteServiceFailure();

    /**
     * Name, description and result texts for the bulk-edit service, including the title-selection
     * error key spelled "bulkd".
     */
    String bulkEditServiceName();
    String bulkEditServiceDescription();
    String bulkdEditServiceTileSelectionError();
    String bulkEditServiceSuccess();
    String bulkEditServiceContentClassError();
    
    String runTemplateServiceName();
    String runTemplateServiceDescription();
    String runTemplateServiceTemplateSelectionError();
    String runTemplateServiceSuccess();
    String runTemplateServiceFailure();
    
    /**
     * Service names for the four top and bottom pitch variants, which share one description and
     * one site-selection error.
     */
    String satelitePitchTopServiceName();
    String satelitePitchBottomServiceName();
    String terrestrialPitchTopServiceName();
    String terrestrialPitchBottomServiceName();
    String pitchServiceDescription();
    String pitchServiceSiteSelectionError();
  
    String runTargetSitesServiceName();
    String runTargetSitesServiceDescription();
    String runTargetSitesServiceSitesSelectionError();
    String runTargetSitesServiceSuccess();
    String runTargetSitesServiceFailure();
    
    /**
     * Texts for retargeting failed sites and for distributing to sites.
     */
    String runTargetToFailedSitesServiceName();
    String runTargetToFailedSitesServiceDescription();
    String runTargetToFailedSitesValidationWarning();
    
    String runDistributeSitesServiceName();
    String runDistributeSitesServiceDescription();
    String runDistributeSitesServiceSuccess();
    String runDistributeSitesServiceFailure();
    
    String saveButtonName();
    String addTitlesButtonName();
    String cancelButtonName();
    
    String addAssetToList();
    String addAssetToListServiceName();
    String titleListRequiredFailure();
    String atLeastOneTitleSelectionRequired();
    
    String searchResultsTabTitle();
    String titleSearchResultsExportName();
    String titleSearchResultsExportServiceDescription();
    String invalidAssets();
    String goButtonName();
    String noParntersErrMsg();
    String confirmationYes();
    String confirmationNo();
    String cancelledOperation();
    
    /**
     * Column headers, headings and errors for the lookup-key screens.
     */
    String lookupKeyNameColumn();
    String lookupKeyDescriptionColumn();
    String lookupKeyAssetTypesColumn();
    String lookupKeyCreateHeading();
    String lookupKeyViewEditHeading();
    String lookupKeyListHeading();
    String lookupKeyTabHeading();
    String retrieveAssetTypesFailure();
    String associated();
    String notAssociated();
    String siteName();
    
    /**
     * Texts for saving result columns and sort order as preferences.
     */
    String saveColumnsAsPreferences();
    String searchResultsColumnName();
    String searchSortBy();
    String preferencesSaved();
    String preferencesNotSaved();
    String sortColumnValidationError();
    String errorLoadingColumns();
    
    String providerId();
    
    String titleBrief();
	String status();
	
	/**
	 * Texts for the normalization-rule service.
	 */
	String runNormalizationRuleServiceName();
	String runNormalizationRuleServiceDescription();
	String runNormalizationRuleServiceRuleSelectionError();
	String runNormalizationRuleServiceSuccess();
	
	/**
	 * Validation errors for custom field groups and custom field names.
	 */
	String emptyCustomFieldGroupDisplayName();
	String groupDisplayNameAlreadyExists();
	String emptyCustomFieldName();
	String emptyCustomFieldDisplayName();
	String customFieldNameAlreadyExists();
	
	String savedTabTitle();
	String preferencesTabTitle();
	String addRow();

	String distStatus();
	String site();

	String siteDistStatus();
	String siteDistUpdateTime();
	
	/**
	 * Texts for adding titles to an offer and managing referenced titles.
	 */
	String addTitleToOffer();
	String addTitleToOfferServiceName();
	String selectOfferTitleError();
	String advanceSearch();
	String addTitleToOfferNoSelectionError();
	String dereferencedAllConfirmation();
	
	String referencedTitlesCount();
	String removeReferenceTitle();
	String invalidLicenseDateRange();
	
	String inPlaceSearchTip();
	String buttonGo();
	String buttonAssociate();
	String fileUrlColumnName();
	
	String confirmDialogTitle();
	
	String loadSiteError();
	String runDeleteConfirmationMsg();
}
