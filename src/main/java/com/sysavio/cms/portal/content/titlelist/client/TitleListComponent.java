/*
 * Plugs title list management into the portal as a component. init stores the specification name
 * from the info map, and the framework then asks this component for services, tabs and portlets.
 * Each list call builds new objects and keeps only those the current user is authorized for,
 * checked through ClientAuthorizationManager. listServices answers for two service interfaces, and
 * listTabs builds one Content tab holding a Title Lists group whose view item is backed by a
 * TitleListsPanel. No portlets are offered.
 */
package com.sysavio.cms.portal.content.titlelist.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.titlelist.client.services.AddAssetToTitleList;
import com.sysavio.cms.portal.content.titlelist.client.services.RunTemplate;
import com.sysavio.cms.portal.content.titlelist.client.services.TitleListDeleteService;
import com.sysavio.cms.portal.content.titlelist.client.services.TitleListXportService;
import com.sysavio.cms.portal.content.titlelist.client.tab.TitleListsPanel;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleListService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemProxy;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TitleListComponent extends ComponentBase
{
    public static final String COMPONENT_NAME = "Title List Management";

    /**
     * Stays empty until init runs, so listTabs must be called after init for the panel to receive
     * the real specification.
     */
    private String spec = "";
    /**
     * GWT.create supplies the localized implementation used for menu and component labels.
     */
    private final TitleListComponentConstants constants = (TitleListComponentConstants)GWT.create(TitleListComponentConstants.class);

    public TitleListComponent()
    {

    }

    @Override
    public void init(final EventListenerRegistry eventListenerRegistry, final EventSink eventSink,
            final ServiceLoader serviceLoader, final Map<String, String> info)
    {
        super.init(eventListenerRegistry, eventSink, serviceLoader, info);
        // If info has no entry for the key, Map.get returns null and replaces the empty default.
        spec = info.get(PreferenceKeys.SPECIFICATION_NAME);
    }

    @Override
    public List<PortletFactory> listPortlets(final NeptuneSecurity security)
    {
        // The component contributes tabs and services only, so every caller gets an empty list and
        // the security argument is ignored.
        return new ArrayList<PortletFactory>();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends Service> List<E> listServices(final Class<E> clazz, final NeptuneSecurity security)
    {
        // The type is matched by comparing class names without regard to case, not by class
        // identity.
        if (clazz.getName().equalsIgnoreCase(ITitleListService.class.getName()))
        {
            return (List<E>) getTitleListServices();
        }
        else if (clazz.getName().equalsIgnoreCase(ITitleService.class.getName()))
        {
            // The list holds only services that accept title input, here the one that adds assets
            // to a title list.
            final List<ITitleService> listServices = new ArrayList<ITitleService>();

            // each implemented Service has to be authorized independently here
            if (ClientAuthorizationManager.isAuthorized(Permissions.TITLELIST_MODIFY))
            {
                // Adding assets changes a list, so only the modify permission unlocks it.
                listServices.add(new AddAssetToTitleList());
            }

            return (List<E>) listServices;
        }
        else
        {
            // Any other service type yields null rather than an empty list, so callers must check
            // for null.
            return null;
        }
    }

    /**
     * Filters out TitleList services which the user isn't authorized to use
     * 
     * @return authorized ITitleListServices
     */
    private List<ITitleListService> getTitleListServices()
    {
        final List<ITitleListService> titleListServices = new ArrayList<ITitleListService>();

        // Each service is added under its own check, so a user with delete and view but not modify
        // gets only the delete service.
        if (ClientAuthorizationManager.isAuthorized(Permissions.TITLELIST_DELETE))
        {
            titleListServices.add(new TitleListDeleteService());
        }

        // Export is gated by one isAuthorized call given both the view and modify names, and that
        // method decides how the two combine.
        if (ClientAuthorizationManager.isAuthorized(Permissions.TITLELIST_VIEW, Permissions.TITLELIST_MODIFY))
        {
            titleListServices.add(new TitleListXportService());
        }

        // Running a template is checked against a work order permission that is not among the
        // Permissions constants.
        if (ClientAuthorizationManager.isAuthorized("WorkOrderManagement_Create"))
        {
            titleListServices.add(new RunTemplate());
        }

        return titleListServices;
    }

    @Override
    public List<MenuItemBase> listTabs(final NeptuneSecurity security)
    {
        final List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();

        final List<MenuItemBase> childMenuItems = new ArrayList<MenuItemBase>();
        // The root starts with an empty child list, and buildTitleListMenuItems adds the Title
        // Lists group to it through getItems().
        final MenuItemProxy rootMenuItem = new MenuItemProxy(constants.menuItemContent(), childMenuItems);

        buildTitleListMenuItems(rootMenuItem);

        tabs.add(rootMenuItem);

        return tabs;
    }

    /**
     * Encapsulates the TitleLists menu item
     * 
     * @param parentMenuItem
     *            will be populated with the generated menu item
     */
    private void buildTitleListMenuItems(final MenuItemProxy parentMenuItem)
    {
        final List<MenuItemBase> titleListsGroup = new ArrayList<MenuItemBase>();

        // add the Title List menu item to the list
        String displayName = constants.menuItemTitleList();
        // The group is added even when the user lacks view permission, in which case it stays
        // empty.
        final GroupMenuItem menuItem = new GroupMenuItem("TitleLists", displayName, titleListsGroup);
        parentMenuItem.getItems().add(menuItem);

        // add a menu item to view Title Lists based on user authorizations
        if (ClientAuthorizationManager.isAuthorized(Permissions.TITLELIST_VIEW))
        {
            if (ClientAuthorizationManager.isAuthorized(Permissions.TITLELIST_VIEW))
            {
                // One panel is built for each listTabs call and reused: the factory below returns
                // this same instance on every getInstance, and release does nothing.
                final TitleListsPanel titleListPanel = new TitleListsPanel(spec, ClientAuthorizationManager
                        .getSecurity(), serviceLoader);

                // add title list menu item
                displayName = constants.menuItemTitleList();

                final WidgetMenuItem titleListsView = new WidgetMenuItem("TitleLists", displayName,

                new WidgetFactory()
                {
                    @Override
                    public Widget getInstance()
                    {
                        return titleListPanel;
                    }

                    @Override
                    public void release(final Widget widget)
                    {

                    }
                },

                titleListPanel.getAnchorChangeListener());

                // Wires the link both ways: the menu item already holds the panel's anchor
                // listener, and the panel now gets the menu item's reverse listener.
                titleListPanel.setReverseAnchorChangeListener(titleListsView.getReverseAnchorChangeListener());
                // The view item is added inside titleListsGroup.
                titleListsGroup.add(titleListsView);
            }
        }
    }

    @Override
    public String getSpecificationName()
    {
        return spec;
    }

    @Override
    public String getName()
    {
        // Fixed internal identifier, separate from the localized name that getDisplayName returns.
        return "TITLE_LIST";
    }

    @Override
    public String getDisplayName()
    {
        return constants.componentDisplayName();
    }

}
