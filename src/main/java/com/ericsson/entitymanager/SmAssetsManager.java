/*
 * Stateless session bean that manages SmAssets rows, each holding an asset id and a License,
 * through the ContractManagerRealm entity manager. The three asset-id queries place the id into
 * the JPQL as a quoted literal built by getAssetIdAsString. The two license lookups return a
 * license only when exactly one row matches the asset and its license is active and unexpired.
 * More than one row gives null and a warning. disAssociateAsset reuses getAssociatedAssetsList and
 * remove to delete every row of an asset. Runtime failures are logged and rethrown unchanged.
 */
package com.ericsson.entitymanager;

import com.ericsson.ejb.License;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.SmAssets;
import com.ericsson.ejb.SmAssetsId;
import com.ericsson.service.ISmAssetsManager;

import java.util.Calendar;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
@Local(ISmAssetsManager.class)
public class SmAssetsManager implements ISmAssetsManager {
	private static final Log log = LogFactory.getLog(SmAssetsManager.class);

	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	public void persist(SmAssets transientInstance) {
		log.debug("persisting SmAssets instance");
		try {
			entityManager.persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	public void remove(SmAssets persistentInstance) {
		log.debug("removing SmAssets instance");
		try {
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
		} catch (RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	public SmAssets merge(SmAssets detachedInstance) {
		log.debug("merging SmAssets instance");
		try {
			SmAssets result = entityManager.merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	public SmAssets findById(SmAssetsId id) {
		log.debug("getting SmAssets instance with id: " + id);
		try {
			SmAssets instance = entityManager.find(SmAssets.class, id);
			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public License getLicenseByAssetId(long assetId) {
		try {

			Query query = entityManager
					.createQuery("SELECT assets from SmAssets assets "
							+ "WHERE assets.id.idAsset = "
							+ getAssetIdAsString(assetId));

			log.debug("get successful");
			List<SmAssets> list = query.getResultList();
			License license = null;
			// Only zero or one row is examined, and zero rows leave license null. The single row
			// must also have a non-null idAsset whose numeric value equals assetId, an active
			// license, and an expiry date later than now.
			if (list != null && list.size() <= 1) {
				for (SmAssets smash : list) {
					if (smash.getId().getIdAsset() != null
							&& assetId == new Long(smash.getId().getIdAsset())
									.longValue()
							&& smash.getLicense().getActive()
							&& smash.getLicense().getExpiryDate()
									.after(Calendar.getInstance().getTime())) {
						license = smash.getLicense();
					}
				}
			} else {
				license = null;
				// Several rows mean the asset is tied to more than one license, so none is chosen
				// and the case is only logged.
				if (list.size() > 1) {
					log.warn("Title ["
							+ assetId
							+ "] is associated with more than one license.");
				}
			}

			return license;

		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public License getLicenseByAssetIdSiteId(long assetId, long siteId) {
		try {

			Query query = entityManager
					.createQuery("SELECT assets from SmAssets assets "
							+ "WHERE assets.id.idAsset = "
							+ getAssetIdAsString(assetId));

			log.debug("get successful");
			List<SmAssets> list = query.getResultList();
			License license = null;
			if (list != null && list.size() <= 1) {
				for (SmAssets smash : list) {
					// Besides the checks in getLicenseByAssetId, one of the license's details must
					// have a delivery location equal to siteId. A license without details never
					// matches.
					if (smash.getLicense().getLicenseDetails() != null) {
						for (LicenseDetails detil : smash.getLicense()
								.getLicenseDetails()) {
							if (detil.getDeliveryLocationId() != null
									&& detil.getDeliveryLocationId()
											.longValue() == siteId
									&& smash.getId().getIdAsset() != null
									&& assetId == new Long(smash.getId()
											.getIdAsset()).longValue()
									&& smash.getLicense().getActive()
									&& smash.getLicense().getExpiryDate()
											.after(Calendar.getInstance()
													.getTime())) {
								// Several matching details all assign the same license, so the
								// result does not depend on which one matched.
								license = smash.getLicense();
							}
						}
					}
				}
			} else {
				license = null;
				if (list.size() > 1) {
					log.warn("Title ["
							+ assetId
							+ "] is associated with more than one license.");
				}
			}

			return license;

		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	private String getAssetIdAsString(long assetId) {
		// For assetId 42 this yields the literal '42', quotes included, which is placed straight
		// into the WHERE clause.
		return "'" + String.valueOf(assetId) + "'";
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<SmAssets> getAssociatedAssetsList(long assetId) {
		try {
			Query query = entityManager
					.createQuery("SELECT assets from SmAssets assets "
							+ "WHERE assets.id.idAsset = "
							+ getAssetIdAsString(assetId));
			List<SmAssets> list = query.getResultList();
			log.debug("get successful");
			return list;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}

	}

	/**
	 * Method to remove all associations of the given asset id.
	 * 
	 * @param assetId
	 *            id of the asset whose associations are removed
	 */
	public void disAssociateAsset(long assetId) {
		// Loads all rows first and then removes each through remove, so an asset with no rows does
		// nothing.
		List<SmAssets> list = getAssociatedAssetsList(assetId);
		for (SmAssets smAssets : list) {
			remove(smAssets);
		}

	}

}
