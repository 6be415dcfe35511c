package com.sysavio.cms.services.site;

import com.sysavio.cms.services.APIVersion;
import com.sysavio.cms.services.resources.Site;

/**
 * Implementation of the Site service specifically designed to handle V2
 *
 */
public class SiteServiceV2 extends AbstractSiteService implements ISiteServiceV2 {

    /**
     * Every site is accepted and marked v2.
     */
    @Override
    boolean isAPIVersionCompatible(Site site) {
        //All data coming from CMS should be considered as v2 format
        site.setApiVersion(APIVersion.v2);

        return true;
    }

    /**
     * Nothing to change, since the v2 shape is returned as stored.
     */
    @Override
    void transformResponseSite(Site site) {

    }
}
