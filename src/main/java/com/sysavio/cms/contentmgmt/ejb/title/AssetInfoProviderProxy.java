/*
 * Stateless local EJB that forwards asset-information queries for a title to the
 * IAssetInfoProvider from the default ServiceRegistry, looking it up again on every call and
 * returning the provider's lists unchanged.
 */
package com.sysavio.cms.contentmgmt.ejb.title;

import com.ericsson.cms.criteria.SearchColumn;
import com.sysavio.cms.contentmgmt.ejb.ServiceProxy;
import com.sysavio.cms.title.search.IAssetInfoProvider;
import com.sysavio.cms.title.search.entities.AssetSearchInfo;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;

@Local(IAssetInfoProvider.class)
@Stateless
public class AssetInfoProviderProxy extends ServiceProxy<IAssetInfoProvider> implements IAssetInfoProvider {

    @Override
    protected IAssetInfoProvider getService() {
        return ServiceRegistry.getDefault().lookup(IAssetInfoProvider.class);
    }

    @Override
    public List<AssetSearchInfo> getAssetInfo(long titleId, List<SearchColumn> searchColumns) {
        return getService().getAssetInfo(titleId, searchColumns);
    }

    /**
     * Unlike getAssetInfo, this takes a boxed Long, so a null assetListId is passed on to the
     * provider as is.
     */
    @Override
    public List<AssetSearchInfo> getTitleAssetInfo(Long assetListId, List<SearchColumn> searchColumns) {
        return getService().getTitleAssetInfo(assetListId, searchColumns);
    }
}
