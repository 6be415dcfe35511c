/*
 * Singleton holding an in-memory map from each distribution site id to the ids of the sites it
 * depends on. The map is loaded from all DistributionSite rows on first use and then patched by
 * updateSitesGraph. Concurrency is bean-managed, so each public method is synchronized to keep
 * reads and updates of the shared map serial.
 */
package com.ericsson.cms.sites.dependency;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Singleton;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

/**
 * Keeps the graph of the "depends on" links between distribution sites
 * (cms/SitesDepCacheService/local), read from the database at first use.
 */
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class SitesDepCacheService implements ISitesDepCacheService {

	/** Per site, the sites it depends on. */
	private Map<Integer, Set<Integer>> dependsOn;

	@Override
	public synchronized void updateSitesGraph(DistributionSite site, boolean removed) {
		Map<Integer, Set<Integer>> graph = getGraph();
		if (removed) {
			// Removing a site also strips it from the dependency set of every other site, so no
			// edge is left pointing at the removed node.
			graph.remove(site.getId());
			for (Set<Integer> targets : graph.values()) {
				targets.remove(site.getId());
			}
		} else {
			// The dependency ids are copied into a new set, and a null list becomes an empty set.
			graph.put(site.getId(), site.getDependsOnSites() == null ? new HashSet<Integer>()
					: new HashSet<Integer>(site.getDependsOnSites()));
		}
	}

	@Override
	public synchronized List<Integer> getNonUsableSitesForDependOn(Integer siteId) {
		Map<Integer, Set<Integer>> graph = getGraph();
		Set<Integer> nonUsable = new HashSet<Integer>();
		nonUsable.add(siteId);
		boolean added = true;
		// Repeats passes until one adds nothing, and each pass adds any site that depends on a
		// site already in the set. With 3→2 and 2→1, asking for 1 gives {1}, then {1,2}, then
		// {1,2,3}: every site that depends on 1 directly or indirectly.
		while (added) {
			added = false;
			for (Map.Entry<Integer, Set<Integer>> entry : graph.entrySet()) {
				if (!nonUsable.contains(entry.getKey()) && !Collections.disjoint(entry.getValue(), nonUsable)) {
					nonUsable.add(entry.getKey());
					added = true;
				}
			}
		}
		return new ArrayList<Integer>(nonUsable);
	}

	@Override
	public synchronized boolean areAllDependencySitesSelected(List<Integer> siteIds) {
		Map<Integer, Set<Integer>> graph = getGraph();
		Set<Integer> selected = new HashSet<Integer>(siteIds);
		Set<Integer> seen = new HashSet<Integer>();
		// Depth-first walk from the selected sites over their dependencies; the seen set keeps
		// cycles from looping forever.
		Deque<Integer> toVisit = new ArrayDeque<Integer>(selected);
		while (!toVisit.isEmpty()) {
			Integer site = toVisit.pop();
			if (!seen.add(site)) {
				continue;
			}
			Set<Integer> targets = graph.get(site);
			if (targets == null) {
				continue;
			}
			for (Integer target : targets) {
				// Answers false at the first reached dependency that is not selected: selecting
				// [3] with 3→2 fails, while [3,2,1] with 3→2→1 passes.
				if (!selected.contains(target)) {
					return false;
				}
				toVisit.push(target);
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private Map<Integer, Set<Integer>> getGraph() {
		// Loaded lazily inside the first caller's session, and the field is assigned only once the
		// map is complete.
		if (dependsOn == null) {
			Map<Integer, Set<Integer>> graph = new HashMap<Integer, Set<Integer>>();
			List<DistributionSite> sites = HibernateContext.getContext().getCurrentSession()
					.createQuery("from DistributionSite").list();
			for (DistributionSite site : sites) {
				graph.put(site.getId(), site.getDependsOnSites() == null ? new HashSet<Integer>()
						: new HashSet<Integer>(site.getDependsOnSites()));
			}
			dependsOn = graph;
		}
		return dependsOn;
	}
}
