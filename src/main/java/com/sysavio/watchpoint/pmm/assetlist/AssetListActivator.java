package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.watchpoint.pmm.assetlist.template.AssetListTemplateProvider;
import com.sysavio.watchpoint.pmm.entities.TitleList;
import com.sysavio.watchpoint.pmm.schedule.DistSchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.IDistSchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.SchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.notify.IScheduleNotifier;
import com.sysavio.watchpoint.pmm.schedule.notify.ScheduleNotifierService;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchService;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * Responsible for registering the available services accessed by the controller and
 * service layers.
 *
 */
public class AssetListActivator
{
    /**
     * Registers and starts each service in turn; stop() must undo them in the reverse of this
     * order.
     */
    public void start()
    {
        // Schedule Management
        addService(new SchedulePersistenceService());
        addService(new DistSchedulePersistenceService());
        addService(new ScheduleSearchService());
        addService(new ScheduleNotifierService());

        // Composite
        AssetListPersistenceService<TitleList> titleListPersistenceService = new AssetListPersistenceService<TitleList>("TitleList Persistence Service");
        // These two are found again by name in stop(), so the names given here must match the
        // strings used there.
        addService(titleListPersistenceService);
        AssetListSearchService<TitleList> titleListSearchService = new AssetListSearchService<TitleList>("TitleList Search Service");
        addService(titleListSearchService);

        addService(new AssetListTemplateProvider());
    }
    
    /**
     * Stops and unregisters the services in reverse order of registration.
     */
    public void stop()
    {
        removeService(IAssetListTemplateProvider.class);

        // remove Composite Services
        removeService("TitleList Search Service");
        removeService("TitleList Persistence Service");

        // remove Schedule Management
        removeService(IScheduleNotifier.class);
        removeService(IScheduleSearchService.class);
        removeService(IDistSchedulePersistenceService.class);
        removeService(ISchedulePersistenceService.class);
    }
    
    /**
     * Register and start service
     * @param service Service to register and start
     */
    private void addService(Service service)
    {
        // The service is registered before it starts, so if start() throws it stays in the
        // registry.
        ServiceRegistry.getDefault().register(service.getServiceName(), service);
        service.start();
    }

    /**
     * Retrieve, stop, and unregister a service based on an interface class
     * @param clazz Interface of Service to stop and remove
     */
    private void removeService(Class<? extends Service> clazz)
    {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        Service service = registry.lookup(clazz);

        // A missing service is skipped, so stop() still works when start() failed part way or
        // stop() runs twice.
        if (service!=null)
        {
            // Mirrors addService() in reverse: stop first, then unregister.
            service.stop();
            registry.unregister(service);
        }
    }

    /**
     * Retrieve, stop, and unregister a service based on its name
     * @param serviceName Name of service to stop and remove
     */
    private void removeService(String serviceName)
    {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        Service service = registry.lookup(serviceName);

        if (service!=null)
        {
            service.stop();
            registry.unregister(service);
        }
    }

}
