/*
 * Stores Language rows through the container's persistence context and refuses a second row with a
 * name already in use. persist and merge first run the duplicate check, which looks the name up
 * with findByName and throws a validation exception carrying one message.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.validation.ValidationMessages;
import com.ericsson.ejb.Language;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ILanguageManager;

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
 * This is the Home class for Language Entity. This class implements methods to provide Life Cycle
 * and find methods to the entity.
 */
@Stateless
@Local(ILanguageManager.class)
public class LanguageManager implements ILanguageManager {

    private static final Log log = LogFactory.getLog(LanguageManager.class);

    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    @Override
    public void persist(Language transientInstance) throws ContractManagerValidationException {
        log.debug("persisting Language instance");
        isExists(transientInstance);
        entityManager.persist(transientInstance);
    }

    @Override
    public void remove(Language persistentInstance) {
        log.debug("removing Language instance");
        // remove needs a managed entity, so a detached one is merged first and the managed copy is
        // removed.
        entityManager.remove(entityManager.contains(persistentInstance) ? persistentInstance
                : entityManager.merge(persistentInstance));
    }

    @Override
    public Language merge(Language detachedInstance) throws ContractManagerValidationException {
        log.debug("merging Language instance");
        isExists(detachedInstance);
        // Returns the managed copy; the instance passed in stays detached.
        return entityManager.merge(detachedInstance);
    }

    @Override
    public Language findById(long id) {
        // Null when no row has this id.
        return entityManager.find(Language.class, id);
    }

    /**
     * @return the language with this name, or null if none exists
     */
    @Override
    public Language findByName(String name) {
        Query query = entityManager.createQuery("SELECT language from Language language WHERE language.language = :name");
        query.setParameter("name", name);
        try {
            // Two rows with the same name make getSingleResult throw NonUniqueResultException,
            // which is not caught here.
            return (Language) query.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Language> getAllLanguages() {
        return entityManager.createQuery("SELECT language from Language language ORDER BY language.language").getResultList();
    }

    /**
     * A name may stand only once: another row with the same name is rejected.
     */
    private void isExists(Language instance) throws ContractManagerValidationException {
        // With English stored under id 3, a new instance with a null id named English fails, the
        // row with id 3 keeping its name passes, and id 5 renamed to English fails.
        Language existing = findByName(instance.getLanguage());
        // A null id marks a row not yet stored, so any existing match is a clash; the null test
        // comes first so that null is never unboxed.
        if (existing != null && (instance.getIdLanguage() == null
                || existing.getIdLanguage().longValue() != instance.getIdLanguage().longValue())) {
            List<String> validationErrors = new ArrayList<String>();
            validationErrors.add(ValidationMessages.getString("configuration.value.exists", instance.getLanguage()));
            throw new ContractManagerValidationException(validationErrors);
        }
    }
}
