/*
 * Remote service that lets the UI view, list and save lookup keys. Each call first runs the
 * authorization check for a view, create or modify permission. It then goes to the lookup key
 * manager and converts between server LookupKey entities and UiLookupKey objects. Asset type names
 * are read from package and series UI specifications. They are merged once, in the constructor,
 * into a cached list, and that list supplies display names when entities are converted for the UI.
 */
package com.sysavio.cms.portal.content.server.lookupkey;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.content.client.lookupkey.model.UiAssetType;
import com.sysavio.cms.portal.content.client.lookupkey.model.UiLookupKey;
import com.sysavio.cms.portal.content.client.rpc.lookupkey.ILookupKeyService;
import com.sysavio.content.lookupkey.entities.LookupKey;
import com.sysavio.content.lookupkey.service.ILookupKeyManager;
import com.sysavio.content.lookupkey.service.LookupKeyValidationException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;

import java.util.ArrayList;
import java.util.List;

public class LookupKeyServiceImpl implements ILookupKeyService, NeptuneRemoteService {
	
	private ILookupKeyManager lookupKeyManager = InjectionUtil.injectInstance("cms/LookupKeyManagerServiceProxy/local", ILookupKeyManager.class);
	private IAssetSpecificationManager specManager = InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);

	/**
	 * Snapshot of asset types taken at construction. Display names in results come from this list,
	 * so specification changes made later are not reflected by this instance.
	 */
	private List<UiAssetType> assetTypesList;
	
	public LookupKeyServiceImpl() {
		super();
		assetTypesList = getAllAssetTypes();
	}
	
	public String getRelativePath() {
		return "service/content/lookupKeyService";
	}
	
	public Class<?> getServiceImplementation() {
		return getClass();
	}
	
	public UiLookupKey get(long id) throws NeptuneException {
		// Runs the authorization check for the view permission before the manager is called.
		NeptuneAuthorizationManager.isAuthorized(new String[]{"LookupKeyManagement_View"});

		LookupKey lookupKey;
		try {
			lookupKey = lookupKeyManager.get(id);
		} catch (Exception e) {
			// Any manager failure is rethrown as NeptuneException carrying only the localized
			// message.
			throw new NeptuneException(e.getLocalizedMessage());
		}
		return createUIObject(lookupKey);
	}
	
	public UiLookupKey save(UiLookupKey lookupKey) throws NeptuneException {
		// A null key means the object has not been stored yet, so the create permission is
		// checked. Otherwise the modify permission is checked.
		if (lookupKey.getKey() == null)
			NeptuneAuthorizationManager.isAuthorized(new String[]{"LookupKeyManagement_Create"});
		else
			NeptuneAuthorizationManager.isAuthorized(new String[]{"LookupKeyManagement_Modify"});

		LookupKey savedLookupKey = null;
		try {
			savedLookupKey = lookupKeyManager.save(createServerObject(lookupKey));
		} catch (Exception e) {
			// got a validation exceptions containing validation messages
			if (e.getCause() instanceof LookupKeyValidationException)
				throw new ValidationException(((LookupKeyValidationException)e.getCause()).getValidationMessages());
			
			throw new NeptuneException(e.getLocalizedMessage());
		}
		return createUIObject(savedLookupKey);
	}
	
	public List<UiLookupKey> getLookupKeys(String sortByProperty, boolean isAscending) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[]{"LookupKeyManagement_View"});

		List<LookupKey> serverLookupKeysList = new ArrayList<LookupKey>();
		try {
			// The sort property and direction are passed through unchanged to the manager.
			serverLookupKeysList = lookupKeyManager.getLookupKeys(sortByProperty, isAscending);
		} catch (Exception e) {
			throw new NeptuneException(e.getLocalizedMessage());
		}
		List<UiLookupKey> uiLookupKeysList = new ArrayList<UiLookupKey>();
		for (LookupKey lookupKey : serverLookupKeysList) {
			uiLookupKeysList.add(createUIObject(lookupKey));
		}
		return uiLookupKeysList;
	}
	
	public List<UiLookupKey> getLookupKeysByAssetType(String assetType) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[]{"LookupKeyManagement_View"});

		List<LookupKey> serverLookupKeysList = new ArrayList<LookupKey>();
		try {
			serverLookupKeysList = lookupKeyManager.getLookupKeysByAssetType(assetType);
		} catch (Exception e) {
			throw new NeptuneException(e.getLocalizedMessage());
		}
		List<UiLookupKey> uiLookupKeysList = new ArrayList<UiLookupKey>();
		for (LookupKey lookupKey : serverLookupKeysList) {
			uiLookupKeysList.add(createUIObject(lookupKey));
		}
		return uiLookupKeysList;
	}

	/**
	 * Merges package types first, then series types. Names are compared case-insensitively, so for
	 * a name in both lists the package alias is kept. For example, "Movie" in packages and "movie"
	 * in series yield one entry with the package alias.
	 */
	public List<UiAssetType> getAllAssetTypes() {

		List<UiAssetType> assetTypesList = new ArrayList<UiAssetType>();
		
		List<TitleConf> titleConfList = specManager.getUISpecification(UISpecification.Type.PACKAGE).getAllTitleConf();
		List<TitleConf> titleConfListSeries = specManager.getUISpecification(UISpecification.Type.SERIES).getAllTitleConf();
		
		for (TitleConf titleConf : titleConfList) {
			if (!assetTypeAlreadyAdded(assetTypesList, titleConf.getName())) {
				assetTypesList.add(new UiAssetType(titleConf.getName(), titleConf.getAlias()));
			}
		}
		for (TitleConf titleConf : titleConfListSeries) {
			if (!assetTypeAlreadyAdded(assetTypesList, titleConf.getName())) {
				assetTypesList.add(new UiAssetType(titleConf.getName(), titleConf.getAlias()));
			}
		}
		return assetTypesList;
	}

	private boolean assetTypeAlreadyAdded(List<UiAssetType> assetTypesList, String name) {
		boolean alreadyAdded = false;
		for (UiAssetType uiAssetType : assetTypesList) {
			if (uiAssetType.getName().equalsIgnoreCase(name)) {
				alreadyAdded = true;
				break;
			}
		}
		return alreadyAdded;
	}

	private UiLookupKey createUIObject(LookupKey lookupKey) {
		UiLookupKey uiLookupKey = new UiLookupKey();
		
		if (lookupKey != null) {
			
			uiLookupKey.setKey(lookupKey.getId());
			uiLookupKey.setName(lookupKey.getName());
			uiLookupKey.setDescription(lookupKey.getDescription());
			// Keys named "ORIGINAL", in any letter case, are flagged read-only for the UI.
			uiLookupKey.setReadOnly(lookupKey.getName().equalsIgnoreCase("ORIGINAL"));

			for (String assetType : lookupKey.getAssetTypes()) {
				// Each stored asset type name is paired with its display name from the cached
				// list.
				uiLookupKey.getAssetTypes().add(new UiAssetType(assetType, getAssetTypeDisplayName(assetType)));
			}
		}
		return uiLookupKey;
	}
	
	private String getAssetTypeDisplayName(String assetName) {
		// Falls back to the raw name when no cached asset type matches case-insensitively.
		String assetDisplayName = assetName;
		for (UiAssetType uiAssetType : assetTypesList) {
			if (uiAssetType.getName().equalsIgnoreCase(assetName)) {
				assetDisplayName = uiAssetType.getDisplayName();
				break;
			}	
		}
		return assetDisplayName;
	}

	private LookupKey createServerObject(UiLookupKey uiLookupKey) {
		LookupKey lookupKey = new LookupKey();
		
		// The id is set only for existing keys, so new keys reach the manager without one.
		if (uiLookupKey.getKey() != null)
			lookupKey.setId(uiLookupKey.getKey());
		lookupKey.setName(uiLookupKey.getName());
		lookupKey.setDescription(uiLookupKey.getDescription());

		for (UiAssetType uiAssetType : uiLookupKey.getAssetTypes()) {
			// Only names are sent to the server, and display names are dropped; createUIObject
			// restores them from the cache.
			lookupKey.getAssetTypes().add(uiAssetType.getName());
		}
		return lookupKey;
	}
}
