package com.sysavio.workflow.core.service;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Registry of the services of this node. Services are registered by name and looked up by name or
 * by a type they implement.
 */
public class ServiceRegistry {

    private static final Logger logger = Logger.getLogger(ServiceRegistry.class);
    private static final ServiceRegistry DEFAULT = new ServiceRegistry();

    private final Map<String, Service> services = new ConcurrentHashMap<String, Service>();

    /** The registry of this class loader. */
    public static ServiceRegistry getDefault() {
        return DEFAULT;
    }

    /**
     * Registers a service under the given name, replacing any service registered under it before.
     */
    public void register(String name, Service service) {
        if (name == null || service == null) {
            throw new IllegalArgumentException("A service needs a name and an instance");
        }
        Service previous = services.put(name, service);
        if (previous != null && previous != service) {
            logger.warn("Service " + name + " replaced " + previous.getClass().getName());
        }
        logger.debug("Registered service " + name + " (" + service.getClass().getName() + ")");
    }

    /** Removes the given service, whatever name it was registered under. */
    public void unregister(Service service) {
        services.values().remove(service);
    }

    /** The service registered under the given name, or null. */
    public Service lookup(String name) {
        return name == null ? null : services.get(name);
    }

    /**
     * A registered service that implements the given type, or null. Where several do, the one
     * registered under the type's name comes first.
     */
    public <T> T lookup(Class<T> type) {
        Service named = services.get(type.getName());
        if (type.isInstance(named)) {
            return type.cast(named);
        }
        for (Service service : new ArrayList<Service>(services.values())) {
            if (type.isInstance(service)) {
                return type.cast(service);
            }
        }
        return null;
    }
}
