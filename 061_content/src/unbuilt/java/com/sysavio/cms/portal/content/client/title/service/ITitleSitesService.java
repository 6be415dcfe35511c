/*
 * Declares the synchronous GWT RPC contract for reading a title's sites, targeting titles to sites
 * and triggering distribution, served at the given path relative to the module base URL;
 * ITitleSitesServiceAsync must mirror each method.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/content/title/ITitleSitesService")
public interface ITitleSitesService extends RemoteService {
	
	public TargetSitesResponse distributeImmediately(long titleSiteId) throws NeptuneException;
	public UITitle getTitleSites(Long titleId) throws NeptuneException;
	
	public UITitle targetWithRules(Long titleId) throws NeptuneException;
	public UITitle target(Long titleId, List<Integer> siteIds) throws NeptuneException;

	List<String> getActiveDistributionSiteNames() throws NeptuneException;
	
	/**
	 * Batch overload: unlike the single-title target, it takes String site ids and returns a
	 * TargetSitesResponse.
	 */
	public TargetSitesResponse target(List<Long> titleIds, List<String> siteIds) throws NeptuneException;
}
