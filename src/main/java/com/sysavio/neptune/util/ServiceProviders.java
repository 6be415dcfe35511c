package com.sysavio.neptune.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.apache.log4j.Logger;

/**
 * Loads the implementations of a service interface listed in META-INF/services, skipping (and
 * logging) an entry that cannot be loaded so that the others still serve.
 */
public final class ServiceProviders {

    private static final Logger logger = Logger.getLogger(ServiceProviders.class);

    private ServiceProviders() {
    }

    public static <T> List<T> load(Class<T> service) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ServiceProviders.class.getClassLoader();
        }
        List<T> providers = new ArrayList<T>();
        Iterator<T> iterator = ServiceLoader.load(service, loader).iterator();
        while (true) {
            try {
                if (!iterator.hasNext()) {
                    break;
                }
                providers.add(iterator.next());
            } catch (ServiceConfigurationError e) {
                logger.error("An implementation of " + service.getName() + " cannot be loaded", e);
            }
        }
        return providers;
    }
}
