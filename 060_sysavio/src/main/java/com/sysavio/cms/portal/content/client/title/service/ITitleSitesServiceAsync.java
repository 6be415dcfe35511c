package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.model.UITitle;

import java.util.List;

public interface ITitleSitesServiceAsync {

    void getTitleSites(Long titleId, AsyncCallback<UITitle> callback);
    
    void targetWithRules(Long titleId, AsyncCallback<UITitle> callback);
    
    /**
     * Both target overloads appear here too, each with the same argument types as its synchronous
     * counterpart.
     */
    void target(Long titleId, List<Integer> siteIds, AsyncCallback<UITitle> callback);

    void target(List<Long> titleIds, List<String> siteNames, AsyncCallback<TargetSitesResponse> callback);

    void getActiveDistributionSiteNames(AsyncCallback<List<String>> callback);

	public void distributeImmediately(List<Long> localTitleIds, AsyncCallback<TargetSitesResponse> callback);
}
