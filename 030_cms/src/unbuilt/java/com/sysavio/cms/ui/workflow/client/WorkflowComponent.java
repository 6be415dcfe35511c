/*
 * Plugs the workflow area into the widget toolkit's component model. init reads an optional "geo"
 * flag from the info map, so it has to run before listPortlets for that flag to matter.
 * listPortlets checks permissions one at a time and returns a factory for each allowed portlet,
 * all sharing one refresh period read from configuration. listServices hands out a title-progress
 * service whose links point at work-order search history tokens, and every permission check goes
 * through isAuthorized.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleProgressService;
import com.sysavio.cms.ui.workflow.client.geo.GeoRedundancyPortlet;
import com.sysavio.cms.ui.workflow.client.portlet.ActiveResourcesPortlet;
import com.sysavio.cms.ui.workflow.client.portlet.QueuedUserTasksPortlet;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.component.Component;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkflowComponent extends ComponentBase
{
	/**
	 * Only links asked for under this component name get a hyperlink from getLink; any other name
	 * yields null.
	 */
	private static final String THIS_COMPONENT_NAME = "WatchPoint";
    private final PortletConstants constants = (PortletConstants)GWT.create(PortletConstants.class);
    
    /**
     * False unless init finds a "geo" entry; when true and RESOURCES_VIEW is granted, listPortlets
     * also adds the geo-redundancy portlet.
     */
    private boolean geo;
    
    public boolean isGeo() {
		return geo;
	}

	public void setGeo(boolean geo) {
		this.geo = geo;
	}

	@Override
    public void init(EventListenerRegistry eventListenerRegistry, EventSink eventSink, ServiceLoader serviceLoader, Map<String, String> info)
    {
        super.init(eventListenerRegistry, eventSink, serviceLoader, info);
        
        // An absent key leaves geo as it was; a present key goes through Boolean.parseBoolean, so
        // only "true" in any letter case gives true, and any other text or a null value gives
        // false.
        if (info != null && info.containsKey("geo"))
        	setGeo(Boolean.parseBoolean(info.get("geo")));
    }
    
    @Override
    public List<PortletFactory>listPortlets(NeptuneSecurity security)
    {
        // The component must be visible in Home Page
        if (!isAuthorized(Permission.HOME)) return null;
        
        List<PortletFactory> portletFactories = new ArrayList<PortletFactory>();
        
        // -1 is kept when the key is missing or not a whole number, since Integer.parseInt throws
        // on null or bad text and the catch swallows it; the floor below then replaces it.
        int confRefreshTimeMillis = -1;
        
        try{
        	confRefreshTimeMillis = Integer.parseInt((String) info.get("workflow.portlets.refreshTime"));
        }catch(Exception e){}
        
        // Periods at or below one minute are raised to 60000 ms: "30000" or -1 gives 60000, while
        // "120000" stays 120000.
        final int refreshTimeMillis = confRefreshTimeMillis > 60000 ? confRefreshTimeMillis : 60000; 
        
        // TASKS_PERFORM permission controls the display of the User Task List portlet
        if (isAuthorized(Permission.TASKS_PERFORM))
        	portletFactories.add(new WorkflowPortletFactory(new UserTaskListPortlet(refreshTimeMillis), this));
        
        // WORK_ORDERS_VIEW permission controls the display of the Work Order Status portlet
        if (isAuthorized(Permission.WORK_ORDERS_VIEW))
        {
        	// The order of these adds fixes the order of the returned list, and each factory wraps
        	// a portlet built now, once per listPortlets call.
        	portletFactories.add(new WorkflowPortletFactory(new WOStatusPortlet(refreshTimeMillis), this));
        	// display the Active Resources portlet if the user has permission to view Work Orders
        	portletFactories.add(new WorkflowPortletFactory(new ActiveResourcesPortlet(refreshTimeMillis), this));
        }
        
        // RESOURCES_VIEW permission controls the display of the Resource Queue Status and Resource Status portlets
        if (isAuthorized(Permission.RESOURCES_VIEW))
        {
        	portletFactories.add(new WorkflowPortletFactory(new ResourceGroupQueueListPortlet(refreshTimeMillis), this));
        	portletFactories.add(new WorkflowPortletFactory(new ResourceListPortlet(refreshTimeMillis), this));
        	
        	if (geo)
        		portletFactories.add(new WorkflowPortletFactory(new GeoRedundancyPortlet(refreshTimeMillis), this));
        }
        
        // TASKS_ASSIGN permission controls the display of the Queued User Tasks portlet
        if (isAuthorized(Permission.TASKS_ASSIGN))
        	portletFactories.add(new WorkflowPortletFactory(new QueuedUserTasksPortlet(refreshTimeMillis), this));
        
        return portletFactories;
    }
    
    /**
     * JSNI call returning the JavaScript typeof of the host window's property with this name, for
     * example "undefined" when no such property exists.
     */
    public static native String getNativeVariableType(String name) /*-{
		return typeof $wnd[name];
	}-*/;

    /**
     * Every call builds a new anonymous service instance. For this component's name it always
     * returns a Hyperlink labelled with entityName; the token stays null when WORK_ORDERS_VIEW is
     * missing or sourceId is null.
     */
    public ITitleProgressService getITitleProgressService() {
    	return new ITitleProgressService() {
			public Hyperlink getLink(String componentName, String entityName,
					String sourceId, String titleRevision)
			{
				if (THIS_COMPONENT_NAME.equals(componentName))
				{
					String historyToken = null;
				
					if (isAuthorized(Permission.WORK_ORDERS_VIEW)) {
						// A sourceId without '|' is used whole as a request key, e.g. "1234" gives
						// "...RequestKey=1234"; otherwise the text before the first '|' is the
						// process id, e.g. "77|a|b" gives "...Id=77".
						if (sourceId != null && sourceId.indexOf('|') < 0) {
							historyToken = "Workflow.Work Orders.Search.RequestKey=" + sourceId;
						} else if (sourceId != null) {
							// Determine process ID by parsing sourceId
							String processId = sourceId.substring(0, sourceId.indexOf('|'));
							historyToken = "Workflow.Work Orders.Search.Id=" + processId;
						}
					}
					return new Hyperlink(entityName, historyToken);
				}
				else return null;
			}
		};
    }
    
    @Override
    public <E extends Service> List<E>listServices(Class<E> clazz, NeptuneSecurity security)
    {
    	// Class names are compared ignoring case, and any other service type gets null. The
    	// unchecked cast holds because E is the title-progress type in this branch.
    	if (clazz.getName().equalsIgnoreCase(ITitleProgressService.class.getName()))
    	{
    		List<ITitleProgressService> tpServices = new ArrayList<ITitleProgressService>();
    		tpServices.add(getITitleProgressService());
    		return (List<E>) tpServices;
    	}
    	else return null;
    }
    
	public List<MenuItemBase> listTabs(NeptuneSecurity security) {
		return new ArrayList<MenuItemBase>();
	}
	
	/*
	 * Utility method checks if the user is authorized by the specified permission.
	 */
	private boolean isAuthorized(Permission permission)
	{
		return ClientAuthorizationManager.isAuthorized(new String[] { permission.toString() });
	}
	
	/**
	 * Holds one portlet built ahead of time: getInstance hands back that same instance on every
	 * call and release does nothing, so the portlet's lifetime is not tied to these factory calls.
	 */
	private static final class WorkflowPortletFactory implements PortletFactory
	{
		private final Portlet portlet;
		private WorkflowComponent workflowComponent;

		public WorkflowPortletFactory(Portlet portlet, WorkflowComponent workflowComponent)
		{
			this.portlet = portlet;
			this.workflowComponent = workflowComponent;
		}

		public Portlet getInstance()
		{
			return portlet;
		}

		public void release(Portlet widget) {}

		public Component getComponent() {
			return workflowComponent;
		}
	}

    public String getName() {
        return "WORKFLOW";
    }

    public String getDisplayName() {
        return constants.componentDisplayName();
    }   
}
