package com.sysavio.cms.services;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * CS21: deleting a distribution site by name (POST siteservices/deletedistributionsite?sitename=)
 * looks the site up through the site manager; a name that no site has is answered 200, as a
 * delete already done.
 */
public class SiteManagerServiceIT {

    @Test
    public void unknownSiteNameIsAnsweredAsDeleted() throws Exception {
        ContentRest delete = ContentRest.call("POST", "/siteservices/deletedistributionsite?sitename=it-no-such-site-"
                + System.currentTimeMillis(), "admin", "admin", "application/xml", null);
        assertEquals(delete.toString(), 200, delete.status);
    }
}
