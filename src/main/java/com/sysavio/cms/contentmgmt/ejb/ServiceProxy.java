package com.sysavio.cms.contentmgmt.ejb;

/**
 * Base of the EJB facades that forward every call to a service of the ServiceRegistry. The
 * facades implement the service interfaces, so they carry the service lifecycle too; it does
 * nothing here, because the delegate found in the registry manages its own lifecycle.
 *
 * @param <T> the service interface the facade forwards to
 */
public abstract class ServiceProxy<T> {

	/**
	 * @return the registered service that receives the forwarded calls
	 */
	protected abstract T getService();

	/**
	 * The facade's own class name; it is not registered under it.
	 */
	public String getServiceName() {
		return getClass().getSimpleName();
	}

	public void start() {
	}

	public void stop() {
	}
}
