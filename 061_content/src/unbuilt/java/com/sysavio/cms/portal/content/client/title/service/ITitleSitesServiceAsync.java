/*
 * Client-side async twin of ITitleSitesService: each method keeps the same name and leading
 * parameters, returns void and delivers its result, or a NeptuneException, to the trailing
 * AsyncCallback.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.model.UITitle;

import java.util.List;

public interface ITitleSitesServiceAsync {
	public void distributeImmediately(long titleSiteId, AsyncCallback<TargetSitesResponse> callback);
	public void getTitleSites(Long titleId, AsyncCallback<UITitle> callback);
	public void targetWithRules(Long titleId, AsyncCallback<UITitle> callback);
	public void target(Long titleId, List<Integer> siteIds, AsyncCallback<UITitle> callback);
	
	void getActiveDistributionSiteNames(AsyncCallback<List<String>> callback);
	
	public void target(List<Long> titleIds, List<String> siteIds, AsyncCallback<TargetSitesResponse> callback);
	

}
