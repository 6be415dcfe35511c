/*
 * Records progress statuses for titles through ProgressManager and works out whether a title is
 * ready. The send methods that take no planner id look up the title's earliest upcoming planner id
 * through IScheduleSearchService and then forward it with a status name and value to
 * ProgressManager.updateStatus. The asset-received and metadata-received variants get that name
 * and value from ProgressStatusHelper. updateTitleStatus checks each descendant item of the
 * title's asset against the default specification, whose name is read from PMM properties in the
 * constructor.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.ProgressManager;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.SpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.util.PMMProperties;
import com.sysavio.watchpoint.pmm.util.ProgressStatusHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;

import org.apache.log4j.Logger;

public class TitleStatusService implements ITitleStatusService{
    
    private ProgressManager progressManager;
    private SpecificationManager specManager;
    
    private String defaultSpec;
    /**
     * Property key read once in the constructor to obtain defaultSpec.
     */
    private String SPECIFICATION = "specification";
        
    
    private static final Logger logger = Logger.getLogger(TitleStatusService.class);

    /**
     * Resolves collaborators once per instance; an exception while reading the properties is
     * rethrown unchecked, so construction fails instead of leaving defaultSpec unset.
     */
    public TitleStatusService() {
        progressManager = ProgressManager.newInstance();
        specManager = ServiceRegistry.getDefault().lookup(SpecificationManager.class);
        
        try {
            defaultSpec = PMMProperties.getInstance().getProperty(SPECIFICATION);
            logger.debug("defaultSpec = " + defaultSpec);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    @Transactional
    public void sendAssetReceivedStatus(final Title rootTitle, final String titleName, final String sourceComponentName,
            final String sourceEntityName, final String sourceId) {
        // The schedule service is looked up on every call, unlike specManager, which is resolved
        // once in the constructor.
        IScheduleSearchService scheduleSearchService = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
        Long plannerId = scheduleSearchService.findEarliestUpcomingPlannerId(rootTitle);
        sendAssetReceivedStatus(rootTitle, titleName, plannerId, sourceComponentName, sourceEntityName, sourceId);
    }
    
    @Transactional
    public void sendAssetReceivedStatus(final Title rootTitle, final String titleName, final Long plannerId, 
            final String sourceComponentName, final String sourceEntityName, final String sourceId) {
        
        String statusName = ProgressStatusHelper.getAssetReceivedStatusName(titleName);
        String statusValue = ProgressStatusHelper.getAssetReceivedStatusValue(titleName);
        // When the helper gives no status name, nothing is sent; success is always passed as true
        // here.
        if (statusName != null)
            progressManager.updateStatus(rootTitle, plannerId, statusName, statusValue, true, sourceComponentName, sourceEntityName, sourceId);
    }
    
    @Override
    @Transactional
    public void sendMetadataReceivedStatus(final Title rootTitle, final String sourceComponentName,
            final String sourceEntityName, final String sourceId) {
        IScheduleSearchService scheduleSearchService = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
        Long plannerId = scheduleSearchService.findEarliestUpcomingPlannerId(rootTitle);
        sendMetadataReceivedStatus(rootTitle, plannerId, sourceComponentName, sourceEntityName, sourceId);
    }
    
    @Transactional
    public void sendMetadataReceivedStatus(final Title rootTitle, final Long plannerId,
            final String sourceComponentName, final String sourceEntityName, final String sourceId) {
        String statusName = ProgressStatusHelper.getMetadataReceivedStatusName();
        String statusValue = ProgressStatusHelper.getMetadataReceivedValue();
        // Same rule as the asset-received case: no status name means no update.
        if (statusName != null)
            progressManager.updateStatus(rootTitle, plannerId, statusName, statusValue, true, sourceComponentName, sourceEntityName, sourceId);
    }

    @Override
    @Transactional
    public void sendStatus(Title title, String statusName, String statusValue, boolean success, String sourceComponentName,
            String sourceEntityName, String sourceId) {
        IScheduleSearchService scheduleSearchService = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
        Long plannerId = scheduleSearchService.findEarliestUpcomingPlannerId(title);    
        // Unlike the received variants, statusName is passed on without a null check, and success
        // comes from the caller.
        progressManager.updateStatus(title, plannerId, statusName, statusValue, success, sourceComponentName, sourceEntityName, sourceId);

    }

    @Override
    @Transactional
    public void updateTitleStatus(Title rootTitle) {

        Asset rootAsset = rootTitle.getAsset();
        
        // An APPROVED title is left untouched and is never moved back to READY or COMMITTED.
        if (rootTitle.getStatus() == TitleStatus.APPROVED)
            return;

        // Any non-blank external location makes the title READY without looking at its items; a
        // value of only spaces counts as absent.
        if (containsValue(rootTitle.getExternalLocation())) {
            rootTitle.setStatus(TitleStatus.READY);
            return;
        }               

        // assume COMMITTED if something is missing
        rootTitle.setStatus(TitleStatus.COMMITTED);

        // Because COMMITTED is set first, every early return below leaves the title COMMITTED.
        // Each descendant is cast to Item, so any non-Item descendant would raise
        // ClassCastException.
        for (Asset asset : rootAsset.getAllDescendantItems(false)) {
            Item item = (Item) asset;
            if (!hasAsset(item))
                continue; // not required
            // A required item fails if its URL field is missing or blank, or if it has no original
            // File child. For example, a URL of "  " makes getFileName return null, and the title
            // stays COMMITTED.
            if (TitleUtil.getFileName(item) == null || !hasOriginalFile(item))
                return;
        }
        
        // Reached only when every required item passed, which includes the case of no descendant
        // items at all.
        rootTitle.setStatus(TitleStatus.READY);

    }    
    
    /**
     * The specification is fetched by name on each call. An asset type that has no TitleConf in it
     * counts as not required.
     */
    private boolean hasAsset(Item sectionItem){
        Specification spec = specManager.getSpecificationByName(defaultSpec);
        TitleConf section = spec.getTitleConfByName(sectionItem.getAssetType());
        if (section != null) {
            return section.isHasAsset();
        }
        return false;
    }
    
    private boolean containsValue(String s) {
        return s != null && s.trim().length() > 0;
    }
    
    /**
     * Returns true at the first original file; a null or empty child list gives false.
     */
    private boolean hasOriginalFile(Asset asset) {
        List<File> files = asset.getChildrenOfType(File.class);
        if (files != null) {
            for (File file : files) {
                if (file.isOriginal())
                    return true;
            }
        }
        return false;
    } 

}
