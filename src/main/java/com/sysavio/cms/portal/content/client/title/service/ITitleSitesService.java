package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import com.sysavio.cms.portal.content.client.title.model.sites.UISiteCachable;
import com.sysavio.cms.portal.content.client.title.model.sites.UISiteType;
import java.util.List;
import java.util.Map;

/**
 * Provides support for viewing and targeting the sites of a title. 
 */
@RemoteServiceRelativePath ("service/content/title/ITitleSitesService")
public interface ITitleSitesService extends RemoteService {

    /**
     * Gets view information for the Title Sites View based on the unique title ID.
     * 
     * @param titleId unique identification of a title
     * 
     * @return view data bean
     */
    public UITitle getTitleSites(Long titleId) throws NeptuneException;
    
    public UITitle targetWithRules(Long titleId) throws NeptuneException;
    
    // target is overloaded; GWT RPC tells the overloads apart by parameter types, so each must
    // keep a distinct argument list.
    public UITitle target(Long titleId, List<Integer> siteIds) throws NeptuneException;


    // The batch form picks sites by name rather than id and returns a TargetSitesResponse instead
    // of a UITitle.
    public TargetSitesResponse target(List<Long> titleIds, List<String> siteNames) throws NeptuneException;
    
    public List<String> getActiveDistributionSiteNames() throws NeptuneException;
    
    

	/**
	 * Distributes the given site titles to their distribution sites at once.
	 */
	public TargetSitesResponse distributeImmediately(List<Long> localTitleIds) throws NeptuneException;

	/**
	 * Tells whether the master titles have failed distributions that can be targeted again.
	 */
	public Boolean targetToFailedSitesValidation(List<Long> masterTitleIds) throws NeptuneException;

	/**
	 * Targets the master titles again to the sites where their distribution failed.
	 */
	public TargetToFailedSitesResponse targetToFailedSites(List<Long> masterTitleIds) throws NeptuneException;

	public Boolean getAreAllDependencySitesSelected(List<Integer> selectedSitesList) throws NeptuneException;

	public Boolean getAreAllDependencySitesSelectedWithSiteNames(List<String> selectedSitesNames) throws NeptuneException;

	public Map<UISiteType, List<UISiteCachable>> getAllSiteTypeMap() throws NeptuneException;
}
