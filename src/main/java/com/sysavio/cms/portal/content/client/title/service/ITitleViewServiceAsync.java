/*
 * Callback form of ITitleViewService for GWT clients. Each method mirrors its synchronous
 * counterpart with the same leading arguments plus an AsyncCallback for the result, and void
 * results are reported as Void. Checked exceptions such as TitleServiceException and
 * TitleValidationUIException reach onFailure instead of being thrown at the call site. The methods
 * are declared in a different order from the synchronous interface; GWT matches them by name and
 * signature, not by position.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.sysavio.cms.portal.content.client.title.model.UITitleMetadataPluginsSyncedResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.model.UIActionTitle;
import com.sysavio.cms.portal.content.client.title.model.UIMetadataEnhInfo;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.UIViewInfo;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareData;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareXmlData;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.content.client.title.view.metadata.UITitleInfo;

import java.util.List;

public interface ITitleViewServiceAsync {

    /**
     * A failed validation reaches the callback as TitleValidationUIException. The draft variants
     * declare no such exception, so they report only service or general errors.
     */
    void createTitle(UITitle title, String comment, AsyncCallback<UITitle> callback);
    
    void updateTitleMetadata(UITitle title, Long titleId, String xpath, String newValue, String comment, AsyncCallback<UITitle> callback);

    void createTitleAsDraft(UITitle title, AsyncCallback<UITitle> callback);
    
    void updateTitleMetadataAsDraft(UITitle title, AsyncCallback<UITitle> callback);    
    
    /**
     * replaceExisting and publish pass unchanged to the synchronous batch update; finishing
     * without an error is the only result.
     */
    void batchUpdateTitleMetadata(UITitle title, List<Long> titleIds, boolean replaceExisting, boolean publish, AsyncCallback<Void> callback);
    
    void getTitle(Long titleId, AsyncCallback<UITitle> callback);
    
    void getTitleHistory(Long titleId, AsyncCallback<UITitle> callback);
    
    void getTitleRevisionInfo(Long titleId, String revision, AsyncCallback<UITitleInfo> callback);
    
    /**
     * The second string fills the synchronous comment parameter, because arguments are passed by
     * position; the same holds for rollbackTitleAsDraft.
     */
    void rollbackTitle(Long titleId, String revision, AsyncCallback<Void> callback);
    
    void rollbackTitleAsDraft(Long titleId, String revision, AsyncCallback<Void> callback);

    void getAvailableFilePaths(AsyncCallback<List<UIAssetFilePath>> callback);
    
    void sendSelectAssetNotification(Long assetId, Long titleId, Long level, AsyncCallback<Void> callback);
    
    void sendValidationSuccessConfirmation(Long titleId, AsyncCallback<Void> callback);
    
    /**
     * On success the callback receives the ID string used to reach the preview document, not the
     * XML itself.
     */
    void previewTitle(UIActionTitle title, String standard, AsyncCallback<String> callback);
    
    void compareTitles(UIActionTitle title1, UIActionTitle title2, String standard, AsyncCallback<UITitleCompareData> callback);
    
    void compareTitlePreviews(UIActionTitle title1, UIActionTitle title2, String standard, AsyncCallback<UITitleCompareXmlData> callback);
    
    void hasViewPermission(Long titleId, AsyncCallback<Boolean> callback);
    
    void getViewInfo(Long titleId, AsyncCallback<UIViewInfo> callback);
    
    void getTitleMetadataInfo(Long titleId, Long type, Long x, AsyncCallback<UITitleInfo> callback);
    
    void isMediaPathSiteTitle(Long titleId, AsyncCallback<Boolean> callback);
    
    void getTitleMetadataInfoForBatch(Long titleId, AsyncCallback<UITitleInfo> callback);
    
    void searchMetadataEnhancement(UITitle title, AsyncCallback<UIMetadataEnhInfo> callback);
    
    void cleanUpMetadataEnhancementRequest(String requestId, AsyncCallback<Void> callback);

    void syncAllMetadataSpecIdIndexWithPlugins(AsyncCallback<UITitleMetadataPluginsSyncedResult> asyncCallback);
}
