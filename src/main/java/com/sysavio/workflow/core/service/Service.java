package com.sysavio.workflow.core.service;

/**
 * A named service that the {@link ServiceRegistry} holds; whoever registers it starts and stops it.
 */
public interface Service {

    /** Name under which the service is registered. */
    String getServiceName();

    void start();

    void stop();
}
