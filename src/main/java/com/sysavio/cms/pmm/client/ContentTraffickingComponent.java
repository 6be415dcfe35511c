/*
 * Plugs the partner and schedule features into the console as a component. init records the
 * configured specification, which later goes into the frame URLs. The component offers an
 * alert-list portlet, title and scheduler services, and one "PMM" tab group whose entries load
 * server pages into frames; each offering is gated on the current user's permissions through
 * PermissionManager. Menu entries react to anchor changes by choosing a page from the anchor and
 * showing it in their frame.
 */
package com.sysavio.cms.pmm.client;

import com.ericsson.cms.scheduling.ui.client.IUISchedulerClient;
import com.google.gwt.core.client.GWT;
import com.sysavio.cms.pmm.client.i18n.ContentConstants;
import com.sysavio.cms.pmm.client.uiservices.AddTitlesToSchedule;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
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
import com.sysavio.neptune.widgettoolkit.client.widget.basic.AutosizeFrame;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentTraffickingComponent extends ComponentBase {

    private String SPECIFICATION_KEY = "ContentComponent.Specification";
    private final ContentConstants constants = (ContentConstants) GWT.create(ContentConstants.class);
    /**
     * Specification added to frame URLs as spec=...; stays empty unless init finds it in the
     * configuration.
     */
    private String spec = "";
    
    public String getSpec() {
        return spec;
    }

    @Override
    public String getName() {
        return "CONTENT_TRAFFICKING";
    }

    @Override
    public String getDisplayName() {
        return constants.componentDisplayName();
    }

    @Override
    public void init(EventListenerRegistry eventListenerRegistry, EventSink eventSink, ServiceLoader serviceLoader,
            Map<String, String> info) {
        super.init(eventListenerRegistry, eventSink, serviceLoader, info);
        // Keeps the empty default when the key is absent, so no frame URL carries "spec=null".
        String configuredSpec = info.get(SPECIFICATION_KEY);
        if (configuredSpec != null)
            spec = configuredSpec;
    }

    @Override
    public List<PortletFactory> listPortlets(final NeptuneSecurity security) {
        // Without SCHEDULE_VIEW the method returns null rather than an empty list.
        if (!PermissionManager.isAuthorized(PermissionManager.SCHEDULE_VIEW)) {
            return null;
        }
        List<PortletFactory> portletFactories = new ArrayList<PortletFactory>();
        int confRefreshTimeMillis = -1;
        try {
            // A missing or non-numeric setting makes parseInt throw; the exception is swallowed,
            // so the value stays -1, and -1, whether left over or configured, means 10000 ms.
            confRefreshTimeMillis = Integer.parseInt(info.get("pmm.portlets.refreshTime"));
        } catch (Exception e) {}
        final int refreshTimeMillis = confRefreshTimeMillis != -1 ? confRefreshTimeMillis : 10000;
        portletFactories.add(new PortletFactory() {
            // Created once together with the factory, so getInstance hands out the same portlet
            // every time and release leaves it untouched.
            AlertListPortlet portlet = new AlertListPortlet(security, refreshTimeMillis, info.get("pmm.portlets.alertDateFormat"), info.get("pmm.portlets.alerts.maxLength"));

            @Override
            public Portlet getInstance() {
                return portlet;
            }

            @Override
            public void release(Portlet portlet) {
            }

            @Override
            public Component getComponent() {
                return ContentTraffickingComponent.this;
            }
        });
        return portletFactories;
    }

    @Override
    public <E extends Service> List<E> listServices(Class<E> clazz, NeptuneSecurity security) {
        // Title services are matched by class name, ignoring case, and scheduler clients by class
        // equality; any other service type gets null.
        if (clazz.getName().equalsIgnoreCase(ITitleService.class.getName())) {
            return (List<E>) getTitleServices(security);
        } else if (clazz.equals(IUISchedulerClient.class)) {
            // The source and self scheduler clients, in that order; the capacity is only an
            // initial size.
            List<IUISchedulerClient> services = new ArrayList<IUISchedulerClient>(3);
            services.add(new SourcePartnerUISchedulerClient());
            services.add(new SelfPartnerUISchedulerClient());
            return (List<E>) services;
        }
        return null;
    }

    /**
     * Defines external services for this component
     */
    private List<ITitleService> getTitleServices(NeptuneSecurity security) {
        // Empty, not null, when the user lacks SCHEDULE_MODIFY, so the add-to-schedule service
        // reaches only users who may change schedules.
        List<ITitleService> titleServices = new ArrayList<ITitleService>();
        if (PermissionManager.isAuthorized(PermissionManager.SCHEDULE_MODIFY)) {
            AddTitlesToSchedule addToScheduleService = new AddTitlesToSchedule(); 
            titleServices.add(addToScheduleService);
        }
        return titleServices;
    }

    @Override
    public List<MenuItemBase> listTabs(NeptuneSecurity security) {
        List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();
        final List<MenuItemBase> pmmGroupTab = new ArrayList<MenuItemBase>();
        // With an empty spec this is "&spec=", so the parameter is present even when unset.
        final String specSuffix = "&spec=" + spec;

        this.addPartner(pmmGroupTab, specSuffix);
        this.addSchedule(pmmGroupTab, specSuffix);
        // The group is added even if both permission checks fail and it has no entries; Partners
        // comes before Schedule.
        tabs.add(new GroupMenuItem("PMM", "Partners", pmmGroupTab));
        return tabs;
    }

    private void addSchedule(final List<MenuItemBase> pmmGroupTab, final String specSuffix) {
        if (PermissionManager.isAuthorized(PermissionManager.SCHEDULE_VIEW)) {
            // Default page of the schedule entry; the listener below maps later anchors to other
            // schedule pages.
            String url = "/pmm/schedules.do?" + "spec" + "=" + spec;
            final AutosizeFrame frame = createFrame();
            WidgetMenuItem.AnchorChangeListener anchorChangeListener = new ScheduleAnchorChangeListener(url, frame, spec);
            WidgetMenuItem menuItem = new WidgetMenuItem("Schedule", frame, anchorChangeListener);
            pmmGroupTab.add(menuItem);
        }
    }

    private void addPartner(final List<MenuItemBase> pmmGroupTab, final String specSuffix) {
        // PARTNERS
        if (PermissionManager.isAuthorized(PermissionManager.PARTNER_VIEW)) {
            final AutosizeFrame frame = createFrame();
            // Routes the anchor to a page: "Modify.Job.Id=42" opens job 42, any other "Modify..."
            // anchor opens partner details, and anything else opens the partner list.
            WidgetMenuItem.AnchorChangeListener anchorChangeListener = new WidgetMenuItem.AnchorChangeListener() {
                public void anchorChanged(String anchor) {
                    if (anchor.startsWith("Modify")) {
                        if (anchor.startsWith("Modify.Job")) {
                            String jobId = anchor.substring("Modify.Job.Id=".length());
                            String url = "/pmm/jobManagement.do?" + "method=getJob&id=" + jobId + specSuffix;
                            showFrame(frame, url);
                        } else {
                            // substring(7) drops "Modify.", so "Modify.partnerId=5" with spec X
                            // gives method=getPartnerDetails&partnerId=5&spec=X.
                            String url = "/pmm/partnerManagement.do?" + "method=getPartnerDetails&" + anchor.substring(7) + specSuffix;
                            showFrame(frame, url);
                        }
                    } else {
                        String url = "/pmm/partners.do?" + "method=getPartnersView" + specSuffix;
                        showFrame(frame, url);
                    }
                }
            };
            WidgetMenuItem partnersViewPanel = new WidgetMenuItem("View", frame, anchorChangeListener);
            pmmGroupTab.add(partnersViewPanel);
        }
    }

    private AutosizeFrame createFrame() {
        AutosizeFrame frame = new AutosizeFrame();
        return frame;
    }

    /**
     * Makes the frame visible before loading the new URL. The /pmm pages belong to the
     * console's own web application, so the URL is taken relative to the host page's folder.
     */
    private void showFrame(AutosizeFrame frame, String frameURL) {
        frame.setVisible(true);
        // The leading "/" is dropped because the host page base URL already ends in one:
        // "/pmm/partners.do" becomes that base plus "pmm/partners.do".
        frame.setUrl(GWT.getHostPageBaseURL() + frameURL.substring(1));
    }
}
