/*
 * Registers four content services in the shared ServiceRegistry and starts them, then starts the
 * platform; shutdown runs in reverse, stopping the platform first and then stopping and
 * unregistering each service. As a startup singleton it is created once the configuration service
 * bean exists.
 */
package com.sysavio.cms.contentmgmt.activation;

import com.sysavio.cms.contentmgmt.service.activation.IServiceActivator;
import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;
import com.sysavio.content.contentclass.service.CustomFieldManager;
import com.sysavio.content.lookupkey.hibernate.LookupKeyManagerHibernate;
import com.sysavio.content.metadata.FieldAliasMetadataService;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.watchpoint.pmm.boot.Platform;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.Startup;

@Singleton(name = "ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
@Local(IServiceActivator.class)
@DependsOn("Neptune:service=com.sysavio.neptune.configuration.service.IConfigurationService")
@Startup
public class ServiceActivator implements IServiceActivatorManagement
{  
    @EJB
    private ILicenseManager licenseManager;

    // The content services that the EJB proxies find in the ServiceRegistry.
    private final Service[] contentServices = { new ContentClassServiceHibernate(), new LookupKeyManagerHibernate(),
          new FieldAliasMetadataService(), new CustomFieldManager() };
    
    @Override
    @PostConstruct
    public void start() throws Exception
    {
       for (Service service : contentServices)
       {
          // Registration precedes start(), so each service can already be found by name while it
          // is starting.
          ServiceRegistry.getDefault().register(service.getServiceName(), service);
          service.start();
       }
       // The platform starts only after every content service has started; if any start() throws,
       // the loop ends there and the platform is never started.
       Platform.getPlatform().start();
    }

    @Override
    @PreDestroy
    public void stop()
    {    
       // The platform is stopped first, mirroring start, so it shuts down while the content
       // services are still registered and running.
       Platform.getPlatform().stop();
       for (Service service : contentServices)
       {
          service.stop();
          ServiceRegistry.getDefault().unregister(service);
       }
    }
}
