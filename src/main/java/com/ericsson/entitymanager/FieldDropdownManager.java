/*
 * Stores and loads FieldDropdown entities, the selectable values of a Field, and checks two rules
 * before writing. persist and merge first call isExists, which rejects a value that another
 * dropdown of the same field already uses. remove first calls isFieldDropDownUsed, which asks the
 * IFieldManager for fields of the same type whose default or custom licence value equals the
 * dropdown's id, and refuses the removal if any are found. Both checks throw
 * ContractManagerValidationException with a ValidationMessages text before the EntityManager
 * writes anything.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.validation.ValidationMessages;
import com.ericsson.ejb.Field;
import com.ericsson.ejb.FieldDropdown;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldDropdownManager;
import com.ericsson.service.IFieldManager;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
@Local(IFieldDropdownManager.class)
public class FieldDropdownManager implements IFieldDropdownManager{

	@PersistenceContext(unitName="ContractManagerRealm") private EntityManager entityManager;

	private static final Log log = LogFactory.getLog(FieldDropdownManager.class);

	/* (non-Javadoc)
	 * @see com.ericsson.service.IFieldDropdownManager#persist(com.ericsson.ejb.FieldDropdown)
	 */
	public void persist(final FieldDropdown transientInstance)	throws ContractManagerValidationException {
		log.debug("persisting FieldDropdown instance");
		try {
			// Runs before persist so a duplicate value is rejected without anything being written.
			isExists(transientInstance);
			entityManager.persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	/* (non-Javadoc)
	 * @see com.ericsson.service.IFieldDropdownManager#remove(com.ericsson.ejb.FieldDropdown)
	 */
	public void remove(final FieldDropdown persistentInstance)	throws ContractManagerValidationException {
		log.debug("removing FieldDropdown instance");
		try {
			// Runs before the removal so a dropdown still referenced by a field is not deleted.
			isFieldDropDownUsed(persistentInstance);
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
		} catch (RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	/**
	 * Used only by the in-use check below.
	 */
	@EJB
	private IFieldManager fieldManager;

	private void isFieldDropDownUsed(final FieldDropdown persistentInstance) throws ContractManagerValidationException{
		List<Field> fields = null;

			// Selections are matched on the dropdown id as a decimal string. For example, id 42 is
			// looked up as "42" against field default values and custom licence values.
			fields = fieldManager.findByTypeAndValue(persistentInstance.getField().getType(), persistentInstance.getIdFieldDropdown().toString());

		if( (fields != null) && !fields.isEmpty()){
			final List<String> validationErrors = new ArrayList<String>();
			//Save the error String locally
			final String errorMsg = ValidationMessages.getString("configuration.dropdown.isUsed", persistentInstance.getValue());
			validationErrors.add(errorMsg);
			final ContractManagerValidationException e = new ContractManagerValidationException(validationErrors);
			throw(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.ericsson.service.IFieldDropdownManager#merge(com.ericsson.ejb.FieldDropdown)
	 */
	public FieldDropdown merge(final FieldDropdown detachedInstance)throws ContractManagerValidationException {
		log.debug("merging FieldDropdown instance");
		try {
			// The same uniqueness check as persist. The instance's own id is excluded, so an
			// unchanged value can be saved again.
			isExists(detachedInstance);
			final FieldDropdown result = entityManager.merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/* (non-Javadoc)
	 * @see com.ericsson.service.IFieldDropdownManager#findById(long)
	 */
	public FieldDropdown findById(final long id) {
		log.debug("getting FieldDropdown instance with id: " + id);
		try {
			final FieldDropdown instance = entityManager.find(FieldDropdown.class, id);
			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	/* (non-Javadoc)
	 * @see com.ericsson.service.IFieldDropdownManager#findByFieldId(long)
	 */
	@SuppressWarnings("unchecked")
	public List<FieldDropdown> findByFieldId(final long id) {
		log.debug("getting FieldDropDown for field.idField: " + id);
		try {
			final Query query = entityManager.createQuery("SELECT fielddropdown from FieldDropdown fielddropdown" +
																		" WHERE fielddropdown.field.idField = :id");
			// The field id is bound as a parameter rather than concatenated into the query text.
			query.setParameter("id", id);
			log.debug("get successful");
			return query.getResultList();
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}

	}

	/**
	 * Value of Field Dropdown must be unique within its field
	 * @param transientInstance dropdown to check
	 * @throws ContractManagerValidationException
	 */
	private void isExists(final FieldDropdown transientInstance) throws ContractManagerValidationException
	{
		final FieldDropdown existing = findByValueAndField(transientInstance.getValue(), transientInstance.getField().getIdField());

		// A match counts as a conflict only when the checked instance is new (null id) or is a
		// different row. For example, saving id 5 with value "A" when row 5 already holds "A"
		// passes, but a new dropdown with "A" fails.
		if( (existing != null) &&
				(
					(transientInstance.getIdFieldDropdown() == null) ||
					(existing.getIdFieldDropdown() != transientInstance.getIdFieldDropdown().longValue())
				)
			){
			//If a dropdown with that value already exists for the field
			//Report a validation error
			final List<String> validationErrors = new ArrayList<String>();
			//Save the error String locally
			validationErrors.add(ValidationMessages.getString("configuration.dropdown.exists"));
			final ContractManagerValidationException e = new ContractManagerValidationException(validationErrors);
			throw(e);
		}
	}

    /*
     * Get Field Dropdown by value and field id
     */
	private FieldDropdown findByValueAndField(final String value, final long fieldId){
		try {
			// While the uniqueness rule holds, value and field together identify at most one
			// dropdown. If more rows matched, getSingleResult would throw
			// NonUniqueResultException, which is logged and rethrown below.
			final Query query = entityManager.createQuery("SELECT fielddropdown from FieldDropdown fielddropdown" +
																		" WHERE fielddropdown.value = :value" +
																		" AND fielddropdown.field.idField = :id");
			query.setParameter("id", fieldId);
			query.setParameter("value", value);
			log.debug("get successful");
			try{
				return (FieldDropdown)query.getSingleResult();
			} catch (NoResultException nre) {
				// No match means the value is free, and isExists treats null as no conflict.
				return null;
			}
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

}
