/*
 * Plugs the planning feature into the host application. It provides a dashboard alert portlet, a
 * title service for adding titles to schedules, and a "PMM" menu group of frame-based tabs, and
 * each of these depends on the user's roles. init reads an optional specification name, and
 * listTabs sends it as a spec parameter to every page the tabs load. Each tab has its own panel
 * and an anchor listener, which turns the bookmark anchor into a server URL and replaces the
 * panel's content with an iframe on that URL.
 */
package com.sysavio.cms.pmm.client;

import com.google.gwt.user.client.ui.Panel;
import com.sysavio.cms.pmm.client.uiservices.AddTitlesToSchedule;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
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
 * The client interface component impl for the content trafficking feature.
 */
public class ContentTraffickingComponent extends ComponentBase {
    
    /**
     * Key in the info map whose value becomes spec.
     */
    private String SPECIFICATION_KEY = "ContentComponent.Specification";
    private String spec = "";
    
	@Override
	public void init(EventListenerRegistry eventListenerRegistry, EventSink eventSink, ServiceLoader serviceLoader, Map<String, String> info) {
		super.init(eventListenerRegistry, eventSink, serviceLoader, info);
		// If info has no such entry, spec keeps its empty default, so no URL carries "spec=null".
		String configuredSpec = info.get(SPECIFICATION_KEY);
		if (configuredSpec != null)
			spec = configuredSpec;
	}

    public List<PortletFactory> listPortlets(final NeptuneSecurity security) {
        // Users without Home_Dashboard get null, not an empty list.
        if (!security.isUserInRole("Home_Dashboard")) return null;

        List<PortletFactory> portletFactories = new ArrayList<PortletFactory>();
        int confRefreshTimeMillis = -1;

        try {
            // A missing key gives parseInt(null), which throws, and the catch then keeps -1 and so
            // the default below.
            confRefreshTimeMillis = Integer.parseInt(info.get("pmm.portlets.refreshTime"));
        } catch (Exception e) {
            //ignore
        }

        // A configured value of exactly -1 also falls back to the 10-second default.
        final int refreshTimeMillis = (confRefreshTimeMillis != -1) ? confRefreshTimeMillis : 10 * 1000; // use default: 10 seconds

        portletFactories.add(new PortletFactory() {

            // The portlet is created once, together with the factory; getInstance returns that
            // same instance every time, and release does nothing.
            AlertListPortlet portlet = new AlertListPortlet(security, refreshTimeMillis,
                    info.get("pmm.portlets.alertDateFormat"), info.get("pmm.portlets.alerts.maxLength"));

            @Override
            public Portlet getInstance() {
                return portlet;
            }

            @Override
            public void release(Portlet portlet) {}
        });

        return portletFactories;
    }
    
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E extends Service> List<E> listServices(Class<E> service, NeptuneSecurity security) {
    	// Matches by class name, ignoring case, and the raw cast lets the ITitleService list be
    	// returned as List<E>.
    	if (service.getName().equalsIgnoreCase(ITitleService.class.getName())) {
            return (List<E>) (List) getTitleServices(security);
    	}
        return null;
    }
    
    private List<ITitleService> getTitleServices(NeptuneSecurity security) {
    	List<ITitleService> titleServices = new ArrayList<ITitleService>();
        // The list is empty, not null, when the user lacks Schedules_Create.
        if (security.isUserInRole("Schedules_Create")) {
            AddTitlesToSchedule addToScheduleService = new AddTitlesToSchedule();
            titleServices.add(addToScheduleService);
        }
    	return titleServices;
    }
	
    /**
     * Tabs are added in the order Partner, Services, Schedule, and each one only if the user has
     * one of its roles. The PMM group is added only when at least one tab made it in, so a user
     * with none gets an empty list.
     */
    public List<MenuItemBase> listTabs(final NeptuneSecurity security) {
        List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();

        // PMM group
        List<MenuItemBase> pmmGroupTab = new ArrayList<MenuItemBase>();
        
        // With an empty spec this gives "&spec=", so the parameter is always there.
        final String specSuffix = "&spec="+spec;
        addPartner(security, pmmGroupTab, specSuffix);
        addService(security, pmmGroupTab, specSuffix);
        addSchedule(security, pmmGroupTab, specSuffix);

        if (pmmGroupTab.size() > 0) {
            tabs.add(new GroupMenuItem("PMM", "Planning", pmmGroupTab));
        }

        return tabs;
    }

    //
    //  --- menu item actions ---
    //

    private void addSchedule(final NeptuneSecurity security, List<MenuItemBase> pmmGroupTab, final String specSuffix) {
        if (security.isUserInRole("Schedules_View") || security.isUserInRole("Schedules_Create")) {
            // The schedule listener gets the base URL and the raw spec and builds its own query
            // string, and specSuffix is not used here.
            String url = "/pmm/schedules.do?spec="+spec;

            Panel panel = createPanel();
            WidgetMenuItem.AnchorChangeListener listener = new ScheduleAnchorChangeListener(url, panel, spec);

            WidgetMenuItem menuItem = new WidgetMenuItem("Schedule", panel, listener);
            pmmGroupTab.add(menuItem);
        }
    }

    private void addPartner(final NeptuneSecurity security, List<MenuItemBase> pmmGroupTab, final String specSuffix) {
        if (security.isUserInRole("Partners_View") || security.isUserInRole("Partners_Create")) {
            final Panel panel = createPanel();

            WidgetMenuItem.AnchorChangeListener anchorChangeListener = new WidgetMenuItem.AnchorChangeListener() {
                public void anchorChanged(String anchor) {
                    String url = null;

                    // "Modify.Job" anchors open a job and other "Modify" anchors open partner
                    // details; any other anchor reloads the partner overview.
                    if (anchor.startsWith("Modify")) {
                        if (anchor.startsWith("Modify.Job")) { //Let's check we got a modify-job bookmark
                            // Without Jobs_View, url stays null and the panel keeps what it showed
                            // before.
                            if (security.isUserInRole("Jobs_View")) {

                                // extract the job id and go to view
                                String jobId = anchor.substring("Modify.Job.Id=".length());
                                // For example "Modify.Job.Id=42" gives id=42, because the prefix
                                // length is cut off.
                                url = "/pmm/jobManagement.do?method=getJob&id=" + jobId + specSuffix;
                                showFrame(panel, url);
                            }
                        }
                        // not a modify-job bookmark
                        else {
                            // substring(7) drops "Modify.", so "Modify.partnerId=5" passes
                            // "partnerId=5" on as query text.
                            url = "/pmm/partnerManagement.do?method=getPartnerDetails&" + anchor.substring(7) + specSuffix;
                            showFrame(panel, url);
                        }
                    }
                    else {
                        //Nothing to do within panel: refresh top partners page
                        url = "/pmm/partners.do?method=getPartnersView" + specSuffix;
                        // Every branch that loads a page adds specSuffix last.
                        showFrame(panel, url);
                    }
                }
            };

            WidgetMenuItem partnersViewPanel = new WidgetMenuItem("Partner", panel, anchorChangeListener);
            pmmGroupTab.add(partnersViewPanel);
        }
    }

    private void addService(final NeptuneSecurity security, List<MenuItemBase> pmmGroupTab, final String specSuffix) {
        if (security.isUserInRole("Services_View") || security.isUserInRole("Services_Create")) {
            final Panel panel = createPanel();

            // Same layout as the partner listener, but non-job "Modify" anchors and plain anchors
            // go to the service pages.
            WidgetMenuItem.AnchorChangeListener anchorChangeListener = new WidgetMenuItem.AnchorChangeListener() {
                public void anchorChanged(String anchor) {
                    String url;

                    if (anchor.startsWith("Modify")) {
                        if (anchor.startsWith("Modify.Job")) { //Let's check we got a modify-job bookmark
                            // As for partners, a job anchor without Jobs_View leaves the panel
                            // unchanged.
                            if (security.isUserInRole("Jobs_View")) {

                                // extract the job id and go to view
                                String jobId = anchor.substring("Modify.Job.Id=".length());
                                url = "/pmm/jobManagement.do?method=getJob&id=" + jobId + specSuffix;
                                showFrame(panel, url);
                            }
                        }
                        // not a modify-job bookmark
                        else {
                            // Drops the seven-character "Modify." prefix and keeps the rest as
                            // query parameters.
                            url = "/pmm/serviceManagement.do?method=getServiceDetails&" + anchor.substring(7) + specSuffix;
                            showFrame(panel, url);
                        }
                    }
                    else {
                        //Nothing to do within panel: refresh top services page
                        url = "/pmm/services.do?method=getServicesView" + specSuffix;
                        showFrame(panel, url);
                    }
                }
            };

            WidgetMenuItem serviceViewPanel = new WidgetMenuItem("Services", panel, anchorChangeListener);
            pmmGroupTab.add(serviceViewPanel);
        }
    }

    //
    //  --- support methods ---
    //
    
    public String getSpec() {
		return spec;
	}

    private Panel createPanel() {
        SimpleContainer panel = new SimpleContainer();
        // Full size, so the iframe placed inside can fill the tab area.
        panel.setSize("100%", "100%");
        return panel;
    }

    private void showFrame(final Panel frameHolder, final String frameURL) {
        // Clearing first keeps one frame per panel; without it each anchor change would stack
        // another iframe.
        frameHolder.clear();
        FrameWidget frame = new FrameWidget();
        // Set as a DOM attribute to remove the iframe's default border.
        frame.getElement().setAttribute("frameBorder", "0");
        frame.setUrl(frameURL);
        frameHolder.add(frame);
    }
}
