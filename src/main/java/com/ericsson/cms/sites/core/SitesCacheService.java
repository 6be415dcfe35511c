/*
 * Keeps a map of detached site snapshots keyed by id. The map is rebuilt from a query of all sites
 * when it is missing or stale. Single lookups and a grouping by site type are both served from it.
 * Container concurrency is bean-managed, so the synchronized loader alone serializes refreshes.
 */
package com.ericsson.cms.sites.core;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Singleton;

import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteCachable;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

/**
 * A cache of the sites (cms/cms_sites_impl/SitesCacheService): the sites are read from the
 * database at first use and again once the cache is older than a minute.
 */
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class SitesCacheService implements ISitesCacheService {

	/**
	 * Sixty seconds: a map loaded at t=0 is served until t=60000 ms and is reloaded on the first
	 * call after that.
	 */
	private static final long TIME_TO_LIVE_MS = 60 * 1000L;

	/**
	 * Replaced as a whole on each reload, never changed in place.
	 */
	private Map<Integer, SiteCachable> sites;
	private long loadedAt;

	@Override
	public SiteCachable getSite(Integer siteId) {
		return getSites().get(siteId);
	}

	@Override
	public Map<SiteType, List<SiteCachable>> getAllSiteTypeMap() {
		// Every type gets a list first, so a type with no sites maps to an empty list and add
		// always finds a list for the site's type.
		Map<SiteType, List<SiteCachable>> byType = new EnumMap<SiteType, List<SiteCachable>>(SiteType.class);
		for (SiteType type : SiteType.values()) {
			byType.put(type, new ArrayList<SiteCachable>());
		}
		for (SiteCachable site : getSites().values()) {
			byType.get(site.getType()).add(site);
		}
		return byType;
	}

	@SuppressWarnings("unchecked")
	private synchronized Map<Integer, SiteCachable> getSites() {
		long now = System.currentTimeMillis();
		if (sites == null || now - loadedAt > TIME_TO_LIVE_MS) {
			Map<Integer, SiteCachable> loaded = new HashMap<Integer, SiteCachable>();
			List<Site> all = HibernateContext.getContext().getCurrentSession()
					.createQuery("from Site s order by s.name").list();
			for (Site site : all) {
				// Snapshots are copied from the loaded entities, so the cache holds no site graph.
				loaded.put(site.getId(), new SiteCachable(site));
			}
			sites = loaded;
			loadedAt = now;
		}
		return sites;
	}
}
