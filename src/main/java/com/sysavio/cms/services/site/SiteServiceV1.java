package com.sysavio.cms.services.site;

import com.sysavio.cms.services.APIVersion;
import com.sysavio.cms.services.resources.AssociatedResource;
import com.sysavio.cms.services.resources.DistributionSite;
import com.sysavio.cms.services.resources.Site;

/**
 * Implementation of the Site service specifically designed to handle V1
 *
 */
public class SiteServiceV1 extends AbstractSiteService implements ISiteServiceV1 {

    /**
     * Marks the site as v1 first. A distribution site holding any associated or monitored
     * resources is rejected because v1 has no field for those lists.
     */
    @Override
    boolean isAPIVersionCompatible(Site site) {
        site.setApiVersion(APIVersion.v1);

        //AssociatedResource and Monitored resources is only in v2, and they aren't supported in v1
        if (site instanceof DistributionSite) {
            if (!((DistributionSite) site).getAssociatedResources().isEmpty()) return false;
            if (!((DistributionSite) site).getMonitoredResources().isEmpty()) return false;
        }

        //Everything else is compatible with v1
        return true;
    }

    @Override
    void transformResponseSite(Site site) {
        //In v2, the associated resources is a collection format, which doesn't exist in V1, therefore, we only
        // keep the first entry
        if (site instanceof DistributionSite) {
            DistributionSite dist = (DistributionSite) site;
            if (dist.getAssociatedResources().size() > 0) {
                AssociatedResource associatedResource = dist.getAssociatedResources().get(0);
                dist.setAssociatedGroup(associatedResource.getGroupName());
                dist.setAssociatedResource(associatedResource.getResourceId());
            }

            // Both lists are cleared even when they were empty, so a v1 response never carries the
            // v2 collections.
            dist.setMonitoredResources(null);
            dist.setAssociatedResources(null);
        }

    }
}
