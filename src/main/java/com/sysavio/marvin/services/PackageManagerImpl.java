/*
 * Stateless EJB that reads and updates TrePackage rows through the rulesds persistence unit.
 * Entity lookups use JPQL, while the two update-date lookups use native SQL on tre_package.
 * getPackageByNameFirstMatching reuses the private name query and turns an empty result into
 * PackageRetrievalException.
 */
package com.sysavio.marvin.services;

import com.sysavio.cms.rules.service.category.IPackageManager;
import com.sysavio.cms.rules.service.category.PackageRetrievalException;
import com.sysavio.marvin.udt.TrePackage;

import java.util.Date;
import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class PackageManagerImpl implements IPackageManager {

	@PersistenceContext(unitName = "rulesds")
	private EntityManager entityManager;


	@TransactionAttribute
	@Override
	public List<TrePackage> getPackages() {
		return entityManager.createQuery("select p FROM TrePackage p ")
				.getResultList();
	}

	@TransactionAttribute
	private List<TrePackage> getPackageByName(String packageName) {

		Query query =
                entityManager.createQuery("select p FROM TrePackage p where name = :packName ");
		// The name is upper-cased first, so a request for "movies" is compared as "MOVIES".
		query.setParameter("packName", packageName.toUpperCase());
		return query.getResultList();

	}

	@TransactionAttribute
	public TrePackage getPackageById(int packageId) {
		Query query =
                entityManager.createQuery("select p FROM TrePackage p where packageId = :packId ");
		query.setParameter("packId", packageId);
		// getSingleResult throws NoResultException when no package has this id and
		// NonUniqueResultException when several do.
		return (TrePackage) query.getSingleResult();
	}


	@RolesAllowed("RulesManagement_Modify")
	@TransactionAttribute
	public void updatePackage(TrePackage pack) {
		// The managed copy that merge returns is discarded, so pack itself stays detached.
		entityManager.merge(pack);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.cms.rules.service.category.IPackageManager#getPackageByNameFirstMatching(java.lang.String)
	 */
	@TransactionAttribute
	@Override
	public TrePackage getPackageByNameFirstMatching(String packageName) throws PackageRetrievalException {

		List<TrePackage> results = getPackageByName(packageName);

		if ( results.isEmpty() ){
			throw new PackageRetrievalException("There are no packages with the name: " + packageName);
		}

		// The query has no ordering, so when several packages match, which one comes first is not
		// fixed.
		return results.get(0);
	}

	@TransactionAttribute
	public Date getLastUpdateTime(String packageName) {

		Query query =
                entityManager.createNativeQuery("select updatedate from tre_package where name = ?");
		// Unlike the JPQL name query, the name is bound unchanged here.
		query.setParameter(1, packageName);
		return (Date)query.getSingleResult();
	}

	@TransactionAttribute
	public Date getMaxUpdateTimeOfAll() {

		Query query =
                entityManager.createNativeQuery("select max(updatedate) from tre_package");
		// max over an empty table yields NULL, so this returns null in that case.
		return (Date)query.getSingleResult();
	}
}
