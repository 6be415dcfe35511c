/*
 * Title search and count for the web layer, delegating every call to the platform's title search
 * service, which is fetched from the ServiceRegistry each time. count and search require the
 * AssetManagement_View role. The WithLessSecurity variants carry no role annotation and run the
 * very same service calls.
 */
package com.sysavio.cms.contentmgmt.ejb.asset;

import com.sysavio.cms.contentmgmt.service.asset.ITitleSearchService;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.Collection;

import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;

/**
 * Implementation of {@link ITitleSearchService}.
 */
@Stateless
public class TitleSearch implements ITitleSearchService {

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetManagement_View")
	public int count(final SearchCriteria searchCriteria) {
		return getTitleSearchService().count(searchCriteria);
	}

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetManagement_View")
	public Collection<Title> search(final SearchCriteria searchCriteria) {
		return getTitleSearchService().search(searchCriteria);
	}

	/**
	 * {@inheritDoc}
	 */
	public Collection<Title> searchWithLessSecurity(final SearchCriteria searchCriteria) {
		return getTitleSearchService().search(searchCriteria);
	}

	/**
	 * Retrieves an instance of TitleSearchService.
	 * 
	 * @return an instance of TitleSearchService.
	 */
	private com.sysavio.watchpoint.pmm.title.search.ITitleSearchService getTitleSearchService() {
		// The fully qualified name is required because the implemented interface has the same
		// simple name, ITitleSearchService.
		return ServiceRegistry.getDefault().lookup(com.sysavio.watchpoint.pmm.title.search.ITitleSearchService.class);
	}

	/**
	 * {@inheritDoc}
	 */
	public int countWithLessSecurity(final SearchCriteria searchCriteria) {
		return getTitleSearchService().count(searchCriteria);
	}
}
