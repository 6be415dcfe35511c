/*
 * Registers the REST resources and providers with the JAX-RS runtime at the root path. The
 * constructor fills two sets once: ready-made service objects that the runtime uses as shared
 * singletons, and provider classes that the runtime instantiates itself. getSingletons and
 * getClasses hand back those same sets, so whatever the constructor adds is what gets deployed.
 * The class is a stateless bean that declares a dependency on the named content-management
 * service.
 */
package com.sysavio.cms.services;

import com.sysavio.cms.services.health.CMSHealthService;
import com.sysavio.cms.services.lookupkey.LookupKeyService;
import com.sysavio.cms.services.mso.MSOService;
import com.sysavio.cms.services.partner.PartnerService;
import com.sysavio.cms.services.resourcemanagement.ResourceService;
import com.sysavio.cms.services.site.SiteService;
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
     * Resource objects built once in the constructor; being a HashSet, it keeps one entry per
     * equal object, so a duplicate add is silently dropped.
     */
    HashSet<Object> singletons = new HashSet<Object>();
    /**
     * Provider classes, which the runtime instantiates itself, unlike the ready-made objects in
     * singletons.
     */
    HashSet<Class<?>> classes = new HashSet<Class<?>>();

    public final static String XML_MIMETYPE = "application/xml";
    public final static String JSON_MIMETYPE = "application/json";

    /**
     * Every resource is constructed eagerly here, so an exception from any one constructor stops
     * this application object from being created.
     */
    public CmsRestServicesApplication() {
        singletons.add(new RulesService());
        singletons.add(new CustomFieldsService());
        singletons.add(new TitlesService());
        singletons.add(new ContentClassService());
        singletons.add(new RulesUtilities());
        singletons.add(new MSOService());
        singletons.add(new SiteService());
        singletons.add(new TitleServiceNG());
        singletons.add(new CategoryService());
        singletons.add(new WorkorderService());
        singletons.add(new ResourceService());
        singletons.add(new TenantService());
        singletons.add(new PartnerService());
        singletons.add(new SnmpSubagentService());
        singletons.add(new CMSHealthService());
        singletons.add(new LookupKeyService());
        singletons.add(new RuleServiceNG());


        classes.add(AuthorizationExceptionMapper.class);
        classes.add(InvalidScheduleExceptionMapper.class);
        classes.add(ScheduleExpiredExceptionMapper.class);
    }

    /*
     * @see javax.ws.rs.core.Application#getClasses() Setup Providers for RESTEasy
     */
    @Override
    public Set<Class<?>> getClasses() {

        return classes;
    }

    /**
     * Returns the live set, not a copy, so a caller that changes it changes what this application
     * registers.
     */
    public Set<Object> getSingletons() {
        return singletons;
    }

}
