/*
 * Allocation strategy that picks a resource from a group for the current queue item, restricted by
 * the partner of the title that the waiting process works on. allocateResource checks the group's
 * resource type and loads the token of the queue's current item. If the process has a title id, it
 * returns the first available resource whose user is unrestricted or linked to the title's
 * partner. Without a title id it picks a random available resource. Failures and groups with no
 * match yield null instead of an exception.
 */
package com.sysavio.cms.workflow;

import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.service.IPersistenceService;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroupQueueItem;
import com.sysavio.workflow.resourcemanager.entities.ResourceType;
import com.sysavio.workflow.resourcemanager.mgmt.allocation.AllocationUtility;
import com.sysavio.workflow.resourcemanager.mgmt.allocation.IKeyBasedAllocationStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.jbpm.context.exe.ContextInstance;

public class AllocationStrategy implements IKeyBasedAllocationStrategy {

	private static final String TITLE_ID = "titleId";
	/**
	 * PARTNER_SERVICE is a compile-time constant, so this initializer may use it before its
	 * declaration. The service is looked up once per instance.
	 */
	private IPartnerUserManager service = InjectionUtil.injectInstance(PARTNER_SERVICE,
			IPartnerUserManager.class);

	private static final String SYSTEM_ID = "04";
	private static final String PARTNER_SERVICE = "PartnerServices/PartnerUserManager";

	private static final Logger logger = Logger.getLogger(AllocationStrategy.class);

	/**
	 * Only types whose system id equals SYSTEM_ID are handled; a null system id fails the check.
	 */
	protected boolean checkResourceType(ResourceType type) {
		// we can only handle specific resource type
		return SYSTEM_ID.equals(type.getSystemId());
	}

	public Resource allocateResource(ResourceGroup group) {
		ResourceType rt = group.getResourceType();
		if (!checkResourceType(rt)) {
			// we cannot handle the resource type
			logger.warn("Invalid resource type " + rt.getName() + " of group " + group.getName());
			return null;
		}

		// Every Throwable, including a missing queue item, is logged and turned into null, so
		// allocation failures never reach the caller.
		try {
			ResourceGroupQueueItem item = group.getQueue().getCurrent();
			CustomToken token = getToken(item.getTokenId());
			if (token == null) {
				return null;
			}

			logger.debug(token);

			return findResourceToAllocate(group, token);
		} catch (Throwable t) {
			logger.warn("No resource allocated from group " + group.getName(), t);
			return null;
		}
	}

	/**
	 * Finds an available resource whose user is unrestricted or belongs to the
	 * partner of the token's title.
	 */
	protected Resource findResourceToAllocate(ResourceGroup group, CustomToken token) {
		Long titleId = getTitleId(token);

		if (titleId == null) {
			// title id not exists, allocates any available resource
			return findResourceToAllocate(group);
		}

		logger.debug("Trying to allocate a resource for title " + titleId);

		// The associated users are loaded once and reused for every resource in the loop.
		List<String> users = getAssociatedUsers(titleId);
		// Resources are tried in the group's own order, not shuffled, so the first acceptable one
		// is chosen.
		for (Resource resource : group.getResources()) {
			if (!isAvailable(resource)) {
				continue;
			}
			String user = resource.getUserName();
			// A resource is skipped when it is busy, or when its user is neither a self-partner
			// user nor linked to the title's partner.
			if (!isUnrestricted(user) && !match(user, users)) {
				continue;
			}
			return resource;
		}

		logger.debug("No resource available for title " + titleId);

		return null;
	}

	/**
	 * Picks a random available resource of the group.
	 */
	protected Resource findResourceToAllocate(ResourceGroup group) {
		List<Resource> list = new ArrayList<Resource>(group.getResources());
		// Shuffling a copy spreads allocations across resources without reordering the group's own
		// collection.
		Collections.shuffle(list);
		for (Resource r : list) {
			if (AllocationUtility.isResourceAvailable(r)) {
				return r;
			}
		}
		return null;
	}

	protected boolean match(String user, List<String> users) {
		return users.contains(user);
	}

	protected boolean isUnrestricted(String user) {
		return getService().isSelfPartnerUser(user);
	}

	protected boolean isAvailable(Resource resource) {
		return AllocationUtility.isResourceAvailable(resource);
	}

	private List<String> getAssociatedUsers(Long titleId) {
		Session session = null;
		List<String> list = new ArrayList<String>();
		try {
			session = HibernateContext.getContext().openSession();
			// Returns the user names of the partner that owns the title, so an unknown title gives
			// an empty list. The session is closed in every case.
			Query query = session.createQuery("select p.userName from PartnerUser p, Title t where t.partnerId = p.partnerId and t.id = :id");
			query.setParameter("id", titleId);
			list = query.list();
			
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				Object userName = (String) iterator.next();
				logger.debug("User name " +  userName);
			}
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return list;
	}

	private IPartnerUserManager getService() {
		return service;
	}

	/**
	 * Reads the titleId context variable. Absent or non-numeric values give null, which sends the
	 * caller to random allocation.
	 */
	protected Long getTitleId(CustomToken token) {
		ContextInstance ci = token.getProcessInstance().getContextInstance();
		Object value = ci.getVariable(TITLE_ID);
		if (value == null) {
			return null;
		}
		Long id = null;
		try {
			id = Long.parseLong(value.toString());
		} catch (NumberFormatException e) {
		}

		return id;
	}

	protected CustomToken getToken(long id) {

		ServiceRegistry registry = ServiceRegistry.getDefault();
		IPersistenceService service = registry
				.lookup(IPersistenceService.class);
		// Without the persistence service no token can be loaded, and allocateResource then
		// returns null.
		if (service == null) {
			logger.warn("Cannot get token, service is unavailable");
			return null;
		}

		return service.getToken(id);
	}

    /**
     * The key is not consulted; allocation is the same as for the single-argument form.
     */
    public Resource allocateResource(ResourceGroup group, String key) {
        return allocateResource(group);
    }
}
