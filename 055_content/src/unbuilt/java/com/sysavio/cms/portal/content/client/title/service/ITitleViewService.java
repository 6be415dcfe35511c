package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.title.model.UIActionTitle;
import com.sysavio.cms.portal.content.client.title.model.UIMetadataEnhInfo;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.UITitleInsight;
import com.sysavio.cms.portal.content.client.title.model.UITitleMetadataPluginsSyncedResult;
import com.sysavio.cms.portal.content.client.title.model.UIViewInfo;
import com.sysavio.cms.portal.content.client.title.model.compare.TitleCompareRequest;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareData;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareXmlData;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.content.client.title.view.metadata.UITitleInfo;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Interface for creating, editing, or deleting a title.
 * 
 * 
 */
@RemoteServiceRelativePath("service/content/title/" + "ITitleViewService")
public interface ITitleViewService extends RemoteService {

    /**
     * Creates a title with metadata based on the title metadata fragment input.
     * 
     * @param metadataFragment
     *            the metadataFragment
     * @param titleBlobRevision
     *            the revision
     * @throws NeptuneException
     *             - if an internal error occurs.
     * @throws TitleValidationUIException
     *             - if a validation exception occurs.
     * @throws TitleServiceException
     *             - if a service exception occurs.
     * @return UITitle the UI title
     */
    UITitle createTitle(final UITitle metadataFragment,
            String titleBlobRevision) throws NeptuneException,
            TitleServiceException, TitleValidationUIException;

    /**
     * Creates a title as a Draft.
     * 
     * @param metadataFragment
     * @return the new title
     * @throws TitleServiceException
     * @throws NeptuneException
     */
    UITitle createTitleAsDraft(UITitle metadataFragment)
            throws NeptuneException, TitleServiceException;

    /**
     * Updates a title's metadata based on the title's metadata fragment input.
     * 
     * @param metadataFragment
     *            the metadata fragment of the selected title.
     * @param titleId
     *            id of the title being updated.
     * @param editionRestriction
     *            specifies if the edition can't be modified.
     * @param titleBlobRevision
     *            the revision
     * @param commitNotes
     *            the description provided by the user describing the update.
     * @throws NeptuneException
     *             - if an internal error occurs.
     * @throws TitleServiceException
     *             - if a service exception occurs.
     * @throws TitleValidationUIException
     *             - if a validation exception occurs.
     * @return UITitle -the title's metadata
     */
    UITitle updateTitleMetadata(final UITitle metadataFragment,
            final Long titleId, final String editionRestriction,
            String titleBlobRevision, String commitNotes)
            throws NeptuneException, TitleServiceException,
            TitleValidationUIException;

    /**
     * Updates title metadata as Draft.
     * 
     * @param metadataFragment
     * @return updated title metadata
     * @throws NeptuneException
     * @throws TitleServiceException
     */
    UITitle updateTitleMetadataAsDraft(UITitle metadataFragment)
            throws NeptuneException, TitleServiceException;

    /**
     * Batch updates title metadata based on the title metadata fragment input.
     * 
     * @param metadataFragment
     * @param titleIds
     * @param asDrafts
     * @param turnOffUpdateReq
     * @throws NeptuneException
     * @throws TitleServiceException
     */
    void batchUpdateTitleMetadata(final UITitle metadataFragment,
            List<Long> titleIds, boolean asDrafts, boolean turnOffUpdateReq)
            throws NeptuneException, TitleServiceException;
    
    /**
     * Retrieves a title based on the title id.
     * 
     * @param id
     *            the id
     * @throws NeptuneException
     *             - if an internal error occurs.
     * @return UITitle the UI title
     */
    UITitle getTitle(final Long id) throws NeptuneException;

    /**
     * Retrieve a title based on titleId and its revision
     * 
     * @param uiTitleId
     * @param uiRevisionId
     * @return
     * @throws NeptuneException
     */
    UITitle getTitleHistory(final Long uiTitleId, final Long uiRevisionId)
            throws NeptuneException;

    /**
     * Retrieves the total number of Title items.
     * @param siteId
     *            the id
     * @return Integer the counted total number
     */
    Integer getTotalItemsCount(final Long siteId);

    /**
     * Retrieves a UITitleInfo based on the titleId and revision Number.
     * 
     * @param id
     * @param revisionNumber
     * @return
     * @throws NeptuneException
     * @throws TitleServiceException
     */
    UITitleInfo getTitleRevisionInfo(final Long id, String revisionNumber) throws NeptuneException, TitleServiceException;

    /**
     * rollback title to an old revision
     * 
     * @param id
     * @param revisionNumber
     * @throws NeptuneException
     * @throws TitleValidationUIException
     * @throws TitleServiceException
     */
    void rollbackTitle(final Long id, String revisionNumber)
            throws NeptuneException, TitleValidationUIException,
            TitleServiceException;

    /**
     * rollback title and save as draft
     * 
     * @param id
     * @param revisionNumber
     * @throws NeptuneException
     * @throws TitleServiceException
     */
    void rollbackTitleAsDraft(Long id, String revisionNumber)
            throws NeptuneException, TitleServiceException;

    /**
     * Get a list of file path
     * 
     * @throws NeptuneException
     * @throws TitleFileIOException
     */
    List<UIAssetFilePath> getAvailableFilePaths() throws NeptuneException, TitleFileIOException;

    
    /**
     * Send a notification about selecting an asset of a title.
     * 
     * @param titleId
     * @param targetAssetId
     * @param fromUserId
     * @throws NeptuneException
     */
    void sendSelectAssetNotification(final Long titleId, final Long targetAssetId, final Long fromUserId) throws NeptuneException;
    
    /**
     * @param titleId
     * @throws NeptuneException
     */
    void sendValidationSuccessConfirmation(final Long titleId)
            throws NeptuneException;

    /**
     * This takes only the title id, as sendValidationSuccessConfirmation does, and reports failure
     * as NeptuneException.
     */
    void sendMEDeconflictSuccessConfirmation(final Long titleId) throws NeptuneException;
    
    /**
     * Generates the preview for the specified title and specified preview type
     * and returns the preview url.
     * 
     * @param uiTitle
     * @param previewType
     * @param useSiteId
     * @return
     * @throws NeptuneException
     */
    String previewTitle(UIActionTitle uiTitle, String previewType,
            boolean useSiteId) throws NeptuneException;

    /**
     * Compare titles.
     * 
     * @param compareRequest
     * @return
     * @throws NeptuneException
     */
    UITitleCompareData compareTitles(TitleCompareRequest compareRequest)
            throws NeptuneException;

    /**
     * @param uiSourceTitle
     * @param uiTargetTitle
     * @param paneContext
     * @param showUpdatedOnly
     * @return
     * @throws NeptuneException
     */
    UITitleCompareXmlData compareTitlePreviews(UIActionTitle uiSourceTitle,
            UIActionTitle uiTargetTitle, String paneContext,
            boolean showUpdatedOnly) throws NeptuneException;

    /**
     * Checks that user can view the title
     * 
     * @param siteId
     * @return
     */
    Boolean hasViewPermission(Long siteId) throws NeptuneException;

    /**
     * Get UIViewInfo needed for title view
     * 
     * @param uiTitle
     * @return
     * @throws NeptuneException 
     */
    UIViewInfo getViewInfo(UITitle uiTitle) throws NeptuneException;

    /**
     * Get available Title Metadata Information.
     * 
     * @param titleId
     * @param batchId
     * @param edlId
     * @throws NeptuneException
     */
    UITitleInfo getTitleMetadataInfo(Long titleId, Long batchId, Long edlId)
            throws NeptuneException;

    /**
     * Get UITitleInfo for a batch.
     * 
     * @return UITitleInfo
     * @throws NeptuneException
     */
    UITitleInfo getTitleMetadataInfoForBatch(Long batchId)
            throws NeptuneException;

    /**
     * This takes the whole UITitle rather than an id and reports failure as NeptuneException.
     */
    UIMetadataEnhInfo searchMetadataEnhancement(UITitle uiTitle)
            throws NeptuneException;

    /**
     * The request is identified by a String documentId, unlike the Long ids used by the other
     * methods of this service.
     */
    void cleanUpMetadataEnhancementRequest(String documentId)
            throws NeptuneException;

    /**
     * Synchronize all the metadataSpecIds in the metadataSpec index with the
     * plugins.
     * 
     * @return
     */
    UITitleMetadataPluginsSyncedResult syncAllMetadataSpecIdIndexWithPlugins()
            throws NeptuneException;

    /**
     * @param titleId
     * @return UITitleInsight
     * @throws NeptuneException
     */
    UITitleInsight getInsightInfo(Long titleId) throws NeptuneException;
}
