/*
 * Deletes a batch of titles after an authorization check, in a method marked @Transactional.
 * Unless the caller asks to dissociate the titles from title lists, it first gathers the planner,
 * pitch and asset lists that reference any given title. If any such list exists, it refuses with
 * AssociatedToTitleListUIException and deletes nothing. Active titles that are copies are deleted
 * through the site title manager, and the rest through the title manager. The caller's id list is
 * modified along the way.
 */
package com.sysavio.cms.portal.content.server.title;

import com.ericsson.cms.sites.core.ISiteTitleManager;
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implementation of {@link ITitleDeleteService}.
 * 
 */
public class TitleDeleteServiceImpl implements ITitleDeleteService, NeptuneRemoteService {

	private final ITitleManager titleManager;

	private final ISiteTitleManager siteTitleManager;
	
	private final IAssetListManager assetListManager;

	public TitleDeleteServiceImpl() {
		titleManager = (ITitleManager) InjectionUtil.injectInstance(
				"cms/TitleManagerProxy/local", ITitleManager.class);
		siteTitleManager = (ISiteTitleManager) InjectionUtil.injectInstance(
				"cms/SiteTitleManager/local", ISiteTitleManager.class);
		assetListManager = (IAssetListManager) InjectionUtil.injectInstance(
				"cms/AssetListManager/local", IAssetListManager.class);
	}

	@Override
	public String getRelativePath() {
		return "service/content/titleService/ITitleDeleteService";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return getClass();
	}

	@Transactional
	@Override
	public void delete(final List<Long> titleIds, final Integer trackingSiteId, final boolean dissociateFromTitleLists) throws NeptuneException {

		NeptuneAuthorizationManager.isAuthorized(new String[]{"AssetManagement_Delete"});
		
		// Holds ids of active titles that are copies; these go to the site title manager instead
		// of the plain delete.
		final List<Long> siteTitleIds = new ArrayList<Long>();
		if (!dissociateFromTitleLists){
			// These are sets, so a list shared by several titles is reported only once.
			final Set<Integer> plannerIds = new HashSet<Integer>();
			final Set<Integer> schedulerIds = new HashSet<Integer>();
			final Set<Integer> assetListIds = new HashSet<Integer>();
			
			try {
				for (final Long id: titleIds) {
					if (titleManager.isActive(id)) {
						Title title = titleManager.getForUpdate(id);
						if (title.isCopy()) {
							siteTitleIds.add(id);
						}
						if (title.getTitlelists() != null && !title.getTitlelists().isEmpty()) {
							for (IAssetList assetList : title.getTitlelists()) {
								// PITCH lists are reported as scheduler ids. List types other than
								// PITCH and PLANNER are ignored here.
								if (assetList.getType().equals(TitleListType.PITCH)) {
									schedulerIds.add(assetList.getId());
								} else if (assetList.getType().equals(TitleListType.PLANNER)) {
									plannerIds.add(assetList.getId());
								}
							}
						}
					}
					
					// This runs for every id, active or not, so the asset lists of an inactive
					// title can still block the delete.
					List<AssetList> alList = assetListManager.getAllAssetListsByTitleId(id);
					for (AssetList assetList: alList){
						assetListIds.add(assetList.getId());
					}
				}
			} catch (final Exception e) {
				throw new NeptuneException(e.getMessage());
			}
			// This is thrown outside the try above, so it reaches the client as this specific
			// exception rather than as a wrapped message.
			if (!plannerIds.isEmpty() || !schedulerIds.isEmpty() || !assetListIds.isEmpty()) {
				throw new AssociatedToTitleListUIException(schedulerIds, plannerIds, assetListIds);
			}
		} else {
			try {
				for (final Long id: titleIds) {
					// When dissociation is requested, no list check runs, and only active copies
					// are picked out.
					if (titleManager.isActive(id) && titleManager.getForUpdate(id).isCopy()) {
						siteTitleIds.add(id);
					}
				}
			} catch (final Exception e) {
				throw new NeptuneException(e.getMessage());
			}
		}

		try {
			// process all the site titles first
			for (final Long id: siteTitleIds) {
				if (trackingSiteId != null) {
					siteTitleManager.deleteTrackingSiteTitle(id, trackingSiteId);
				} else {
					siteTitleManager.deleteTitle(id);
				}
				// Since id is a Long object, this removes by value, so the title is not deleted a
				// second time below. titleIds must therefore be a modifiable list.
				titleIds.remove(id);
			}
			// The remaining ids, including inactive titles, go to the plain title delete.
			for (final Long id: titleIds) {
				titleManager.delete(id);
			}
		} catch (final Exception e) {
			throw new NeptuneException(e.getMessage());
		}

	}

}
