package com.sysavio.neptune.widgettoolkit.client.application;

import java.util.List;

/**
 * Finds the services of a type that the components of the application offer.
 */
public interface ServiceLoader {

    /**
     * @return every service of the given type that a component offers to the signed-in user,
     *         never null
     */
    <E extends Service> List<E> loadServices(Class<E> serviceClass);
}
