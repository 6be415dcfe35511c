package com.sysavio.cms.services;

import com.ericsson.cms.sites.core.EntitiesAssociatedException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.neptune.util.InjectionUtil;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

public class SiteManagerService implements ISiteManagerService {

    //Private constants
    private static final Logger logger = Logger.getLogger(SiteManagerService.class);

    /**
     * Site manager service.
     */
    private ISiteManager siteManager;

    @Override
    public Response deleteDistributionSite(String siteName) {
        ISiteManager siteManager = getSiteManager();
        IRuleManager ruleManager = getRuleManager();
        
        // A missing site returns HTTP 200, the same as a successful delete, so repeating the
        // request still reports success.
        Site site = siteManager.getSiteByName(siteName);
        
        // Return HTTP 200 if the site does not exist
        if(site == null)
            return Response.status(Response.Status.OK).type(MediaType.APPLICATION_XML).build();
        
        // Rules are dissociated before the site is deleted. An EntitiesAssociatedException from
        // either step maps to HTTP 500, and any dissociation already done is not undone here.
        try
        {
            //If the site to be deleted is not a distribution site, we return HTTP status 403
            if (site.getType() != SiteType.DISTRIBUTION)
                return Response.status(Response.Status.FORBIDDEN).type(MediaType.APPLICATION_XML).build();
            
            //Dissociate all rules from that site
            ruleManager.dissociateFromSite(site.getId());
            
            //Delete the site now
            siteManager.delete(site.getId());
        
        }catch(EntitiesAssociatedException e)
        {
            logger.error(e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.APPLICATION_XML).build();
        }
        
        //Return HTTP 200 to indicate successful deletion
        return Response.status(Response.Status.OK).type(MediaType.APPLICATION_XML).build();
    }
    
    /**
     * Get an instance of the site manager service and store it in a local 
     * variable for future use by the service.
     *
     * @return An instance of the site manager.
     */
    private synchronized ISiteManager getSiteManager()  {
        // The lookup runs only on the first call and later calls reuse the stored instance.
        // Synchronization keeps concurrent first calls from storing different instances.
        if ( siteManager == null ) {
            siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
        }
        return siteManager;
    }
    
    /**
     * Get an instance of the rule manager service.
     * 
     * @return An instance of the rule manager
     */
    private synchronized IRuleManager getRuleManager()
    {
        // Unlike the site manager, this lookup runs on every call and is not stored.
        IRuleManager ruleManager =  
            InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
            return ruleManager;
    }
}

// End of file: SiteManagerService.java
