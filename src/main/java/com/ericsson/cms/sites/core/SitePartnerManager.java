/*
 * Reads and creates site partners through the current PMM Hibernate session. A site partner shares
 * its id with its site, so each method first resolves the site. Creating a partner without a
 * context id also registers a DISTRIBUTION partner through partner management and keeps that
 * partner's container context id.
 */
package com.ericsson.cms.sites.core;

import javax.ejb.Stateless;

import org.hibernate.Session;

import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * The partners that sites stand for, over the PMM Hibernate session (cms/SitePartnerManager/local).
 */
@Stateless
public class SitePartnerManager implements ISitePartnerManager {

	private Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}

	@Override
	public SitePartner get(Integer siteId) throws SiteNotFoundException {
		// A null id fails before the session is asked. A site that exists but has no partner row
		// yields null rather than an exception.
		if (siteId == null || getSession().get(Site.class, siteId) == null) {
			throw new SiteNotFoundException("Site not found: " + siteId);
		}
		return (SitePartner) getSession().get(SitePartner.class, siteId);
	}

	@Override
	public Site getSiteByContextId(Long contextId) {
		// Null when no partner has the context id; more than one match makes uniqueResult throw.
		return (Site) getSession()
				.createQuery("select p.site from SitePartner p where p.contextId = :contextId")
				.setParameter("contextId", contextId).uniqueResult();
	}

	@Override
	public void createPartnerForSite(Integer siteId, SitePartner partner) {
		Site site = (Site) getSession().get(Site.class, siteId);
		if (site == null) {
			throw new SiteManagementException("Site not found: " + siteId);
		}
		// The partner takes its site's id as its own key.
		partner.setId(siteId);
		partner.setSite(site);
		// When the caller supplies a context id, it is kept and no partner-management partner is
		// created.
		if (partner.getContextId() == null) {
			// the PMM partner that the site stands for, whose context the site partner names
			Partner servicePartner = new Partner();
			servicePartner.setName(site.getName());
			servicePartner.setType(PartnerType.DISTRIBUTION);
			servicePartner.setProviderId(partner.getProviderId());
			servicePartner.setLookupKey(partner.getLookupKey());
			ServiceRegistry.getDefault().lookup(IPartnerManagement.class).createPartner(servicePartner);
			// Read after createPartner returns, so it holds whatever that call filled in on the
			// partner.
			partner.setContextId(servicePartner.getContainerContextId());
		}
		getSession().saveOrUpdate(partner);
	}
}
