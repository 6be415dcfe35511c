/*
 * Stores Media rows through the container's persistence context and keeps media type names unique.
 * persist and merge both call the duplicate check before they touch the entity manager, and a
 * clash surfaces as a ContractManagerValidationException with a single message.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.validation.ValidationMessages;
import com.ericsson.ejb.Media;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IMediaManager;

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
 * This is the Home class for Media Entity. This class implements methods to provide Life Cycle
 * and find methods to the entity.
 */
@Stateless
@Local(IMediaManager.class)
public class MediaManager implements IMediaManager {

    private static final Log log = LogFactory.getLog(MediaManager.class);

    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    @Override
    public void persist(Media transientInstance) throws ContractManagerValidationException {
        log.debug("persisting Media instance");
        isExists(transientInstance);
        entityManager.persist(transientInstance);
    }

    @Override
    public void remove(Media persistentInstance) {
        log.debug("removing Media instance");
        // A detached instance is merged first, because remove works only on a managed entity.
        entityManager.remove(entityManager.contains(persistentInstance) ? persistentInstance
                : entityManager.merge(persistentInstance));
    }

    @Override
    public Media merge(Media detachedInstance) throws ContractManagerValidationException {
        log.debug("merging Media instance");
        isExists(detachedInstance);
        // The validated instance is copied onto a managed one, which is returned; the argument
        // itself stays detached.
        return entityManager.merge(detachedInstance);
    }

    @Override
    public Media findById(long id) {
        // Returns null when no row has this id.
        return entityManager.find(Media.class, id);
    }

    /**
     * @return the media with this name, or null if none exists
     */
    @Override
    public Media findByName(String name) {
        Query query = entityManager.createQuery("SELECT media from Media media WHERE media.mediaType = :name");
        query.setParameter("name", name);
        try {
            // No match gives null; more than one match makes getSingleResult throw
            // NonUniqueResultException, which is left to the caller.
            return (Media) query.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Media> getAllMedias() {
        return entityManager.createQuery("SELECT media from Media media ORDER BY media.mediaType").getResultList();
    }

    /**
     * A name may stand only once: another row with the same name is rejected.
     */
    private void isExists(Media instance) throws ContractManagerValidationException {
        // With DVD stored under id 2, saving a new DVD fails, re-saving id 2 as DVD passes, and
        // renaming id 7 to DVD fails.
        Media existing = findByName(instance.getMediaType());
        // The null id check runs before the unboxed comparison, so a row not yet stored never
        // triggers a NullPointerException.
        if (existing != null && (instance.getIdMedia() == null
                || existing.getIdMedia().longValue() != instance.getIdMedia().longValue())) {
            List<String> validationErrors = new ArrayList<String>();
            validationErrors.add(ValidationMessages.getString("configuration.value.exists", instance.getMediaType()));
            throw new ContractManagerValidationException(validationErrors);
        }
    }
}
