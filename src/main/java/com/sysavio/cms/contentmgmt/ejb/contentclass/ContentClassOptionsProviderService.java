/*
 * Forwards the single content-class options call, keyed by user name, to the
 * IContentClassOptionsProvider that ServiceRegistry.getDefault() returns, looking it up afresh
 * each time. The bean keeps no state, so start and stop have nothing to do.
 */
package com.sysavio.cms.contentmgmt.ejb.contentclass;

import com.sysavio.content.contentclass.service.IContentClassOptionsProvider;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Map;

import javax.ejb.Local;
import javax.ejb.Stateless;

@Local(IContentClassOptionsProvider.class)
@Stateless
public class ContentClassOptionsProviderService implements IContentClassOptionsProvider {

	private IContentClassOptionsProvider getProxy() {
		return ServiceRegistry.getDefault().lookup(IContentClassOptionsProvider.class);
	}
	
	public String getServiceName() {
		return "ContentClassOptionsProvider";
	}

	public void start() {
	}


	public void stop() {
	}

	@Override
	public Map<Long, String> getContentClasses(String userName) {
		IContentClassOptionsProvider proxy = getProxy();
		return proxy.getContentClasses(userName);		
	}

}
