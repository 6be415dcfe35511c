/*
 * Stateless EJB that reads and updates TrePackage entities through the "rulesds" persistence unit.
 * The public lookups query by id or by name. Name lookup upper-cases the argument, and the caller
 * gets the first match or a PackageRetrievalException. Updates require the RulesManagement_Modify
 * role.
 */
package com.sysavio.marvin.services;

import com.sysavio.cms.rules.service.category.IPackageManager;
import com.sysavio.cms.rules.service.category.PackageRetrievalException;
import com.sysavio.marvin.udt.TrePackage;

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
	public List<TrePackage> getPackages() {
		// Returns every package row. The order is unspecified because the query has no ORDER BY.
		List<TrePackage> result = entityManager.createQuery("select p FROM TrePackage p ").getResultList();
		return result;
	}

	/**
	 * Returns the packages whose name matches the given name in upper case.
	 */
	@TransactionAttribute
	private List<TrePackage> getPackageByName(String packageName) {
		Query query = entityManager.createQuery("select p FROM TrePackage p where name = :packName ");
		// A null packageName throws NullPointerException here. For example, "news" is matched
		// against stored "NEWS" only.
		query.setParameter("packName", packageName.toUpperCase());
		return query.getResultList();
	}

	@TransactionAttribute
	public TrePackage getPackageById(int packageId) {
		Query query = entityManager.createQuery("select p FROM TrePackage p where packageId = :packId ");
		query.setParameter("packId", packageId);
		// Under standard JPA, this throws NoResultException when no row has the id. It throws
		// NonUniqueResultException when several rows do.
		TrePackage result = (TrePackage) query.getSingleResult();
		return result;
	}
	@RolesAllowed("RulesManagement_Modify")
	@TransactionAttribute
	public void updatePackage(TrePackage pack) {
		// merge copies the state of pack onto a managed instance. The caller's object itself stays
		// unmanaged.
		entityManager.merge(pack);
	}

	
    @TransactionAttribute
	@Override
    public TrePackage getPackageByNameFirstMatching(String packageName)
			throws PackageRetrievalException {
		List<TrePackage> results = getPackageByName(packageName);
		// With several matches, the first is taken, and which one comes first is not fixed by the
		// query.
		if (results.size() > 0) {
			return results.get(0);
		} else {
			throw new PackageRetrievalException(
					"There are no packages with the name: " + packageName);
		}
	}

}
