/*
 * Declares the callback-based GWT RPC contract the client uses for titles: creating and editing
 * title metadata (singly, in batch or as drafts), reading titles, revisions and metadata info,
 * rolling back, comparing and previewing titles, and sending several confirmations. Every method
 * returns void, and the server's result or failure arrives later through the AsyncCallback passed
 * last. Callers must therefore continue their work inside that callback rather than after the
 * call. The interface holds no state, and each call carries its own identifiers.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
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

import java.util.List;

public interface ITitleViewServiceAsync {
    void createTitle(UITitle proposedTitle, String targetFolderId,
            AsyncCallback<UITitle> callback);

    /**
     * The overall revision number and three separate access stamps are sent alongside the proposed
     * title, and the callback receives a full UITitle rather than just a status.
     */
    void updateTitleMetadata(UITitle proposedTitle,
            Long overallTitleRevision,
            String titleAccessStamp,
            String titleMetadataAccessStamp,
            String titleAdditionalMetadataAccessStamp,
            AsyncCallback<UITitle> callback);

    /**
     * One proposed title and a list of ids go out in a single call; the callback is typed Void, so
     * onSuccess gets null and no updated titles come back.
     */
    void batchUpdateTitleMetadata(UITitle proposedTitle, List<Long> batchProcessList, boolean makeDraft, boolean force, AsyncCallback<Void> callback);

    void getTitle(Long titleId, AsyncCallback<UITitle> callback);
    
    /**
     * Here the revision is a Long, whereas getTitleRevisionInfo, rollbackTitle and
     * rollbackTitleAsDraft take it as a String, so callers must convert between the two forms.
     */
    void getTitleHistory(Long titleId,
            Long revision, AsyncCallback<UITitle> callback);

    void getTotalItemsCount(Long assetId, AsyncCallback<Integer> callback);
    
    void getTitleRevisionInfo(Long titleId, String revision,
            AsyncCallback<UITitleInfo> callback);
    
    void rollbackTitle(Long titleId, String revision,
            AsyncCallback<Void> callback);

    void getAvailableFilePaths(AsyncCallback<List<UIAssetFilePath>> callback);

    void sendSelectAssetNotification(Long titleId, Long assetId, Long currentUserId, AsyncCallback<Void> callback);

    void sendValidationSuccessConfirmation(Long assetId, AsyncCallback<Void> callback);

    void sendMEDeconflictSuccessConfirmation(Long assetId, AsyncCallback<Void> callback);

    void hasViewPermission(Long titleId,
            AsyncCallback<Boolean> callback);

    void getViewInfo(UITitle title, AsyncCallback<UIViewInfo> callback);

    void searchMetadataEnhancement(UITitle title, AsyncCallback<UIMetadataEnhInfo> asyncCallback);
    
    void cleanUpMetadataEnhancementRequest(String eReqId, AsyncCallback<Void> asyncCallback);
    
    /**
     * Takes three ids at once, while getTitleMetadataInfoForBatch reaches the same UITitleInfo
     * result type from a single batch id.
     */
    void getTitleMetadataInfo(Long titleId, Long titleMetadataId,
            Long standardMetadataId, AsyncCallback<UITitleInfo> callback);

    void getTitleMetadataInfoForBatch(Long batchId, AsyncCallback<UITitleInfo> asyncCallback);

    void compareTitles(TitleCompareRequest compareRequest,
            AsyncCallback<UITitleCompareData> callback);

    /**
     * Both titles travel in one request with the same format and useCustomView options as
     * previewTitle, and the answer comes back as one UITitleCompareXmlData.
     */
    void compareTitlePreviews(UIActionTitle leftTitle,
            UIActionTitle rightTitle, String format, boolean useCustomView, AsyncCallback<UITitleCompareXmlData> callback);

    /**
     * The preview comes back as a plain String rather than a model object.
     */
    void previewTitle(UIActionTitle titleToPreview, String format, boolean useCustomView,
            AsyncCallback<String> callback);
    
    /**
     * Unlike createTitle, no target folder id is passed.
     */
    void createTitleAsDraft(UITitle proposedTitle, AsyncCallback<UITitle> callback);

    void updateTitleMetadataAsDraft(UITitle proposedTitle,
            AsyncCallback<UITitle> callback);

    void rollbackTitleAsDraft(Long titleId, String revision,
            AsyncCallback<Void> callback);

    /**
     * Takes no arguments; the whole sync runs as one request and reports through a single result
     * object.
     */
    void syncAllMetadataSpecIdIndexWithPlugins(AsyncCallback<UITitleMetadataPluginsSyncedResult> asyncCallback);
    
    void getInsightInfo(Long titleId, AsyncCallback<UITitleInsight> asyncCallback);
}
