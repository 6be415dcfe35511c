/*
 * Exports a title list as a DOM Document. The list is loaded by id from the persistence service
 * registered as TitleList Persistence Service, then handed with the spec string to an
 * AssetListExport created for the call.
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

@Stateless
public class TitleListExport implements ITitleListExport {

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetListManagement_Modify")
	public Document export(Long id, String spec) {
		// A new exporter instance is built on each call rather than kept in the bean.
		IAssetListExport<TitleList> service = new AssetListExport();
		return service.export(getTitlePersistenceService().get(id), spec);
	}

	/**
	 * Retrieves an instance of {@link IAssetListPersistenceService}.
	 * 
	 * @return an instance of {@link IAssetListPersistenceService}.
	 */
	@SuppressWarnings("unchecked")
	private IAssetListPersistenceService<TitleList> getTitlePersistenceService() {
		return (IAssetListPersistenceService<TitleList>) ServiceRegistry.getDefault().lookup("TitleList Persistence Service");
	}
}
