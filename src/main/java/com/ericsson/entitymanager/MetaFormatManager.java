/*
 * Stores MetaFormat rows through the container's persistence context while refusing a format name
 * that another row already uses. Both persist and merge call the duplicate check first, which
 * finds the stored row by name and, on a clash, throws a validation exception with one message.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.validation.ValidationMessages;
import com.ericsson.ejb.MetaFormat;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IMetaFormatManager;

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

/**
 * This is the Home class for MetaFormat Entity. This class implements methods to provide Life Cycle
 * and find methods to the entity.
 */
@Stateless
@Local(IMetaFormatManager.class)
public class MetaFormatManager implements IMetaFormatManager {

    private static final Log log = LogFactory.getLog(MetaFormatManager.class);

    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    @Override
    public void persist(MetaFormat transientInstance) throws ContractManagerValidationException {
        log.debug("persisting MetaFormat instance");
        isExists(transientInstance);
        entityManager.persist(transientInstance);
    }

    @Override
    public void remove(MetaFormat persistentInstance) {
        log.debug("removing MetaFormat instance");
        // remove requires a managed entity, so a detached instance is merged into the context
        // first and the managed copy is removed.
        entityManager.remove(entityManager.contains(persistentInstance) ? persistentInstance
                : entityManager.merge(persistentInstance));
    }

    @Override
    public MetaFormat merge(MetaFormat detachedInstance) throws ContractManagerValidationException {
        log.debug("merging MetaFormat instance");
        isExists(detachedInstance);
        // The returned object is the managed copy; later changes to the detached argument are not
        // tracked.
        return entityManager.merge(detachedInstance);
    }

    @Override
    public MetaFormat findById(long id) {
        // Null when no row has this id.
        return entityManager.find(MetaFormat.class, id);
    }

    /**
     * @return the metaFormat with this name, or null if none exists
     */
    @Override
    public MetaFormat findByName(String name) {
        Query query = entityManager.createQuery("SELECT metaFormat from MetaFormat metaFormat WHERE metaFormat.metaFormat = :name");
        query.setParameter("name", name);
        try {
            // An absent name returns null; duplicate names make getSingleResult throw
            // NonUniqueResultException, which is not caught here.
            return (MetaFormat) query.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<MetaFormat> getAllMetaFormats() {
        return entityManager.createQuery("SELECT metaFormat from MetaFormat metaFormat ORDER BY metaFormat.metaFormat").getResultList();
    }

    /**
     * A name may stand only once: another row with the same name is rejected.
     */
    private void isExists(MetaFormat instance) throws ContractManagerValidationException {
        // With XML stored under id 4, a new XML row fails, id 4 saved again as XML passes, and id
        // 9 renamed to XML fails.
        MetaFormat existing = findByName(instance.getMetaFormat());
        // A null id means the row is not stored yet, so any match clashes; testing it first keeps
        // the later unboxing away from null.
        if (existing != null && (instance.getIdMetaFormat() == null
                || existing.getIdMetaFormat().longValue() != instance.getIdMetaFormat().longValue())) {
            List<String> validationErrors = new ArrayList<String>();
            validationErrors.add(ValidationMessages.getString("configuration.value.exists", instance.getMetaFormat()));
            throw new ContractManagerValidationException(validationErrors);
        }
    }
}
