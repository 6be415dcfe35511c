package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.i18n.client.Messages;
import com.google.gwt.i18n.client.Messages.DefaultMessage;

/**
 * This class provides list of i18n constants used throughout
 * the title view. These messages are based on default locale.
 * 
 */
public interface TitleViewMessages extends Messages {

    // Messages related to asset specification loading failure
    String specificationFetchFailure(String specificationName, String errorMessage);
    /**
     * Each method name is a message key. Arguments fill the {0}, {1}… placeholders of the locale
     * text in parameter order.
     */
    String defaultSpecificationFetchFailure(String errorMessage);
    String specificationNamesFetchFailure(String errorMessage);
    
    String refreshButtonLabel();
    String viewNotAuthorized();
    
    // Tab names
    String metadataTabName();
    String historyTabName(); 
    String previewTabName(); 
    
    String metadataLoading();

    String titlePreviewGenerating();
    
    // Error Message for file path fetch failures
    String filePathsFetchFailure(String errorMessage);

    // Error message for metadata loading/save failure
    String metadataFetchError(String errorMessage);
    
    // Messages related to saving title
    String titleCreateSuccessMessage();
    String titleCreateGeneralFailureMessage();
    String titleCreateFailureMessage(String errorMessage);
    String titleCreateValidationFailureMessage();
    String titleCreateValidationFailureSaveAsDraft();

    String titleUpdateSuccessMessage();
    String titleUpdateGeneralFailureMessage();
    String titleUpdateFailureMessage(String errorMessage);
    String titleUpdateValidationFailureMessage();
    String titleUpdateValidationFailureSaveAsDraft();

    String titleMetadataValidationErrorMessage();
    
    String historyLoading();
    String historyFetchFailure(String errorMessage);
    String historyNotPresent();
    
    // The following messages are related to the progress table columns
    String progressTableUserColumn();
    String progressTableActionColumn();
    String progressTableDateColumn();
    String progressTableRevisionColumn();
  
    // Source separator for array entries
    String sourceSeparator();
    
    /**
     * Used when the locale supplies no pattern: month/day/year with 24-hour time, in GWT
     * DateTimeFormat syntax.
     */
    @DefaultMessage("MM/dd/yyyy HH:mm:ss")
    String historyDatePattern();

    String titleRevisionFetchError(String titleName, String errorMessage);
    String titleRevisionMessage(String revision);

    // Buttons labels
    String saveButton();
    String saveAsDraftButton();
    String cancelButton();
    String selectButton();
    String rollbackButton();

    // Dialog Messages
    String previewError(String errorMessageString);
    String previewButton();
    String titleList();
    /**
     * Here {0} receives the title and {1} the title ID, so the locale text must keep that
     * numbering.
     */
    String titleDetails(String title, String titleId);
    String successfullRollbackMessage(String name);
	String rollbackSaveAsDraftMessage(String name);
	String rollbackDialogYes();
	String rollbackDialogNo();
    String rollbackFailureMessage(String errorMessage);
    String rollbackValidationFailureMessage(String errorMessage);

    // File Tab
    // - File table headers
    String fileIdColumn();
    String parentFileIdColumn();
    String fileURIWidgetToolTip();
    String fileURIWidgetErrorToolTip();
    String fileParentChangeError();
    String fileParentDescendantError();

    String fileDeleteExistingError();
    String fileDeleteWithChildrenError();
    
    String metadataTypeMismatchError(String value, String datatype);
    
    // Validation messages
    String titleValidationErrorHeading(int numberOfErrors);
    String titleValidationWarningHeading(int numberOfWarnings);
    String titleValidationInformationHeading(int numberOfInformationMessages);
    String titleValidationMessageField(String fieldName, String messages);
    
    String complexTypeName();
    String unknownTypeName();
    String fieldAddButton();
    String fieldRemoveButton();
    String simpleFieldNameLabel(String fieldName);
    
    String metadataSectionHeading();
    String fileSectionHeading();
}
