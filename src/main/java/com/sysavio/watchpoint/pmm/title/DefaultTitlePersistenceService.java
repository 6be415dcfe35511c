/*
 * Keeps Title rows in the current Hibernate session, while each title's Asset content is written
 * and read through the metadata manager's TTV handler. That handler is looked up from the Spring
 * context as the bean "TTVSpecHandler". Each read loads the Title row and then swaps its asset for
 * the one the handler returns for the title's TTV id: the current asset, a named version, or the
 * asset with deleted relationships. save writes the asset before the title. delete removes the
 * asset before marking the title inactive. Handler failures are rethrown as
 * TitlePersistenceException with a code and message parameters.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.AssetList;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.hibernate.LockMode;
import org.hibernate.Session;
import org.springframework.context.ApplicationContext;

public class DefaultTitlePersistenceService implements ITitlePersistenceService {
    
    
    @Override
    @Transactional
    public void save(Title t)
    {
       // Only a title in DRAFT status is saved to the handler as a draft.
       boolean draft = TitleStatus.DRAFT.equals(t.getStatus());
       try {
          // The handler's returned asset replaces the title's own. Its version keys the status
          // map, so each saved version records the status the title had at that save. If the
          // handler fails, the title row is not written.
          Asset asset = getTTVDataModelHandler().saveAsset(t.getAsset(), draft);
          t.setAsset(asset);
          t.getAssetStatusMap().put(asset.getVersion(), t.getStatus());
       } catch (MetadataException e) {
          TitlePersistenceException error = new TitlePersistenceException("TPS-001", "Failed to save title, error: " + e.getMessage(), e);
          error.getParameters().add(e.getLocalizedMessage());
          throw error;
       }
       // Saved after the status map is updated so the new version's status is stored with the
       // title, with the time of this save (and of its creation, on the first).
       t.setLastModifiedTime(new Date());
       if (t.getCreateDate() == null) {
          t.setCreateDate(t.getLastModifiedTime());
       }
       getCurrentSession().saveOrUpdate(t);
    }
    
    
    @Override
    @Transactional
    public Title get(Serializable id)
    {
       // Session.load does not return null for an unknown id. Hibernate raises its own error when
       // the row is first touched, which here happens at getAsset.
       Title title = loadTitle(id);
       TTVId ttvId = title.getAsset().getTTVId();
       try {
          Asset asset = getTTVDataModelHandler().getAsset(ttvId);
          title.setAsset(asset);
          return title;
       } catch (SearchException se) {
          TitlePersistenceException error = new TitlePersistenceException("TPS-003", "Failed to get title[" + id + "], error: " + se.getMessage(), se);
          error.getParameters().add(String.valueOf(id));
          // The TPS-003 parameters are, in order: the title id, the TTV id (or "null"), and the
          // handler's message.
          error.getParameters().add((ttvId != null) ? String.valueOf(ttvId.getId()):"null");
          error.getParameters().add(se.getLocalizedMessage());
          throw error;
       }
    }

    @Override
    @Transactional
    public Title get(Serializable id, String version)
    {
       Title title = loadTitle(id);
       TTVId ttvId = title.getAsset().getTTVId();
       try {
          // The version string is passed to the handler unchanged. The TPS-002 error carries only
          // the handler's message as a parameter, unlike TPS-003.
          Asset olderAsset = getTTVDataModelHandler().getAsset(ttvId, version);
          title.setAsset(olderAsset);
          return title;
       } catch (SearchException se) {
          TitlePersistenceException error = new TitlePersistenceException("TPS-002", "Failed to get title[" + id + ", version: " + version + "], error: " + se.getMessage(), se);
          error.getParameters().add(se.getLocalizedMessage());
          throw error;
       }
    }

    @Override
    @Transactional
    public Title getWithHistory(Serializable id)
    {
       Title title = loadTitle(id);
       TTVId ttvId = title.getAsset().getTTVId();
       try {
          // This method shares the TPS-003 code and parameter order with get(id). Only the handler
          // call differs.
          Asset asset = getTTVDataModelHandler().getAssetWithDeletedRelationships(ttvId);
          title.setAsset(asset);
          return title;
       } catch (SearchException se) {
          TitlePersistenceException error = new TitlePersistenceException("TPS-003", "Failed to get title[" + id + "] with history, error: " + se.getMessage(), se);
          error.getParameters().add(String.valueOf(id));
          error.getParameters().add((ttvId != null) ? String.valueOf(ttvId.getId()):"null");
          error.getParameters().add(se.getLocalizedMessage());
          throw error;
       }
    }

    private Title loadTitle(Serializable id) {
       return (Title)getCurrentSession().load(Title.class, id);
    }


    @Override
    @Transactional
    public Title getTitleForUpdate(Serializable id)
    {
       // UPGRADE requests a database row lock that lasts until the transaction ends. The refresh
       // then re-reads the row so the title reflects the locked state.
       Title t = (Title)getCurrentSession().load(Title.class, id, LockMode.UPGRADE);
       getCurrentSession().refresh(t);
       TTVId ttvId = t.getAsset().getTTVId();
       try {
          Asset asset = getTTVDataModelHandler().getAsset(ttvId);
          t.setAsset(asset);
          return t;
       } catch (SearchException se) {
          TitlePersistenceException error = new TitlePersistenceException("TPS-003", "Failed to get title[" + id + "], error: " + se.getMessage(), se);
          error.getParameters().add(String.valueOf(id));
          error.getParameters().add((ttvId != null) ? String.valueOf(ttvId.getId()):"null");
          error.getParameters().add(se.getLocalizedMessage());
          throw error;
       }
    }

    @Override
    @Transactional
    public synchronized boolean delete(Serializable id) {
       Session s = getCurrentSession();
       // Unlike load, get returns null for an unknown id. In that case the method returns false
       // without calling the handler.
       Title t = (Title) s.get(Title.class, id);
       if (t == null) {
          return false;
       }
       try {
          // If the asset delete fails, the exception leaves the title, its lists and its progress
          // items unchanged.
          getTTVDataModelHandler().delete(t.getAsset());
       } catch (SearchException e) {
          TitlePersistenceException error = new TitlePersistenceException("TPS-002", "Failed to delete title[" + id + "], error: " + e.getMessage(), e);
          error.getParameters().add(e.getLocalizedMessage());
          throw error;
       }
       // The title row is kept, marked inactive and DELETED as of now (what the title searches and
       // the work-order cleanup read).
       t.setIsActive(false);
       t.setStatus(TitleStatus.DELETED);
       t.setLastModifiedTime(new Date());
       Collection lists = t.getTitlelists();
       // The collection is raw, so each element is cast to IAssetList.
       for (Iterator iter = lists.iterator(); iter.hasNext();) {		
          IAssetList list = (IAssetList) iter.next();
          // Work on the AssetList loaded through the session rather than casting the list
          AssetList clone = (AssetList)s.load(AssetList.class, list.getId());
          clone.removeTitle(t);
          s.saveOrUpdate(clone);
       }
       // Progress items are only deactivated and stay attached to the title.
       for (ProgressItem item : t.getProgressItems()) {
          item.setIsActive(false);
       }
       s.saveOrUpdate(t);
       return true;
    }

    /**
     * start and stop do nothing. The session and the handler are both looked up on each call
     * instead.
     */
    @Override
    public void start() {
    }


    @Override
    public void stop() {
    }


    @Override
    public String getServiceName() {
        return "Title Persistence";
    }
    
    /**
     * Each call asks HibernateContext for its current session, so all work in one method shares
     * the caller's session.
     */
    private Session getCurrentSession() {
        return HibernateContext.getContext().getCurrentSession();
    }
    
    private ITTVDataModelHandler getTTVDataModelHandler() {
        return (ITTVDataModelHandler) getMetadataManagerBean("TTVSpecHandler");
    }

    private Object getMetadataManagerBean(String beanId) {
        // The bean is fetched from the shared Spring context on every call.
        ApplicationContext springContext = ApplicationContextHelper.getInstance().getContext();
        return springContext.getBean(beanId);
     }
 }
