/*
 * Backs two resource lookups for the UI, both built on the registered ResourceManagement.
 * getResources turns every workflow resource into a client Resource with its state and an in-use
 * flag, sorted by name. getActiveResources first collects resource users whose group is visible,
 * wraps each with its resource and persistence token, and sorts them newest first. It then builds
 * ActiveResource entries in one of two ways: a self-partner user gets one per resource user, while
 * any other user gets one per Title, kept only if it matches the current user's partners. The
 * result is cut to LIMIT entries, but the full count is still reported.
 */
package com.sysavio.cms.ui.workflow.server;

import com.sysavio.cms.ui.workflow.client.IListResources;
import com.sysavio.cms.ui.workflow.client.Permission;
import com.sysavio.cms.ui.workflow.client.Resource;
import com.sysavio.cms.ui.workflow.client.model.ActiveResource;
import com.sysavio.cms.ui.workflow.client.model.ActiveResources;
import com.sysavio.cms.ui.workflow.server.model.ExtendedResourceUser;
import com.sysavio.cms.ui.workflow.server.model.Title;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.service.IPersistenceService;
import com.sysavio.workflow.resourcemanager.ResourceManagement;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.entities.ResourceUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ListResourcesImpl implements IListResources, NeptuneRemoteService {
    /**
     * Maximum number of entries returned by getActiveResources; the total passed to
     * ActiveResources is counted before this cap.
     */
    private static final int LIMIT = 10;
    private static final Logger logger = Logger.getLogger(ListResourcesImpl.class);
    /**
     * Partner manager that decides between the unfiltered and the partner-filtered path and
     * supplies the current user's partners.
     */
    private IPartnerUserManager service = 
            (IPartnerUserManager)InjectionUtil.injectInstance("PartnerServices/PartnerUserManager",IPartnerUserManager.class);
    @Override
    public String getRelativePath() {
        return "service/watchpoint/IListResources";
    }

    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    @Override
    public List<Resource> getResources() throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(new String[] {Permission.HOME.toString()});
        
        // Get resources from workflow
        List<Resource> resources = new ArrayList<Resource>();
        ResourceManagement resMgr = (ResourceManagement) ServiceRegistry.getDefault().lookup(ResourceManagement.class);
        List<com.sysavio.workflow.resourcemanager.entities.Resource> workflowResources = resMgr.getAllResources();
        for (com.sysavio.workflow.resourcemanager.entities.Resource wr : workflowResources) {
            Resource r = new Resource(wr.getId(), wr.getName());
            // The workflow state is mapped by constant name, so Resource.State must contain every
            // name the workflow enum uses; otherwise valueOf throws IllegalArgumentException.
            r.setState(Resource.State.valueOf(wr.getOperationalState().name()));
            // A resource counts as currently used when at least one user holds it.
            r.setCurrentlyUsed(wr.getUserCount() > 0);
            resources.add(r);
        }
        
        // Sort it by name
        Collections.sort(resources, new Comparator<Resource>() {
            @Override
            public int compare(Resource r1, Resource r2) {
                // Plain String.compareTo ordering is case-sensitive, so "Zeta" sorts before
                // "alpha".
                return r1.getName().compareTo(r2.getName());
            }
        });
        
        return resources;
    }
    @Override
	public ActiveResources getActiveResources() throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[]{Permission.WORK_ORDERS_VIEW.toString()});
		ActiveResources resources = null;
		try {
			 List<ActiveResource> resourceusers = null;
			 // Self-partner users see every resource user as is; all other users get only titles
			 // that match their partners.
			 if(service.isSelfPartnerUser()){
				 resourceusers = getActiveResources(getResourceUsers());
			 }
			 else{
				 resourceusers = getFilteredActiveResources(getResourceUsers());
			 }
			 // The total is taken from the full list before truncation, e.g. 25 active entries
			 // give a total of 25 while only the first 10 are returned.
			 resources = new ActiveResources(resourceusers.size());
			 if(resourceusers.size() > LIMIT){
				 resourceusers = resourceusers.subList(0, LIMIT);
			 }
			 // subList is a view backed by the larger list, so it is copied into a separate
			 // ArrayList before being stored.
			 resources.setResources(new ArrayList<ActiveResource> (resourceusers));	    
		} catch(Throwable t) {
            throw new NeptuneException(t.getMessage());
        }
		return resources;
	}
	
	/**
	 * Create all the ActiveResources based on current Resource Users
	 * all Partner specific ResourceUsers will be set as they are (same links to titles/providers) 
	 * 
	 * @param users
	 */
	private List<ActiveResource> getActiveResources(List<ResourceUser> users) {
		// Entries keep the newest-first order of users. The titles are built from a copy of the
		// list. Each element must be an ExtendedResourceUser, which getResourceUsers guarantees. A
		// user with no title id contributes its own ActiveResource; otherwise the Title built for
		// that same user supplies it.
		List<ActiveResource> resources = new ArrayList<ActiveResource>();
		//converting collection of ResourceUsers to collection of ActiveResources
        List<Title> titles = ExtendedResourceUser.getTitles(new ArrayList<ResourceUser>(users));
		for (ResourceUser resourceuser : users) {
			ExtendedResourceUser r = ExtendedResourceUser.class.cast(resourceuser);
			if (r.getTitleId() == null) {
				resources.add(r.getActiveResource());
			} else {
				Title title = findMatchingTitle(titles, resourceuser);
				resources.add(title.getActiveResource());
			}
		}
		return resources;
	}
	
	/**
	 * get all the filtered ActiveResources based on current Resource Users and view provider access settings  
	 * filter out all the ResourceUsers that not setup under Partner's provider settings.
	 * 
	 * @param users
	 */
	private List<ActiveResource> getFilteredActiveResources(List<ResourceUser> users) {
		List<ActiveResource> resources = new ArrayList<ActiveResource>();
		//converting collection of ResourceUsers to collection of ActiveResources
        List<Title> titles = ExtendedResourceUser.getTitles(users);
        //filter resourceusers 
        filterByPartner(titles);
        for (Title title : titles) {
        		resources.add(title.getActiveResource());
        }
		return resources;
	}
	
	/**
	 * Linear search using ResourceUser.equals. When no title matches it throws
	 * IllegalArgumentException, which getActiveResources turns into a NeptuneException.
	 */
	private Title findMatchingTitle(List<Title> titles, ResourceUser resourceuser){
		for(Title title : titles){
			if(resourceuser.equals(title.getResourceUser())){
				return title;
			}
		}
		throw new IllegalArgumentException();
	}
	
	/**
	 * filter titles by partner
	 * @param titles
	 */
	private void filterByPartner(List<Title> titles) {
	 List<Partner> partners = service.getPartnersByCurrentUser();
	 // Removal goes through the iterator so the list can shrink during traversal without a
	 // ConcurrentModificationException.
	 Iterator<Title> i = titles.iterator();
	 while(i.hasNext()){
		 Title title = i.next(); 
		 if(!title.matchPartner(partners)){
			 i.remove();
		 }
	 }
	}

	
	/**
	 * Find all resource users currently using (or assigned to) resources
	 * sorted by usage start date descending
	 */
	private List<ResourceUser> getResourceUsers(){
		// Every user of every resource is checked against the visible groups. Each kept user is
		// paired with its resource and with the token loaded by its id.
		List<com.sysavio.workflow.resourcemanager.entities.Resource> resources = getAllResources();
		List<ResourceGroup> groups = getResourceGroups();
		List<ResourceUser> resourceusers = new ArrayList<ResourceUser>();
		for(com.sysavio.workflow.resourcemanager.entities.Resource resource : resources){
			for(ResourceUser resourceuser: resource.getUsers()){
				if(!isUsingResourceInGroups(resourceuser, groups)){
					continue;
				}
				CustomToken token = getToken(resourceuser.getId());
				resourceusers. add(new ExtendedResourceUser(resourceuser,resource, token));
				logger.debug("Added resource " + resource.getName() + " token " + token );
			}
		}
		Collections.sort(resourceusers,new Comparator<ResourceUser>() {
			@Override
			public int compare(ResourceUser o1, ResourceUser o2) {
				// The arguments are compared in reverse, so the latest usage start date comes
				// first.
				return o2.getUsageStartDate().compareTo(o1.getUsageStartDate());
			}
		});
		return resourceusers;
	}
	/**
	 * get groups that are visible
	 */
	private List<ResourceGroup> getResourceGroups(){
		List<ResourceGroup> groups = new ArrayList<ResourceGroup>();
		ResourceManagement rm = (ResourceManagement) ServiceRegistry.getDefault().lookup(ResourceManagement.class);
		List<ResourceGroup> list = rm.getAllResourceGroups();
		// A null group list from the resource manager is treated as no visible groups, and then
		// getResourceUsers keeps no users.
		if(list == null){
			return groups;
		}
		for(ResourceGroup group : list){
			if(group == null ){
				continue;
			}
			if(!group.isVisible()){
				continue;
			}
			groups.add(group);
		}
		return groups;
	}
	
	/**
	 * check if resource user is using resource from the list of groups
	 * @param user
	 * @param groups
	 */
	private boolean isUsingResourceInGroups(ResourceUser user, List<ResourceGroup> groups){
		// Matches only on the user's resource group id; the cost is one pass over groups per user.
		long id = user.getResourceGroupId();
		for(ResourceGroup group : groups){
			if(group.getId() == id){
				return true;
			}
		}
		return false;
	}
    private List<com.sysavio.workflow.resourcemanager.entities.Resource> getAllResources() {
        ResourceManagement rm = (ResourceManagement) ServiceRegistry.getDefault().lookup(ResourceManagement.class);
        return rm.getAllResources();
    }
    /**
     * Looks up the persistence service again on every call and returns the token stored under the
     * resource user id.
     */
    CustomToken getToken(long id){
		IPersistenceService service = (IPersistenceService)ServiceRegistry.getDefault().lookup(IPersistenceService.class);
		return service.getToken(id);
	}
}
