/*
 * Plugs the content management area into a component host: init stores two settings from the info
 * map, and the host then asks for portlets, services and tabs, each answer built fresh from the
 * caller's security roles. Services are matched by the requested interface's class name and come
 * back as lists of role-gated service objects. Tabs come back as at most one Content group, whose
 * children are the title Search and Create items and a TitleLists group. The specification name
 * read in init goes to both title-list panels, so a listTabs call made before init hands them the
 * empty default instead.
 */
package com.sysavio.cms.portal.content.client;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.services.title.AddTitleToTitleList;
import com.sysavio.cms.portal.content.client.services.title.DeleteService;
import com.sysavio.cms.portal.content.client.services.titlelist.RunTemplate;
import com.sysavio.cms.portal.content.client.services.titlelist.TitleListDeleteService;
import com.sysavio.cms.portal.content.client.services.titlelist.TitleListXportService;
import com.sysavio.cms.portal.content.client.tab.create.TitleCreateWidgetFactory;
import com.sysavio.cms.portal.content.client.tab.search.TitleSearchWidgetFactory;
import com.sysavio.cms.portal.content.client.tab.titlelist.TitleListCreatePanel;
import com.sysavio.cms.portal.content.client.tab.titlelist.TitleListsPanel;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleListService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleProgressService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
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

public class ContentComponent extends ComponentBase {
 
    
    /**
     * Matched exactly, case included, against the componentName passed to the progress service's
     * getLink; any other name gets no link.
     */
    private static final String THIS_COMPONENT_NAME = "Content Management";

    /**
     * Starts as the empty string, but init replaces it with the map value, which is null when the
     * info map has no SPECIFICATION_NAME entry.
     */
    private String spec = "";
    
    /**
     * Raw text from the info map, kept unparsed; null until init runs or when the key is missing.
     */
    private String titleHistoryRefreshRate = null;
    
    @Override
    public void init(EventListenerRegistry eventListenerRegistry, EventSink eventSink, ServiceLoader serviceLoader, Map<String, String> info) {
         // The base class receives the registry, sink, loader and map first; serviceLoader, used
         // later to build the title-list view panel, is not declared here and comes from the base
         // class.
         super.init(eventListenerRegistry, eventSink, serviceLoader, info);
         spec = info.get(PreferenceKeys.SPECIFICATION_NAME);
         titleHistoryRefreshRate = info.get(PreferenceKeys.TITLEVIEW_HISTORY_REFRESH_RATE);
    }

    /**
     * The Content Component only adds tabs and services, no other entities are supported.
     */
    public List<PortletFactory> listPortlets(NeptuneSecurity security) {
        // Returns null rather than an empty list, so callers must test for null before iterating.
        return null;
    }

    /**
     * Service discovery on the Content Management Component supports Services that implement the
     * ITitleService, ITitleListService and ITitleProgressService interfaces.
     */
    @SuppressWarnings("unchecked")
    public <E extends Service> List<E> listServices(Class<E> serviceType, NeptuneSecurity security) {
        // Types are compared by fully qualified name, ignoring case, not by assignability: a
        // sub-interface of ITitleService matches no branch and gets null. The unchecked casts hold
        // because each branch returns the list built for the exact type asked for.
        if (serviceType.getName().equalsIgnoreCase(ITitleService.class.getName())) {
            return (List<E>) getAssetServices(security);
        } else if (serviceType.getName().equalsIgnoreCase(ITitleListService.class.getName())) {
            return (List<E>) getTitleListsServices(security);
        } else if (serviceType.getName().equalsIgnoreCase(ITitleProgressService.class.getName())) {
            // Unlike the other two branches, this one checks no role: every caller gets a new list
            // holding one anonymous progress service.
            List<ITitleProgressService> tpServices = new ArrayList<ITitleProgressService>();
            tpServices.add(new ITitleProgressService() {
                @Override
                public Hyperlink getLink(final String componentName, final String entityName, final String sourceId, final String titleRevision) {
                    // entityName and titleRevision are ignored; only the component name decides
                    // whether a link is made, and a null name gives null.
                    if (componentName != null && componentName.equals(THIS_COMPONENT_NAME)) {
                        // The source id becomes both the link text and the userName query value;
                        // for sourceId "editor1" the token is "Admin.User.Edit?userName=editor1".
                        final String targetHistoryToken = "Admin.User.Edit?userName=" + sourceId;
                        return new Hyperlink(sourceId, targetHistoryToken);
                    }
                    return null;
                }
            });

            return (List<E>)tpServices;
        }
        // Any other requested type, such as an unrelated service interface, also gets null.
        return null;
    }

    /**
     * Gets the ITitleListService instances that are enabled per the user's assigned security roles.
     * @param security  the current user's security
     * @return A list of ITitleListService instances.  Never returns null.
     */
    private List<ITitleListService> getTitleListsServices(NeptuneSecurity security) {
        // Each role adds one service on its own, in this order; a user with none of the three
        // roles gets an empty list.
        List<ITitleListService> titleListServices = new ArrayList<ITitleListService>();
        if (security.isUserInRole("AssetListManagement_Delete")) {
            titleListServices.add(new TitleListDeleteService());
        }
        if (security.isUserInRole("AssetListManagement_Modify")) {
            titleListServices.add(new TitleListXportService());
        }
        // The same work order role also enables the title-level RunTemplate in getAssetServices;
        // this one is the title-list class imported above.
        if (security.isUserInRole("WorkOrderManagement_Create")) {
            titleListServices.add(new RunTemplate());
        }
        
        return titleListServices;
    }

    /**
     * Gets the ITitleService instances that are enabled per the user's assigned security roles.
     * @param security  the current user's security
     * @return A list of ITitleService instances.  Never returns null.
     */
    private List<ITitleService> getAssetServices(NeptuneSecurity security) {
        // Same pattern as getTitleListsServices: roles are checked one by one, services are
        // appended in order, and the list is empty when no role matches.
        List<ITitleService> assetServices = new ArrayList<ITitleService>();
        if (security.isUserInRole("AssetManagement_Delete")) {
            DeleteService deleteService = new DeleteService();
            assetServices.add(deleteService);
        }
        if (security.isUserInRole("WorkOrderManagement_Create")) {
            // Written with its full package name because the simple name RunTemplate is already
            // imported for the title-list service.
            assetServices.add(new com.sysavio.cms.portal.content.client.services.title.RunTemplate());
        }
        if (security.isUserInRole("AssetListManagement_Modify")) {
            assetServices.add(new AddTitleToTitleList());
        }
        return assetServices;
    }
    
    public List<MenuItemBase> listTabs(NeptuneSecurity security) {
        
        // Holds the top-level tabs; it ends up with either zero entries or one.
        List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();
        
        // Passed to the root group at construction; the builder methods below add children through
        // the group's getSubPanels().
        List<MenuItemBase> childMenuItems = new ArrayList<MenuItemBase>();
        GroupMenuItem rootMenuItem = new GroupMenuItem("Content", childMenuItems);
        
        /* Title specific tabs */
        buildTitleMenuItems(rootMenuItem, security);
        // Runs after the title items, so the TitleLists group follows Search and Create under
        // Content.
        buildTitleListMenuItems(rootMenuItem, security);
        
        // An empty Content group is dropped: a user with none of the view or create roles gets an
        // empty tab list, never null.
        if(rootMenuItem.getSubPanels().size()>0)
        {
            tabs.add(rootMenuItem);
        }
        return tabs; 
    }

    private void buildTitleMenuItems(GroupMenuItem parentMenuItem, NeptuneSecurity security) {
        
        /* Title Search Widget */
        if (security.isUserInRole("AssetManagement_View")) {
            TitleSearchWidgetFactory titleSearchWidgetFactory = new TitleSearchWidgetFactory(security);
            // The factory and the menu item are linked both ways. The factory's listener goes into
            // the item, and then the item's reverse listener is handed back, which can only happen
            // once the item exists.
            WidgetMenuItem.AnchorChangeListener listener = titleSearchWidgetFactory.getAnchorChangeListener();
            WidgetMenuItem menuItem = new WidgetMenuItem("Search", titleSearchWidgetFactory, listener);
            titleSearchWidgetFactory.setAnchorChangeNotifier(menuItem.getReverseAnchorChangeListener());
            
            parentMenuItem.getSubPanels().add(menuItem);
        }
        // Create also needs the view role, so a user with the create role but not the view role
        // sees neither Search nor Create.
        if (security.isUserInRole("AssetManagement_Create") && security.isUserInRole("AssetManagement_View")) {
            TitleCreateWidgetFactory titleCreateWidgetFactory = new TitleCreateWidgetFactory(security);
            WidgetMenuItem.AnchorChangeListener listener = titleCreateWidgetFactory.getAnchorChangeListener();
            WidgetMenuItem menuItem = new WidgetMenuItem("Create", titleCreateWidgetFactory, listener);
            titleCreateWidgetFactory.setAnchorChangeNotifier(menuItem.getReverseAnchorChangeListener());
            
            parentMenuItem.getSubPanels().add(menuItem);
        }
    }

    /**
     * Builds the group of menu items relating to title lists: a view item and a create item,
     * each added only if the user has the matching role. Nothing is added if the user has neither.
     * @param parentMenuItem
     * @param security
     */
    private void buildTitleListMenuItems(GroupMenuItem parentMenuItem, NeptuneSecurity security) {
        // Returns before building anything when both roles are missing, so no empty TitleLists
        // group is added; with only one of the two roles, the group holds just that one item.
        if (!security.isUserInRole("AssetListManagement_View") && !security.isUserInRole("AssetListManagement_Create")) {
            return;
        }
        
        List<MenuItemBase> titleListsGroup = new ArrayList<MenuItemBase>();
        
        // Only add the view menu item if the user has the view permission
        if (security.isUserInRole("AssetListManagement_View")) {
            // One panel is built per listTabs call, and its factory below hands back this same
            // instance on every getInstance while release does nothing, so the same widget is
            // shown each time.
            final TitleListsPanel titleListPanel = new TitleListsPanel(spec, security, serviceLoader);
            WidgetMenuItem titleListsView = new WidgetMenuItem(
                    "View",
                                                        new WidgetFactory() {
                                                                @Override
                                                                public Widget getInstance() {
                                                                    return titleListPanel;
                                                                }
                                                                @Override
                                                                public void release(Widget widget) {
                                                                    // no op.
                                                                }
                                                            },
                                                            titleListPanel.getAnchorChangeListener());
            // Closes the two-way link: the item got the panel's listener at construction, and now
            // the panel gets the item's reverse listener.
            titleListPanel.setReverseAnchorChangeListener(titleListsView.getReverseAnchorChangeListener());
            
            titleListsGroup.add(titleListsView);
        }

        // Only add the create menu item if the user has the create permission
        if (security.isUserInRole("AssetListManagement_Create")) {
            WidgetMenuItem titleListsCreate = new WidgetMenuItem(
                    "Create",
                                                            new WidgetFactory() {
                                                                    @Override
                                                                    public Widget getInstance() {
                                                                        // Unlike the View item, every getInstance call
                                                                        // builds a new create panel from the current spec,
                                                                        // and this item is made without an anchor change
                                                                        // listener.
                                                                        return new TitleListCreatePanel(spec);
                                                                    }
                                                                    @Override
                                                                    public void release(Widget widget) {
                                                                        // no op.
                                                                    }
                                                                });
            
            titleListsGroup.add(titleListsCreate);
        }
        
        // Added even when only one of View and Create was added above, and nested under the
        // Content root.
        GroupMenuItem titleListMenuItem = new GroupMenuItem(
                                                "TitleLists", titleListsGroup);
        parentMenuItem.getSubPanels().add(titleListMenuItem);
    }
    
    /**
     * Returns the specification name that should be used by the Content Management.
     * @return  the specification name
     */
    public String getSpecificationName() {
        // Empty string before init; after init, whatever the info map held, which may be null.
        return spec;
    }
    
    /**
     * The Title View history refresh rate.
     */
    public String getTitleHistoryViewRefreshRate() {
        // Returned as the raw string, null before init or when the preference was absent; any
        // parsing is left to the caller.
        return this.titleHistoryRefreshRate;
    }
}
