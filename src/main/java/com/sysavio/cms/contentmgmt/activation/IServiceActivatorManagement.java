package com.sysavio.cms.contentmgmt.activation;

import com.sysavio.cms.contentmgmt.service.activation.IServiceActivator;

/**
 * Management interface for the {@link ServiceActivator} class.
 */
public interface IServiceActivatorManagement extends IServiceActivator
{
    /**
     * May throw, so bean start-up fails if the platform cannot start.
     */
    void start() throws Exception;

    void stop();
}
