package com.sysavio.cms.services;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Interface for the SiteManagerService - the web service for managing
 * the sites in the CMS Manager. This service defines sitemanager 
 * specific methods.
 */
@Path("siteservices")
public interface ISiteManagerService {

    /**
     * Delete a distribution site by name. Automatically deletes all 
     * association from categories/rules to the site.
     * 
     * @param siteName        name of the site to delete
     * 
     * @return        an XML response whose HTTP status indicates success or failure
     */
    @Path("deletedistributionsite")
    @POST
    @Produces( MediaType.APPLICATION_XML )
    Response deleteDistributionSite(@QueryParam("sitename")String siteName);

}

// End of file: ISiteManagerService.java
