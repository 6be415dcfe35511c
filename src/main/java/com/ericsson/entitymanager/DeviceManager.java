/*
 * Provides the container-managed create, read, update and delete service for devices, with paging,
 * counting and lookup by platform. A device's name must be unique within its platform: persist and
 * merge call isExists, which looks up a device by name and platform id through
 * findByNameAndPlatform. Paging and counting build their query text from search criteria through a
 * query builder. Runtime failures in the wrapped entity-manager calls are logged and rethrown
 * unchanged.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.validation.ValidationMessages;
import com.ericsson.ejb.Device;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IDeviceManager;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.watchpoint.search.QueryBuilder;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
@Local({IDeviceManager.class})
public class DeviceManager implements IDeviceManager {

	private static final Log log = LogFactory.getLog(DeviceManager.class);

	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	public void persist(Device transientInstance) throws ContractManagerValidationException {
		log.debug("persisting Device instance");
		try {
			// Rejects a name already used on the same platform before inserting.
			isExists(transientInstance);
			entityManager.persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	public void remove(Device persistentInstance) {
		log.debug("removing Device instance");
		try {
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
		} catch (RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	public Device merge(Device detachedInstance) throws ContractManagerValidationException {
		log.debug("merging Device instance");
		Device result = null;
		try {
			// A device may keep its own name on update, since a match on the same id is not a
			// clash.
			isExists(detachedInstance);
			result = entityManager.merge(detachedInstance);
			log.debug("merge successful");
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}

		return result;
	}

	public Device findById(long id) {
		log.debug("getting Device instance with id: " + id);
		try {
			// Returns null when no device has this id.
			Device instance = entityManager.find(Device.class, id);
			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	public List<Device> getAllDevices() {
		log.debug("getting all Device instances");
		try {
			Query query = entityManager.createQuery("SELECT device from Device device");
			List<Device> devices = query.getResultList();
			log.debug("get successful");
			return devices;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	// start is a zero-based offset and length the page size; start 0 with length 25 returns the
	// first 25 devices. isAscending false sorts descending.
	public List<Device> getDevices(int start, int length, String sortProperty, boolean isAscending) {
		SearchCriteria criteria = new SearchCriteria();
		
		Entity e = new Entity("device", Device.class, "device");

		SortingOrder sortOrder = SortingOrder.ASCENDING;
		if (!isAscending)
			sortOrder = SortingOrder.DESCENDING;		
		
		// The sort property must be non-null. Any casing of name is mapped to the deviceName
		// property, so name and NAME both sort by device name; other values are used as given.
		sortProperty = sortProperty.equalsIgnoreCase("name") ? "deviceName" : sortProperty;
		
		e.addParameter(new SortParameter(sortProperty, sortOrder));

		criteria.addParameter(e);		
		
		criteria.setStartingRecordNumber(start);
		criteria.setRecordsCount(length);		
		
		String s = getQuery(criteria);

		Query query = entityManager.createQuery(s);
		query.setFirstResult(start);
		// A length of 0 removes the limit, returning every device from start onward.
		query.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE : criteria.getRecordsCount());

		List<Device> devices = query.getResultList();
		log.debug("get successful");
		return devices;
	}
	
	private String getQuery(SearchCriteria criteria) {
		return QueryBuilder.newInstance().buildQuery(criteria);
	}

	public int count() {
		SearchCriteria criteria = new SearchCriteria();
		
		Entity e = new Entity("device", Device.class, "device");
		criteria.addParameter(e);
		
		// Counts all devices with the same entity description as getDevices, with no sort and no
		// paging.
		String s = QueryBuilder.newInstance().buildCountQuery(criteria);
		Query query = entityManager.createQuery(s);

		long count = (Long) query.getSingleResult();
        // The Long from the count query is narrowed to int.
        return (int) count;
	}

	public List<Device> findByPlatform(long platformId) {
		try {
			// The platform id is written straight into the query text; the result is an empty list
			// when the platform has no devices.
			Query query = entityManager.createQuery("SELECT device from Device device WHERE device.platform.idPlatform = "
					+ platformId);
			List<Device> devices = query.getResultList();
			log.debug("get successful");
			return devices;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	// The device must have a platform, or reading its id throws. A clash is a device with the same
	// name on the same platform whose id differs, or any such device when this one is new.
	// Example: existing id 8, name P on platform 2, blocks a new P on platform 2 but not P on
	// platform 3.
	private void isExists(Device transientInstance) throws ContractManagerValidationException {
		Device existing = findByNameAndPlatform(transientInstance.getDeviceName(), transientInstance.getPlatform()
				.getIdPlatform());
		if (existing != null
				&& (transientInstance.getIdDevice() == null || existing.getIdDevice().longValue() != transientInstance
						.getIdDevice().longValue()))
		{
			List<String> validationErrors = new ArrayList<String>();
			validationErrors.add(ValidationMessages.getString("configuration.device.exists"));
			throw new ContractManagerValidationException(validationErrors);
		}
	}

	@Override
	public Device findByNameAndPlatform(String name, long platformId) {
		try {
			// Both the name and the platform id are bound as parameters; the same name may appear
			// on different platforms.
			Query query = entityManager.createQuery("SELECT device from Device device WHERE device.deviceName = :name AND device.platform.idPlatform = :platformId");
			query.setParameter("platformId", platformId);
			query.setParameter("name", name);
			log.debug("get successful");
			try {				
				// A missing device yields null; two matches for the same name and platform would
				// make getSingleResult throw.
				return (Device)query.getSingleResult();
			} catch (NoResultException e) {
				return null;
			}
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}
}
