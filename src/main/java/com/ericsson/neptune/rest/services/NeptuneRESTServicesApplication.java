/*
 * Builds one instance of each of five REST resources in the constructor and hands them to the
 * JAX-RS runtime as singletons under the "services" path, so each instance serves every request
 * and any state it holds is shared.
 */
package com.ericsson.neptune.rest.services;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * {@link Application} subclass used to deploy all required services.
 */
@ApplicationPath("services")
public class NeptuneRESTServicesApplication extends Application {

    /**
     * Filled only by the constructor and returned as is by getSingletons.
     */
    HashSet<Object> singletons = new HashSet<Object>();
    /**
     * Nothing adds to this set, so getClasses reports no per-request resource classes.
     */
    HashSet<Class<?>> classes = new HashSet<Class<?>>();

    ConfigurationSettingsResource settingsService;
    UsersResource usersService;
    RolesResource rolesService;
    LicenseManagerResource licenseService;
    ComponentManagerResource componentManagerService;

    /**
     * Default constructor.
     */
    public NeptuneRESTServicesApplication() {
        settingsService = new ConfigurationSettingsResource();
        singletons.add(settingsService);

        usersService = new UsersResource();
        singletons.add(usersService);
        
        rolesService = new RolesResource();
        singletons.add(rolesService);
        
        licenseService = new LicenseManagerResource();
        singletons.add(licenseService);
        
        // Registered last; the order of adds does not matter because a HashSet keeps no order.
        componentManagerService = new ComponentManagerResource();
        singletons.add(componentManagerService);

    }

    /* (non-Javadoc)
     * @see javax.ws.rs.core.Application#getClasses()
     */
    @Override
    public Set<Class<?>> getClasses() {
        return classes;
    }

    /* (non-Javadoc)
     * @see javax.ws.rs.core.Application#getSingletons()
     */
    @Override
    public Set<Object> getSingletons() {
        return singletons;
    }
}
