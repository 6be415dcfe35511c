/*
 * Provides the workflow component of a portal application: it builds permission-filtered dashboard
 * portlets, offers a title-progress link service, and turns browser history tokens into workflow
 * pages shown in an iframe. init reads configuration and registers the component for history
 * changes. History tokens beginning with "Workflow", including those produced by the link service,
 * come back through onValueChange and changePage. getUrl maps each token to a server URL, and
 * changePage replaces the portal's center content with a frame loading that URL. Permission checks
 * go through ClientAuthorizationManager, one permission at a time.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Random;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleProgressService;
import com.sysavio.cms.ui.workflow.client.clusterstatus.ClusterNodeStatusPortlet;
import com.sysavio.cms.ui.workflow.client.geo.GeoRedundancyPortlet;
import com.sysavio.cms.ui.workflow.client.portlet.ActiveResourcesPortlet;
import com.sysavio.cms.ui.workflow.client.portlet.QueuedUserTasksPortlet;
import com.sysavio.neptune.ui.framework.client.application.TreeTabPanel;
import com.sysavio.neptune.ui.local.client.NeptuneApplicationImpl;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.component.Component;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.AutosizeFrame;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This is the entry point for accessing the workflow component.
 * 
 */
public class WorkflowComponent extends ComponentBase implements ValueChangeHandler<String>   {

    /**
     * Indicates if this component is provided for c3 geo-redundancy instance.
     */
    private boolean geo;
    
    /**
     * Obtained through GWT deferred binding, so the display name comes from the localized
     * constants interface.
     */
    private final PortletConstants constants = (PortletConstants) GWT.create(PortletConstants.class);

    /**
     * Component name that getLink answers for; links requested for any other component name get
     * null.
     */
    private final static String THIS_COMPONENT_NAME = "WatchPoint";

	public boolean isGeo() {
        return geo;
    }

    public void setGeo(boolean geo) {
        this.geo = geo;
    }
    
    /**
     * @see com.sysavio.neptune.widgettoolkit.client.component.ComponentBase#init(com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry, com.sysavio.neptune.widgettoolkit.client.event.EventSink, com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader, java.util.Map)
     */
    public void init(EventListenerRegistry eventListenerRegistry, 
            EventSink eventSink, ServiceLoader serviceLoader, Map<String, String> info) {
        // The superclass runs first so that its setup is complete before the geo flag is read and
        // the history handler is added.
        super.init(eventListenerRegistry, eventSink, serviceLoader, info);
       
        // With no info map, or no "geo" key, the flag stays false; Boolean.parseBoolean gives true
        // only for "true" in any letter case.
        if (info != null) {
            if (info.containsKey("geo"))
                setGeo(Boolean.parseBoolean(info.get("geo")));
        }
        
        // From here on every history change reaches onValueChange, so tokens from hyperlinks built
        // in getLink open pages in this component.
        History.addValueChangeHandler(this);
    }

	/**
     * @see com.sysavio.neptune.widgettoolkit.client.component.Component#listPortlets(com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity)
     */
    public List<PortletFactory> listPortlets(NeptuneSecurity security) {
        // A user without the HOME permission gets null, not an empty list.
        if (!isAuthorized(Permission.HOME))
            return null;

        List<PortletFactory> portletFactories = new ArrayList<PortletFactory>();

        int confRefreshTimeMillis = -1;
        try {
            // A missing or non-numeric setting makes parseInt throw, the exception is swallowed,
            // and the value stays -1.
            confRefreshTimeMillis = Integer.parseInt(info.get("workflow.portlets.refreshTime"));
        }
        catch (Exception e) {
        }
        // Enforces a floor of one minute: -1 or 30000 becomes 60000, while 120000 stays 120000.
        final int refreshTimeMillis = (confRefreshTimeMillis > 60000 ? confRefreshTimeMillis : 60000);

        if (isAuthorized(Permission.TASKS_PERFORM)) {
            portletFactories.add(new WorkflowPortletFactory(new UserTaskListPortlet(refreshTimeMillis), this));
        }

        if (isAuthorized(Permission.WORK_ORDERS_VIEW)) {
            portletFactories.add(new WorkflowPortletFactory(new WOStatusPortlet(refreshTimeMillis), this));
            portletFactories.add(new WorkflowPortletFactory(new ActiveResourcesPortlet(refreshTimeMillis), this));
        }

        if (isAuthorized(Permission.RESOURCES_VIEW)) {
            portletFactories.add(new WorkflowPortletFactory(new ResourceGroupQueueListPortlet(refreshTimeMillis),this));
            portletFactories.add(new WorkflowPortletFactory(new ResourceListPortlet(refreshTimeMillis), this));
            
            // The geo-redundancy portlet is offered only when init set the geo flag and the user
            // may also view resources.
            if (geo) {
                portletFactories.add(new WorkflowPortletFactory(new GeoRedundancyPortlet(refreshTimeMillis), this));
            }
            
            portletFactories.add(new WorkflowPortletFactory(new ClusterNodeStatusPortlet(refreshTimeMillis), this));
        }

        if (isAuthorized(Permission.TASKS_ASSIGN)) {
            portletFactories.add(new WorkflowPortletFactory(new QueuedUserTasksPortlet(refreshTimeMillis), this));
        }

        return portletFactories;
    }

   
    /**
     * Hands out a single portlet instance owned by this component.
     */
    private static final class WorkflowPortletFactory implements PortletFactory {
        /**
         * The same portlet object is returned on every getInstance call, so each factory stands
         * for exactly one portlet.
         */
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
         * Does nothing, so a released portlet is kept and handed out again by getInstance.
         */
        public void release(Portlet widget) {
        }
        
        public Component getComponent(){
        	return workflowComponent;
        }
    }
    
	/**
	 * JSNI method that evaluates "typeof <namespace>.prototype.constructor.name" in the host
	 * window and returns the resulting type string; if the evaluation throws, it shows an alert
	 * and returns "error".
	 */
	public static native String getNativeVariableType(String classNamespace) /*-{
    	var classType;
    	try {
        	classType = $wnd.eval("typeof " + classNamespace+".prototype.constructor.name");
    	} catch (err) {
        	$wnd.alert("error occered in getNativeVariableType"+classNamespace);
        	classType = "error";
    	}
    	return classType;
	}-*/;

	/**
	 * @see
	 * com.sysavio.neptune.widgettoolkit.client.component.Component#listServices
	 * (java.lang.Class,
	 * com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity)
	 */
    public <E extends Service> List<E> listServices(Class<E> clazz, NeptuneSecurity security) {
         // Service types are matched by fully qualified class name, ignoring case; any other type
         // falls through to null.
         if (clazz.getName().equalsIgnoreCase(ITitleProgressService.class.getName())) {
             final List<ITitleProgressService> tpServices = new ArrayList<ITitleProgressService>();
             tpServices.add(new ITitleProgressService() {
                 
                 @Override
                 public Hyperlink getLink(String componentName, String entityName, String sourceFilterId, String titleRevision) {
                     if (THIS_COMPONENT_NAME.equals(componentName)) {

                         String historyToken = null;
                         // Without WORK_ORDERS_VIEW the token stays null, but a hyperlink showing
                         // the entity name is still returned.
                         if (isAuthorized(Permission.WORK_ORDERS_VIEW)) {
                             // Example: "1234|x" gives index 4 and the token "Workflow.Work
                             // Orders.Search.Id=1234", while "ABC" gives
                             // "...Search.RequestKey=ABC"; a null id also takes the RequestKey
                             // branch and is concatenated as "null".
                             int index = sourceFilterId != null ? sourceFilterId.indexOf('|') : -1;
                             if (index < 0) {
                                 historyToken =	"Workflow.Work Orders.Search.RequestKey=" + sourceFilterId;
                             } else {
                                 String processId = sourceFilterId.substring(0, index);
                                 historyToken = "Workflow.Work Orders.Search.Id=" + processId;
                             }
                         }
                         return new Hyperlink(entityName, historyToken);
                     } else {
                         return null;
                     }
                 }
                 
             });
             // The raw double cast is needed because the list's element type is fixed to
             // ITitleProgressService; it matches only because clazz was checked by name above.
             return (List<E>) (List) tpServices;
         }
         return null;
     }

    /**
     * @see com.sysavio.neptune.widgettoolkit.client.component.Component#listTabs(com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity)
     */
    public List<MenuItemBase> listTabs(NeptuneSecurity security) {
        // No tabs are contributed; callers always get an empty, modifiable list.
        List<MenuItemBase> list = new ArrayList<MenuItemBase>();

        return list;
    }

    /**
     * Builds the frame right away but loads its URL only when the menu item's anchor changes,
     * adding a fresh random parameter each time.
     */
    private void addPanelToGroup(List<MenuItemBase> group, final String url, String menuName) {
        final AutosizeFrame panel = createFrame();

        WidgetMenuItem.AnchorChangeListener anchorChangeListener = new WidgetMenuItem.AnchorChangeListener() {
            public void anchorChanged(String anchor) {
                showFrame(panel, url);
            }
        };

        MenuItemBase menuItem = new WidgetMenuItem(menuName, panel, anchorChangeListener);

        group.add(menuItem);
    }

    private AutosizeFrame createFrame() {
        AutosizeFrame frame = new AutosizeFrame();

        return frame;
    }

    private void showFrame(AutosizeFrame frame, String frameURL) {
    	
		/*
		 * We need to add a random number to the detail URL. If we don't,
		 * clicking on the same menu item over and over again may not reload
		 * anything in the IFrame because the URL is the same. This is
		 * widely inconsistent among browser vendors as to whether they will
		 * reload content from a URL or use the previously loaded content.
		 */
		String randomizer = "&random=" + getRandom();
		
		// A URL that has no "?" yet gets one first, which yields "page?&random=..."; an existing
		// query string just gets the extra parameter.
		if (frameURL.contains("?"))
			frameURL += randomizer;
		else
			frameURL += "?" + randomizer;

    	frame.setVisible(true);
    	frame.setUrl(frameURL);
    }

    private String getRandom() {
        return String.valueOf(Random.nextDouble());
    }

    private boolean isAuthorized(Permission permission) {
        // Wraps the enum constant's string form in a single-element array, so only that one
        // permission is checked.
        return ClientAuthorizationManager.isAuthorized(new String[] { permission.toString() });
    }
    
	@Override
    public String getName() {
        // Internal identifier, kept apart from the localized name returned by getDisplayName.
        return "WORKFLOW";
    }

	@Override
    public String getDisplayName() {
        return constants.componentDisplayName();
    }
	
	public void onValueChange(ValueChangeEvent<String> event) {
		// Reads the current token from History instead of the event value.
		changePage(History.getToken());
	}
	
	private void changePage(String token) {
		// The frame is created before the prefix check, so non-workflow tokens also create one and
		// then discard it.
		AutosizeFrame panel = new AutosizeFrame();
		// Tokens from other components are ignored, leaving the page as it is.
		if (!token.startsWith("Workflow") ) {
			return;
		}
		
		String url = getUrl(token);
		
		// The cast goes through Object because getContentWidget and getHomeWidgetFactory are
		// available only on the concrete implementation.
		NeptuneApplicationImpl nImpl = (NeptuneApplicationImpl)((Object)NeptuneApplication.getApplication());
		TreeTabPanel contentWidget = nImpl.getContentWidget();
        	
		SimpleContainer centerContainer = null;
		if (contentWidget != null) 
           	centerContainer = contentWidget.getCenterContainer();
        	
        // If the content widget or its center container is missing, nothing is replaced and the
        // new frame is dropped.
        if (centerContainer != null) {
	           	panel.setUrl(url);

	           	// The current factory is detached and the home portal cleared before the container
	           	// is emptied, so the frame ends up as the container's only child.
	           	contentWidget.setCurrentFactory(null);
	           	nImpl.getHomeWidgetFactory().clearPortal();
	           	centerContainer.clear();
        	centerContainer.add(panel);
        }
      
	}
	
	private String getUrl(String anchor) {
		// Remains empty when no section prefix matches, for example for "Workflow.Other".
		String url = "";
		
		if (anchor.startsWith("Workflow.Work Orders")) {
			// Math.min keeps the bare prefix from failing: "Workflow.Work Orders" is 20
			// characters, start 21 is capped at 20, the sub-anchor is "", and the search page is
			// chosen.
			String subAnchor =anchor.substring(Math.min("Workflow.Work Orders".length()+1, anchor.length()));
			
			// Each key is assumed to be followed by one separator character, which the +1 skips:
			// "Id=77" gives workOrderNo=77. Keys without "Search." are tested first; this cannot
			// capture the "Search." forms because those begin with "Search".
			if (subAnchor.startsWith("WorkOrderNos")) {
				url = "/workflow/workOrderDetailsAction.do?method=getWorkOrdersBySearch&sourcePage=activity&pid="+subAnchor.substring("WorkOrderNos".length()+1);
			}
			else if (subAnchor.startsWith("Id")) {
				url = "/workflow/workOrderTask.do?method=getWorkOrderTask&workOrderNo="+subAnchor.substring("Id".length()+1);
			}
			else if (subAnchor.startsWith("RequestKey")) {
				url = "/workflow/workOrderTask.do?method=getWorkOrderTask&requestKey="+subAnchor.substring("RequestKey".length()+1);
			}
			else if (subAnchor.startsWith("Status")) {
				url = "/workflow/workOrderDetailsAction.do?method=getWorkOrdersBySearch&sourcePage=dashBoard&status="+subAnchor.substring("Status".length()+1);
			}
			else if (subAnchor.startsWith("Search.WorkOrderNos")) {
				url = "/workflow/workOrderDetailsAction.do?method=getWorkOrdersBySearch&sourcePage=activity&pid="+subAnchor.substring("Search.WorkOrderNos".length()+1);
			}
			else if (subAnchor.startsWith("Search.Id")) {
				url = "/workflow/workOrderTask.do?method=getWorkOrderTask&workOrderNo="+subAnchor.substring("Search.Id".length()+1);
			}
			else if (subAnchor.startsWith("Search.RequestKey")) {
				url = "/workflow/workOrderTask.do?method=getWorkOrderTask&requestKey="+subAnchor.substring("Search.RequestKey".length()+1);
			}
			else if (subAnchor.startsWith("Search.Status")) {
				url = "/workflow/workOrderDetailsAction.do?method=getWorkOrdersBySearch&sourcePage=dashBoard&status="+subAnchor.substring("Search.Status".length()+1);
			}
			else 
				url = "/workflow/workOrderSearch.do?method=getWorkOrderSearchPage";
		}

		// The three section prefixes are mutually exclusive, so at most one block sets the URL.
		if (anchor.startsWith("Workflow.Resources")) {
			String subAnchor =anchor.substring(Math.min("Workflow.Resources".length()+1, anchor.length()));
			
			if (subAnchor.startsWith("Modify")) {
				// Skips "Modify" plus one separator and passes the rest as raw query parameters:
				// "Modify?resourceId=5" gives "&resourceId=5".
				url = "/workflow/resourceManagement.do?method=getResourceDetails&"+subAnchor.substring(7);
			}
			else if (subAnchor.startsWith("Queue")) {
				// Skips "Queue" plus one separator the same way, forwarding the remainder
				// unchanged as query parameters.
				url = "/workflow/resourceGroupQueueManagement.do?method=getResourceGroupQueue&"+subAnchor.substring(6);
			}
			else 
				url = "/workflow/resourcesListManagement.do?method=getResourcesList";
		}
		
		if (anchor.startsWith("Workflow.User Tasks")) {
			String subAnchor =anchor.substring(Math.min("Workflow.User Tasks".length()+1, anchor.length()));
			if (subAnchor.startsWith("Perform")) {
				// The task id is whatever follows the 11 characters of "Perform?id=":
				// "Perform?id=42" gives task=42.
				url = "/workflow/wfstask.do?method=selectTaskInstance&task="+subAnchor.substring("Perform?id=".length());
			}
			else if (subAnchor.startsWith("Assign")) {
				String params = "";
				// "Assign" on its own, or followed only by a separator, adds no parameters;
				// "Assign?queue=3" adds "&queue=3".
				if (subAnchor.length() > ("Assign".length()+1))
					params = "&"+subAnchor.substring("Assign".length()+1);
				url = "/workflow/queuedUserTasks.do?method=getTasks"+params;
			}
			else
				url = "/workflow/userTasksAction.do?method=getUserTasks";
		}
		
		return url;
	}
}
