/*
 * Stateless bean that reads and writes MSO entities through the Hibernate session HibernateContext
 * binds to the current context; each method fetches that session afresh and opens no transaction
 * itself.
 */
package com.ericsson.cms.sites.core.mediapath;

import java.util.List;

import javax.ejb.Stateless;

import org.hibernate.Session;

import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

/**
 * The MSOs and their media path sites, over the PMM Hibernate session (cms/MSOManager/local).
 */
@Stateless
public class MSOManager implements IMSOManager {

	private Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<MSO> getAllMSOs() {
		return getSession().createQuery("from MSO m order by m.msoName").list();
	}

	@Override
	public MSO getMSOById(Integer id) {
		return (MSO) getSession().get(MSO.class, id);
	}

	@Override
	public MSO getMSOByName(String msoName) {
		return (MSO) getSession().createQuery("from MSO m where m.msoName = :name")
				.setParameter("name", msoName).uniqueResult();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<MSO> getMSOsForSiteTitle(Long siteTitleId) {
		// Joins each MSO to its media path sites and keeps those whose site id equals the
		// distribution site of the given site title; distinct stops one MSO from being listed
		// twice.
		return getSession().createQuery("select distinct m from MSO m join m.mediaPathSiteSet s, "
				+ "DistributionSiteTitle t where t.id = :siteTitleId and t.distributionSite.id = s.id")
				.setParameter("siteTitleId", siteTitleId).list();
	}

	@Override
	public void saveMSO(MSO mso) {
		// A null id marks a new entity, which save inserts; otherwise merge copies its state onto
		// the managed instance and the argument itself stays detached.
		if (mso.getId() == null) {
			getSession().save(mso);
		} else {
			getSession().merge(mso);
		}
	}

	@Override
	public void deleteMSO(MSO mso) {
		// Only the argument's id is used, and an id with no row makes the delete a no-op rather
		// than an error.
		MSO persistent = (MSO) getSession().get(MSO.class, mso.getId());
		if (persistent != null) {
			getSession().delete(persistent);
		}
	}
}
