/*
 * Remote service that returns the asset types reported by SearchSchemaHelper, each trimmed of its
 * first character and upper-cased.
 */
package com.sysavio.cms.portal.ui.title.server.search;

import com.sysavio.cms.portal.ui.title.client.criteria.IAssetTypeWFileProvider;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.HashSet;
import java.util.Set;

public class AssetTypeWFileProvider implements IAssetTypeWFileProvider, NeptuneRemoteService {
	@Override
	public Set<String> getAssetTypeWFile() {
		// A new helper is created on every call.
		Set<String> assetTypes = new SearchSchemaHelper().getAssetTypesWFile();
		
		// drop the leading character of each asset type and upper-case the rest
		Set<String> result = new HashSet<String>();
		for (String aType : assetTypes) {
			// Results go into a set, so types that differ only in their first character or in case
			// become one entry; an empty type string would make substring throw.
			result.add(aType.substring(1).toUpperCase());
		}
		return result;
	}

	@Override
	public String getRelativePath() {
		return "service/title/IAssetTypeWFileProvider";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}
}
