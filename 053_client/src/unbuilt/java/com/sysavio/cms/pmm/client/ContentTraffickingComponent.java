/*
 * Supplies the content trafficking pieces that a hosting application asks a component for: an
 * alert portlet, title and scheduler services, and a "PMM" tab group of partner, service and
 * schedule pages. init reads an optional specification value, and listTabs later appends it to
 * every page URL, so init must run before tabs are listed. PermissionManager checks on the current
 * user's roles gate each offering. The partner and service tabs load server pages into frames, and
 * the anchor passed to their listeners decides which page.
 */
package com.sysavio.cms.pmm.client;

import com.ericsson.cms.scheduling.ui.client.IUISchedulerClient;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Panel;
import com.sysavio.cms.pmm.client.i18n.ContentConstants;
import com.sysavio.cms.pmm.client.uiservices.AddTitlesToSchedule;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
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
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.FrameWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This is the component that provides the content trafficking aspects of the
 * project.
 * 
 */
public class ContentTraffickingComponent extends ComponentBase
{
	/**
	 * Key in the init info map whose value, when present, replaces the empty spec.
	 */
	private String SPECIFICATION_KEY = "ContentComponent.Specification";
	private final ContentConstants constants = GWT.create(ContentConstants.class);
	/**
	 * Stays empty unless init finds a specification value, in which case URLs end in "&spec=" or
	 * "?spec=" followed by nothing.
	 */
	private String spec = "";

	@Override
	public void init(EventListenerRegistry eventListenerRegistry, EventSink eventSink, ServiceLoader serviceLoader, Map<String, String> info)
	{
		// Runs before the spec lookup; listPortlets later reads the inherited info field.
		super.init(eventListenerRegistry, eventSink, serviceLoader, info);
		// This replaces the empty default with the value the info map holds under the specification
		// key, when there is one.
		String configuredSpec = info.get(SPECIFICATION_KEY);
		if (configuredSpec != null)
			spec = configuredSpec;

	}

	@Override
	public List<PortletFactory> listPortlets(final NeptuneSecurity security)
	{
		// Without schedule view permission, no portlet is offered and null, not an empty list, is
		// returned.
		if (!PermissionManager.isAuthorized(PermissionManager.SCHEDULE_VIEW)){
			return null;
		}
		
		List<PortletFactory> portletFactories = new ArrayList<PortletFactory>();
		// -1 marks "not configured": a missing or non-numeric value throws inside the try and
		// leaves -1 in place.
		int confRefreshTimeMillis = -1;
		try{
			confRefreshTimeMillis = Integer.parseInt((String) info.get("pmm.portlets.refreshTime"));
		} catch (Exception e) {}
				
		// Falls back to 10000 ms, so an absent refreshTime gives a ten-second refresh; a
		// configured value of exactly -1 also gets the default.
		final int refreshTimeMillis = confRefreshTimeMillis != -1 ? confRefreshTimeMillis : 10000;
		portletFactories.add(new PortletFactory(){
			// Built once when the factory is created, so getInstance returns this same portlet on
			// every call and release keeps it. The date format and max length pass through as raw
			// strings; the portlet applies its own default when the length is null or empty.
			AlertListPortlet portlet = new AlertListPortlet(
					security,
					refreshTimeMillis,
					(String) info.get("pmm.portlets.alertDateFormat"),
					(String) info.get("pmm.portlets.alerts.maxLength"));
			
			@Override
			public Portlet getInstance(){
				return portlet;
			}

			@Override
			public void release(Portlet portlet){
				// no op
			}

			@Override
			public Component getComponent(){
				// The qualified this refers to the enclosing component, not the anonymous factory.
				return ContentTraffickingComponent.this;
			}

			
		});

		return portletFactories;
	}

	@Override
	public <E extends Service> List<E> listServices(Class<E> clazz, NeptuneSecurity security)
	{
		// Title services are matched by class name ignoring case, while the scheduler client type
		// below is matched by class identity; any other type yields null.
		if (clazz.getName().equalsIgnoreCase(ITitleService.class.getName()))
			return (List<E>) getTitleServices(security);
		else if(clazz.equals(IUISchedulerClient.class)){
			// Three clients, in source, distribution, self order; the unchecked cast relies on E
			// being IUISchedulerClient in this branch.
			List<IUISchedulerClient> services = new ArrayList<IUISchedulerClient>(3);
			services.add(new SourcePartnerUISchedulerClient());
			services.add(new DistPartnerUISchedulerClient());
			services.add(new SelfPartnerUISchedulerClient());
			
			return (List<E>) services; 
		}
		else
			return null;
	}

	/**
	 * Returns the title services the user is authorized to use.
	 * @param sec 
	 * 
	 * @return List of the authorized title services
	 */
	private List<ITitleService> getTitleServices(NeptuneSecurity sec)
	{
		// Create the new List to populate with items and return
		List<ITitleService> titleServices = new ArrayList<ITitleService>();
		// Without modify permission, the list is returned empty rather than null.
		if (PermissionManager.isAuthorized(PermissionManager.SCHEDULE_MODIFY)){
			// Get the new AddTitlesToSchedule instance, and add it to the list
			// of items to return
			AddTitlesToSchedule addToScheduleService = new AddTitlesToSchedule();
			titleServices.add(addToScheduleService);
			}
		return titleServices;
	}

	@Override
	public List<MenuItemBase> listTabs(NeptuneSecurity security)
	{
		List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();

		List<MenuItemBase> pmmGroupTab = new ArrayList<MenuItemBase>();

		// Built once and shared by the partner and service listeners; the schedule entry builds
		// its own "?spec=" URL.
		String specSuffix = "&spec=" + spec;
		// The call order sets the menu order: partners "View", then "Services", then "Schedule".
		addPartner(pmmGroupTab, specSuffix);
		addService(pmmGroupTab, specSuffix);
		addSchedule(pmmGroupTab, specSuffix);

		// The group is added only when at least one entry passed its permission check; otherwise
		// the returned list is empty.
		if (pmmGroupTab.size() > 0)
		{
			tabs.add(new GroupMenuItem("PMM", "Partners", pmmGroupTab));
		}

		return tabs;
	}

	/**
	 * Adds Schedule if user is authorized
	 * 
	 * @param pmmGroupTab
	 * @param specSuffix
	 */
	private void addSchedule(List<MenuItemBase> pmmGroupTab, String specSuffix)
	{
		if (PermissionManager.isAuthorized(PermissionManager.SCHEDULE_VIEW)){
			String url = "/pmm/schedules.do?spec=" + spec;
			Panel panel = createPanel();
			// The listener receives the URL, the panel and spec; what it loads on an anchor change
			// is decided in that class.
			ScheduleAnchorChangeListener listener = new ScheduleAnchorChangeListener(url, panel, spec);

			WidgetMenuItem menuItem = new WidgetMenuItem("Schedule", panel, listener);
			pmmGroupTab.add(menuItem);
		}
	}

	/**
	 * Adds Partners if user is authorized
	 * 
	 * @param pmmGroupTab
	 * @param specSuffix
	 */
	private void addPartner(List<MenuItemBase> pmmGroupTab, final String specSuffix)
	{
		if (PermissionManager.isAuthorized(PermissionManager.PARTNER_VIEW)){
			final Panel panel = createPanel();
			WidgetMenuItem.AnchorChangeListener anchorChangeListener = new WidgetMenuItem.AnchorChangeListener(){
				public void anchorChanged(String anchor){
					// Anchors starting with "Modify.Job" open a job, other "Modify" anchors open
					// partner details, and any other anchor shows the partner list.
					if (anchor.startsWith("Modify"))
					{
						if (anchor.startsWith("Modify.Job"))
						{
							// Everything after the "Modify.Job.Id=" prefix is taken as the id; for
							// example, "Modify.Job.Id=42" gives id "42" and the URL
							// "/pmm/jobManagement.do?method=getJob&id=42&spec=...".
							String jobId = anchor.substring("Modify.Job.Id=".length());
							String url = "/pmm/jobManagement.do?method=getJob&id=" + jobId + specSuffix;
							showFrame(panel, url);
						}
						else
						{
							// Drops the 7-character "Modify." prefix and passes the rest as query
							// text; for example, "Modify.partnerId=5" adds "partnerId=5".
							String url = "/pmm/partnerManagement.do?method=getPartnerDetails&" + anchor.substring(7) + specSuffix;
							showFrame(panel, url);
						}
					}
					else
					{
						String url = "/pmm/partners.do?method=getPartnersView" + specSuffix;
						showFrame(panel, url);
					}
				}
			};

			WidgetMenuItem partnersViewPanel = new WidgetMenuItem("View", panel, anchorChangeListener);
			pmmGroupTab.add(partnersViewPanel);
		}
	}

	/**
	 * Adds Services if user is authorized
	 * 
	 * @param pmmGroupTab
	 * @param specSuffix
	 */
	private void addService(List<MenuItemBase> pmmGroupTab, final String specSuffix)
	{
// Routes anchors the same way as the partner tab, except that non-job "Modify" anchors open
// service details and other anchors open the services list.
if (PermissionManager.isAuthorized(PermissionManager.SERVICE_VIEW)){
			
			final Panel panel = createPanel();
			WidgetMenuItem.AnchorChangeListener anchorChangeListener = new WidgetMenuItem.AnchorChangeListener(){
				public void anchorChanged(String anchor){
					if (anchor.startsWith("Modify"))
					{
						if (anchor.startsWith("Modify.Job"))
						{
							String jobId = anchor.substring("Modify.Job.Id=".length());
							String url = "/pmm/jobManagement.do?method=getJob&id=" + jobId + specSuffix;
							showFrame(panel, url);
						}
						else
						{
							String url = "/pmm/serviceManagement.do?method=getServiceDetails&" + anchor.substring(7) + specSuffix;
							showFrame(panel, url);
						}
					}
					else
					{
						String url = "/pmm/services.do?method=getServicesView" + specSuffix;
						showFrame(panel, url);
					}

				}
			};

			WidgetMenuItem serviceViewPanel = new WidgetMenuItem("Services", panel, anchorChangeListener);
			pmmGroupTab.add(serviceViewPanel);
		}
	}

	/**
	 * Gets the value for the spec attribute
	 * 
	 * @return
	 */
	public String getSpec()
	{
		return spec;
	}

	/**
	 * Creates a panel filling the available space
	 * 
	 * @return
	 */
	private Panel createPanel()
	{
		SimpleContainer panel = new SimpleContainer();
		panel.setSize("100%", "100%");
		return panel;
	}

	/**
	 * Creates a frame in the passed in panel at the passed in URL
	 * 
	 * @param frameHolder
	 * @param frameURL
	 */
	private void showFrame(Panel frameHolder, final String frameURL)
	{
		// Clearing first keeps only one frame in the panel after each anchor change.
		frameHolder.clear();

		FrameWidget frame = new FrameWidget(){
			@Override
			public void onBrowserEvent(Event event)
			{
				super.onBrowserEvent(event);
				NeptuneApplication.getApplication().hideMenu();
			}
		};
		// Sinking mouse-over makes onBrowserEvent fire when the pointer enters the frame, and that
		// handler hides the application menu.
		frame.sinkEvents(Event.ONMOUSEOVER);
		frame.getElement().setAttribute("frameBorder", "0");
		frame.setUrl(frameURL);
		frameHolder.add(frame);
	}

	@Override
	public String getName()
	{
		// A fixed identifier, separate from the localized display name below.
		return "CONTENT_TRAFFICKING";
	}

	@Override
	public String getDisplayName()
	{
		return constants.componentDisplayName();
	}

}
