/*
 * Connects the title-list feature to the portal's component framework. init stores the
 * specification name from the configuration. listServices hands out service objects filtered by
 * the user's permissions for the title-list and title interfaces. listTabs builds a Content menu
 * whose Title Lists group gets View and Create entries only for authorized users. The panels
 * behind those entries receive the spec captured in init, so init must run before listTabs or they
 * get the empty default. Permissions are checked through ClientAuthorizationManager each time
 * services or tabs are listed, so each call reflects the current grants.
 */
package com.sysavio.cms.portal.content.titlelist.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.titlelist.client.services.AddAssetToTitleList;
import com.sysavio.cms.portal.content.titlelist.client.services.RunTemplate;
import com.sysavio.cms.portal.content.titlelist.client.services.TitleListDeleteService;
import com.sysavio.cms.portal.content.titlelist.client.services.TitleListXportService;
import com.sysavio.cms.portal.content.titlelist.client.tab.TitleListCreatePanel;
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

/**
 * TitleListComponent is the Title List menu of the Asset Management Component
 * 
 */
public class TitleListComponent extends ComponentBase {

    public static final String COMPONENT_NAME = "Title List Management";
    // the specification name
    private String spec = "";
    /**
     * GWT.create supplies the generated implementation of the constants interface, which provides
     * every label this component shows.
     */
    private final TitleListComponentConstants constants = GWT.create(TitleListComponentConstants.class);

    /**
     * Initializes this component.
     * 
     * @see com.sysavio.neptune.widgettoolkit.client.component.ComponentBase#init(com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry,
     *      com.sysavio.neptune.widgettoolkit.client.event.EventSink,
     *      com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader,
     *      java.util.Map)
     */
    @Override
    public void init(EventListenerRegistry el, EventSink sink, ServiceLoader sl, Map<String, String> configuration) {
        super.init(el, sink, sl, configuration);
        // Map.get returns null when the key is absent, replacing the empty default, so
        // getSpecificationName and the created panels would then see null.
        spec = configuration.get("ContentComponent.Specification");
    }

    /**
     * This component has no portlets, so an empty list is returned.
     * 
     * @see com.sysavio.neptune.widgettoolkit.client.component.ComponentBase#listPortlets(com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity)
     */
    @Override
    public List<PortletFactory> listPortlets(NeptuneSecurity security) {
        return new ArrayList<PortletFactory>();
    }

    /**
     * @see com.sysavio.neptune.widgettoolkit.client.component.ComponentBase#listServices(java.lang.Class,
     *      com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity)
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public <E extends Service> List<E> listServices(Class<E> requestInterface, NeptuneSecurity security) {
        // Interfaces are matched by class name, ignoring case; any other interface yields null
        // rather than an empty list, so callers must check for null.
        if (requestInterface.getName().equalsIgnoreCase(ITitleListService.class.getName())) {
            return (List<E>) getTitleListServices();
        } else if (requestInterface.getName().equalsIgnoreCase(ITitleService.class.getName())) {
            List<ITitleService> ret = new ArrayList<ITitleService>();
            // Without the Modify permission the caller gets an empty list, not null, because the
            // interface itself is supported.
            if (ClientAuthorizationManager.isAuthorized("AssetListManagement_Modify")) {
                ret.add(new AddAssetToTitleList());
            }
            return (List<E>) ret;
        } else {
            return null;
        }
    }

    /**
     * Each service is added on its own permission check, so the list holds zero to three entries;
     * for example, a user with only Delete gets a one-element list holding the delete service.
     */
    private List<ITitleListService> getTitleListServices() {
        List<ITitleListService> retList = new ArrayList<ITitleListService>();
        if (ClientAuthorizationManager.isAuthorized("AssetListManagement_Delete")) {
            retList.add(new TitleListDeleteService());
        }
        // This check passes both the View and Modify permission names in one call.
        if (ClientAuthorizationManager.isAuthorized("AssetListManagement_View", "AssetListManagement_Modify")) {
            retList.add(new TitleListXportService());
        }
        if (ClientAuthorizationManager.isAuthorized("WorkOrderManagement_Create")) {
            retList.add(new RunTemplate());
        }
        return retList;
    }

    /**
     * Lists the menu tabs of this component
     * 
     * @see com.sysavio.neptune.widgettoolkit.client.component.ComponentBase#listTabs(com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity)
     */
    @Override
    public List<MenuItemBase> listTabs(NeptuneSecurity security) {
        List<MenuItemBase> retVal = new ArrayList<MenuItemBase>();
        List<MenuItemBase> childItems = new ArrayList<MenuItemBase>();
        // The root item is labelled with the Content text and starts with no children;
        // buildTitleListMenuItems adds the title-list group to its items.
        MenuItemProxy root = new MenuItemProxy(constants.menuItemContent(), childItems);

        buildTitleListMenuItems(root);
        retVal.add(root);

        return retVal;
    }

    private void buildTitleListMenuItems(MenuItemProxy root) {
        // Build the child menu items for Title Lists group
        List<MenuItemBase> titleListChildren = new ArrayList<MenuItemBase>();
        String displayName = constants.menuItemTitleList();
        // The group is added before any permission check, so a user without View still sees an
        // empty Title Lists group.
        GroupMenuItem titleListGroup = new GroupMenuItem("TitleLists", displayName, titleListChildren);
        root.getItems().add(titleListGroup);

        if (ClientAuthorizationManager.isAuthorized("AssetListManagement_View")) {
            // One panel is built per listTabs call, and the factory below returns that same
            // instance every time, so its state persists between visits; release does nothing.
            final TitleListsPanel titleListsPanel = new TitleListsPanel(spec, ClientAuthorizationManager.getSecurity(), serviceLoader);

            displayName = constants.menuItemTitleListView();
            WidgetMenuItem titleListView = new WidgetMenuItem("View", displayName, new WidgetFactory() {
                public Widget getInstance() {
                    return titleListsPanel;
                }

                public void release(Widget instance) {
                }

            }, titleListsPanel.getAnchorChangeListener());
            // The menu item and the panel are wired both ways: the item gets the panel's anchor
            // listener, and the panel gets the item's reverse listener.
            titleListsPanel.setReverseAnchorChangeListener(titleListView.getReverseAnchorChangeListener());

            titleListChildren.add(titleListView);

            // This check sits inside the View check, so the Create entry needs both View and
            // Create.
            if (ClientAuthorizationManager.isAuthorized("AssetListManagement_Create")) {
                displayName = constants.menuItemTitleListCreate();
                WidgetMenuItem titleList = new WidgetMenuItem("Create", displayName, new WidgetFactory() {
                    public Widget getInstance() {
                        // Unlike the View entry, each request builds a new panel, so the form
                        // starts empty every time.
                        return new TitleListCreatePanel(spec);
                    }

                    public void release(Widget instance) {
                    }

                });
                titleListChildren.add(titleList);
            }
        }

    }

    /**
     * Return the specification used by this component
     * 
     * @see com.sysavio.neptune.widgettoolkit.client.component.ComponentBase#getSpecificationName()
     */
    @Override
    public String getSpecificationName() {
        return spec;
    }

    /**
     * @see com.sysavio.neptune.widgettoolkit.client.component.ComponentBase#getName()
     */
    @Override
    public String getName() {
        // This fixed identifier is separate from the localized text returned by getDisplayName.
        return "TITLE_LIST";
    }

    /**
     * @see com.sysavio.neptune.widgettoolkit.client.component.ComponentBase#getDisplayName()
     */
    @Override
    public String getDisplayName() {
        return constants.componentDisplayName();
    }
}
