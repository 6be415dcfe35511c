/*
 * Asynchronous form of the title sites RPC service for client code: each method matches a
 * synchronous one by name and leading arguments, returns void, declares no exception, and takes a
 * trailing AsyncCallback whose type argument is the synchronous return type, which later receives
 * the result or the failure.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.model.UITitle;

import com.sysavio.cms.portal.content.client.title.model.sites.UISiteCachable;
import com.sysavio.cms.portal.content.client.title.model.sites.UISiteType;
import java.util.List;
import java.util.Map;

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

	/**
	 * Takes local (site) title ids, while the two failed-site calls below take master title ids.
	 */
	public void distributeImmediately(List<Long> localTitleIds, AsyncCallback<TargetSitesResponse> callback);
	public void targetToFailedSitesValidation(List<Long> masterTitleIds, AsyncCallback<Boolean> callback);
	public void targetToFailedSites(List<Long> masterTitleIds, AsyncCallback<TargetToFailedSitesResponse> callback);
	public void getAreAllDependencySitesSelected(List<Integer> selectedSitesList, AsyncCallback<Boolean> callback);
	public void getAreAllDependencySitesSelectedWithSiteNames(List<String> selectedSitesNames, AsyncCallback<Boolean> callback);
	/**
	 * The callback's result type nests generics, so it must match the synchronous map signature
	 * exactly.
	 */
	public void getAllSiteTypeMap(AsyncCallback<Map<UISiteType, List<UISiteCachable>>> callback);
}
