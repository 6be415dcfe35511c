/*
 * Answers title list queries for the web layer by building a SearchCriteria around a single
 * titleList Entity and handing it to the search service registered under a fixed name in the
 * ServiceRegistry. Both queries add the same ACTIVE filter. The paged query also adds a sort and a
 * record window, and pairs the result page with a count, while the name lookup returns the first
 * match or null. Nothing is cached between calls; the service is looked up again on each use.
 */
package com.sysavio.cms.contentmgmt.ejb.titlelist;

import com.sysavio.cms.contentmgmt.service.titlelist.ITitleListSearch;
import com.sysavio.cms.contentmgmt.service.titlelist.TitleListSearchResult;
import com.sysavio.watchpoint.pmm.assetlist.AssetListSearchKey;
import com.sysavio.watchpoint.pmm.assetlist.AssetListSearchService;
import com.sysavio.watchpoint.pmm.entities.TitleList;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;

import java.util.Collection;

import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;

/**
 * 
 * Information Hiding: Implementation class for {@link ITitleListSearch} for web.
 * 
 */
@Stateless
public class TitleListSearch implements ITitleListSearch {

	/**
	 * Registry key passed to the ServiceRegistry lookup in getSearchService.
	 */
	private static String TITLELIST_SEARCH_SERVICE = "TitleList Search Service";

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetListManagement_View")
	public TitleListSearchResult getTitleLists(final int start, final int length, final String sortProperty, final boolean isAscending) {
		SearchCriteria criteria = new SearchCriteria();
		Entity e = new Entity("titleList", TitleList.class, "tl");
		e.addParameter(new ValueParameter(AssetListSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
		criteria.addParameter(e);
		// Maps the boolean onto the sort direction, so isAscending false sorts by sortProperty
		// descending; the property name is used exactly as given.
		SortingOrder order = isAscending ? SortingOrder.ASCENDING : SortingOrder.DESCENDING;
		e.addParameter(new SortParameter(sortProperty, order));

		// start is the first record number of the window and length its size, e.g. start 20 and
		// length 10 asks for up to ten records beginning at record number 20.
		criteria.setStartingRecordNumber(start);
		criteria.setRecordsCount(length);
		Collection<TitleList> lists = getSearchService().search(criteria);
		// The same criteria object, window included, is handed to count, and its result becomes
		// the total in TitleListSearchResult.
		int totalCount = getSearchService().count(criteria);
		return new TitleListSearchResult(lists, totalCount);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@RolesAllowed("AssetListManagement_View")
	public TitleList getTitleList(final String name) {
		SearchCriteria criteria = new SearchCriteria();
		Entity e = new Entity("titleList", TitleList.class, "tl");
		e.addParameter(new ValueParameter(AssetListSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
		e.addParameter(new ValueParameter(AssetListSearchKey.NAME.toString(), SearchType.STRING, name));
		criteria.addParameter(e);
		Collection<TitleList> matchingLists = getSearchService().search(criteria);
		// Null and empty results both yield null; with several matches, the first one given by the
		// collection's iterator is returned.
		if (matchingLists != null && matchingLists.size() > 0) {
			return matchingLists.iterator().next();
		}
		return null;
	}

	/**
	 * Gets the instance of the search service for Title Lists.
	 * 
	 * @return instance of the search service for Title Lists.
	 */
	@SuppressWarnings("unchecked")
	private AssetListSearchService<TitleList> getSearchService() {
		return (AssetListSearchService<TitleList>) ServiceRegistry.getDefault().lookup(TITLELIST_SEARCH_SERVICE);
	}

}
