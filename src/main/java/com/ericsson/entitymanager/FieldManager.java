/*
 * Stores and queries Field entities and keeps a cache of per-screen field lists in step with
 * writes. persist and merge first run a FieldValidator built from lazily looked-up currency and
 * frequency managers, then check that the name and screen pair is unique, and only then write.
 * persist, merge and remove each clear the whole cache after writing. findByScreenName serves
 * sorted lists from the cache, loading and storing them on a miss. findByTypeAndValue finds fields
 * whose default or custom licence value equals a given string.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.validation.FieldValidator;
import com.ericsson.cms.contractmgmt.validation.ValidationMessages;
import com.ericsson.ejb.Field;
import com.ericsson.enumeration.FieldType;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICurrencyManager;
import com.ericsson.service.IFieldManager;
import com.ericsson.service.IFieldManagerCache;
import com.ericsson.service.IFrequencyManager;
import com.sysavio.neptune.util.InjectionUtil;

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
@Local(IFieldManager.class)
public class FieldManager implements IFieldManager{

	@PersistenceContext(unitName="ContractManagerRealm") private EntityManager entityManager;

	private static final Log log = LogFactory.getLog(FieldManager.class);

	private ICurrencyManager currencyManager;
	
	private IFrequencyManager frequencyManager;
	
	/**
	 * Looked up by name once, when the bean instance is constructed, and shared by the read path
	 * and the cache clearing done on writes.
	 */
	private final IFieldManagerCache fieldCache = InjectionUtil.injectInstance("cms/FieldManagerCache/local", IFieldManagerCache.class);


	/**
	 * Looks the manager up by name on first use and reuses it after that. It is synchronized so
	 * concurrent first calls on one instance do not race on the field. Once the setter stores a
	 * non-null value, no lookup happens.
	 */
	public synchronized ICurrencyManager getCurrencyManager(){
		if (currencyManager == null){
			currencyManager = InjectionUtil.injectInstance("cms/CurrencyManager/local", ICurrencyManager.class);
		}
		return currencyManager;
	}

	/**
	 * @param currencyManager the currencyManager to set
	 */
	public void setCurrencyManager(final ICurrencyManager currencyManager) {
		this.currencyManager = currencyManager;
	}

	public synchronized IFrequencyManager getFrequencyManager(){
		if (frequencyManager == null){
			frequencyManager = InjectionUtil.injectInstance("cms/FrequencyManager/local", IFrequencyManager.class);
		}
		return frequencyManager;
	}

	/**
	 * @param frequencyManager the frequencyManager to set
	 */
	public void setFrequencyManager(final IFrequencyManager frequencyManager) {
		this.frequencyManager = frequencyManager;
	}

	/* (non-Javadoc)
	 * @see com.ericsson.service.IFieldManager#persist(com.ericsson.ejb.Field)
	 */
	public void persist(final Field transientInstance)
			throws ContractManagerValidationException {
		log.debug("persisting Field instance");

		// Validation errors are reported before the uniqueness query runs. Either check throws
		// ContractManagerValidationException, and then nothing is persisted and the cache is not
		// cleared.
		validate(transientInstance);
		isExists(transientInstance);
		entityManager.persist(transientInstance);
		log.debug("persist successful");
		// Any field change can alter any screen's cached list, so the whole cache is cleared
		// rather than a single key.
		clearCache();
	}

	/* (non-Javadoc)
	 * @see com.ericsson.service.IFieldManager#remove(com.ericsson.ejb.Field)
	 */
	public void remove(final Field persistentInstance) {
		log.debug("removing Field instance");
		try {
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
			// The cache is cleared only after the remove succeeds, so a failed remove leaves it as
			// it was.
			clearCache();
		} catch (RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	/* (non-Javadoc)
	 * @see com.ericsson.service.IFieldManager#merge(com.ericsson.ejb.Field)
	 */
	public Field merge(final Field detachedInstance) 
			throws ContractManagerValidationException
	{
		log.debug("merging Field instance");
		validate(detachedInstance);
		// The instance's own id is excluded, so saving a field with its name unchanged passes.
		isExists(detachedInstance);
		final Field result = entityManager.merge(detachedInstance);
		log.debug("merge successful");
		clearCache();
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ericsson.service.IFieldManager#findById(long)
	 */
	@Override
	public Field findById(final long id) {
		log.debug("getting Field instance with id: " + id);
		try {
			final Field instance = entityManager.find(Field.class, id);
			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	/* (non-Javadoc)
	 * @see com.ericsson.service.IFieldManager#findByScreenName(com.ericsson.enumeration.ScreenName, java.lang.String, boolean)
	 */
	@Override
	public synchronized List<Field> findByScreenName(final ScreenName name, final String sortProperty, final boolean isAscending) {
		log.debug("getting Field instance for screen_name = " + name);
		// The key joins all three arguments with no separator. For example, screen X sorted by
		// "name" ascending gives "Xnametrue", so each sort order is cached under its own key.
		final String key = name.toString() + sortProperty + isAscending;
		List<Field> result = fieldCache.get(key);
		if(result == null){
			// Resolving sortProperty through the JPA metamodel makes getAttribute throw
			// IllegalArgumentException for a name that is not an attribute of Field. Only a real
			// attribute name is placed into the ORDER BY text.
			final String orderAttribute = entityManager.getMetamodel().entity(Field.class).getAttribute(sortProperty).getName();
			final Query query = entityManager.createQuery("SELECT field from Field field" +
					" WHERE field.screenName = :screenName" +
					" ORDER BY field."+orderAttribute+" "+(isAscending?"asc":"desc"));
			query.setParameter("screenName", name);
			result = query.getResultList();
			log.debug("get successful");
			if (result != null){
				fieldCache.put(key, result);
			}
		}
		// A copy is returned so callers can reorder or change the list without altering the cached
		// one.
		return result != null ? new ArrayList<Field>(result) : null;
	}

	@SuppressWarnings("unchecked")
	/* (non-Javadoc)
	 * @see com.ericsson.service.IFieldManager#findByTypeAndValue(com.ericsson.enumeration.FieldType, java.lang.String)
	 */
	@Override
	public List<Field> findByTypeAndValue(final FieldType type, final String value)
	{
		try {
			log.debug("getting Field instance for type = " + type);
			// The LEFT JOIN keeps fields that have no custom values, so a match on the default
			// value still counts. The fetch join yields one row per custom value, and DISTINCT
			// collapses these to one entry per field.
			final Query query = entityManager.createQuery("SELECT distinct field from Field field" +
					" LEFT JOIN FETCH field.customLicFieldValues cust" +
					" WHERE field.type = :type" +
					" AND (field.defaultValue = :value OR cust.value = :value)");

			query.setParameter("type", type);
			query.setParameter("value", value);

			final List<Field> fields = query.getResultList();
			log.debug("get successful");

			return fields;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}

	}

	/**
	 * Name of Field must be Unique i.e. check name must not exists
	 * If it doesn't return a validation exception is thrown
	 * @param transientInstance field instance
	 * @throws ContractManagerValidationException validation erros
	 */
	private void isExists(final Field transientInstance) throws ContractManagerValidationException
	{
		final Field field = findByNameAndScreen(transientInstance.getName(), transientInstance.getScreenName());
		// A match is a conflict only if it is a different row or the instance is new. For example,
		// merging id 7 named "Price" when row 7 is already "Price" passes.
		if( (field != null) &&
		 (	(transientInstance.getIdField() == null) ||
			(field.getIdField() != transientInstance.getIdField().longValue())
		)){
			//If a field already exists with that name
			//Report a validation error
			final List<String> validationErrors = new ArrayList<String>();
			//Save the error String locally
			validationErrors.add(ValidationMessages.getString("configuration.field.exists"));
			final ContractManagerValidationException e = new ContractManagerValidationException(validationErrors);
			throw(e);
		}
	}

	/**
	 * Instance exists check by name and screen to check uniqueness constraint (screen+ name is unique)
	 * @param transientInstance  field value object to check for its existence
	 * @return true if exists otherwise false
	 */
	public boolean exists(final Field transientInstance) {

		// Unlike isExists, this ignores ids, so it also returns true when the only match is the
		// instance's own stored row.
		final Field field = findByNameAndScreen(transientInstance.getName(), transientInstance.getScreenName());
		if(field != null) {
			return true;
		}
		return false;
	}

	/**
	 * Gets a field by name and screen name.
	 *
	 * @param name field name
	 * @param screenName screen name
	 *
	 * @return field found or null if none found
	 */
	public Field findByNameAndScreen(final String name, final ScreenName screenName)
	{
		try {
			final Query query = entityManager.createQuery("SELECT field from Field field" +
					" WHERE field.name = :name and field.screenName = :screenName");

			query.setParameter("screenName", screenName);
			query.setParameter("name", name);

			log.debug("get successful");

			try{
				// Name and screen are expected to be unique, so at most one row should match. More
				// rows would throw NonUniqueResultException, which is logged and rethrown below.
				return (Field)query.getSingleResult();
			} catch (NoResultException nre) {
				return null;
			}
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}

	}

	private void validate(final Field field) throws ContractManagerValidationException
	{
		log.debug("Field Manager valiate started");
		// A new validator is built on each call from the lazily resolved managers.
		final FieldValidator validator = new FieldValidator(getCurrencyManager(), getFrequencyManager());
		validator.validate(field);
		log.debug("Field Manager valiate exited");
	}
	
	/**
	 * Delegates to the cache bean, whose clear also tells other cluster members to empty their
	 * copies.
	 */
	private void clearCache(){
		fieldCache.clear();
	}
}
