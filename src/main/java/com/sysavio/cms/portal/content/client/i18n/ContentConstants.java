/*
 * Declares the content module's fixed UI texts as accessor methods that take no arguments. GWT
 * generates an implementation for each compiled locale from the matching properties file. Callers
 * either call a method directly or fetch a value by key name at runtime. The interface only names
 * keys; every value lives in the properties files.
 */
package com.sysavio.cms.portal.content.client.i18n;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * Each method name is the key of a string in this module's properties files. GWT fails the compile
 * if the default file lacks a key. ConstantsWithLookup also lets code fetch a value by key name at
 * runtime, and an unknown name then throws MissingResourceException. So renaming a method can
 * break string lookups the compiler cannot see, and every locale file must change with it.
 */
public interface ContentConstants extends ConstantsWithLookup
{
	/**
	 * The search screen keys start here. Each method returns the text of the locale the module was
	 * compiled for.
	 */
	public String searchButtonName();
	
	public String advancedSearchLabel();
	
	public String seriesAdvancedSearchLabel();
	
	public String savedSearchesLabel();
	
	public String resetSearch();
	
	public String goButton();
	
	public String editButton();
	
	public String searchName();
	
	public String shareChkBox();
	
	/**
	 * The succ and err prefixes are part of the key names and must appear the same way in every
	 * properties file.
	 */
	public String succSearchSave();
	
	public String succSearchCopy();
	
	public String succSearchDel();
	
	public String saveButton();
	
	public String copyButton();
	
	public String delButton();
	
	public String advancedButton();
	
	public String basicButton();
	
	public String searchNameReq();
	
	public String errorLoadCrit();
	
	public String errLoadingSavedSearches();
	
	public String errWhileSaving();
	
	public String errWhileDeling();
	
	public String searchNotFound();
	
	public String errRetrievingSearch();
	
	public String errSearchNameUnique();
	
	public String showAllSearch();
	
	public String quickSearchesLabel();
	
	public String basicSearchHeader();
	
	public String advancedSearchHeader();
	
	public String qsEmptyErr();
	
	public String invalidQuickSearch();
	
	public String errorLoadingContentClasses();
	
	public String errorLoadingSpec();
	
	/**
	 * The deleteService keys below are separate fixed pieces. Because constants take no arguments,
	 * any joining of them with names or counts happens in the calling code.
	 */
	public String deleteServiceName();
	
	public String deleteServiceDescription();
	
	public String deleteServiceConfirmAssociationBegin();
	
	public String deleteServiceConfirmAssociationSchedules();
	
	public String deleteServiceConfirmAssociationPlanners();
	
	public String deleteServiceConfirmAssociationTitleLists();
	
	public String deleteServiceConfirmAssociationAnd();
	
	public String deleteServiceConfirmAssociationEnd();
	
	public String deleteServiceUserAbort();
	
	public String deleteServiceSuccess();
	
	public String deleteServiceFailure();
	
	public String bulkEditServiceName();
	
	public String bulkEditServiceDescription();
	
	/**
	 * The key is spelled exactly as it stands. Changing the method name means renaming the entry
	 * in every locale file too.
	 */
	public String bulkdEditServiceTileSelectionError();
	
	public String bulkEditServiceSuccess();
	
	public String bulkEditServiceContentClassError();
	
	public String runTemplateServiceName();
	
	public String runTemplateServiceDescription();
	
	public String runTemplateServiceTitleSelectionError();
	
	public String runTemplateServiceTemplateSelectionError();
	
	public String runTemplateServiceSuccess();
	
	public String runTemplateServiceFailure();
	
	public String runTargetSitesServiceName();
	
	public String runTargetSitesServiceDescription();
	
	public String runTargetSitesServiceTitleSelectionError();
	
	public String runTargetSitesServiceSitesSelectionError();
	
	public String runTargetSitesServiceSuccess();
	
	public String runTargetSitesServiceFailure();
	
	public String titleListIdColumn();
	
	public String titleListNameColumn();
	
	public String saveButtonName();
	
	public String addTitlesButtonName();
	
	public String removeTitlesButtonName();
	
	public String cancelButtonName();
	
	/**
	 * addTitlesSucessMessage is the key exactly as written; the properties entries must use the
	 * same spelling or the compile fails.
	 */
	public String addTitlesSucessMessage();
	
	public String addTitlesFailureMessage();
	
	/**
	 * Upper-case names are keys like any other here. Keep them character for character, since a
	 * lookup by the same string must still find them.
	 */
	public String INACTIVE_TITLE();

	public String INACTIVE_ASSET_LIST();

	public String TPS_003();

	public String TITLE_TRANSLATION_ERROR();

	public String TITLE_NOT_FOUND(); 

	public String ASSETLIST_SERIALIZATION_ERROR();
	
	public String TITLE_WITH_PARTIAL_SPEC_KEYS();
	
	public String removeTitlesFailureMessage();
	
	public String removeTitlesSuccessMessage();
	
	public String titleListCreateHeading();
	
	public String titleListViewEditHeading();
	
	public String titleListListHeading();
	
	public String titleSelectionRequired();
	
	public String titleListsGoButtonName();
	
	public String addAssetToList();
	
	public String addAssetToListServiceName();
	
	public String selectTitleListError();
	
	public String addToTitleListErrorMsg();
	
	public String titleListRequiredFailure();
	
	public String atLeastOneTitleSelectionRequired();
	
	public String titleListDeleteServiceDescription();
	
	public String titleListDeleteServiceName();
	
	public String titleListDeleteSuccessMessage();
	
	public String createTitleListHeader();
	
	public String saveTitleListButtonName();
	
	public String cancelTitleListButtonName();
	
	public String titleListNameLabel();
	
	public String titleListDescriptionLabel();
	
	/**
	 * The Xport keys are matched character for character, so the method name and the properties
	 * key must change together.
	 */
	public String titleListXportServiceName();
	
	public String titleListXportServiceDescription();
	
	public String titleListExportSuccessPrefix();
	
	public String titleListExportFailurePrefix();
	
	public String titleListRunTemplateServiceName();
	
	public String titleListRunTemplateServiceDescription();
	
	public String titleListRunTemplateTemplateSelectionError();
	
	public String titleListRunTemplateSuccessPrefix();
	
	public String titleListRunTemplateFailurePrefix();
  // Title List Validations
  public String NAME_REQUIRED();
  /**
   * Keys are method names, so each can appear only once. The compiler rejects a second
   * argument-free method with the same name.
   */
  public String DUPLICATE_NAME();
  public String MAX_NAME_LENGTH_EXCEEDED();
  public String MAX_DESCRIPTION_LENGTH_EXCEEDED();
  public String INVALID_ASSET_TYPE();
  
  // Add to Titles List Validations
  public String DUPLICATE_TITLE_TYPE();
  public String MISSING_TITLE_TYPE();
  public String MISSING_ASSET_FIELD();
  public String MISSING_ASSETLIST_FIELD();
  
  // General
  public String INVALID_LICENSE_WINDOW();
  public String INVALID_CONTENT_CLASS();
  public String ACCESS_TITLE_DENIED();
  public String ASSET_ALREADY_ADDED();
  public String DELETED_TITLE_ADDED();
  public String invalidAssets();
  
  /**
   * goButtonName, goButton and titleListsGoButtonName are separate keys, each translated on its
   * own.
   */
  public String goButtonName();

  /**
   * noParntersErrMsg is the key as written, so lookups and properties entries must use this
   * spelling.
   */
  public String noParntersErrMsg();
	
  public String confirmationYes();
  
  public String confirmationNo();
  
  public String cancelledOperation();
  
  public String lookupKeyNameColumn();
  
  public String lookupKeyDescriptionColumn();
  
  public String lookupKeyAssetTypesColumn();
  
  public String lookupKeyCreateHeading();
  
  public String lookupKeyViewEditHeading();
  
  public String lookupKeyListHeading();
  
  public String noLookupKeyCheckBoxSelected();
  
  public String lookupKeyDeleteConfirmation();
  
  public String originalSelected();
  
  public String fillRequiredFields();
  
  public String retrieveAssetTypesFailure();

  public String associated();
  
  public String notAssociated();
  
  public String searchColumnPanelName();
  
  public String saveColumnsAsPreferences();
  
  public String searchResultsColumnName();
  
  public String preferencesSaved();
  
  public String preferencesNotSaved();
  
  public String sortColumnValidationError();
  
  public String errorLoadingColumns();
  
  public String sortDesc();
  
  public String sortAsc();
  
  public String includeCountLabel();
  
	/**
	 * Short generic keys such as status share the single key space of this interface, so no other
	 * text can use the same name.
	 */
	public String providerId();
	
	public String titleBrief();
	
	public String status();
	
	public String runNormalizationRuleServiceName();
	
	public String runNormalizationRuleServiceDescription();
	
	public String runNormalizationRuleServiceTitleSelectionError();
	
	public String runNormalizationRuleServiceRuleSelectionError();
	
	public String runNormalizationRuleServiceSuccess();
	
	public String runNormalizationRuleServiceFailure();
	
	/**
	 * The custom field administration texts are fixed strings without placeholders, because
	 * Constants methods take no arguments.
	 */
	public String emptyCustomFieldGroupDisplayName();

	public String customFieldGroupsSaved();

	public String groupDisplayNameAlreadyExists();

	public String emptyCustomFieldName();

	public String emptyCustomFieldDisplayName();

	public String customFieldNameAlreadyExists();
	
	public String customFieldDiffAssetDiffDatatype();
	
	public String specialCharsName();
	

    
    public String addRow();

    /**
     * Interface methods are public with or without the modifier, so this declaration behaves like
     * the public ones above.
     */
    String addTitleToList();

    String addTitleToListServiceName();

    
    public String addTitleToOffer();

    
    public String addTitleToOfferNoSelectionError();

    
    public String addTitleToOfferServiceName();

    
    public String advanceSearch();

 
    
    String advancedSearchHeaderDescription();

	
	public String advancedSearchResultsLabel();

    
    String advancedSearchTip();

	
	String applyButton();

    
    String basicSearchHeaderDescription();

    
    String basicSearchTip();

    String batchDisassociateButtonName();

	String buttonAssociate();

	String buttonGo();

	
	String confirmDialogTitle();

	
	String copyIndicatorText();

	
	String createButton();

    String deleteServiceConfirmTLAssociation();

    
    public String dereferencedAllConfirmation();

    
    public String distSites();

    
    public String distStatus();

	String fileUrlColumnName();

	
	String inPlaceSearchTip();

	/**
	 * invalidLicenseDateRange and INVALID_LICENSE_WINDOW are distinct keys, and each needs its own
	 * entry in every properties file.
	 */
	String invalidLicenseDateRange();

	
	String loadSiteError();

    
    String lookupKeyTabHeading();

	
	String noSearchSelected();

	
	String notAuthorized();

    
    String pitchServiceDescription();

    
    String pitchServiceSiteSelectionError();

    
    public String preferencesTabTitle();

    
    /**
     * The prefrences keys are spelled as they stand; their properties entries must match them
     * exactly.
     */
    String prefrencesHeaderDescription();

    /**
     * Array-valued constant. GWT splits the property value on commas, so a comma inside one entry
     * must be escaped in the properties file.
     */
    String[] prefrencesHeaderSubDescriptions();

    
    String prefrencesNote();

    
    String prefrencesNoteSeries();

    
    String quickSearchTip();

	
	String referencedTitlesCount();

	String removeReferenceTitle();

	String runDeleteConfirmationMsg();

    
    String runDistributeSitesServiceDescription();

    
    String runDistributeSitesServiceFailure();

    
    String runDistributeSitesServiceName();

    
    String runDistributeSitesServiceSuccess();

    String runTargetToFailedSitesServiceDescription();

    
    String runTargetToFailedSitesServiceName();

    String runTargetToFailedSitesValidationWarning();

    
    /**
     * satelitePitchBottomServiceName and the other pitch keys are matched exactly by name,
     * spelling included.
     */
    String satelitePitchBottomServiceName();

    
    String satelitePitchTopServiceName();

    
    String savedSearchHeaderDescription();

    
    String savedSearchTip();

    
    public String savedTabTitle();

    
    String searchListGoColumnHeader();

    
    String searchListIDColumnHeader();

    
    String searchListNameColumnHeader();

    
    String searchListOwnerColumnHeader();

    
    String searchListSharedColumnHeader();

    
    String searchResultsTabTitle();

    
    String searchSortBy();

    public String selectOfferTitleError();

	
	public String seriesSearchResultsLabel();

	String site();

    String siteContentAdvancedSearchLabel();

    String siteContentSearchResultsLabel();

	String siteDistStatus();

	String siteDistUpdateTime();

    String siteName();

	
	String successDeleteSearches();

    
    String terrestrialPitchBottomServiceName();

    
    String terrestrialPitchTopServiceName();

    String titleListTitlesHeader();

    
    String titleSearchResultsExportName();

    
    String titleSearchResultsExportServiceDescription();

    /**
     * Like every key here, startTime needs a value in the default properties file, or the GWT
     * compile fails.
     */
    String startTime();

    String matchText();

    String matchInsightsText();
}
