package com.sysavio.cms.portal.content.client.title.service;

import com.sysavio.cms.portal.content.client.title.model.UITitleMetadataPluginsSyncedResult;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.title.model.UIActionTitle;
import com.sysavio.cms.portal.content.client.title.model.UIMetadataEnhInfo;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.UIViewInfo;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareData;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareXmlData;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.content.client.title.view.metadata.UITitleInfo;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Provides support for creation and viewing of title information. 
 */
@RemoteServiceRelativePath ("service/content/title/ITitleViewService")
public interface ITitleViewService extends RemoteService {

    /**
     * Saves user defined title.
     * 
     * @param title user defined title
     * 
     * @param comment explanation for the change
     * 
     * @return the saved title
     * @throws NeptuneException
     */
    public UITitle createTitle(UITitle title, String comment) throws NeptuneException, TitleServiceException, TitleValidationUIException;

    /**
     * save changes to the title
     * 
     * @param title user defined json title
     * 
     * @param titleId The title id
     *
     * @param xpath the xpath to be modified
     *
     * @param newValue new value for the xpath
     *
     * @param comment explanation for the change
     * 
     * @return title with current info
     * @throws NeptuneException
     */
    public UITitle updateTitleMetadata(UITitle title, Long titleId, String xpath, String newValue, String comment) throws NeptuneException, TitleServiceException, TitleValidationUIException;

    // save changes to the title marked as draft
    public UITitle createTitleAsDraft(UITitle title) throws NeptuneException, TitleServiceException;
        
    // save changes to the title marked as draft
    public UITitle updateTitleMetadataAsDraft(UITitle title) throws NeptuneException, TitleServiceException;
    
    // The same UITitle is sent for every id in the list. Unlike the single-title updates, this
    // does not declare TitleValidationUIException, so that exception type cannot be thrown from
    // here.
    public void batchUpdateTitleMetadata(UITitle title, List<Long> titleIds, boolean replaceExisting, boolean publish) throws NeptuneException, TitleServiceException;

    /**
     * gets view information for title.
     * 
     * @param titleId external ID for a title.
     *
     * @throws NeptuneException
     */
    public UITitle getTitle(Long titleId) throws NeptuneException;

    /**
     * gets view information for title metadata read-only one line info fields
     * @param titleId external ID for a title.
     *
     * @throws NeptuneException
     */
    public UITitleInfo getTitleMetadataInfo(Long titleId, Long type, Long x) throws NeptuneException;

    // Takes only the title id, without the type and x arguments of getTitleMetadataInfo.
    public UITitleInfo getTitleMetadataInfoForBatch(Long titleId) throws NeptuneException;
  
    /**
     * gets all versions of a title, and the current version
     * 
     * @param titleId external ID for a title.
     *
     * @throws NeptuneException
     */
    public UITitle getTitleHistory(Long titleId) throws NeptuneException;

    /**
     * gets view information for title metadata read-only fields
     * for a specific revision
     * 
     * @param titleId external ID for a title.
     *
     * @throws NeptuneException
     */
    public UITitleInfo getTitleRevisionInfo(Long titleId, String revision) throws NeptuneException, TitleServiceException;
    
    /**
     * rollback a title to the old version. 
     * Throws title validation exception
     * 
     * @param titleId external ID for a title.
     *
     * @throws NeptuneException
     */
    public void rollbackTitle(Long titleId, String comment) throws NeptuneException, TitleValidationUIException, TitleServiceException;

    
    /**
     * rollback a title to the old version. 
     * Does not throw title validation exception
     * 
     * @param titleId external ID for a title.
     *
     * @throws NeptuneException
     */
    public void rollbackTitleAsDraft(Long titleId, String comment) throws NeptuneException, TitleServiceException;
    
    // TitleFileIOException is declared, so file access failures reach the client's onFailure with
    // that type rather than as a generic error.
    public List<UIAssetFilePath> getAvailableFilePaths() throws NeptuneException, TitleFileIOException;
    
    // Nothing is returned, so the caller learns only of failure. All three ids are boxed and may
    // be sent as null.
    public void sendSelectAssetNotification(Long assetId, Long titleId, Long level) throws NeptuneException;
    
    public void sendValidationSuccessConfirmation(Long titleId) throws NeptuneException;
    
    /**
     * Provides access to preview for unsaved title.
     * 
     * @param title
     *      for which preview XML document shall be generated
     * @param standard
     *      the name of the preview standard to be used while generating XML
     * @return
     *      ID to be used to access the preview document.
     * @throws NeptuneException
     */
    public String previewTitle(UIActionTitle title, String standard) throws NeptuneException;
    
    // compareTitles and compareTitlePreviews take the same arguments; the first returns
    // UITitleCompareData, the second UITitleCompareXmlData, each built under the named standard.
    public UITitleCompareData compareTitles(UIActionTitle title1, UIActionTitle title2, String standard) throws NeptuneException;
    public UITitleCompareXmlData compareTitlePreviews(UIActionTitle title1, UIActionTitle title2, String standard) throws NeptuneException;
    
    
    // A Boolean result may arrive null, and unboxing it without a check throws.
    public Boolean hasViewPermission(Long titleId) throws NeptuneException;
    
    public UIViewInfo getViewInfo(Long titleId) throws NeptuneException;
    
    // Same boxed Boolean rule as hasViewPermission.
    public Boolean isMediaPathSiteTitle(Long titleId) throws NeptuneException;
    
    /**
     * Searches for title's matched metadata enhancement.
     * @param title            The title for search
     * @return                 General information about the search result and search results.
     * @throws NeptuneException If search encounters unexpected errors.
     */
    public UIMetadataEnhInfo searchMetadataEnhancement(UITitle title) throws NeptuneException;
    
    // Takes the request id as a plain String. Nothing in the signature ties it to a particular
    // search, so callers must keep the id they want cleaned up.
    public void cleanUpMetadataEnhancementRequest(String requestId) throws NeptuneException;

    /**
     * Synchronize all the metadataSpecIds in the metadataSpec index with the
     * plugins.
     */
    UITitleMetadataPluginsSyncedResult syncAllMetadataSpecIdIndexWithPlugins()
            throws NeptuneException;
}
