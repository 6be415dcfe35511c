/*
 * Plugs the workflow area into the portal framework. init reads an optional "geo" flag from the
 * info map. listPortlets builds one factory per home-page portlet the current user may see, all
 * sharing one refresh period. listServices supplies a Title Progress link service. Permissions are
 * checked through ClientAuthorizationManager on each call, so each result reflects the user at the
 * time of that call.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleProgressService;
import com.sysavio.cms.ui.workflow.client.clusterstatus.ClusterNodeStatusPortlet;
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

/**
 * <p>
 * The Workflow component.
 * </p>
 * 
 * 
 */
public class WorkflowComponent extends ComponentBase {
    
    /**
     * The only component name getLink answers; a link requested for any other name gets null.
     */
    private static final String THIS_COMPONENT_NAME = "WatchPoint";
	private final PortletConstants constants = GWT.create(PortletConstants.class);
	/**
	 * When true, listPortlets adds GeoRedundancyPortlet among the resource portlets; settable from
	 * init or directly.
	 */
	private boolean geo;
	
	/**
	 * @return the geo
	 */
	public boolean isGeo() {
		return geo;
	}

	/**
	 * @param geo the geo to set
	 */
	public void setGeo(boolean geo) {
		this.geo = geo;
	}

	@Override
	public void init(EventListenerRegistry eventListenerRegistry, EventSink eventSink, ServiceLoader serviceLoader, Map<String, String> info) {
		super.init(eventListenerRegistry, eventSink, serviceLoader, info);
		// A missing map or key leaves geo as it was; Boolean.parseBoolean gives true only for
		// "true" in any letter case, so other text sets it false.
		if (info != null && info.containsKey("geo"))
		{
			setGeo(Boolean.parseBoolean(info.get("geo")));
		}
	}

	@Override
    public List<PortletFactory> listPortlets(NeptuneSecurity security) {

	    // Without HOME permission the result is null, not an empty list.
	    if (!isAuthorized(Permission.HOME))
	    {
	        return null;
	    }
	    
	    List<PortletFactory> portletFactories = new ArrayList<PortletFactory>();
	    
	    // Stays negative if the entry is missing or can't be parsed.
	    int confRefreshTimeMillis = -1;
	    
	    try
	    {
        // A missing key gives parseInt(null), which throws NumberFormatException and is caught
        // like non-numeric text; a null info map throws inside the try and is caught likewise.
        confRefreshTimeMillis =  Integer.parseInt(info.get("workflow.portlets.refreshTime"));
	    }
	    catch (Exception e)
	    {
	        
	    }
	    
	    // One-minute floor: "30000" or a failed parse (-1) gives 60000, while "120000" stays
	    // 120000.
	    int refreshTimeMillis = confRefreshTimeMillis > 60000 ? confRefreshTimeMillis : 60000;
	    
        if (isAuthorized(Permission.TASKS_PERFORM))
	    {
            // Each portlet is built here, anew on every listPortlets call, and wrapped in a
            // factory that just hands back that instance.
            portletFactories.add(new WorkflowPortletFactory(new UserTaskListPortlet(security, refreshTimeMillis), this));
        }
	    if (isAuthorized(Permission.WORK_ORDERS_VIEW))
	    {
            portletFactories.add(new WorkflowPortletFactory(new WOStatusPortlet(refreshTimeMillis), this));
            portletFactories.add(new WorkflowPortletFactory(new ActiveResourcesPortlet(refreshTimeMillis), this));
        }
        if (isAuthorized(Permission.RESOURCES_VIEW))
        {
        	portletFactories.add(new WorkflowPortletFactory(new ResourceGroupQueueListPortlet(refreshTimeMillis), this));
        	portletFactories.add(new WorkflowPortletFactory(new ResourceListPortlet(refreshTimeMillis), this));
        	
        	// List order depends on geo: when set, this portlet sits between the resource list and
        	// cluster status portlets.
        	if (geo)
            {
            	portletFactories.add(new WorkflowPortletFactory(new GeoRedundancyPortlet(refreshTimeMillis), this));
            }
        	
        	portletFactories.add(new WorkflowPortletFactory(new ClusterNodeStatusPortlet(refreshTimeMillis), this));
        }
        if (isAuthorized(Permission.TASKS_ASSIGN))
        {
            portletFactories.add(new WorkflowPortletFactory(new QueuedUserTasksPortlet(refreshTimeMillis), this));
        }

        return portletFactories;
    }
	
	/**
     * Factory class to instantiate all portlets of the component.
     * 
     */
    private static final class WorkflowPortletFactory implements PortletFactory {

        private final Portlet portlet;
        private WorkflowComponent workflowComponent;

        public WorkflowPortletFactory(Portlet portlet, WorkflowComponent workflowComponent) {
            this.portlet = portlet;
            this.workflowComponent = workflowComponent;

        }

        public Portlet getInstance() {
            return portlet;
        }

        /**
         * No cleanup; the factory keeps returning the same portlet from getInstance.
         */
        public void release(Portlet widget) {
        }

		@Override
		public Component getComponent() {
			
			return workflowComponent;
		}
    }

	@Override
    public <E extends Service> List<E> listServices(Class<E> clazz, NeptuneSecurity security) {

	    // Stays null for any requested class other than ITitleProgressService.
	    List<E> services = null;
	    //Instantiate the implementation of Title Progress Service and return it
	    if(clazz.getName().equalsIgnoreCase(ITitleProgressService.class.getName())) {
	        
	        List<ITitleProgressService> tpServices = new ArrayList<ITitleProgressService>();
	        tpServices.add(new ITitleProgressService() {
	            
	            @Override
	            public com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleProgressService.Hyperlink getLink(
	                    String componentName, String entityName, String sourceId, String titleRevision) {

	                // For a matching name a Hyperlink is always returned; its token is null when
	                // WORK_ORDERS_VIEW is missing or sourceId is null.
	                if (THIS_COMPONENT_NAME.equals(componentName))
	                {
	                    String historyToken = null;

	                    if (isAuthorized(Permission.WORK_ORDERS_VIEW))
	                    {
	                        // Only the text before the first '|' is used as the process id, so
	                        // "42|x" gives Id=42. With no '|', the whole sourceId becomes the
	                        // request key; a null sourceId gives no token.
	                        int index = (sourceId != null) ? sourceId.indexOf('|') : -1;

	                        if (index<0 && sourceId != null) {
	                            historyToken = "Workflow.Work Orders.Search.RequestKey=" + sourceId;
	                        }
	                        else if (index>=0) {
	                            // A leading '|' ("|x") gives an empty process id, so the token
	                            // ends in "Id=" with nothing after it.
	                            String processId = sourceId.substring(0, index);
	                            historyToken = "Workflow.Work Orders.Search.Id=" + processId;
	                        }
	                    }
	                    return new ITitleProgressService.Hyperlink(entityName, historyToken);
	                }

	                return null;
	            }
	        });
	        
	        // Unchecked cast: the class was matched by name, ignoring case, and E is taken to be
	        // ITitleProgressService.
	        services = (List<E>)tpServices;
	    }
	    
	    return services;
	}

    @Override
    public String getName() {

        // Internal identifier, distinct from THIS_COMPONENT_NAME that getLink matches.
        return "WORKFLOW";
    }

    @Override
    public String getDisplayName() {

        return constants.componentDisplayName();
    }
    
    @Override
    public List<MenuItemBase> listTabs(NeptuneSecurity security) {
        
        // The component contributes no tabs; each call returns a new empty list.
        return new ArrayList<MenuItemBase>();
    }
    
    private boolean isAuthorized(Permission permission) {
    	
    	// Checks the single permission whose name comes from Permission.toString().
    	return ClientAuthorizationManager.isAuthorized(new String[] {permission.toString()});
    }
    
	/**
	 * JSNI method: returns variableName unchanged unless it compares equal to undefined with ==,
	 * then returns "No such variable". Since null == undefined in JavaScript, passing a Java null
	 * also gives "No such variable".
	 */
	public static native String getNativeVariableType(String variableName) /*-{
		if (variableName != undefined) {
			return variableName;
		} else {
			return "No such variable";
		}

	}-*/;
}
