package com.sysavio.workflow.comm.routing;

/**
 * Creates the routing service that messages to the workflow engine go through. The class is the
 * system property {@value #ROUTING_SERVICE_PROPERTY}, by default the SOAP router.
 */
public class RoutingServiceFactory {

    public static final String ROUTING_SERVICE_PROPERTY = "com.sysavio.workflow.routing.service";
    private static final String DEFAULT_ROUTING_SERVICE = "com.sysavio.watchpoint.routing.SoapRouter";

    public static RoutingServiceFactory newInstance() {
        return new RoutingServiceFactory();
    }

    public IRoutingService createRoutingService() {
        String className = System.getProperty(ROUTING_SERVICE_PROPERTY, DEFAULT_ROUTING_SERVICE);
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = RoutingServiceFactory.class.getClassLoader();
            }
            return (IRoutingService) Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create the routing service " + className, e);
        }
    }
}
