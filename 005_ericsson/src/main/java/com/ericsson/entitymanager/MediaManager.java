package com.ericsson.entitymanager;

import com.ericsson.ejb.Media;
import com.ericsson.service.IMediaManager;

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
 * This is the Home class for Media Entity: persist and find methods.
 */
@Stateless
@Local(IMediaManager.class)
public class MediaManager implements IMediaManager {

    private static final Log log = LogFactory.getLog(MediaManager.class);

    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    @Override
    public void persist(Media transientInstance) {
        log.debug("persisting Media instance");
        entityManager.persist(transientInstance);
    }

    /**
     * @return the media with this name, or null if none exists
     */
    @Override
    public Media findByName(String name) {
        Query query = entityManager.createQuery("SELECT media from Media media WHERE media.mediaType = :name");
        query.setParameter("name", name);
        try {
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
}
