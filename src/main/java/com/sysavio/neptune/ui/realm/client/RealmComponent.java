/*
 * Builds the Admin menu for the signed-in user. The result is one Admin group tab holding a User
 * entry and a Role entry, each added only if the user holds that panel's VIEW role string. Each
 * entry is wired both ways with a fresh panel: the menu item gets the panel's anchor listener, and
 * the panel gets the item's reverse listener as the notifier it reports view changes to. The
 * component contributes no portlets and no services.
 */
package com.sysavio.neptune.ui.realm.client;

import java.util.ArrayList;
import java.util.List;

import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;

/**
 * The Admin menu of the console: the users (Admin.User, Admin.User.Edit?userName=...,
 * Admin.User.Create) and the roles (Admin.Role, Admin.Role.Edit?roleName=..., Admin.Role.Create),
 * each shown to users who hold its View permission.
 */
public class RealmComponent extends ComponentBase {

    /**
     * First token segment; joined with the entry names this gives tokens such as "Admin.User" and
     * "Admin.Role".
     */
    public static final String ADMIN_MENU = "Admin";

    public static final String USER_MENU = "User";

    public static final String ROLE_MENU = "Role";

    public String getName() {
        return "Realm";
    }

    @Override
    public String getDisplayName() {
        return "Administration";
    }

    public List<MenuItemBase> listTabs(NeptuneSecurity security) {
        List<MenuItemBase> children = new ArrayList<MenuItemBase>();
        // New panels are built on every call, so each menu tree owns its own panel instances.
        if (security.isUserInRole(UserPanel.VIEW)) {
            UserPanel users = new UserPanel(security);
            WidgetMenuItem item = new WidgetMenuItem(USER_MENU,
                    MessageBundleUtil.getMenuItemLabel("menuItemAdminUsers", "Users"), (WidgetFactory) users,
                    users.getAnchorChangeListener());
            // Lets the panel report its own view changes, e.g. "Create", back to this menu item.
            users.setAnchorChangeNotifier(item.getReverseAnchorChangeListener());
            children.add(item);
        }
        if (security.isUserInRole(RolePanel.VIEW)) {
            RolePanel roles = new RolePanel(security);
            WidgetMenuItem item = new WidgetMenuItem(ROLE_MENU,
                    MessageBundleUtil.getMenuItemLabel("menuItemAdminRoles", "Roles"), (WidgetFactory) roles,
                    roles.getAnchorChangeListener());
            roles.setAnchorChangeNotifier(item.getReverseAnchorChangeListener());
            children.add(item);
        }
        List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();
        // When the user can see neither entry, the list is empty and no Admin tab appears at all,
        // rather than an empty group.
        if (!children.isEmpty()) {
            tabs.add(new GroupMenuItem(ADMIN_MENU, MessageBundleUtil.getMenuItemLabel("menuItemAdmin", "Admin"),
                    children));
        }
        return tabs;
    }

    /**
     * No portlets and no services are contributed; each call returns a new empty list.
     */
    public List<PortletFactory> listPortlets(NeptuneSecurity security) {
        return new ArrayList<PortletFactory>();
    }

    public <E extends Service> List<E> listServices(Class<E> serviceClass, NeptuneSecurity security) {
        return new ArrayList<E>();
    }
}
