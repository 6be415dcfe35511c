package com.ericsson.cms.scheduling.ui.client;

import com.ericsson.cms.scheduling.ui.client.common.Common;
import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingConstants;
import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingMessages;
import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.ericsson.cms.scheduling.ui.client.portlet.upcomingjobs.UpcomingJobsPortlet;
import com.ericsson.cms.scheduling.ui.client.portlet.upcomingjobs.UpcomingJobsPortletConfig;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.component.Component;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The scheduler component initializes it's required data members, responds to requests to list tabs and 
 * upcoming jobs portlets and provides a convenient location for application helper data and logic.
 *
 */
public class SchedulerComponent extends ComponentBase {

    /**
     * The overview is the general scheduler view that lists all future schedules by default. It also allows
     * performing search and CRUD operations on schedules.
     */
	private SchedulerView viewPanelFactory = new SchedulerView();
    
	/*
	 * Provides executions of all types of scheduled job such as future, past etc
	 */
	private SchedulerExecutions executionsPanelFactory = new SchedulerExecutions();
    
	/*
	 * Constants used in the scheduler ui
	 */
	private I18nSchedulingConstants constants = new I18nSchedulingConstants();

	/**
	 * Created through GWT deferred binding. Both startup requests in init go through this one
	 * async proxy.
	 */
	private IUISchedulerServiceAsync service = GWT.create(IUISchedulerService.class);

	private I18nSchedulingMessages messages = new I18nSchedulingMessages();
	
	/**
	 * Shown only while the hour-only flag is being fetched. Both callbacks of that request hide
	 * it.
	 */
	private BusyIndicator busyIndicator = new BusyIndicator();

	/*
	 * Denotes if only hour could be selected as minimum scheduling interval or all other intervals should be enabled.
	 */
	private static boolean isOnlyHour;

	/*
	 * task root and selected metadata associated with tasks of all types.
	 * The cache is initialized once from the server.
	 */
	public static Map<String, UiMetadataTree> metadataTreeCache = new HashMap<String, UiMetadataTree>();
	
	
    /**
     * Gets the name of the module.
     * @return The module name.
     */
    @Override
	public String getDisplayName() {
        return "Scheduler";
    }
    
    /**
     * Gets the name of the component specific in the resource bundle.
     * @return The module name.
     */
    @Override
	public String getName() {
        return this.constants.componentName();
    }
    
    @Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void init(EventListenerRegistry eventListenerRegistry, EventSink eventSink,
			ServiceLoader serviceLoader, Map<String, String> info) {
		// The base class is initialised first. Info is then kept on this instance because
		// listPortlets and listTabs read it later.
		super.init(eventListenerRegistry, eventSink, serviceLoader, info);
		this.info = info;
		
		// Both requests are asynchronous and neither waits for the other, so init returns before
		// metadataTreeCache or isOnlyHour hold server values.
		loadMetadataTree();
		getAllowOnlyHourFromConfig();
	}
        
    /**
	 * Get the Metadata Tree to build the task, selected metadat associated with the
	 * task of all type and also the root task (to be called at the startup
	 * of the render module)
	 */
    private void loadMetadataTree() {
    	// On failure the user is alerted and metadataTreeCache keeps its previous map, which is
    	// empty at startup.
    	service.getAllEntityTypeMapMetadataTree(new NeptuneAsyncCallback<Map<String, UiMetadataTree>>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				Window.alert(messages.failedGetRuleMetadataTreeFor( Common.getFailureMessageSuffix( caught )));
			}
			
			@Override
			public void onNeptuneSuccess(Map<String, UiMetadataTree> result) {
				// The whole static map is replaced, not merged, so every reader of the static
				// field sees the latest server result.
				metadataTreeCache = result;
			}
		});
	}

	/**
     * Get the flag isOnlyHourSupported from the properties config file
     */
	private void getAllowOnlyHourFromConfig() {
    	// Centred before the call so the user sees progress. It is hidden on success and on
    	// failure alike.
    	this.busyIndicator.center();
		service.getAllowOnlyHourFromConfig(new NeptuneAsyncCallback<Boolean>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				// On failure isOnlyHour keeps its previous value, which is false at startup.
				Window.alert(messages.failedGetOnlyEveryNHours(Common.getFailureMessageSuffix( caught )));
				SchedulerComponent.this.busyIndicator.hide();
			}
			
			@Override
			public void onNeptuneSuccess(Boolean result) {
				isOnlyHour = result;
				SchedulerComponent.this.busyIndicator.hide();
			}
		});
	}

	/**
     * Requests a list of module's portlets available to the caller.
     *
     * @return The list of portlet instances.
     */
    @Override
	public List<PortletFactory> listPortlets(NeptuneSecurity security) {
    	    	
        List<PortletFactory> portletFactories = new ArrayList<PortletFactory>();

        /* Upcoming Jobs Portlet */
        if (ClientAuthorizationManager.isAuthorized("Scheduler_View")) {
        	// Built only when the client authorization check grants Scheduler_View. Otherwise the
        	// returned list is empty, never null.
        	UpcomingJobsPortletConfig ujConfig = new UpcomingJobsPortletConfig();
        	// Both settings are read from info, so init must have run first. Missing or unparsable
        	// values fall back to 60 seconds and 10 records.
        	ujConfig.setRefreshRateSecs(getRefreshRate(info));
        	ujConfig.setRecordCount(getUpcomingJobsPortletRecordCount(info));
        	Portlet ujPortlet = new UpcomingJobsPortlet(security, ujConfig);
        	// The portlet is created once here, and the factory hands back that same instance on
        	// every request.
        	portletFactories.add(new SchedulerPortletFactory(ujPortlet, this));
        }
        
        return portletFactories;
    }
    
    /** The scheduler doesn't export any services.
     * 
     */
    public <E extends Service> List<E> listServices(Class<E> clazz, NeptuneSecurity security) {
        // Callers receive null, not an empty list, for every service class.
        return null;
    }
    
    /**
     * Displays the scheduler box in the tabs bar with two tab's content as 
     * a) The main general/overview tab - listing schedules
     * b) A tab for executions panel
     * 
     */
    @Override
	public List<MenuItemBase> listTabs(NeptuneSecurity security) {
    	
    	List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();    		
    	List<MenuItemBase> childMenuItems = new ArrayList<MenuItemBase>();
    	
    	String schedulerLabel = getSchedulerLabel();
		// The root group is always added, even when the user lacks Scheduler_View and
		// childMenuItems stays empty.
		GroupMenuItem rootMenuItem = new GroupMenuItem("Scheduler", schedulerLabel, childMenuItems);
		tabs.add(rootMenuItem);

		/* Overview */
		if (security.isUserInRole("Scheduler_View")) {
			// Security is set on the shared factories on every call, so the panels use the one
			// from the latest call.
			viewPanelFactory.setSecurity(security);
			String schedulerViewLabel = getSchedulerViewLabel();
			WidgetMenuItem viewMenuItem = new WidgetMenuItem("View", schedulerViewLabel, this.viewPanelFactory,
					this.viewPanelFactory.getAnchorChangeListener());
			childMenuItems.add(viewMenuItem);
			
			// Info and security must be set before the menu item can report an anchor change,
			// because each ExecutionsList is built from them.
			executionsPanelFactory.setInfo(info);
			executionsPanelFactory.setSecurity(security);
			String schedulerExeLabel = getSchedulerExecutionsLabel();
			WidgetMenuItem executionsMenuItem = new WidgetMenuItem("Executions", schedulerExeLabel, this.executionsPanelFactory,
					this.executionsPanelFactory.getAnchorChangeListener());
			childMenuItems.add(executionsMenuItem);
		}
        
		return tabs;
    }

	/**
	 * Get the scheduler enable / disable flag of every X hours
	 * @return true if the user shall not be allowed to schedule
	 * more than once per hour;  false otherwise.
	 */
	public static boolean isOnlyHour() {
		// Reads false until the server flag has arrived.
		return isOnlyHour;
	}

	/**
	 * Returns the label for the 'Executions' menu item.
	 *  
	 * @return the label for the 'Executions' menu item.
	 */
	private String getSchedulerExecutionsLabel() {
		String defaultName = this.constants.menuItemSchedulerExecutions();
		return MessageBundleUtil.getMenuItemLabel("menuItemSchedulerExecutions", defaultName);
	}

	/**
	 * Returns the label for the scheduler overview menu item.
	 *  
	 * @return the label for the scheduler overview menu item.
	 */
	private String getSchedulerViewLabel() {
		String defaultName = this.constants.menuItemSchedulerView();
		return MessageBundleUtil.getMenuItemLabel("menuItemSchedulerView", defaultName);
	}

	/**
	 * Returns the label for the scheduler menu item.
	 *  
	 * @return the label for the scheduler menu item.
	 */
	private String getSchedulerLabel() {
		String defaultName = this.constants.menuItemScheduler();
		return MessageBundleUtil.getMenuItemLabel("menuItemScheduler", defaultName);
	}

    /**
     * Retrieves the portlet refresh rate in seconds.
     */
    private int getRefreshRate(Map<String, String> info) {
    	// Default used when the key is absent or its value is not an integer.
    	int refreshRateSecs = 60;
    	try {
    		// A missing key makes trim throw on null, and that exception is caught like a parse
    		// error. Zero or negative values are returned as parsed.
    		refreshRateSecs = Integer.parseInt(info.get("scheduler.portlets.upcomingjobs.refreshRate").trim());
    	} catch (Exception e) {
    		//Leave the 60 second default if we couldn't get a property or it was garbage
    	}
    	
    	return refreshRateSecs;
    }   
    
    /**
     * Retrieves the number of records we'll display in the upcoming jobs portlet
     * 
     * @param info
     * @return The record count we should retrieve from the server and display
     */
    private int getUpcomingJobsPortletRecordCount(Map<String, String> info) {
    	// Same fallback rule as getRefreshRate: an absent or non-integer value gives 10, and any
    	// parsed integer, including 0 or negative, is returned.
    	int recordCount = 10;
    	try {
    		recordCount = Integer.parseInt(info.get("scheduler.portlets.upcomingjobs.recordCount").trim());
    	} catch (Exception e) {
    		//Leave the default of 10 if we couldn't get a property or it was garbage
    	}
    	
    	return recordCount;
    }
 
    private static final class SchedulerPortletFactory implements PortletFactory {
        private final Portlet portlet;
        private final SchedulerComponent schedulerComponent;

        public SchedulerPortletFactory(Portlet portlet,
        		SchedulerComponent schedulerComponent) {
            this.portlet = portlet;
            this.schedulerComponent = schedulerComponent;
        }

        @Override
		public Portlet getInstance() {
            // Always returns the instance given at construction. Release does nothing, so the
            // portlet is reused rather than rebuilt.
            return portlet;
        }

        @Override
		public void release(Portlet widget) {}
        
		public Component getComponent() {
			return this.schedulerComponent;
		}
    }
}
