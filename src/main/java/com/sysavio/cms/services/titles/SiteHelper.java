/*
 * Works out when a title was distributed. If the title has its own distribution-site record, that
 * record's status-update time is used, but only when the status is DISTRIBUTED. Otherwise the
 * records found under the title as master are scanned. Null means nothing was distributed.
 */
package com.sysavio.cms.services.titles;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Date;
import java.util.List;

public class SiteHelper {
    private ISiteManager siteManager;
    public SiteHelper() {
        siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
    }
    
    public Date getDistributeDate(long titleId) {
        Date result = null;
        DistributionSiteTitle distributeSiteTitle = siteManager.getDistributionSiteTitle(titleId);
        if (distributeSiteTitle == null) {
            List<DistributionSiteTitle> distributes = siteManager.getDistributionSiteTitlesByMasterTitleId(titleId);
            for(DistributionSiteTitle distribute: distributes) {
                // Keeps the latest DISTRIBUTED time. For example, records distributed at 10:00 and
                // 12:00 plus one pending give 12:00.
                if (distribute.getStatus() == DistributionStatus.DISTRIBUTED
                        && (result == null || result.compareTo(distribute.getStatusUpdatedTime()) < 0)) {
                    result = distribute.getStatusUpdatedTime();
                }
            }
            return result;
        } else {
            if (distributeSiteTitle.getStatus() == DistributionStatus.DISTRIBUTED) {
                result = distributeSiteTitle.getStatusUpdatedTime();
            }
            return result;
        }
    }
}
