/*
 * Manages LicenseDetails persistence as a stateless EJB, with plain EntityManager wrappers for
 * persist, remove, merge and find by id, and a lookup that picks one license detail for a title.
 * The lookup first turns the platform and device names into entities through the platform and
 * device managers. It then tries up to four JPQL queries in fixed order, from most to least
 * specific, and returns the first single match. No match at all gives null, and more than one
 * match at any level becomes a validation exception through handleDuplicates.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.validation.ValidationMessages;
import com.ericsson.ejb.Device;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.Platform;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IDeviceManager;
import com.ericsson.service.ILicenseDetailsManager;
import com.ericsson.service.IPlatformManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the Home class for LicenseDetails Entity. It implements methods of
 * ILicenseDetailsManager to manage the persistence operations. It is used as a
 * local EJB instance.
 * 
 * 
 */
@Stateless
@Local(ILicenseDetailsManager.class)
public class LicenseDetailsManager implements ILicenseDetailsManager {

	private static final Log log = LogFactory
			.getLog(LicenseDetailsManager.class);

	@EJB
	private IPlatformManager platformMng;
	@EJB
	private IDeviceManager deviceMng;

	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	/**
	 * Persists with no uniqueness check and no error handling, so any EntityManager failure
	 * reaches the caller unchanged.
	 */
	@Override
	public void persist(LicenseDetails transientInstance) {
		log.debug("persisting LicenseDetails instance");
		entityManager.persist(transientInstance);
		log.debug("persist successful");
	}

	@Override
	public void remove(LicenseDetails persistentInstance) {
		log.debug("removing LicenseDetails instance");
		entityManager.remove(persistentInstance);
		log.debug("remove successful");
	}

	@Override
	public LicenseDetails merge(LicenseDetails detachedInstance) {
		log.debug("merging LicenseDetails instance");
		LicenseDetails result = entityManager.merge(detachedInstance);
		log.debug("merge successful");
		return result;
	}

	@Override
	public LicenseDetails findById(long id) {
		log.debug("getting LicenseDetails instance with id: " + id);

		// EntityManager.find returns null when no row has this id, so callers must handle a null
		// result.
		LicenseDetails instance = entityManager.find(LicenseDetails.class, id);
		log.debug("get successful");
		return instance;
	}

	/**
	 * Method to fetch the license details for the given conditions
	 * 
	 * @param provider
	 *            - Content Provider to which the Asset belongs
	 * @param titleId
	 *            - Asset ID
	 * @param deliveryLocation
	 *            - Delivery location of the content
	 * @param platformName
	 *            - Platform name
	 * @param deviceName
	 *            - Device Name
	 * @return - LicenseDetails instance
	 * @throws ContractManagerValidationException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public LicenseDetails findAEDetailsForTitle(String provider, Long titleId,
			String deliveryLocation, String platformName, String deviceName)
			throws ContractManagerValidationException {
		// These defaults mean that an absent platform or device name matches only details that
		// have no platform or device, not any platform. For example, platformName "  " trims to
		// empty and leaves " AND details.platform is null".
		Device device = null;
		Platform platform = null;
		String platformQuery = " AND details.platform is null";
		String deviceQuery = " AND details.device is null";

		if (platformName != null && platformName.trim().length() > 0) {
			platform = platformMng.findByName(platformName);
			platformQuery = " AND details.platform = :platform";
		}

		// Device names are looked up per platform id, so a device is resolved only once a platform
		// entity was found. A device name given without a platform leaves the device clause at "is
		// null".
		if (platform != null && deviceName != null
				&& deviceName.trim().length() > 0) {
			device = deviceMng.findByNameAndPlatform(deviceName,
					platform.getIdPlatform());
			deviceQuery = " AND details.device = :device";
		}

		// First level: an active license of this provider whose asset list holds the title, valid
		// today (effectiveDate <= today <= expiryDate) and at the delivery location. distinct
		// guards against the asset join repeating the same detail.
		Query query = entityManager
				.createQuery("SELECT distinct details from LicenseDetails details JOIN details.license.smAssets assets "
						+ "WHERE " + "details.license.contentProvider"
						+ " = :provider "
						+ " AND assets.id.idAsset"
						+ " = :titleId"
						+ " AND details.license.effectiveDate"
						+ " <= :currentDate"
						+ " AND details.license.expiryDate"
						+ " >= :currentDate"
						+ " AND details.license.active"
						+ " = :isActive"
						+ " AND details.deliveryLocation"
						+ " = :deliveryLocation" + platformQuery + deviceQuery);
		query.setParameter("provider", provider);
		// The asset id is bound as a String, so titleId must not be null or toString throws
		// NullPointerException.
		query.setParameter("titleId", titleId.toString());
		// TemporalType.DATE binds today without the time of day, so a license whose effective or
		// expiry date is today still matches.
		query.setParameter("currentDate", new Date(), TemporalType.DATE);
		query.setParameter("isActive", Boolean.TRUE);
		query.setParameter("deliveryLocation", deliveryLocation);

		// Named parameters are bound only when the matching clause was added above, because the
		// "is null" variants have no placeholder.
		if (platform != null) {
			query.setParameter("platform", platform);
		}

		if (device != null) {
			query.setParameter("device", device);
		}

		try {
			LicenseDetails result = (LicenseDetails) query.getSingleResult();
			log.debug("get successful");
			return result;
		} catch (NoResultException e) {
			// fall back to licenses for the title without a content provider
			query = entityManager
					.createQuery("SELECT distinct details from LicenseDetails details JOIN details.license.smAssets assets "
							+ "WHERE "
							+ "details.license.contentProvider"
							+ " is null "
							+ " AND assets.id.idAsset"
							+ " = :titleId"
							+ " AND details.license.effectiveDate"
							+ " <= :currentDate"
							+ " AND details.license.expiryDate"
							+ " >= :currentDate"
							+ " AND details.license.active"
							+ " = :isActive"
							+ " AND details.deliveryLocation"
							+ " = :deliveryLocation" + platformQuery + deviceQuery);
			// Second level: the same title match, but for licenses with no content provider, so
			// the provider parameter is not bound here.
			query.setParameter("titleId", titleId.toString());
			query.setParameter("currentDate", new Date(), TemporalType.DATE);
			query.setParameter("isActive", Boolean.TRUE);
			query.setParameter("deliveryLocation", deliveryLocation);

			if (platform != null) {
				query.setParameter("platform", platform);
			}

			if (device != null) {
				query.setParameter("device", device);
			}

			try {
				LicenseDetails result = (LicenseDetails) query.getSingleResult();
				log.debug("get successful");
				return result;
			} catch (NoResultException e1) {
				// Third level: a license of this provider flagged for all assets, found without
				// the asset join, so the title id plays no part.
				query = entityManager
						.createQuery("SELECT details from LicenseDetails details "
								+ "WHERE "
								+ "details.license.contentProvider"
								+ " = :provider "
								+ " AND details.license.allAssets"
								+ " = :allTitles"
								+ " AND details.license.effectiveDate"
								+ " <= :currentDate"
								+ " AND details.license.expiryDate"
								+ " >= :currentDate"
								+ " AND details.license.active"
								+ " = :isActive"
								+ " AND details.deliveryLocation"
								+ " = :deliveryLocation"
								+ platformQuery + deviceQuery);
				query.setParameter("provider", provider);
				query.setParameter("allTitles", Boolean.TRUE);
				query.setParameter("currentDate", new Date(), TemporalType.DATE);
				query.setParameter("isActive", Boolean.TRUE);
				query.setParameter("deliveryLocation", deliveryLocation);

				if (platform != null) {
					query.setParameter("platform", platform);
				}

				if (device != null) {
					query.setParameter("device", device);
				}

				try {
					LicenseDetails result = (LicenseDetails) query
							.getSingleResult();
					log.debug("get successful");
					return result;
				} catch (NoResultException e2) {
					// Fourth and last level: an all-assets license with no content provider.
					query = entityManager
							.createQuery("SELECT details from LicenseDetails details "
									+ "WHERE "
									+ "details.license.contentProvider"
									+ " is null "
									+ " AND details.license.allAssets"
									+ " = :allTitles"
									+ " AND details.license.effectiveDate"
									+ " <= :currentDate"
									+ " AND details.license.expiryDate"
									+ " >= :currentDate"
									+ " AND details.license.active"
									+ " = :isActive"
									+ " AND details.deliveryLocation"
									+ " = :deliveryLocation"
									+ platformQuery + deviceQuery);
					query.setParameter("allTitles", Boolean.TRUE);
					query.setParameter("currentDate", new Date(),
							TemporalType.DATE);
					query.setParameter("isActive", Boolean.TRUE);
					query.setParameter("deliveryLocation", deliveryLocation);

					if (platform != null) {
						query.setParameter("platform", platform);
					}

					if (device != null) {
						query.setParameter("device", device);
					}

					try {
						LicenseDetails result = (LicenseDetails) query
								.getSingleResult();
						log.debug("get successful");
						return result;
					} catch (NoResultException e3) {
						// None of the four levels matched, so the caller gets null.
						return null;
					} catch (NonUniqueResultException e3) {
						// Each NonUniqueResultException handler ends the lookup at that level,
						// because handleDuplicates always throws rather than moving on to a
						// broader query.
						handleDuplicates(e3);
					}
				} catch (NonUniqueResultException e2) {
					handleDuplicates(e2);
				}

			} catch (NonUniqueResultException e1) {
				handleDuplicates(e1);
			}

		} catch (NonUniqueResultException e) {
			handleDuplicates(e);
		}
		// No path reaches this line, since every branch above returns or throws; it gives the
		// method a final return statement.
		return null;

	}

	/**
	 * Builds a two-entry error list, the configured duplicate-license message followed by the JPA
	 * exception's own message, and always throws it as a ContractManagerValidationException.
	 */
	private void handleDuplicates(NonUniqueResultException e)
			throws ContractManagerValidationException {
		List<String> validationErrors = new ArrayList<String>();
		validationErrors.add(ValidationMessages
				.getString("configuration.license.duplicate"));
		validationErrors.add(e.getLocalizedMessage());
		throw new ContractManagerValidationException(validationErrors);
	}

}
