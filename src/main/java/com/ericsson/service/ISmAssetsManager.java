/*
 * Declares the local EJB operations on SmAssets entities, keyed by the composite SmAssetsId. It
 * covers persist, merge and remove, lookup by id, finding the License of an asset with or without
 * a site id, listing associated assets, and disassociating an asset by its id.
 */
package com.ericsson.service;

import com.ericsson.ejb.License;
import com.ericsson.ejb.SmAssets;
import com.ericsson.ejb.SmAssetsId;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of SmAssetsManager.
 */
@Local
public interface ISmAssetsManager {

    public void persist(SmAssets transientInstance);

    public void remove(SmAssets persistentInstance);

    public SmAssets merge(SmAssets detachedInstance);

    public SmAssets findById(SmAssetsId id);

    public License getLicenseByAssetId(long assetId);

    public License getLicenseByAssetIdSiteId(long assetId, long siteId);

    public List<SmAssets> getAssociatedAssetsList(long assetId);

    public void disAssociateAsset(long assetId);

}
