/*
 * Local stateless EJB that forwards alias-to-XPath lookups and XPath translation to the
 * IMetadataService in the default ServiceRegistry, while answering getServiceName itself with a
 * fixed name.
 */
package com.sysavio.cms.contentmgmt.ejb.metadata;

import com.sysavio.content.metadata.IMetadataService;
import com.sysavio.workflow.core.service.ServiceRegistry;

import javax.ejb.Local;
import javax.ejb.Stateless;

@Stateless
@Local(IMetadataService.class)
public class MetadataService implements IMetadataService
{

	@Override
	public String findFieldXPathByAlias(String alias)
	{
		IMetadataService proxy = getProxy();
		return proxy.findFieldXPathByAlias(alias);
	}

	@Override
	public String getServiceName()
	{
		return "MetadataService";
	}

	/**
	 * Nothing to start or stop, since the bean keeps no state of its own.
	 */
	@Override
	public void start()
	{
	}

	@Override
	public void stop()
	{
	}

	private IMetadataService getProxy()
	{
		// Looked up per call, like the ServiceProxy subclasses, so no reference is held between
		// calls.
		return ServiceRegistry.getDefault().lookup(IMetadataService.class);
	}

	@Override
	public String translateXPath(String xpath)
	{
		IMetadataService proxy = getProxy();
		return proxy.translateXPath(xpath);
	}

}
