package com.ericsson.entitymanager;

import com.ericsson.ejb.Language;
import com.ericsson.service.ILanguageManager;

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
 * This is the Home class for Language Entity: persist and find methods.
 */
@Stateless
@Local(ILanguageManager.class)
public class LanguageManager implements ILanguageManager {

    private static final Log log = LogFactory.getLog(LanguageManager.class);

    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    @Override
    public void persist(Language transientInstance) {
        log.debug("persisting Language instance");
        entityManager.persist(transientInstance);
    }

    /**
     * @return the language with this name, or null if none exists
     */
    @Override
    public Language findByName(String name) {
        Query query = entityManager.createQuery("SELECT language from Language language WHERE language.language = :name");
        query.setParameter("name", name);
        try {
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
}
