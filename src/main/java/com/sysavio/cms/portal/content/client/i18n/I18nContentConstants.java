/*
 * Resolves display strings by key, letting entries in a named bundle take the place of compiled-in
 * defaults. Each accessor first reads a default from the messages object built by GWT.create. It
 * then returns what messageUtil.getMessage yields for a fixed key, with that default passed as the
 * second argument. Both fields are set while the instance is built, so every accessor can be
 * called in any order straight after construction. Two methods depart from this pattern:
 * prefrencesHeaderSubDescriptions splits a comma list, and getString takes its key from the
 * caller.
 */
package com.sysavio.cms.portal.content.client.i18n;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

import java.util.MissingResourceException;

/**
 * Localized constants access class.
 *
 */

public class I18nContentConstants {
	
	/**
	 * Field initializers run before the constructor body, so this object exists whichever
	 * constructor is used. Every accessor reads its default from it, and nothing in this class
	 * replaces it afterwards.
	 */
	private ContentConstants messages = (ContentConstants) GWT.create(ContentConstants.class);
	/**
	 * Assigned only in the one-argument constructor. The no-argument constructor reaches it
	 * through this(...), so after construction it always holds the helper for the chosen bundle
	 * name. The bundle name is passed on without any null or empty check.
	 */
	private UILocalizedMessageUtil messageUtil;
	
	/**
	 * Delegates so that the no-argument form and the named form share one setup path; the only
	 * difference is the fixed bundle name "content".
	 */
	public I18nContentConstants(){
		// use default content bundle.		
		this("content");
	}
	
	/**
	 * Each instance owns its own UILocalizedMessageUtil. Two instances made with different bundle
	 * names therefore resolve the same key independently of each other.
	 */
	public I18nContentConstants(String bundleName){
		this.messageUtil = new UILocalizedMessageUtil(bundleName);
	}
	
	/**
	 * @return the search button name 
	 */
	public String searchButtonName() {
	  // The compiled default is fetched on every call, even when the bundle holds an entry for the
	  // key. This class caches nothing, so each call repeats both steps.
	  String defVal = messages.searchButtonName();
	  // The key literal repeats the accessor name character for character. Changing either the
	  // literal or the bundle entry's name alone makes the lookup miss, and the caller then sees
	  // only what getMessage yields for the default.
	  return messageUtil.getMessage("searchButtonName", defVal);
	}
	
	/**
	 * @return the batch disassociate button name 
	 */
	public String batchDisassociateButtonName() {
	  String defVal = messages.batchDisassociateButtonName();
	  return messageUtil.getMessage("batchDisassociateButtonName", defVal);
	}
	
	/**
	 * @return the advanced search label 
	 */
	public String advancedSearchLabel() {
	  String defVal = messages.advancedSearchLabel();
	  return messageUtil.getMessage("advancedSearchLabel", defVal);
	}
	
	/**
	 * @return the advanced search results label 
	 */
	public String advancedSearchResultsLabel() {
	  String defVal = messages.advancedSearchResultsLabel();
	  return messageUtil.getMessage("advancedSearchResultsLabel", defVal);
	}
	
	/**
	 * @return the site content advanced search label 
	 */
	public String siteContentAdvancedSearchLabel() {
	  String defVal = messages.siteContentAdvancedSearchLabel();
	  return messageUtil.getMessage("siteContentAdvancedSearchLabel", defVal);
	}
	
	/**
	 * @return the site content search results label 
	 */
	public String siteContentSearchResultsLabel() {
	  String defVal = messages.siteContentSearchResultsLabel();
	  return messageUtil.getMessage("siteContentSearchResultsLabel", defVal);
	}
	
	/**
	 * @return the series advanced search label 
	 */
	public String seriesAdvancedSearchLabel() {
	  String defVal = messages.seriesAdvancedSearchLabel();
	  return messageUtil.getMessage("seriesAdvancedSearchLabel", defVal);
	}
	
	/**
	 * @return the series search results label 
	 */
	public String seriesSearchResultsLabel() {
	  String defVal = messages.seriesSearchResultsLabel();
	  return messageUtil.getMessage("seriesSearchResultsLabel", defVal);
	}

	/**
	 * @return the go button name
	 */
	public String goButton() {
		// goButton, goButtonName and buttonGo use three separate keys and three separate defaults.
		// Giving one of them a bundle entry leaves the other two unchanged.
		String defVal = messages.goButton();
		return messageUtil.getMessage("goButton", defVal);
	}

	/**
	 * @return the apply button label
	 */
	public String applyButton() {
		String defVal = messages.applyButton();
		return messageUtil.getMessage("applyButton", defVal);
	}

	/**
	 * @return the search name descriptor
	 */
	public String searchName() {
		String defVal = messages.searchName();
		return messageUtil.getMessage("searchName", defVal);
	}

	/**
	 * @return the checkbox label for sharing
	 */
	public String shareChkBox() {
		String defVal = messages.shareChkBox();
		return messageUtil.getMessage("shareChkBox", defVal);
	}

	/**
	 * @return the successful save advanced search label
	 */
	public String succSearchSave() {
		String defVal = messages.succSearchSave();
		return messageUtil.getMessage("succSearchSave", defVal);
	}

	/**
	 * @return the successful delete advanced search label
	 */
	public String successDeleteSearches() {
		String defVal = messages.successDeleteSearches();
		return messageUtil.getMessage("successDeleteSearches", defVal);
	}

	/**
	 * @return the 'no search selected' label
	 */
	public String noSearchSelected() {
		String defVal = messages.noSearchSelected();
		return messageUtil.getMessage("noSearchSelected", defVal);
	}

	/**
	 * @return the save button name
	 */
	public String saveButton() {
		// saveButton and saveButtonName are distinct keys, so a bundle entry for one does not
		// affect text obtained through the other.
		String defVal = messages.saveButton();
		return messageUtil.getMessage("saveButton", defVal);
	}

	/**
	 * @return the create advanced search button name
	 */
	public String createButton() {
		String defVal = messages.createButton();
		return messageUtil.getMessage("createButton", defVal);
	}

	/**
	 * @return the copy button name
	 */
	public String copyButton() {
		String defVal = messages.copyButton();
		return messageUtil.getMessage("copyButton", defVal);
	}

	/**
	 * @return the copy indicator text
	 */
	public String copyIndicatorText() {
		String defVal = messages.copyIndicatorText();
		return messageUtil.getMessage("copyIndicatorText", defVal);
	}

	/**
	 * @return the delete button name
	 */
	public String delButton() {
		String defVal = messages.delButton();
		return messageUtil.getMessage("delButton", defVal);
	}

	/**
	 * @return the 'required search name' error message
	 */
	public String searchNameReq() {
		String defVal = messages.searchNameReq();
		return messageUtil.getMessage("searchNameReq", defVal);
	}

	/**
	 * @return the 'error loading' saved criteria message
	 */
	public String errorLoadCrit() {
		String defVal = messages.errorLoadCrit();
		return messageUtil.getMessage("errorLoadCrit", defVal);
	}

	/**
	 * @return the server side error loading saved message
	 */
	public String errLoadingSavedSearches() {
		String defVal = messages.errLoadingSavedSearches();
		return messageUtil.getMessage("errLoadingSavedSearches", defVal);
	}

	/**
	 * @return the server side error while saving message
	 */
	public String errWhileSaving() {
		String defVal = messages.errWhileSaving();
		return messageUtil.getMessage("errWhileSaving", defVal);
	}

	/**
	 * @return the server side error while deleting message
	 */
	public String errWhileDeling() {
		// The bundle entry must be spelled errWhileDeling exactly, because that literal is the
		// lookup key.
		String defVal = messages.errWhileDeling();
		return messageUtil.getMessage("errWhileDeling", defVal);
	}

	/**
	 * @return the server side search not found message
	 */
	public String searchNotFound() {
		String defVal = messages.searchNotFound();
		return messageUtil.getMessage("searchNotFound", defVal);
	}

	/**
	 * @return the server side not authorized message
	 */
	public String notAuthorized() {
		String defVal = messages.notAuthorized();
		return messageUtil.getMessage("notAuthorized", defVal);
	}

	/**
	 * @return the server side error retrieving search label
	 */
	public String errRetrievingSearch() {
		String defVal = messages.errRetrievingSearch();
		return messageUtil.getMessage("errRetrievingSearch", defVal);
	}

	/**
	 * @return the 'search name not unique' error label
	 */
	public String errSearchNameUnique() {
		String defVal = messages.errSearchNameUnique();
		return messageUtil.getMessage("errSearchNameUnique", defVal);
	}

	/**
	 * @return the show all saved advanced searches label 
	 */
	public String showAllSearch() {
		String defVal = messages.showAllSearch();
		return messageUtil.getMessage("showAllSearch", defVal);
	}

	/**
	 * @return the label for the quick searches label
	 */
	public String quickSearchesLabel() {
		String defVal = messages.quickSearchesLabel();
		return messageUtil.getMessage("quickSearchesLabel", defVal);
	}

	/**
	 * @return the basic search message
	 */
	public String basicSearchHeader() {
		String defVal = messages.basicSearchHeader();
		return messageUtil.getMessage("basicSearchHeader", defVal);
	}

	/**
	 * @return the advanced search message
	 */
	public String advancedSearchHeader() {
		String defVal = messages.advancedSearchHeader();
		return messageUtil.getMessage("advancedSearchHeader", defVal);
	}

	/**
	 * @return the save search error message
	 */
	public String qsEmptyErr() {
		String defVal = messages.qsEmptyErr();
		return messageUtil.getMessage("qsEmptyErr", defVal);
	}

	/**
	 * @return the error loading content classes label
	 */
	public String errorLoadingContentClasses() {
		String defVal = messages.errorLoadingContentClasses();
		return messageUtil.getMessage("errorLoadingContentClasses", defVal);
	}

	/**
	 * @return the error loading site label
	 */
	public String loadSiteError() {
		String defVal = messages.loadSiteError();
		return messageUtil.getMessage("loadSiteError", defVal);
	}

	/**
	 * @return the error loading term spec label
	 */
	public String errorLoadingSpec() {
		String defVal = messages.errorLoadingSpec();
		return messageUtil.getMessage("errorLoadingSpec", defVal);
	}

	/**
	 * @return the saved search list column header for Id
	 */
	public String searchListIDColumnHeader() {
		String defVal = messages.searchListIDColumnHeader();
		return messageUtil.getMessage("searchListIDColumnHeader", defVal);
	}

	/**
	 * @return the saved search list column header for name
	 */
	public String searchListNameColumnHeader() {
		String defVal = messages.searchListNameColumnHeader();
		return messageUtil.getMessage("searchListNameColumnHeader", defVal);
	}

	/**
	 * @return the saved search list column header for share
	 */
	public String searchListSharedColumnHeader() {
		String defVal = messages.searchListSharedColumnHeader();
		return messageUtil.getMessage("searchListSharedColumnHeader", defVal);
	}

	/**
	 * @return the saved search list column header for owner
	 */
	public String searchListOwnerColumnHeader() {
		String defVal = messages.searchListOwnerColumnHeader();
		return messageUtil.getMessage("searchListOwnerColumnHeader", defVal);
	}

	/**
	 * @return the saved search list column header for go button
	 */
	public String searchListGoColumnHeader() {
		String defVal = messages.searchListGoColumnHeader();
		return messageUtil.getMessage("searchListGoColumnHeader", defVal);
	}

	public String savedSearchHeaderDescription() {
		String defVal = messages.savedSearchHeaderDescription();
		return messageUtil.getMessage("savedSearchHeaderDescription", defVal);
	}

	public String savedSearchTip() {
		String defVal = messages.savedSearchTip();
		return messageUtil.getMessage("savedSearchTip", defVal);
	}
	public String quickSearchTip() {
		String defVal = messages.quickSearchTip();
		return messageUtil.getMessage("quickSearchTip", defVal);
	}

	public String basicSearchHeaderDescription() {
		String defVal = messages.basicSearchHeaderDescription();
		return messageUtil.getMessage("basicSearchHeaderDescription", defVal);
	}

	public String basicSearchTip() {
		String defVal = messages.basicSearchTip();
		return messageUtil.getMessage("basicSearchTip", defVal);
	}

	public String advancedSearchHeaderDescription() {
		String defVal = messages.advancedSearchHeaderDescription();
		return messageUtil.getMessage("advancedSearchHeaderDescription", defVal);
	}

	public String advancedSearchTip() {
		String defVal = messages.advancedSearchTip();
		return messageUtil.getMessage("advancedSearchTip", defVal);
	}

	/**
	 * The prefrences spelling is part of the key here and in the next three methods. Entries
	 * spelled "preferences" would not be found by these lookups; preferencesSaved and
	 * preferencesTabTitle further down use the other spelling.
	 */
	public String prefrencesHeaderDescription() {
		String defVal = messages.prefrencesHeaderDescription();
		return messageUtil.getMessage("prefrencesHeaderDescription", defVal);
	}

	/**
	 * Unlike the other accessors, this one returns an array. The compiled default is only read
	 * when the bundle gives no usable value, and the bundle value, when present, is a single
	 * comma-separated string rather than an array.
	 */
	public String[] prefrencesHeaderSubDescriptions() {
		// An empty string is passed as the fallback, so an empty result means either no entry or
		// an entry whose value is empty; both cases lead to the compiled array.
		String resultStr = messageUtil.getMessage("prefrencesHeaderSubDescriptions", "");
		// Writing the literal first means a null result does not throw here, although a null would
		// then fail at split below.
		if ("".equals(resultStr)) {
			// The compiled array is returned as the messages object gives it, with no splitting or
			// trimming.
			return messages.prefrencesHeaderSubDescriptions();
		}
		// String.split with a plain comma keeps spaces and drops trailing empty pieces. For
		// example, "Columns,Sorting" gives two elements, "A, B" gives "A" and " B", and "A,B,"
		// gives just "A" and "B".
		return resultStr.split(",");
	}

	public String prefrencesNote() {
		String defVal = messages.prefrencesNote();
		return messageUtil.getMessage("prefrencesNote", defVal);
	}
	
	public String prefrencesNoteSeries() {
		String defVal = messages.prefrencesNoteSeries();
		return messageUtil.getMessage("prefrencesNoteSeries", defVal);
	}
	
	public String deleteServiceName() {
		String defVal = messages.deleteServiceName();
		return messageUtil.getMessage("deleteServiceName", defVal);
	}
	
	public String deleteServiceDescription() {
		String defVal = messages.deleteServiceDescription();
		return messageUtil.getMessage("deleteServiceDescription", defVal);
	}
	
	/**
	 * Each of the Begin, Schedules, Planners, TitleLists, And and End fragments is resolved on its
	 * own. Bundle entries can therefore replace some fragments while the others keep their
	 * compiled defaults.
	 */
	public String deleteServiceConfirmAssociationBegin() {
		String defVal = messages.deleteServiceConfirmAssociationBegin();
		return messageUtil.getMessage("deleteServiceConfirmAssociationBegin", defVal);
	}
	
	public String deleteServiceConfirmAssociationSchedules() {
		String defVal = messages.deleteServiceConfirmAssociationSchedules();
		return messageUtil.getMessage("deleteServiceConfirmAssociationSchedules", defVal);
	}

	public String deleteServiceConfirmAssociationPlanners() {
		String defVal = messages.deleteServiceConfirmAssociationPlanners();
		return messageUtil.getMessage("deleteServiceConfirmAssociationPlanners", defVal);
	}

	public String deleteServiceConfirmAssociationTitleLists() {
		String defVal = messages.deleteServiceConfirmAssociationTitleLists();
		return messageUtil.getMessage("deleteServiceConfirmAssociationTitleLists", defVal);
	}

	public String deleteServiceConfirmAssociationAnd() {
		String defVal = messages.deleteServiceConfirmAssociationAnd();
		return messageUtil.getMessage("deleteServiceConfirmAssociationAnd", defVal);
	}

	public String deleteServiceConfirmAssociationEnd() {
		String defVal = messages.deleteServiceConfirmAssociationEnd();
		return messageUtil.getMessage("deleteServiceConfirmAssociationEnd", defVal);
	}	

	public String deleteServiceUserAbort() {
		String defVal = messages.deleteServiceUserAbort();
		return messageUtil.getMessage("deleteServiceUserAbort", defVal);
	}	

	public String deleteServiceSuccess() {
		String defVal = messages.deleteServiceSuccess();
		return messageUtil.getMessage("deleteServiceSuccess", defVal);
	}

	public String deleteServiceFailure() {
		String defVal = messages.deleteServiceFailure();
		return messageUtil.getMessage("deleteServiceFailure", defVal);
	}

	public String bulkEditServiceName() {
		String defVal = messages.bulkEditServiceName();
		return messageUtil.getMessage("bulkEditServiceName", defVal);
	}

	public String bulkEditServiceDescription() {
		String defVal = messages.bulkEditServiceDescription();
		return messageUtil.getMessage("bulkEditServiceDescription", defVal);
	}

	/**
	 * The key is spelled bulkdEdit, unlike its neighbours, so a bundle entry must use that same
	 * spelling for this lookup to find it.
	 */
	public String bulkdEditServiceTileSelectionError() {
		String defVal = messages.bulkdEditServiceTileSelectionError();
		return messageUtil.getMessage("bulkdEditServiceTileSelectionError", defVal);
	}

	public String bulkEditServiceSuccess() {
		String defVal = messages.bulkEditServiceSuccess();
		return messageUtil.getMessage("bulkEditServiceSuccess", defVal);
	}

	public String bulkEditServiceContentClassError() {
		String defVal = messages.bulkEditServiceContentClassError();
		return messageUtil.getMessage("bulkEditServiceContentClassError", defVal);
	}
	
	public String runTemplateServiceName() {
		String defVal = messages.runTemplateServiceName();
		return messageUtil.getMessage("runTemplateServiceName", defVal);
	}

	public String runTemplateServiceDescription() {
		String defVal = messages.runTemplateServiceDescription();
		return messageUtil.getMessage("runTemplateServiceDescription", defVal);
	}
	
	public String runTemplateServiceTemplateSelectionError() {
		String defVal = messages.runTemplateServiceTemplateSelectionError();
		return messageUtil.getMessage("runTemplateServiceTemplateSelectionError", defVal);
	}

	public String runTemplateServiceSuccess() {
		String defVal = messages.runTemplateServiceSuccess();
		return messageUtil.getMessage("runTemplateServiceSuccess", defVal);
	}

	public String runTemplateServiceFailure() {
		String defVal = messages.runTemplateServiceFailure();
		return messageUtil.getMessage("runTemplateServiceFailure", defVal);
	}

	/**
	 * The satelite spelling is part of the key, and a bundle entry must match it exactly.
	 */
	public String satelitePitchTopServiceName() {
		String defVal = messages.satelitePitchTopServiceName();
		return messageUtil.getMessage("satelitePitchTopServiceName", defVal);
	}

	public String satelitePitchBottomServiceName() {
		String defVal = messages.satelitePitchBottomServiceName();
		return messageUtil.getMessage("satelitePitchBottomServiceName", defVal);
	}

	public String terrestrialPitchTopServiceName() {
		String defVal = messages.terrestrialPitchTopServiceName();
		return messageUtil.getMessage("terrestrialPitchTopServiceName", defVal);
	}

	public String terrestrialPitchBottomServiceName() {
		String defVal = messages.terrestrialPitchBottomServiceName();
		return messageUtil.getMessage("terrestrialPitchBottomServiceName", defVal);
	}

	public String pitchServiceDescription() {
		String defVal = messages.pitchServiceDescription();
		return messageUtil.getMessage("pitchServiceDescription", defVal);
	}

	public String pitchServiceSiteSelectionError() {
		String defVal = messages.pitchServiceSiteSelectionError();
		return messageUtil.getMessage("pitchServiceSiteSelectionError", defVal);
	}

	public String runTargetSitesServiceName() {
		String defVal = messages.runTargetSitesServiceName();
		return messageUtil.getMessage("runTargetSitesServiceName", defVal);
	}

	public String runTargetSitesServiceDescription() {
		String defVal = messages.runTargetSitesServiceDescription();
		return messageUtil.getMessage("runTargetSitesServiceDescription", defVal);
	}

	public String runTargetSitesServiceSitesSelectionError() {
		String defVal = messages.runTargetSitesServiceSitesSelectionError();
		return messageUtil.getMessage("runTargetSitesServiceSitesSelectionError", defVal);
	}
	
	public String runTargetSitesServiceSuccess() {
		String defVal = messages.runTargetSitesServiceSuccess();
		return messageUtil.getMessage("runTargetSitesServiceSuccess", defVal);
	}

	public String runTargetSitesServiceFailure() {
		String defVal = messages.runTargetSitesServiceFailure();
		return messageUtil.getMessage("runTargetSitesServiceFailure", defVal);
	}

	public String runTargetToFailedSitesServiceName() {
		String defVal = messages.runTargetToFailedSitesServiceName();
		return messageUtil.getMessage("runTargetToFailedSitesServiceName", defVal);
	}

	public String runTargetToFailedSitesServiceDescription() {
		String defVal = messages.runTargetToFailedSitesServiceDescription();
		return messageUtil.getMessage("runTargetToFailedSitesServiceDescription", defVal);
	}

	public String runTargetToFailedSitesValidationWarning() {
		String defVal = messages.runTargetToFailedSitesValidationWarning();
		return messageUtil.getMessage("runTargetToFailedSitesValidationWarning", defVal);
	}

	public String runDistributeSitesServiceName() {
		String defVal = messages.runDistributeSitesServiceName();
		return messageUtil.getMessage("runDistributeSitesServiceName", defVal);
	}

	public String runDistributeSitesServiceDescription() {
		String defVal = messages.runDistributeSitesServiceDescription();
		return messageUtil.getMessage("runDistributeSitesServiceDescription", defVal);
	}

	public String runDistributeSitesServiceSuccess() {
		String defVal = messages.runDistributeSitesServiceSuccess();
		return messageUtil.getMessage("runDistributeSitesServiceSuccess", defVal);
	}
	
	public String runDistributeSitesServiceFailure() {
		String defVal = messages.runDistributeSitesServiceFailure();
		return messageUtil.getMessage("runDistributeSitesServiceFailure", defVal);
	}
	
	public String saveButtonName() {
		String defVal = messages.saveButtonName();
		return messageUtil.getMessage("saveButtonName", defVal);
	}
	
	public String addTitlesButtonName() {
		String defVal = messages.addTitlesButtonName();
		return messageUtil.getMessage("addTitlesButtonName", defVal);
	}
	
	public String cancelButtonName() {
		String defVal = messages.cancelButtonName();
		return messageUtil.getMessage("cancelButtonName", defVal);
	}
	
	public String addAssetToList() {
		String defVal = messages.addAssetToList();
		return messageUtil.getMessage("addAssetToList", defVal);
	}

	public String addAssetToListServiceName() {
		String defVal = messages.addAssetToListServiceName();
		return messageUtil.getMessage("addAssetToListServiceName", defVal);
	}

	public String titleListRequiredFailure() {
		String defVal = messages.titleListRequiredFailure();
		return messageUtil.getMessage("titleListRequiredFailure", defVal);
	}

	public String atLeastOneTitleSelectionRequired() {
		String defVal = messages.atLeastOneTitleSelectionRequired();
		return messageUtil.getMessage("atLeastOneTitleSelectionRequired", defVal);
	}
	
	public String searchResultsTabTitle() {
		String defVal = messages.searchResultsTabTitle();
		return messageUtil.getMessage("searchResultsTabTitle", defVal);
	}
	
	public String titleSearchResultsExportName() {
		String defVal = messages.titleSearchResultsExportName();
		return messageUtil.getMessage("titleSearchResultsExportName", defVal);
	}
	
	public String titleSearchResultsExportServiceDescription() {
		String defVal = messages.titleSearchResultsExportServiceDescription();
		return messageUtil.getMessage("titleSearchResultsExportServiceDescription", defVal);
	}	
	
	public String invalidAssets() {
		String defVal = messages.invalidAssets();
		return messageUtil.getMessage("invalidAssets", defVal);
	}
	
	public String goButtonName() {
		String defVal = messages.goButtonName();
		return messageUtil.getMessage("goButtonName", defVal);
	}
	
	/**
	 * The lookup uses noParntersErrMsg exactly as written in the literal, so the bundle entry must
	 * carry the same spelling.
	 */
	public String noParntersErrMsg() {
		String defVal = messages.noParntersErrMsg();
		return messageUtil.getMessage("noParntersErrMsg", defVal);
	}
	 
	/**
	 * Yes and No are separate keys. Overriding one still leaves the other at whatever getMessage
	 * yields for its own default.
	 */
	public String confirmationYes() {
		String defVal = messages.confirmationYes();
		return messageUtil.getMessage("confirmationYes", defVal);
	}
	 
	public String confirmationNo() {
		String defVal = messages.confirmationNo();
		return messageUtil.getMessage("confirmationNo", defVal);
	}
	 
	public String cancelledOperation() {
		String defVal = messages.cancelledOperation();
		return messageUtil.getMessage("cancelledOperation", defVal);
	}
	 
	public String lookupKeyNameColumn() {
		String defVal = messages.lookupKeyNameColumn();
		return messageUtil.getMessage("lookupKeyNameColumn", defVal);
	}
	 
	public String lookupKeyDescriptionColumn() {
		String defVal = messages.lookupKeyDescriptionColumn();
		return messageUtil.getMessage("lookupKeyDescriptionColumn", defVal);
	}
	
	public String lookupKeyAssetTypesColumn() {
		String defVal = messages.lookupKeyAssetTypesColumn();
		return messageUtil.getMessage("lookupKeyAssetTypesColumn", defVal);
	}

	public String lookupKeyCreateHeading() {
		String defVal = messages.lookupKeyCreateHeading();
		return messageUtil.getMessage("lookupKeyCreateHeading", defVal);
	}
	 
	public String lookupKeyViewEditHeading() {
		String defVal = messages.lookupKeyViewEditHeading();
		return messageUtil.getMessage("lookupKeyViewEditHeading", defVal);
	}
	 
	public String lookupKeyListHeading() {
		String defVal = messages.lookupKeyListHeading();
		return messageUtil.getMessage("lookupKeyListHeading", defVal);
	}
	 
	public String lookupKeyTabHeading() {
		String defVal = messages.lookupKeyTabHeading();
		return messageUtil.getMessage("lookupKeyTabHeading", defVal);
	}

	public String retrieveAssetTypesFailure() {
		String defVal = messages.retrieveAssetTypesFailure();
		return messageUtil.getMessage("retrieveAssetTypesFailure", defVal);
	}
	
	public String associated() {
		String defVal = messages.associated();
		return messageUtil.getMessage("associated", defVal);
	}
	
	public String notAssociated() {
		String defVal = messages.notAssociated();
		return messageUtil.getMessage("notAssociated", defVal);
	}
	
	public String saveColumnsAsPreferences() {
		String defVal = messages.saveColumnsAsPreferences();
		return messageUtil.getMessage("saveColumnsAsPreferences", defVal);
	}
	
	public String searchResultsColumnName() {
		String defVal = messages.searchResultsColumnName();
		return messageUtil.getMessage("searchResultsColumnName", defVal);
	}
	
	public String searchSortBy() {
		String defVal = messages.searchSortBy();
		return messageUtil.getMessage("searchSortBy", defVal);
	}
	
	public String preferencesSaved() {
		String defVal = messages.preferencesSaved();
		return messageUtil.getMessage("preferencesSaved", defVal);
	}	

	public String preferencesNotSaved() {
		String defVal = messages.preferencesNotSaved();
		return messageUtil.getMessage("preferencesNotSaved", defVal);
	}

	public String sortColumnValidationError() {
		String defVal = messages.sortColumnValidationError();
		return messageUtil.getMessage("sortColumnValidationError", defVal);
	}	

	public String errorLoadingColumns() {
		String defVal = messages.errorLoadingColumns();
		return messageUtil.getMessage("errorLoadingColumns", defVal);
	}	

	public String providerId() {
		String defVal = messages.providerId();
		return messageUtil.getMessage("providerId", defVal);
	}

	public String titleBrief() {
		String defVal = messages.titleBrief();
		return messageUtil.getMessage("titleBrief", defVal);
	}

	public String status() {
		String defVal = messages.status();
		return messageUtil.getMessage("status", defVal);
	}

	public String runNormalizationRuleServiceName() {
		String defVal = messages.runNormalizationRuleServiceName();
		return messageUtil.getMessage("runNormalizationRuleServiceName", defVal);
	}	

	public String runNormalizationRuleServiceDescription() {
		String defVal = messages.runNormalizationRuleServiceDescription();
		return messageUtil.getMessage("runNormalizationRuleServiceDescription", defVal);
	}	

	public String runNormalizationRuleServiceRuleSelectionError() {
		String defVal = messages.runNormalizationRuleServiceRuleSelectionError();
		return messageUtil.getMessage("runNormalizationRuleServiceRuleSelectionError", defVal);
	}	

	public String runNormalizationRuleServiceSuccess() {
		String defVal = messages.runNormalizationRuleServiceSuccess();
		return messageUtil.getMessage("runNormalizationRuleServiceSuccess", defVal);
	}
	
	public String emptyCustomFieldGroupDisplayName() {
		String defVal = messages.emptyCustomFieldGroupDisplayName();
		return messageUtil.getMessage("emptyCustomFieldGroupDisplayName", defVal);
	}
	
	public String groupDisplayNameAlreadyExists() {
		String defVal = messages.groupDisplayNameAlreadyExists();
		return messageUtil.getMessage("groupDisplayNameAlreadyExists", defVal);
	}
	
	public String emptyCustomFieldName() {
		String defVal = messages.emptyCustomFieldName();
		return messageUtil.getMessage("emptyCustomFieldName", defVal);
	}
	
	public String emptyCustomFieldDisplayName() {
		String defVal = messages.emptyCustomFieldDisplayName();
		return messageUtil.getMessage("emptyCustomFieldDisplayName", defVal);
	}
	
	public String customFieldNameAlreadyExists() {
		String defVal = messages.customFieldNameAlreadyExists();
		return messageUtil.getMessage("customFieldNameAlreadyExists", defVal);
	}

	public String savedTabTitle() {
		String defVal = messages.savedTabTitle();
		return messageUtil.getMessage("savedTabTitle", defVal);
	}
	
	public String preferencesTabTitle() {
		String defVal = messages.preferencesTabTitle();
		return messageUtil.getMessage("preferencesTabTitle", defVal);
	}
	
	public String addRow() {
		String defVal = messages.addRow();
		return messageUtil.getMessage("addRow", defVal);
	}
	
	public String siteName() {
		String defVal = messages.siteName();
		return messageUtil.getMessage("siteName", defVal);
	}
	
	public String distStatus() {
		String defVal = messages.distStatus();
		return messageUtil.getMessage("distStatus", defVal);
	}
	
	public String site() {
		String defVal = messages.site();
		return messageUtil.getMessage("site", defVal);
	}

	public String siteDistStatus() {
		String defVal = messages.siteDistStatus();
		return messageUtil.getMessage("siteDistStatus", defVal);
	}
	
	public String siteDistUpdateTime() {
		String defVal = messages.siteDistUpdateTime();
		return messageUtil.getMessage("siteDistUpdateTime", defVal);
	}
	
	public String addTitleToOffer() {
		String defVal = messages.addTitleToOffer();
		return messageUtil.getMessage("addTitleToOffer", defVal);
	}
	
	public String addTitleToOfferServiceName() {
		String defVal = messages.addTitleToOfferServiceName();
		return messageUtil.getMessage("addTitleToOfferServiceName", defVal);
	}
	
	public String selectOfferTitleError() {
		String defVal = messages.selectOfferTitleError();
		return messageUtil.getMessage("selectOfferTitleError", defVal);
	}
	
	/**
	 * advanceSearch has its own key and default, separate from advancedSearchLabel and
	 * advancedSearchHeader, so each text can differ.
	 */
	public String advanceSearch() {
		String defVal = messages.advanceSearch();
		return messageUtil.getMessage("advanceSearch", defVal);
	}
	
	public String addTitleToOfferNoSelectionError() {
		String defVal = messages.addTitleToOfferNoSelectionError();
		return messageUtil.getMessage("addTitleToOfferNoSelectionError", defVal);
	}
	
	public String dereferencedAllConfirmation() {
		String defVal = messages.dereferencedAllConfirmation();
		return messageUtil.getMessage("dereferencedAllConfirmation", defVal);
	}
	
	/**
	 * The string comes back exactly as resolved. This class fills in no count or other parameter,
	 * so any placeholder text reaches the caller unchanged.
	 */
	public String referencedTitlesCount() {
		String defVal = messages.referencedTitlesCount();
		return messageUtil.getMessage("referencedTitlesCount", defVal);
	}
	
	public String removeReferenceTitle() {
		String defVal = messages.removeReferenceTitle();
		return messageUtil.getMessage("removeReferenceTitle", defVal);
	}
	
	public String invalidLicenseDateRange() {
		String defVal = messages.invalidLicenseDateRange();
		return messageUtil.getMessage("invalidLicenseDateRange", defVal);
	}

	public String inPlaceSearchTip() {
		String defVal = messages.inPlaceSearchTip();
		return messageUtil.getMessage("inPlaceSearchTip", defVal);
	}

	public String buttonGo() {
		String defVal = messages.buttonGo();
		return messageUtil.getMessage("buttonGo", defVal);
	}
	
	public String buttonAssociate() {
		String defVal = messages.buttonAssociate();
		return messageUtil.getMessage("buttonAssociate", defVal);
	}
	
	/**
	 * The only accessor whose key comes from the caller. A key the messages object does not know
	 * still works, and a caller who passes the name of any accessor above gets the same lookup
	 * that accessor performs.
	 */
	public String getString(String key) {
		// Starting with the key itself gives a non-null fallback. For example,
		// getString("unknownKey") with no compiled constant passes "unknownKey" as the default.
		String defVal = key;
		try {
			// Only MissingResourceException is caught. Any other exception from this lookup
			// reaches the caller, and getMessage is then never reached.
			defVal = messages.getString(key);
		} catch (MissingResourceException e) {
			// no bundled value: fall back to the key itself
		}
		// The bundle lookup runs whether or not the compiled lookup succeeded, so a bundle entry
		// can supply text for a key that has no compiled constant at all.
		return messageUtil.getMessage(key, defVal);
	}

	public String fileUrlColumnName() {
		// This is the same two steps written inline. The argument is evaluated before getMessage
		// runs, so the compiled default is still read on every call.
		return messageUtil.getMessage("fileUrlColumnName", messages.fileUrlColumnName());
	}

  public String confirmDialogTitle() {
    String defVal = messages.confirmDialogTitle();
    return messageUtil.getMessage("confirmDialogTitle", defVal);
  }

  /**
   * The message is returned without substitution, so any parts that depend on the item being
   * deleted are not filled in here.
   */
  public String runDeleteConfirmationMsg() {
    String defVal = messages.runDeleteConfirmationMsg();
    return messageUtil.getMessage("runDeleteConfirmationMsg", defVal);
  }
	

  public String startTime() {
    String defVal = messages.startTime();
    return messageUtil.getMessage("startTime", defVal);
  }

  public String matchText() {
    String defVal = messages.matchText();
    return messageUtil.getMessage("matchText", defVal);
  }

  /**
   * matchInsightsText and matchText are separate keys. A bundle entry for one does not change text
   * from the other.
   */
  public String matchInsightsText() {
    String defVal = messages.matchInsightsText();
    return messageUtil.getMessage("matchInsightsText", defVal);
  }

}
