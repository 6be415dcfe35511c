/*
 * Exports a stored title list as an XML DOM document. The list is loaded by id through the
 * persistence service registered as "TitleList Persistence Service". It is then handed, together
 * with a specification name, to a new AssetListExport. Callers need the AssetListManagement_Modify
 * role.
 */
package com.sysavio.cms.contentmgmt.ejb.titlelist;

import com.sysavio.cms.contentmgmt.service.titlelist.ITitleListExport;
import com.sysavio.watchpoint.pmm.assetlist.AssetListExport;
import com.sysavio.watchpoint.pmm.assetlist.IAssetListExport;
import com.sysavio.watchpoint.pmm.assetlist.IAssetListPersistenceService;
import com.sysavio.watchpoint.pmm.entities.TitleList;
import com.sysavio.workflow.core.service.ServiceRegistry;

import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;

import org.w3c.dom.Document;

/**
 * 
 * The implementation of the ITitleListExport
 * 
 * 
 */
@Stateless
public class TitleListExport implements ITitleListExport {

    @RolesAllowed("AssetListManagement_Modify")
    @Override
	public Document export(Long id, String spec) {
		IAssetListExport<TitleList> service = (IAssetListExport<TitleList>) new AssetListExport();
		return service.export(getTitlePersistenceService().get(id),spec);
	}
	
    @SuppressWarnings("unchecked")
	private IAssetListPersistenceService<TitleList> getTitlePersistenceService() {
		// The registry lookup goes by service name and returns an untyped object, so the cast to
		// the TitleList persistence service is unchecked.
		return (IAssetListPersistenceService<TitleList>) ServiceRegistry.getDefault().lookup("TitleList Persistence Service");
	}
	
}
