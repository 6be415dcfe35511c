package com.sysavio.neptune.widgettoolkit.client.application;

/**
 * Marker of a client service that one component offers to the others. A component returns its
 * services from Component.listServices; the others find them through the ServiceLoader.
 */
public interface Service {
}
