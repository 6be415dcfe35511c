/*
 * Plugs the reports feature into the portal as a component that offers no portlets and contributes
 * only navigation, a Reporting menu group. The group is returned for every user. One entry that
 * opens the report list tab is added to it only for users in the Reports_View role. Display texts
 * come from ReportComponentConstants, bound through GWT.create.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportsComponent extends ComponentBase {

	/**
	 * components name
	 */
	public static final String COMPONENT_NAME = "Reports";
	
	/**
	 * GWT.create supplies the generated, localized implementation of the constants interface.
	 */
	private final ReportComponentConstants constants = GWT
	.create(ReportComponentConstants.class);
	
	@Override
	public void init(EventListenerRegistry eventListenerRegistry,
			EventSink eventSink, ServiceLoader serviceLoader,
			Map<String, String> props) {
		super.init(eventListenerRegistry, eventSink, serviceLoader, props);
	}
	
	@Override
	public List<PortletFactory> listPortlets(NeptuneSecurity security) {
		List<PortletFactory> portletFactories = new ArrayList<PortletFactory>();
		return portletFactories;
	}

	@Override
	public <E extends Service> List<E> listServices(Class<E> serviceClass,
			NeptuneSecurity security) {
		// Returns null, not an empty list, for every service class, so callers must handle null.
		return null;
	}

	@Override
	public List<MenuItemBase> listTabs(NeptuneSecurity security) {
		List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();
		List<MenuItemBase> submenuItems = new ArrayList<MenuItemBase>();
		// The group is built before the role check, so a user without Reports_View still gets a
		// Reporting group, with no entries.
		GroupMenuItem menuItem = new GroupMenuItem("Reporting",constants.menuGroupName(), submenuItems);
		tabs.add(menuItem);
	  	 if(security.isUserInRole("Reports_View")) {
	  		String menuName = constants.menuItemContent();
	  		// A new tab is built on each call and wrapped in a SingletonWidgetFactory. It uses the
	  		// eventSink and eventListenerRegistry fields inherited from ComponentBase.
	  		ReportListTab reportListTab = new ReportListTab(eventSink, eventListenerRegistry);
			WidgetMenuItem panel = new WidgetMenuItem(menuName,new SingletonWidgetFactory(reportListTab));
	     	submenuItems.add(panel);	
		 }
		 return tabs;
	}
	
	@Override
	public String getName() {
		// This internal name "REPORTS" differs in case from COMPONENT_NAME ("Reports"), so code
		// comparing names must use the one it expects.
		return "REPORTS";
	}

	@Override
	public String getDisplayName() {
		return constants.componentDisplayName();
	}

}
