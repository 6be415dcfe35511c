/*
 * Provides the ContentManagement service whose start and stop start and stop the object returned
 * by Platform.getPlatform(). Other services, such as the title sync cleanup service, declare
 * @Depends on its object name. That way the container starts it before them, while it waits on the
 * configuration service.
 */
package com.sysavio.cms.contentmgmt.activation;

import com.sysavio.cms.contentmgmt.service.activation.IServiceActivator;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.watchpoint.pmm.boot.Platform;

import javax.ejb.EJB;
import javax.ejb.Local;

import org.jboss.ejb3.annotation.Depends;
import org.jboss.ejb3.annotation.Service;

@Service(objectName = "ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
@Local(IServiceActivator.class)
@Depends(value = "Neptune:service=com.sysavio.neptune.configuration.service.IConfigurationService")
public class ServiceActivator implements IServiceActivatorManagement {
	
	@EJB
	private ILicenseManager licenseManager;

	/**
	 * {@inheritDoc}
	 */
	public void start() throws Exception {
		// Any exception from the platform start propagates out of start.
		Platform.getPlatform().start();
	}

	/**
	 * {@inheritDoc}
	 */
	public void stop() {
		Platform.getPlatform().stop();
	}
}
