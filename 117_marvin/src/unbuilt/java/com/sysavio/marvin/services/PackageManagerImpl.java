/*
 * Stateless EJB giving role-restricted access to package entities in the "rulesds" persistence
 * unit: list them all, find one by name or id, or merge changes. Name lookups form a chain, since
 * getRulesByPackage calls getPackageByNameFirstMatching, which calls getPackageByName, so the
 * upper-casing of the name applies at every level.
 */
package com.sysavio.marvin.services;

import com.sysavio.cms.rules.service.category.IPackageManager;
import com.sysavio.cms.rules.service.category.PackageRetrievalException;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRuleSet;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class PackageManagerImpl implements IPackageManager {

		@PersistenceContext(unitName="rulesds")
		private EntityManager entityManager;

		/* (non-Javadoc)
		 * @see com.sysavio.cms.rules.service.category.IPackageManager#getPackages()
		 */
		@RolesAllowed("RulesManagement_View")
		@TransactionAttribute
		public List<TrePackage> getPackages() {
			
			// There is no ORDER BY, so the list comes back in whatever order the database returns.
			final List<TrePackage> result =entityManager.createQuery("select p FROM TrePackage p ").getResultList();
			return result;

		}
		
		/* (non-Javadoc)
		 * @see com.sysavio.cms.rules.service.category.IPackageManager#getPackageByName(java.lang.String)
		 */
		@RolesAllowed("RulesManagement_View")
		@TransactionAttribute
		public List<TrePackage> getPackageByName(String packageName){

			final Query query =entityManager.createQuery("select p FROM TrePackage p where name = :packName ");
			// The argument is upper-cased before it is bound, so "rules" only matches a stored
			// name of "RULES", and a null name throws NullPointerException before any query runs.
			query.setParameter("packName", packageName.toUpperCase());
			return query.getResultList();
		}

		/* (non-Javadoc)
		 * @see com.sysavio.cms.rules.service.category.IPackageManager#getPackageById(int)
		 */
		@RolesAllowed("RulesManagement_View")
		@TransactionAttribute
		public TrePackage getPackageById(int packageId){
			final Query query =entityManager.createQuery("select p FROM TrePackage p where packageId = :packId ");
			query.setParameter("packId", packageId);
			// getSingleResult throws NoResultException when no package has this id and
			// NonUniqueResultException when more than one does.
			final TrePackage result = (TrePackage)query.getSingleResult();
			return result;
			
		}


		/* (non-Javadoc)
		 * @see com.sysavio.cms.rules.service.category.IPackageManager#updatePackage(com.sysavio.marvin.udt.TrePackage)
		 */
		@RolesAllowed("RulesManagement_Modify")
		@TransactionAttribute
		public void updatePackage(TrePackage pack){
			// merge copies the state of pack onto a managed instance, while pack itself stays
			// detached.
			entityManager.merge(pack);
		}
		
		/*
		 * Retrieve first matching package by name or exception if can't retrieve package by name
		 * */
		@RolesAllowed("RulesManagement_View")
		@TransactionAttribute
		public TrePackage getPackageByNameFirstMatching(String packageName) throws PackageRetrievalException {
			List<TrePackage> results  = this.getPackageByName(packageName);
			// When several packages share the name, the first in query order is returned; when
			// there are none, PackageRetrievalException is thrown rather than returning null.
			if (results.size()>0) return results.get(0);
			else throw new PackageRetrievalException("There are no packages with the name: " + packageName);
		}

		/*
		 * Get rules(TreRuleSet objects) for a given package name 
		 * */
		@RolesAllowed("RulesManagement_View")
		@TransactionAttribute
		public List<TreRuleSet> getRulesByPackage(String packageName) throws PackageRetrievalException {
			return getPackageByNameFirstMatching(packageName).getRuleSets();
		}
}
