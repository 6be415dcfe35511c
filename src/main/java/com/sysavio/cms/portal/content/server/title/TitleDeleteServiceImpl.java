/*
 * Remote delete service for titles that refuses to delete any title still referenced by a title
 * list, unless the caller asks to dissociate them. delete first gathers the ids of pitch and
 * planner lists from each active title, along with the regular asset lists that contain each
 * title. If any are found, it throws AssociatedToTitleListUIException carrying the three id sets.
 * Otherwise it deletes the titles one by one through the title manager, which, like the asset list
 * manager, is obtained in the constructor.
 */
package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.sysavio.cms.portal.content.client.rpc.title.AssociatedToTitleListUIException;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleDeleteService;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Service implementation for delete title action.
 */
public class TitleDeleteServiceImpl implements ITitleDeleteService, NeptuneRemoteService {
    /**
     * Both managers are looked up by name once, in the constructor, and used by every delete call.
     */
    private ITitleManager titleManager;
    private IAssetListManager assetListManager;
    
    /**
     * Instantiates a new TitleDeleteServiceImpl.
     */
    public TitleDeleteServiceImpl() {
        titleManager = InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
        assetListManager = InjectionUtil.injectInstance("cms/AssetListManager/local", IAssetListManager.class);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sysavio.cms.portal.content.client.rpc.title.ITitleDeleteService
     * #delete(java.util.List, boolean)
     */
    @Override
    @Transactional
    public void delete(List<Long> titleIds, boolean dissociateFromTitleLists) throws NeptuneException {
        // The AssetManagement_Delete authorization check runs before any title is read or deleted.
        NeptuneAuthorizationManager.isAuthorized(new String[] {"AssetManagement_Delete"});
        //ensure that all titles are disassociated from title lists
        if (!dissociateFromTitleLists) {
            // Sets collect distinct list ids across all requested titles, so a list shared by
            // several titles is reported once.
            Set<Long> plannerIds = new HashSet<Long>();
            Set<Long> schedulerIds = new HashSet<Long>();
            Set<Long> regularAssetListIds = new HashSet<Long>();
            try {
                for (Long id : titleIds) {
                    // Only active titles are loaded for their pitch and planner lists; PITCH lists
                    // go to schedulerIds, PLANNER lists to plannerIds, and other types are
                    // ignored.
                    if (titleManager.isActive(id)) {
                        Title title = titleManager.getForUpdate(id);
                        if (title.getTitlelists() != null && !title.getTitlelists().isEmpty()) {
                            for (IAssetList assetList : title.getTitlelists()) {
                                if (assetList.getType().equals(TitleListType.PITCH)) {
                                    schedulerIds.add(assetList.getId());
                                } else if (assetList.getType().equals(TitleListType.PLANNER)) {
                                    plannerIds.add(assetList.getId());
                                }
                            }
                        }
                    }
                    // Regular asset lists are checked for every id, active or not.
                    List<AssetList> alList = assetListManager.getAllAssetListsByTitleId(id);
                    for(AssetList assetList : alList){
                        regularAssetListIds.add(assetList.getId());
                    }
                }
            } catch (Exception e) {
                // Any failure while collecting is rethrown with only its message.
                throw new NeptuneException(e.getMessage());
            }
            
            //cannot delete
            if (!plannerIds.isEmpty() || !schedulerIds.isEmpty() || !regularAssetListIds.isEmpty()) {
                // Thrown before the delete loop, so a rejected request deletes no title.
                throw new AssociatedToTitleListUIException(schedulerIds, plannerIds, regularAssetListIds);
            }
        }
        
        //delete
        try {
            // Deletes in the given order; the first failure stops the loop and is rethrown as a
            // NeptuneException with its message.
            for (Long id : titleIds) {
                titleManager.delete(id);
            }
        } catch (Exception e) {
            throw new NeptuneException(e.getMessage());
        }
    }

    public String getRelativePath() {
        return "service/content/titleService/ITitleDeleteService";
    }

    public Class<?> getServiceImplementation() {
        return this.getClass();
    }
}
