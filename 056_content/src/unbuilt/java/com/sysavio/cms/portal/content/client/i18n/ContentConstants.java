/*
 * Declares the localized texts of the content area as a GWT ConstantsWithLookup interface: each
 * method stands for one string whose key is the method's name, and the generated implementation
 * returns the text for the current locale. The entries cover the title search, delete, bulk edit
 * and run-template services, the title list screens and buttons, error codes and confirmation
 * choices. Because the text can also be looked up by name at runtime, method names double as keys,
 * so renaming a method changes which text it finds.
 */
package com.sysavio.cms.portal.content.client.i18n;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * The implementation is generated at GWT compile time from properties files, and each method name
 * must have a matching key there.
 */
public interface ContentConstants extends ConstantsWithLookup {

    /*************************************************************************************
     * Title View - Advanced search related entries.
     *************************************************************************************/
    String searchButtonName();

    String advancedSearchLabel();

    String resetSearch();
    
    /*************************************************************************************
     * Title View - Delete related entries.
     *************************************************************************************/
    String deleteServiceName();

    String deleteServiceDescription();

    String deleteServiceConfirmTLAssociation();

    String deleteServiceUserAbort();

    String deleteServiceSuccess();

    String deleteServiceFailure();

    /*************************************************************************************
     * Title View - Bulk Edit related entries.
     *************************************************************************************/
    String bulkEditServiceName();

    String bulkEditServiceDescription();

    String bulkdEditServiceTileSelectionError();

    /*************************************************************************************
     * Title View - Run Work Orders for Template on multiple selected titles.
     *************************************************************************************/
    String runTemplateServiceName();

    String runTemplateServiceDescription();

    String runTemplateServiceTitleSelectionError();

    String runTemplateServiceTemplateSelectionError();

    String runTemplateServiceSuccess();

    String runTemplateServiceFailure();

    /*************************************************************************************
     * Title Lists Tab View - Table Column labels.
     *************************************************************************************/
    String titleListIdColumn();

    String titleListNameColumn();
    
    String saveButtonName();

    String addTitlesButtonName();

    String removeTitlesButtonName();

    String cancelButtonName();
    
    String addTitlesSucessMessage();

    String addTitlesFailureMessage();

    /*************************************************************************************
     * Error Codes
     * 
     *************************************************************************************/
    String INACTIVE_TITLE();

    String INACTIVE_ASSET_LIST();

    String TPS_003();

    String TITLE_TRANSLATION_ERROR();

    String TITLE_NOT_FOUND();

    String ASSETLIST_SERIALIZATION_ERROR();
    
    String removeTitlesFailureMessage();
    
    String removeTitlesSuccessMessage();

    String titleListTitlesHeader();

    String titleSelectionRequired();

    String titleListsGoButtonName();

    String addTitleToList();

    String addTitleToListServiceName();

    String selectTitleListError();

    String addToTitleListErrorMsg();

    String atLeastOneTitleSelectionRequired();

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

    /**
     * Prefix entries return plain text with no placeholders, unlike ContentMessages, so any detail
     * shown after them must be joined on by the caller.
     */
    String titleListExportSuccessPrefix();

    String titleListExportFailurePrefix();

    String titleListRunTemplateServiceName();

    String titleListRunTemplateServiceDescription();

    String titleListRunTemplateTemplateSelectionError();

    String titleListRunTemplateSuccessPrefix();

    String titleListRunTemplateFailurePrefix();

    /**
     * Name and description validation codes, usable through the same by-name lookup as the error
     * codes above.
     */
    String NAME_REQUIRED();

    String DUPLICATE_NAME();

    String MAX_NAME_LENGTH_EXCEEDED();
    
    String MAX_DESCRIPTION_LENGTH_EXCEEDED();

    String goButtonName();

    /*************************************************************************************
     * Confirmation dialog text
     *************************************************************************************/
    String confirmationYes();

    String confirmationNo();

    String cancelledOperation();

}
