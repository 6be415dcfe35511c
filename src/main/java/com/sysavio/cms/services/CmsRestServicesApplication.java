/*
 * Declares the JAX-RS application rooted at "/" and tells the runtime what to serve. The
 * constructor fills two sets: resource instances it builds itself, and exception mapper classes
 * the runtime builds. getSingletons and getClasses return those sets. The class is a stateless EJB
 * marked as depending on the named service activator bean, so the container is asked to start that
 * bean first.
 */
package com.sysavio.cms.services;

import com.sysavio.cms.services.cis.CISService;
import com.sysavio.cms.services.health.CMSHealthService;
import com.sysavio.cms.services.lookupkey.LookupKeyService;
import com.sysavio.cms.services.mso.MSOService;
import com.sysavio.cms.services.orchestrator.EventResource;
import com.sysavio.cms.services.partner.PartnerService;
import com.sysavio.cms.services.resourcemanagement.ResourceService;
import com.sysavio.cms.services.site.SiteServiceV1;
import com.sysavio.cms.services.site.SiteServiceV2;
import com.sysavio.cms.services.snmp.SnmpSubagentService;
import com.sysavio.cms.services.tenant.TenantService;
import com.sysavio.cms.services.titles.CategoryService;
import com.sysavio.cms.services.titles.TitleServiceNG;
import com.sysavio.cms.services.titles.TitlesService;
import com.sysavio.cms.services.workorder.WorkorderService;

import java.util.HashSet;
import java.util.Set;

import javax.ejb.DependsOn;
import javax.ejb.Stateless;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@Stateless
@ApplicationPath("/")
@DependsOn("ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
public class CmsRestServicesApplication extends Application {

    /**
     * Each object in this set serves every request, so these resources should not keep per-request
     * state in their fields.
     */
    HashSet<Object> singletons  = new HashSet<Object>();
    /**
     * Holds only exception mappers, which the runtime consults when a resource throws the
     * exception type each one maps.
     */
    HashSet<Class<?>> classes = new HashSet<Class<?>>();  

    // Mime types
    public final static String XML_MIMETYPE = "application/xml"; 
    public final static String JSON_MIMETYPE = "application/json";

    
    /**
     * Builds both sets once, at construction; the getters below return these same live sets, not
     * copies.
     */
    public CmsRestServicesApplication() {
        // our single instance of services
        singletons.add(new RulesService());
        singletons.add(new CustomFieldsService());
        singletons.add(new TitlesService());
        singletons.add(new ContentClassService());
        singletons.add(new RulesUtilities());
        singletons.add(new SiteServiceV1());
        singletons.add(new SiteServiceV2());
        singletons.add(new TitleServiceNG());
        singletons.add(new CategoryService());
        singletons.add(new WorkorderService());
        singletons.add(new ResourceService());
        singletons.add(new TenantService());
        singletons.add(new PartnerService());
        singletons.add(new CMSHealthService());
        singletons.add(new LookupKeyService());
        singletons.add(new RuleServiceNG());    
        singletons.add(new CISService());
        singletons.add(new EventResource());
        // the MSO and SNMP resources of the 032 application and the delete-site-by-name service
        singletons.add(new MSOService());
        singletons.add(new SnmpSubagentService());
        // This is the last resource added; a resource missing from this set and from the classes
        // set is not registered by this application.
        singletons.add(new SiteManagerService());
        
        // These are registered as classes, so the JAX-RS runtime creates them itself; unlike the
        // singletons above, no instance is built here.
        classes.add(AuthorizationExceptionMapper.class);
        classes.add(InvalidScheduleExceptionMapper.class);
        classes.add(ScheduleExpiredExceptionMapper.class);
    }
    
    /**
     * The runtime reads this set during deployment, so changes to it made after startup have no
     * effect on what is registered.
     */
    @Override
    public Set<Class<?>> getClasses() {
        return this.classes;
    }

    /**
     * Paired with getClasses: the runtime uses instances from here as they are and creates the
     * classes from the other set itself.
     */
    @Override
    public Set<Object> getSingletons() {
        return this.singletons;
    }
}
