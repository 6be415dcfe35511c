/*
 * Persists asset lists of a generic subtype through the thread's current Hibernate session, which
 * getSession takes from HibernateContext. Reads go through get, and writes through saveOrUpdate in
 * save. Deletion is soft: the entity is marked inactive and cleared of its titles, then saved. The
 * title methods load the list, collect the titles to change and then save it. Failures in save and
 * delete are rethrown as RuntimeException naming the entity or id.
 */
package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.AssetList;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitlePersistenceService;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class AssetListPersistenceService<E extends AssetList> implements IAssetListPersistenceService<E>
{
    private Logger logger = Logger.getLogger(this.getClass());
    /**
     * Returned by getServiceName, which the activator uses as the registry key when registering
     * and removing this service.
     */
    private String serviceName;
    
    /**
     * Create a new persistence service with the given service name.
     */
    public AssetListPersistenceService(String serviceName)
    {
        this.serviceName = serviceName;
    }

    /**
     * Deletes the entity with the given id.
     */
    @Transactional
    public void delete(Serializable id)
    {
        try
        {
            // Loads the entity first so the soft delete below applies; any failure, including one
            // from the lookup, is wrapped with the id.
            delete(this.get(id));
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Failed to delete enity with id: " + id, ex);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Transactional
    public void delete(E entity)
    {
        try
        {
            Session session = getSession();
            // Soft delete: the row is kept, only marked inactive with its title links cleared
            // before saveOrUpdate.
            entity.setIsActive(false);
            entity.removeTitles();
            session.saveOrUpdate(entity);
            logger.debug("Deleted entity " + entity);
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Failed to delete " + entity, ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Transactional
    public E get(Serializable id)
    {
        Session session = getSession();
        // Loads by the base AssetList class and casts unchecked to E.
        return (E) session.load(AssetList.class, id);
    }

    /**
     * {@inheritDoc}
     */
    @Transactional
    public E save(E entity)
    {
        try
        {
            Session session = getSession();
            session.saveOrUpdate(entity);
            logger.debug("Updated: " + entity);
            return entity;
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Failed to save " + entity, ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getServiceName()
    {
        return serviceName;
    }

    /**
     * Start the persistence service.
     */
    public void start()
    {
    }

    /**
     * Stop the persistence service.
     */
    public void stop()
    {
    }

    
    @Transactional
    public void addTitles(long assetListId, List<Long> titleIds)
    {
        E entity = this.get(assetListId);
        
        List<Title> titlesToAdd = new ArrayList<Title>();
        for(long id:titleIds)
        {
            // Each id is resolved through the registered title persistence service, which is
            // looked up again on every iteration.
            titlesToAdd.add(getTitlePersistenceService().get(id));
        }
        entity.addTitles(titlesToAdd);
        save(entity);
    }

    @Transactional
    public void removeTitles(long assetListId, List<Long> titleIds)
    {
        E entity = this.get(assetListId);
        
        List<Title> titlesToRemove = new ArrayList<Title>();
        for(Title t:entity.getTitles())
        {
            // Only titles already in this list whose ids appear in titleIds are removed; ids that
            // match none of them are ignored.
            if(titleIds.contains(t.getId())) titlesToRemove.add(t);
        }
        entity.removeTitles(titlesToRemove);
        save(entity);
    }
    
    private ITitlePersistenceService getTitlePersistenceService() {
		return ServiceRegistry.getDefault().lookup(ITitlePersistenceService.class);
	}

    /**
     * Returns the current session of the Hibernate context.
     * @return Hibernate session for thread.
     */
    protected Session getSession()
    {
        return HibernateContext.getContext().getCurrentSession();
    }
}
