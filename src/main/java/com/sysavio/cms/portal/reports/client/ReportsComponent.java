/*
 * Registers the reports area with the portal's component framework. It contributes no portlets and
 * no services; its only contribution is menu tabs. listTabs builds a Reporting group item, and
 * only for users in the Reports_View role it adds a Reports item that shows a ReportListTab. That
 * tab is wired to this component's event sink and listener registry. Each label comes from the
 * generated constants, passed as the default to MessageBundleUtil.getMenuItemLabel under its menu
 * key.
 */
package com.sysavio.cms.portal.reports.client;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.reports.client.tab.report.ReportListTab;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.application.SingletonWidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportsComponent extends ComponentBase {
    public static final String COMPONENT_NAME = "Reports";
    private static final String COMPONENT_NAME_CAP = "REPORTS";
    private static final String REPORT_MENU_ITEM_NAME = "Reporting";

    /**
     * A user without this role still gets the Reporting group, but with no items inside it.
     */
    private static final String PERMISSION_VIEW_REPORT = "Reports_View";

    private final ReportComponentConstants constants = GWT.create(ReportComponentConstants.class);
    
    public ReportsComponent() {
    }
    
    /**
     * Initializes properties.
     * 
     * @param eventListenerRegistry
     *            - listener
     * @param eventSink
     *            - sink
     * @param serviceLoader
     *            - loader
     * @param info
     *            - info
     **/
    @Override
    public void init(EventListenerRegistry eventListenerRegistry, EventSink eventSink, ServiceLoader serviceLoader, Map<String, String> info) {
        // Only delegates to the base class; listTabs later reads the inherited eventSink and
        // eventListenerRegistry fields.
        super.init(eventListenerRegistry, eventSink, serviceLoader, info);
    }

    /**
     * Called to get a list of page components that are applicable for this application.
     * 
     * @return a list of page component factories, always empty.
     **/
    @Override
    public List<PortletFactory> listPortlets(NeptuneSecurity security) {
        return new ArrayList<PortletFactory>();
    }

    /**
     * @return NULL, assuming that this component doesn't have any service implementation(s)
     **/
    @Override
    public <E extends Service> List<E> listServices(Class<E> clazz, NeptuneSecurity security) {
        // Unlike listPortlets, this returns null rather than an empty list, so a caller must check
        // for null before iterating.
        return null;
    }

    /**
     * @return the list of tabs for this component
     **/
    @Override
    public List<MenuItemBase> listTabs(NeptuneSecurity security) {

        List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();
        List<MenuItemBase> submenuItems = new ArrayList<MenuItemBase>();

        String reportingDefault = constants.menuItemReporting();
        String reportingLabel = MessageBundleUtil.getMenuItemLabel("menuItemReporting", reportingDefault);
        // The group is created and added to tabs before the role check, so when the check fails it
        // is still returned with an empty submenuItems list.
        GroupMenuItem menuItem = new GroupMenuItem(REPORT_MENU_ITEM_NAME, reportingLabel, submenuItems);
        tabs.add(menuItem);
        
        if (security.isUserInRole(PERMISSION_VIEW_REPORT)) {
            String defaultName = constants.menuItemReports();
            String menuName = MessageBundleUtil.getMenuItemLabel("menuItemReports", defaultName);
            // Each call to listTabs builds a new ReportListTab, and its constructor starts the
            // categories request at once, before the menu item is ever opened.
            ReportListTab reportListTab = new ReportListTab(this.eventSink, this.eventListenerRegistry);
            WidgetMenuItem panel = new WidgetMenuItem("Reports", menuName, new SingletonWidgetFactory(reportListTab));
            submenuItems.add(panel);
        }

        return tabs;
    }
    
    /**
     * @return the name of this component
     **/
    @Override
    public String getName() {
        // Returns the upper-case internal name, not COMPONENT_NAME, which differs in case.
        return COMPONENT_NAME_CAP;
    }

    /**
     * @return the name of this component, suitable for display to the user
     **/
    @Override
    public String getDisplayName() {
        return constants.componentDisplayName();
    }
}
