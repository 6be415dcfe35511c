/*
 * Serves the asset type names that carry a file as a remote UI service by passing each request to
 * a new SearchSchemaHelper, and reports its relative path and runtime class for registration.
 */
package com.sysavio.cms.portal.ui.title.server.search;

import com.sysavio.cms.portal.ui.title.client.criteria.IAssetTypeWFileProvider;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.Collection;

/**
 * A UI service to find the asset types that carry a file
 */
public class AssetTypeWFileProvider implements IAssetTypeWFileProvider, NeptuneRemoteService
{
	public AssetTypeWFileProvider()
	{
	}

	@Override
	public Collection<String> getAssetTypeWFile()
	{
		// A fresh helper is built on every call, so this provider keeps no state between requests.
		SearchSchemaHelper  sh = new SearchSchemaHelper();
		return sh.getAssetTypesWFile();
	}
	
    public String getRelativePath()
    {
        return "service/title/IAssetTypeWFileProvider";
    }

    public Class<?> getServiceImplementation()
    {
        return this.getClass();
    }
}
