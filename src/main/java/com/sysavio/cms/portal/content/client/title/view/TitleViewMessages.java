/*
 * Declares localized texts for the title view as a GWT Messages interface. GWT.create generates an
 * implementation, shared through TitleViewMessageCache, whose methods return the text for the
 * current locale. Each method's text is looked up by the method's name, and its arguments are
 * substituted in order into that text's placeholders. Methods without parameters return fixed
 * labels, headings, tab names, column headers and tooltips. Methods with parameters build messages
 * around causes, names, revisions or counts. Renaming a method changes the key its text is looked
 * up by, so every locale's texts must be renamed along with it.
 */
package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.i18n.client.Messages;

/**
 * GWT I18N interface for supporting localized messages used by the title view.
 */
public interface TitleViewMessages extends Messages {

	/**
	 * Fetch-failure messages take the failure cause as text; the first also takes the content
	 * name, placed in the first placeholder.
	 */
	String specificationFetchFailure(String contentName, String cause);
	
	String defaultSpecificationFetchFailure(String cause);
	
	String specificationNamesFetchFailure(String cause);
	
	String refreshButtonLabel();
	
	/**
	 * Takes the name of the anchor field that was rejected.
	 */
	String viewAnchorInvalid(String field);
	
	/**
	 * Texts shown when the user lacks view or create permission.
	 */
	String viewNotAuthorized();
	
	String createNotAuthorized();
	
	/**
	 * Tab names and loading texts of the metadata view.
	 */
	String metadataTabName();
	
	String historyTabName();
	
	String sitesTabName();
	
	String metadataLoading();
	
	String filePathsFetchFailure(String cause);
	
	String metadataFetchError(String cause);
	
	/**
	 * Save outcomes and validation headings; the bulk variants distinguish saving with the current
	 * status from saving as draft.
	 */
	String titleSaveSuccessMessage();
	
	String titleSaveFailureMessage();

	String bulkEditDeletedTitleFailureMessage();
	
	String titleSaveValidationFailureMessage();
	
	String titleBulkEditFailureMessage();
	
	String titleSaveGeneralFailureHeading();
	
	String titleValidationFailureHeading();

	String titleValidationFailureHeadingWithRecovery();
	
	String titleValidationBulkFailureHeading();
	
	String titleValidationBulkFailureHeadingWithCurrentStatus();
	
	String titleValidationBulkFailureHeadingWithDraftStatus();
	
	String historyLoading();
	
	String historyFetchFailure(String cause);
	
	String historyNotPresent();
	
	/**
	 * Column headers of the progress table.
	 */
	String progressTableUserColumn();
	
	String progressTableActionColumn();
	
	String progressTableDescriptionColumn();
	
	String progressTableDateColumn();
	
	String progressTableRevisionColumn();
	
	String sourceSeparator();
	
	/**
	 * Takes a title id and a failure cause, in that order, both as strings.
	 */
	String titleRevisionFetchError(String titleId, String cause);
	
	String titleRevisionMessage(String version);
	
	/**
	 * Button labels and checkbox text of the view's toolbar.
	 */
	String enhanceOnSaveCheck();
	
	String saveButton();
	
	String saveAsDraftButton();
	
	String saveAllButton();

	String saveAllAsDraftButton();

	String saveAsCurrentStatusButton();

	String cancelButton();
	
	String selectButton();
	
	String rollbackButton();
	
	String rollbackAsDraftButton();

	String compareButton();
	
	/**
	 * Preview texts; the version variant takes the version date as an already formatted string.
	 */
	String previewError(String cause);
	
	String previewTitleDescriptionLabel();

	String previewTitleVersionDescriptionLabel(String versionDate);

	String previewTitleLoadingMessage();

	String previewButton();
	
	String titleList();
	
	String seriesTitleList();
	
	String titleDetails(String targetTitle);
	
	/**
	 * Rollback results and confirmation dialog answers; remarks and causes are substituted as
	 * given.
	 */
	String successfullRollbackMessage(String remarks);

	String rollbackSaveAsDraftMessage(String remarks);

	String rollbackDialogYes();
	
	String rollbackDialogNo();
	
	String rollbackFailureMessage(String cause);
	
	String rollbackValidationFailureMessage(String cause);
	
	/**
	 * Column headers, tooltips and validation errors of the file section.
	 */
	String fileIdColumn();
	
	String parentFileIdColumn();
	
	String fileURIWidgetToolTip();
	
	String fileURIWidgetErrorToolTip();
	
	String fileParentChangeError();
	
	String fileParentDescendantError();
	
	String fileDeleteExistingError();
	
	String fileDeleteWithChildrenError();
	
	/**
	 * Takes the metadata name first and the asset name second.
	 */
	String metadataTypeMismatchError(String metadataName, String assetName);
	
	/**
	 * Headings that take a count of errors, warnings or informational messages as an int argument.
	 */
	String titleValidationErrorHeading(int numberOfErrors);
	
	String titleValidationWarningHeading(int numberOfWarnings);
	
	String titleValidationInformationHeading(int numberOfInfos);
	
	/**
	 * Combines a heading and its detail into one validation message line.
	 */
	String titleValidationMessageField(String errorHeading, String errorDetail);
	
	String complexTypeName();
	
	String unknownTypeName();
	
	String fieldAddButton();
	
	String fieldRemoveButton();
	
	/**
	 * Labels and checkboxes of a single metadata field; the label takes the field name.
	 */
	String simpleFieldNameLabel(String fieldName);
	
	String simpleFieldNullifyCheckBox();
	
	String simpleFieldAutoFillCheckBox();
	
	String metadataSectionHeading();
	
	String fileSectionHeading();
	
	/**
	 * File upload texts; the register messages take the file name and the cancel and error
	 * messages take the upload results.
	 */
	String fileUploadWidgetGettingConfError();

	String fileUploadButtonText();

	String fileUploadResgisterSuccessful(String fileName);
	
	String fileUploadResgisterError(String fileName);
	
	String fileUploadCanceled(String results);

	String fileUploadError(String results);

	/**
	 * Menu entries of the asset tree.
	 */
	String assetTreeMenuItemAddText();

	String assetTreeMenuItemRemoveText();

	String assetTreeMenuItemSetImageFromKeyframesText();
	
	String assetTreeMenuItemSetMarkInMarkOutFromKeyframesText();
	
	String assetTreeMenuItemSetMarkInMarkOutFromVideoText();
	
	String assetTreeMenuItemCreateImageFromVideoText();
	
	String assetTreeMenuItemSetAvailTimeCodesFromVideoText();
	
	String assetTreeMenuItemSetImageFromSnapshotsText();

    /**
     * Loading, empty and failure texts of the sites tab.
     */
    String sitesFetchFailure(String cause);
    
    String distributionSitesNotPresent();
    
    String trackingSitesNotPresent();
    
    String trackingSitesFetchFailure (String cause);
    
    String distributionSitesFetchFailure (String cause);
    
    String distributionSiteFetchFailure (String cause);
    
    String sitesLoading ();
    
    String sitesPanelName ();
    
    String sitesStatusDisclosurePanelName ();
    
    String sitesManualTargetingDisclosurePanelName ();
    
    /**
     * Column headers of the distribution and tracking site tables.
     */
    String distributionSitesTableNameColumn ();
    
    String distributionSitesTableTitleIdColumn ();
    
    String distributionSitesTableStatusColumn ();
    
    String distributionSitesTableDiffMasterColumn ();
    
    String distributionSitesTableDiffDistributedColumn ();
    
    String trackingSitesTableNameColumn ();
    
    String trackingSitesTableTitleIdColumn ();
    
    String trackingSitesTableParentNameColumn ();
    
    String trackingSitesTableStatusColumn ();
    
    /**
     * Filter and manual targeting controls and their confirmation messages.
     */
    String distributionSiteFilterLabel ();
    
    String distributionSiteFilterForAll ();
    
    String distributionSiteFilterButton ();
    
    String targetingOptionLabel ();
    
    String usingRulesOption();
    
    String selectSitesOption();
    
    String sitesSelectionLabel();
    
    String manualTargetingButton();
    
    String selectAtLeastOneSiteMessage ();
    
    String targetConfirmationMessage();
    
    String targetInitiatedMessage();
    
    String targetSceduledMessage();
    
    String targetRulesNoSiteTargetedMessage();
    
    /**
     * Labels of site details and of the local table.
     */
    String masterTitleIdLabel ();
    
    String distributionSiteLabel ();
    
    String distributionStatusLabel ();
    
    String differentFromMasterLabel ();
    
    String differentFromLocalLabel ();
    
    String trackingSitesColumnForLocalTable ();
    
    String statusColumnForLocalTable ();

    /**
     * Headings of title and revision comparison; the revision methods take a revision or version
     * string.
     */
    String compareTitleHeading ();
    
    String compareMasterTitleHeading ();
    
    String compareSiteTitleHeading ();

    String compareRevisionHeading (String revision);
    
    String compareCurrentRevisionName ();
    
    String compareRevisionName (String version);

    /**
     * Errors for selecting a wrong number of revisions to compare.
     */
    String historyErrorMoreThanTwoRevisions ();

    String historyErrorLessThanTwoRevisions ();
    
    /**
     * Takes the master title first and the site title second.
     */
    String titleCompareSummaryMessage (String masterTitle, String siteTitle);

    /**
     * Texts of the activity tab and its current and history work order tables.
     */
    String activityLoading ();
    
    String activityTabName ();
    
    String currentActivityTableStatusColumn ();
    
    String currentActivityTableWorkOrderIdColumn ();

    String currentActivityTableCurrentTaskColumn ();

    String currentActivityTableTemplateColumn ();

    String currentActivityTableStartTimeColumn ();

    String historyActivityTableStatusColumn ();
    
    String historyActivityTableWorkOrderIdColumn ();

    String historyActivityTableCurrentTaskColumn ();
    
    String historyActivityTableTemplateColumn ();
    
    String historyActivityTableStartTimeColumn ();
    
    String historyActivityTableEndTimeColumn ();
    
    String currentActivityLabel ();
    
    String historyActivityLabel ();
    
    String activityFetchFailure (String cause);
    
    String currentActivityNotPresent ();

    String historyActivityNotPresent ();

    /**
     * Texts of the image editing, preview and snapshot dialogs; the failure message takes the
     * cause.
     */
    String editImageButtonText ();
    
    String previewImageButtontext ();
    
    String editImageDialogBoxCaption ();
    
    String previewImageDialogBoxCaption ();
    
    String saveAsImageLabel ();
    
    String lookupKeyLabel ();
    
    String okButtonText ();
    
    String cancelButtonText ();
    
    String saveImageFailedMessage (String cause);
    
    String createSnapshotButtonText ();

    String snapshotImageProcessInitiatedText ();

    String videoSnapshotOkButtonText ();

    String videoSnapshotCancelButtonText ();

    /**
     * Texts of the properties tab and of unsaved-changes handling between tabs.
     */
    String propertiesTabName();

    String propertiesLoading ();
    
    String propertiesFetchError (String cause);
    
    String tabDirtyMarker ();
    
    String tabConfirmIgnoreChangesMessage ();
    
    /**
     * Texts of the overrides history tab and its table.
     */
    String msoOverridesHistoryLoading();
    
    String msoOverridesHistoryTabName();
    
    String fieldNameColumn();
    
    String originalValueColumn();

    String overrideValueColumn();

    String timeAppliedColumn();
    
    String distributedVersionColumn();
    
    String msoOverridesHistoryHeaderLabel();
    
    String msoOverridesHistoryFetchFailure(String cause);
    
    String msoOverridesHistoryNotPresent();

    String noMSOs();
    
    /**
     * Texts of series association and of the episodes and rules preview tabs.
     */
    String seriesTabName();

    String seriesLabelName();

    String seasonLabelName();

    String associateButtonText();

    String disassociateButtonText();

    String associateSuccessfulMessage();

    String disassociateSuccessfulMessage();

    String selectSeriesNameMessage();

    String episodesTabName();

    String episodesTableTitleIdColumn();

    String rulesPreviewTabName();

    

    String titlePreviewGenerating();

    /** Heading of the title view: the content details of the given title heading */
    String contentDetails(String heading);

    /** Tooltip of a distribution that failed because the site's licence limit was exceeded */
    String distLimitExceeded();

    /** Tooltip of a distribution that failed because a site it depends on did not answer in time */
    String distDependencyTimeout();

    /** Tooltip of a distribution that timed out */
    String distributionTimeout();

    /** Tooltip of a distribution that failed because the system crashed */
    String distSystemCrash();

    /** Text of the save button */
    String saveButtonText();

    /** Text of the save button while saving */
    String savingButtonText();
}
