package com.sysavio.watchpoint.pmm.core;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitlePersistenceService;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.service.ServiceRegistry;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Utility class for adding new {@link ProgressItem}s
 */
public class ProgressManager {

	private static final Logger logger = Logger.getLogger(ProgressManager.class);
	
	private ITitlePersistenceService titlePersistenceService;
	
	/**
	 * This manager is not intended for external instantiation.
	 * 
	 * @see ProgressManager#newInstance()
	 */
	ProgressManager() {
		// The service is looked up once, at construction, so each newInstance sees the registry as
		// it is at that moment.
		this.titlePersistenceService = 
				ServiceRegistry.getDefault().lookup(ITitlePersistenceService.class);
	}
	
	/**
	 * Returns a new instance of the ProgressManager.
	 * 
	 * @return ProgressManager
	 */
	public static ProgressManager newInstance() {
		return new ProgressManager();
	}
	
	/**
	 * Adds and persists a new {@link ProgressItem} to the given title identified
	 * by <c>titleId</c> with the given arguments.
	 * 
	 * @param titleId
	 * @param scheduleId
	 * @param status
	 * @param value
	 * @param success
	 * @param sourceComponentName
	 * @param sourceEntityName
	 * @param sourceId
	 */
    @Transactional
	public void updateStatus(long titleId, Long scheduleId, String status, String value, boolean success,
			String sourceComponentName, String sourceEntityName, String sourceId) {
		// An unknown titleId throws before anything is saved.
		Title title = this.titlePersistenceService.get(titleId);
		if (title == null) {
			throw new RuntimeException("Cannot set progress for titleId: " + titleId + " as title does not exist.");
		}
		updateStatus(title, scheduleId, status, value, success, 
				sourceComponentName, sourceEntityName, sourceId);
	}
	
	/**
	 * Adds and persists a new {@link ProgressItem} to the given <c>title</c> with the given arguments.
	 * 
	 * @param title
	 * @param status
	 * @param value
	 * @param success
	 * @param sourceComponentName
	 * @param sourceEntityName
	 * @param sourceId
	 */
    @Transactional
	public void updateStatus(Title title, Long scheduleId, String status, String value, boolean success,
			String sourceComponentName, String sourceEntityName, String sourceId) {
		// Stamps the item with the asset version current at this moment. The title must have an
		// asset.
		ProgressItem newPI = new ProgressItem(
				status, value, title.getId(), title.getAsset().getVersion(), 
				sourceComponentName, sourceEntityName, sourceId);
		newPI.setIsSuccess(success);
		// The scheduleId is stored as the assetListId and may be null.
		newPI.setAssetListId(scheduleId);
		save(newPI);
	}
	
	/**
	 * Saves/Updates the {@link ProgressItem} into db and notifies the client via 
	 * {@link ProgressEvent}.
	 * 
	 * @param pi
	 */
	private void save(ProgressItem pi) {
		Long titleId = pi.getTitleId();
        Long scheduleId = pi.getAssetListId();
		// Uses the current session, so the item joins the caller's @Transactional transaction.
		// Nothing is committed here.
		Session session = HibernateContext.getContext().getCurrentSession();
		session.saveOrUpdate(pi);
        logger.debug("Updated progress item " + pi);
        // Sent asynchronously right after saveOrUpdate. The surrounding transaction commits later,
        // so a listener reading the database may not yet see this item.
        DefaultMediator.getInstance().sendAsync(new ProgressEvent(this, scheduleId, titleId, pi.getName()));
    }
}
