/*
 * Runs the client console. init builds the shell, registers it with setApplication and calls
 * start, which asks IApplicationService for the application info. onStart then starts each
 * component, merges the components' tabs into the TreeTabPanel menus, collects their portlets for
 * the dashboard and begins to follow the browser history. show turns a history token into the
 * dashboard or a WidgetMenuItem by matching entry names level by level, fires a cancellable
 * BeforeContentChangeEvent, then swaps the widget. listenToAnchors feeds each entry's reported
 * anchors back into the history, and currentToken, currentItem and currentWidget track what is
 * shown.
 */
package com.sysavio.neptune.ui.framework.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.framework.client.application.HomeWidgetFactory;
import com.sysavio.neptune.ui.framework.client.application.TreeTabPanel;
import com.sysavio.neptune.ui.framework.client.rpc.ApplicationInfo;
import com.sysavio.neptune.ui.framework.client.rpc.IApplicationService;
import com.sysavio.neptune.ui.framework.client.rpc.IApplicationServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.application.event.BeforeContentChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.application.event.BeforeContentChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.component.Component;
import com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemProxy;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.util.GWTDateFormatUtil;

/**
 * The console's shell. It asks the server who is signed in, hands every component the server's
 * information map, builds the menus from the components' tabs, the dashboard ("Home") from their
 * portlets, and shows what each history token names: "Content.Search" is the entry Search of the
 * menu Content; what follows the entry's name (".Id=5", "?id=3", ".Edit?userName=x") goes, without
 * a leading dot, to the entry's anchor change listener.
 */
public class NeptuneApplicationImpl extends NeptuneApplication {

    public static final String HOME_TOKEN = "Home";

    public static final String GLOBAL_DATE_FORMAT_KEY = "global_date_format";

    /**
     * A copy of the list given to init, in that order, which sets the order of component start,
     * tabs, portlets, service lookup and getComponent.
     */
    private final List<Component> components;

    /**
     * One event bus shared by all components through eventSink and eventListenerRegistry, and used
     * by show for BeforeContentChangeEvent.
     */
    private final HandlerManager handlerManager = new HandlerManager(this);

    private final DockPanel mainContainer = new DockPanel();

    private final TreeTabPanel contentWidget = new TreeTabPanel();

    private final Label userLabel = new Label();

    /**
     * Filled once in onStart from the server's answer and passed to every component's init.
     */
    private final Map<String, String> info = new HashMap<String, String>();

    /**
     * Null until getApplicationInfo answers and onStart sets it.
     */
    private NeptuneSecurity security;

    private HomeWidgetFactory homeWidgetFactory;

    /**
     * Gathers the services of the asked type that each component offers, in component order; a
     * component that returns null adds none.
     */
    private final ServiceLoader serviceLoader = new ServiceLoader() {
        public <E extends Service> List<E> loadServices(Class<E> serviceClass) {
            List<E> services = new ArrayList<E>();
            for (Component component : components) {
                List<E> offered = component.listServices(serviceClass, security);
                if (offered != null) {
                    services.addAll(offered);
                }
            }
            return services;
        }
    };

    private final EventSink eventSink = new EventSink() {
        public void fireEvent(GwtEvent<?> event) {
            handlerManager.fireEvent(event);
        }
    };

    private final EventListenerRegistry eventListenerRegistry = new EventListenerRegistry() {
        public <H extends EventHandler> HandlerRegistration addHandler(GwtEvent.Type<H> type, H handler) {
            return handlerManager.addHandler(type, handler);
        }
    };

    /**
     * What is shown now; show ignores a token equal to it, and anchor listeners compare with it so
     * that an unchanged token adds no history item.
     */
    private String currentToken;

    /**
     * Null while the dashboard is shown or nothing is.
     */
    private WidgetMenuItem currentItem;

    private Widget currentWidget;

    /**
     * Builds the header with the Home link and the user label; the content shows a loading label
     * until onStart or a failed start replaces it.
     */
    protected NeptuneApplicationImpl(List<Component> components) {
        this.components = new ArrayList<Component>(components);
        HorizontalPanel header = new HorizontalPanel();
        header.setStylePrimaryName("nwt-Application-header");
        header.setWidth("100%");
        header.setSpacing(3);
        header.add(new Hyperlink("Home", HOME_TOKEN));
        header.add(userLabel);
        header.setCellHorizontalAlignment(userLabel, HorizontalPanel.ALIGN_RIGHT);
        mainContainer.setStylePrimaryName("nwt-Application");
        mainContainer.add(header, DockPanel.NORTH);
        mainContainer.add(contentWidget, DockPanel.CENTER);
        mainContainer.setCellWidth(contentWidget, "100%");
        mainContainer.setCellHeight(contentWidget, "100%");
        contentWidget.getCenterContainer().setWidget(new Label("Loading..."));
    }

    /**
     * Starts the console with its components, in their order.
     */
    public static void init(List<Component> components) {
        NeptuneApplicationImpl application = new NeptuneApplicationImpl(components);
        setApplication(application);
        application.start();
    }

    private void start() {
        // The call is asynchronous; if it fails, its message replaces the loading label and no
        // component is started.
        IApplicationServiceAsync service = GWT.create(IApplicationService.class);
        service.getApplicationInfo(new NeptuneAsyncCallback<ApplicationInfo>() {
            public void onNeptuneSuccess(ApplicationInfo result) {
                onStart(result);
            }

            public void onNeptuneFailure(Throwable caught) {
                contentWidget.getCenterContainer().setWidget(
                        new Label("The console cannot start: " + caught.getMessage()));
            }
        });
    }

    private void onStart(ApplicationInfo applicationInfo) {
        security = applicationInfo.getSecurity();
        info.putAll(applicationInfo.getInfo());
        userLabel.setText(security.getUsername());
        // The value is passed even when the info map lacks the key, as null.
        GWTDateFormatUtil.setGlobalDateFormat(info.get(GLOBAL_DATE_FORMAT_KEY));

        List<PortletFactory> portlets = new ArrayList<PortletFactory>();
        Map<String, MenuItemBase> tabsByName = new HashMap<String, MenuItemBase>();
        List<MenuItemBase> proxies = new ArrayList<MenuItemBase>();
        for (Component component : components) {
            // A component that throws a RuntimeException is logged and skipped; whatever tabs it
            // had already added to the menus stay.
            try {
                component.init(eventListenerRegistry, eventSink, serviceLoader, info);
                List<MenuItemBase> tabs = component.listTabs(security);
                if (tabs != null) {
                    for (MenuItemBase tab : tabs) {
                        // Proxies wait until every component's tabs are known, so a proxy can join
                        // a tab that a later component supplies.
                        if (tab instanceof MenuItemProxy) {
                            proxies.add(tab);
                        } else if (tabsByName.containsKey(tab.getName())) {
                            // A second tab of an existing name is not shown itself; its children
                            // are appended to the first one's, so two components with a Content
                            // tab share one Content menu.
                            TreeTabPanel.children(tabsByName.get(tab.getName())).addAll(TreeTabPanel.children(tab));
                        } else {
                            tabsByName.put(tab.getName(), tab);
                            contentWidget.addTab(tab);
                        }
                    }
                }
                List<PortletFactory> componentPortlets = component.listPortlets(security);
                if (componentPortlets != null) {
                    portlets.addAll(componentPortlets);
                }
            } catch (RuntimeException e) {
                GWT.log("The component " + component.getName() + " failed to start", e);
            }
        }
        // A proxy whose name has no tab becomes a new GroupMenuItem with its label and children;
        // later proxies of that name then join this group.
        for (MenuItemBase proxy : proxies) {
            MenuItemBase target = tabsByName.get(proxy.getName());
            if (target != null) {
                TreeTabPanel.children(target).addAll(TreeTabPanel.children(proxy));
            } else {
                GroupMenuItem group = new GroupMenuItem(proxy.getName(), proxy.getLabel(), TreeTabPanel.children(proxy));
                tabsByName.put(group.getName(), group);
                contentWidget.addTab(group);
            }
        }
        // Listeners are attached only after all merging, so entries moved between tabs get the
        // token of the tab they ended under.
        for (MenuItemBase tab : contentWidget.getTabs()) {
            listenToAnchors(tab, tab.getName());
        }
        homeWidgetFactory = new HomeWidgetFactory(portlets);

        // The history handler is added only once the menus exist; the first token shown is the
        // address's, or Home when it is empty.
        History.addValueChangeHandler(new ValueChangeHandler<String>() {
            public void onValueChange(ValueChangeEvent<String> event) {
                show(event.getValue());
            }
        });
        String token = History.getToken();
        show((token == null || token.length() == 0) ? HOME_TOKEN : token);
    }

    /**
     * Puts the anchors that each widget entry reports into the browser history, under the entry's
     * token.
     */
    private void listenToAnchors(MenuItemBase item, final String token) {
        // Tokens recorded here go into currentToken first and History.newItem is told not to fire,
        // so the change is not shown a second time through show.
        if (item instanceof WidgetMenuItem) {
            ((WidgetMenuItem) item).addReverseAnchorChangeListener(new WidgetMenuItem.AnchorChangeListener() {
                public void anchorChanged(String anchor) {
                    String newToken = join(token, anchor);
                    if (!newToken.equals(currentToken)) {
                        currentToken = newToken;
                        History.newItem(newToken, false);
                    }
                }
            });
        }
        for (MenuItemBase child : TreeTabPanel.children(item)) {
            // Each level adds the child's name after a dot, so entry Search under tab Content has
            // the token Content.Search.
            listenToAnchors(child, token + "." + child.getName());
        }
    }

    private static String join(String token, String anchor) {
        // A null or empty anchor gives the entry's own token; one starting with ? is appended
        // directly (Content.Search?id=3), any other after a dot (Id=5 gives Content.Search.Id=5).
        if (anchor == null || anchor.length() == 0) {
            return token;
        }
        return anchor.startsWith("?") ? token + anchor : token + "." + anchor;
    }

    /**
     * Shows what the token names: the dashboard, or the widget entry with the rest of the token
     * as its anchor.
     */
    void show(String token) {
        if (token == null || token.equals(currentToken)) {
            return;
        }
        MenuItemBase tab = null;
        WidgetMenuItem item = null;
        String itemToken = null;
        String rest = null;
        if (!HOME_TOKEN.equals(token)) {
            List<MenuItemBase> level = contentWidget.getTabs();
            String remaining = token;
            String path = "";
            // Each round matches one level: for Content.Search.Id=5 the first round matches
            // Content, leaving Search.Id=5, and the second matches Search, a WidgetMenuItem, so
            // itemToken is Content.Search and rest is Id=5; for Content.Search?id=3 rest keeps its
            // question mark.
            while (remaining != null) {
                MenuItemBase match = matchName(level, remaining);
                if (match == null) {
                    break;
                }
                // tab keeps the top-level match, which is later passed to select.
                if (tab == null) {
                    tab = match;
                }
                path = path.length() == 0 ? match.getName() : path + "." + match.getName();
                remaining = remaining.substring(match.getName().length());
                if (remaining.startsWith(".")) {
                    remaining = remaining.substring(1);
                }
                if (match instanceof WidgetMenuItem) {
                    item = (WidgetMenuItem) match;
                    itemToken = path;
                    rest = remaining;
                    break;
                }
                level = TreeTabPanel.children(match);
            }
            // No widget entry was reached: the address goes back to the shown token without
            // firing, and if nothing has been shown yet the dashboard is shown instead.
            if (item == null) {
                Window.alert("Nothing is found at " + token + ", or you may not see it.");
                History.newItem(currentToken == null ? HOME_TOKEN : currentToken, false);
                if (currentToken == null) {
                    show(HOME_TOKEN);
                }
                return;
            }
        }
        // Content changes when the entry differs, or, for Home, only when no widget exists yet; a
        // new anchor on the same entry keeps its widget.
        boolean newContent = item != currentItem || (item == null && currentWidget == null);
        if (newContent) {
            BeforeContentChangeEvent before = new BeforeContentChangeEvent(item);
            handlerManager.fireEvent(before);
            // A handler may cancel outright or leave a message; with a message the user is asked
            // to confirm, and declining cancels.
            if (!before.isCanceled() && before.getMessage() != null && !Window.confirm(before.getMessage())) {
                before.cancel();
            }
            if (before.isCanceled()) {
                // On cancel the address returns to the shown token without firing, and nothing
                // else changes.
                History.newItem(currentToken == null ? HOME_TOKEN : currentToken, false);
                return;
            }
            // Releasing reads the old factory from contentWidget, so it has to come before the new
            // factory is set there.
            releaseCurrent();
            WidgetFactory factory = (item == null) ? homeWidgetFactory : item.getWidgetFactory();
            currentWidget = factory.getInstance();
            currentItem = item;
            contentWidget.setCurrentFactory(factory);
        }
        // Updated even when only the anchor changed, so the same token arriving again is ignored.
        currentToken = token;
        contentWidget.select(tab, itemToken);
        // the anchor goes to the entry before its widget is shown, so that a lazy view builds
        // itself once, in the state the anchor names
        if (item != null && item.getAnchorChangeListener() != null) {
            item.getAnchorChangeListener().anchorChanged(rest);
        }
        // The widget is placed after its anchor has been delivered, and only when it is new.
        if (newContent) {
            contentWidget.getCenterContainer().setWidget(currentWidget);
        }
    }

    /**
     * @return the entry whose name begins the token, followed by its end, a dot or a question
     *         mark; the longest such name wins
     */
    private static MenuItemBase matchName(List<MenuItemBase> items, String token) {
        MenuItemBase best = null;
        for (MenuItemBase item : items) {
            String name = item.getName();
            // The name must be followed by the end, a dot or ?, so Search does not match
            // SearchAll.Id=1; if entries a and a.b both exist, the token a.b.c matches a.b.
            if (name != null && token.startsWith(name)
                    && (token.length() == name.length() || token.charAt(name.length()) == '.'
                            || token.charAt(name.length()) == '?')
                    && (best == null || name.length() > best.getName().length())) {
                best = item;
            }
        }
        return best;
    }

    private void releaseCurrent() {
        // currentWidget and currentItem are cleared even when there was nothing to release.
        WidgetFactory factory = contentWidget.getCurrentFactory();
        if (factory != null && currentWidget != null) {
            factory.release(currentWidget);
        }
        currentWidget = null;
        currentItem = null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <C extends Component> C getComponent(Class<C> componentClass) {
        for (Component component : components) {
            // Walks each component's superclass chain with exact class comparison, so a component
            // is found by any of its superclasses but never by an interface; the first in list
            // order wins, and null means none matched.
            for (Class<?> type = component.getClass(); type != null; type = type.getSuperclass()) {
                if (type == componentClass) {
                    return (C) component;
                }
            }
        }
        return null;
    }

    @Override
    public NeptuneSecurity getSecurity() {
        return security;
    }

    @Override
    public ServiceLoader getServiceLoader() {
        return serviceLoader;
    }

    @Override
    public Map<String, String> getComponentProperties() {
        // The same map that onStart filled and passed to every component's init.
        return info;
    }

    @Override
    public Widget getMainContainer() {
        return mainContainer;
    }

    /**
     * Hides the menus, leaving the content the whole width.
     */
    @Override
    public void hideMenu() {
        contentWidget.hideMenu();
    }

    @Override
    public HandlerRegistration addBeforeContentChangeHandler(BeforeContentChangeHandler handler) {
        return handlerManager.addHandler(BeforeContentChangeEvent.getType(), handler);
    }

    public TreeTabPanel getContentWidget() {
        return contentWidget;
    }

    public HomeWidgetFactory getHomeWidgetFactory() {
        return homeWidgetFactory;
    }
}
