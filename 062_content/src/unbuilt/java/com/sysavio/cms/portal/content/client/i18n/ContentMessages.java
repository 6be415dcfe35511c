/*
 * Declares the parameterised user-interface messages of the content module as a GWT Messages
 * interface. GWT.create supplies the implementation, and each method returns the pattern stored
 * under its own name in the locale's properties file. Each argument is inserted at the placeholder
 * that matches its position: the first parameter fills {0}, the second {1}, and so on. Methods
 * without parameters return fixed text. Because the patterns follow MessageFormat rules, a literal
 * apostrophe inside a pattern has to be written as two.
 */
package com.sysavio.cms.portal.content.client.i18n;

import com.google.gwt.i18n.client.Messages;

public interface ContentMessages extends Messages {
    /**
     * The count argument fills {0}, so the pattern can say how many titles failed to save.
     */
    String titleListSaveFailure(int count);
    String confirmationMessage(String message);
    /**
     * The parameter name is spelled "serachName"; only the argument's position matters to the
     * pattern.
     */
    String confirmTitleSearchDel(String serachName);
    String matchingRecordCount(int count);
    String missingSelectedSearchDisplayColumns(String searchName);
    String missingSelectedSortColumn(String searchName);
    /**
     * Fills {0} with the offset argument.
     */
    String noRecordsFound(int offset);
    String confirmDelSelectedSavedSearch();
    String targetConfirmMessageWithSiteDependency(String selectedSite);
    String notifySaveOfferFirst();
    String notifySucceedAddReferenced(String titleName);
    String lookupKeyDeleteSuccess(String param);
    String lookupKeyDeleteFailed(String param);
    String lookupKeySelectMessage();
    String titleWithDuplicateAssetIds(String assetId);
    String exceedMaxTitlesError();
    String exportAllTitlesConfirmationMessage();
    String errorFailedToAssociateTitleWithCategory1();
    String errorFailedToAssociateTitleWithCategory2(String category);
    String errorFailedToAssociateTitleWithCategory3();
    String errorFailedToDisassociateTitle1();
    String errorFailedToDisassociateTitle2();
    String errorInvalidMaxBatchOccurrenceValue();
    String errorInvalidMinBatchOccurrenceValue();
    String errorInvalidMaxOccurrenceValue();
    String errorInvalidMinOccurrenceValue();
    /**
     * Errors for minimum and maximum occurrence and batch-occurrence values; each int argument
     * supplies the limit quoted in its message.
     */
    String errorMaxOccurrenceCouldNotGreaterThan(int maxOcurr);
    String errorMaxOccurrenceCouldNotLessThanMinOccurrence();
    String errorMaxOccurrenceValueBetweenZeroAnd(int maxOcurr);
    String errorMinOccurrenceValueBetweenZeroAnd(int maxOcurr);
    String errorMaxBatchOccurrenceValueCouldNotGreaterThan(int maxBatOcurr);
    String errorMaxBatchOccurrenceCouldNotLessThanMinOccurrence();
    String errorMinBatchOccurrencValueShouldBetweenZeroAnd(int ocurr);
    String infoTitleHasBeenAssociatedWithCategory(String category);
    String infoTitleHasBeenDisassociated();
    String infoTitleSuccessfullySelected();
    String infoConfirmRequiresFile();
    String infoDisableAsset();
    String buttonCancel();
    String buttonSave();
    String buttonEnableThisAsset();
    String buttonDisableThisAsset();
    String buttonAddGroup();
    String buttonReset();
    String labelDisplayName();
    String labelValue();
    String textAddOption();
    String textEditOption();
    String textOptions();
    String labelAssetName();
    String labelRequiresAFile();
    String labelStatus();
    String labelHideFileView();    
    String labelMaxBatchOccurrence();
    String labelMaxOccurrence();
    String labelMinBatchOccurrence();
    String labelMinOccurrence();
    /**
     * Fills {0} with the lower bound the entered integer must reach.
     */
    String titleEnterAnIntegerGreaterOrEqualTo(int equalTo);
    String textEnabled();
    String textDisabled();
    String tabContentClasses();
    String tabMetadata();
    String tabFields();
    String tabCustomFields();
    String tabProperties();
    String tabAsset();
    /**
     * Fills {0} with partnerId and {1} with contentClassId, so a translation can reorder them by
     * moving the placeholders.
     */
    String labelEditPartnerContentClass(String partnerId, String contentClassId);
    String labelNoData();
    String labelCustomFieldAdmin();
    
    String labelFields();
    String labelName();
    String labelDataType();
    String labelFieldType();
    String labelMultivalue();
    
    String labelJobParameter();
    String labelScheduleParamete();
    String labelDelete();
    
    String labelTitleId();
    String labelSiteName();
    String labelProcessName();
    String labelStartTime();
    
    String infoConfirmDelete();
    String errorFixValidatonErrorsBeforeSaving();
    
    String errorLookupKeyDeleteNotAllowed();
    String errorDefaultLookupKeyCanNotDelete();
    /**
     * The method name is spelled "Loookup"; the properties key must match it exactly.
     */
    String errorDeleteLoookupKeyError(String lookupKeyName);
    
    String errorValueNotAvailable();
    String errorServiceNotFound(String serviceType);
    String errorComplexFieldDefineInConfigFile(String fieldName); 
    String errorUserNotAuthorizedSearchAssets();
    String errorServerError();
    
    String errorFieldNotOfExpectedType(); 
    String errorValueRequired(); 
    String errorNotValidFileUri(String fileUri);
    
    String errorRetrievingAssetTree(String assetDsc);
    String errorInvalidSpecForPackage();
    String errorSaveError(String errorMsg);
    /**
     * These three errors take the asset type as {0} and the custom field name as {1}.
     */
    String errorInvalidCustomFieldForAsset(String assetType, String cfName);
    String errorCustomFieldContainSpecialChars(String assetType, String cfName);
    String errorCustomFieldWithSameNameMustHaveSameType(String assetType, String cfName);
    
    String errorServiceImplNotFound(String serviceType);
    String errorFailedToInitAssetTableDataProvider(String objId);
    String errorFailedToInitSearchColumnTable(String selectedTemplate);
    String errorPopulateTable();
    String errorRootAssetCanNotBeNull();
    String errorFailedToFindRootAssetDef();
    String errorFailedToCreateUniqueIndex();
    
    String warnMetadataIndexOutOfSyncWarning();
    /**
     * Fills {0} with the partner type, {1} with the asset type and {2} with the asset field.
     */
    String infoPartnerAssetField(String partnerType, String assetType, String assetField);
    String infoCustomFieldGroupsSaved();
    
    /**
     * Display texts for the four FieldType widget choices of a content class field.
     */
    String fieldTypeOptionTextBox();
    String fieldTypeOptionDropDown();
    String fieldTypeOptionComboBox();
    String fieldTypeOptionTextArea();
    
    String columnContentClass();
    String contentComponentDisplayName();
    String buttonShowXml();
    String buttonShowDiff();
    String labelEnterMarkInMarkOutTimes();
    String htmlStartTime();
    String htmlEndTime();
    String buttonDone();
    
    String labelMovieAssetId();
	String infoNoOverridesFound();
	String labelRuleSetName();
	String labelFieldName();
	String labelAction();
	String labelOriginalValue();
	String labelOverrideValue();
	/**
	 * Fills {0} with the title number and {1} with the error text.
	 */
	String errorExceptionOccurredWhileGetMsos(Long title, String errMsg);
	String columnTitleId();
	/**
	 * Fills {0} with the number of titles found.
	 */
	String labelNumberOfTitlesFound(Integer numOfTitles);
	
	String infoSelectSeriesOrSeasonAsset();
	
	String errorGetSnapshotImageURIsFailure(String err);
	String errorMarkOutMustGreaterThanMarkIn();
	String errorInvalidFormat();
	/**
	 * Button labels for the four time-code positions that UIContentClassField recognises by path
	 * suffix.
	 */
	String buttonTimeCodeOne();
    String buttonTimeCodeTwo();
    String buttonTimeCodeThree();
    String buttonTimeCodeFour();
    
    String infoBrowserNotSupportHtml5Video();
    String errorFailToGetVideoPlayerSetting();
    String buttonClose();
    String textPreviewOfFile(String assetName);
    String infoReceivedOnReadyForPlayer();
    String errorUnablePlayVideo();
    /**
     * Fills {0} with the extension that a replacement file must share with its source file.
     */
    String errorFileExtensionMustSameAsSoureFile(String sourceFileExtension);
    String errorFailedToSaveImage(String assetName);
    String buttonStartTime();
    String buttonEndTime();
    String errorMsg(String errMsg);
    String errorSelectSourcePartnerAndContentClass();
    String errorCanNotPerformBulkEditOfZeroTitles();
    String errorFailedToConvertValue(String strValue);
    /**
     * Fills {0} with the field path and {1} with the content class name.
     */
    String errorFailedToBuildReversePath(String fieldPath, String contentClassName);
    
    String titleRefTitles();
    String labelRefTitles();
    String labelLicenseWindow();
	/**
	 * Fills {0}, {1} and {2} with the content class field name, its type display name and the type
	 * that was received.
	 */
	String errorFileMetadataFieldTypeDiffWithReceivedType(String contentClassFieldName, String contentClassFieldTypeDisplayName, String receivedType);
	String errorCanNotOverwriteFieldCompareTableWidgeInput();
	
	String assetReceived(String fileName);
	String workOrderScheduled(String fileName);
	String editContentClass(String fileUri);
	
	/**
	 * These three messages take the count as a String, which is inserted as written.
	 */
	String targetToFailedSitesTargetedMessage(String size);
	String targetToFailedSitesFailure(String size);
	String targetToFailedSitesUntargetedMessage(String size);
	
	/**
	 * Fills {0} with the largest number of items one export may include.
	 */
	String exportLimit(int exportLimit);
	String notifySelectReferencedTitleFirst();
	String confirmDisassociateRefTitles();
	String notifySucceedRemoveReferenced();
}
