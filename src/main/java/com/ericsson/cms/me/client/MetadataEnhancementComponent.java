/*
 * Contributes one top-level tab to the host application: a menu group labelled from
 * contentGroupName, holding a subscription-profile entry only when the user passes the ME_VIEW
 * check. No portlets are listed. Each menu build creates one profile panel, and its widget factory
 * returns that same instance every time. The panel and its menu item are wired to each other
 * through anchor change listeners.
 */
package com.ericsson.cms.me.client;

import com.ericsson.cms.me.client.i18n.MEConstantsWrapper;
import com.ericsson.cms.me.client.view.subscriptionprofile.SubscriptionProfileListPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemProxy;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Metadata Enhancement Client Component implementation
 *
 */
public class MetadataEnhancementComponent extends ComponentBase {

	private final MEConstantsWrapper constants = new MEConstantsWrapper();
	
	@Override
	public List<PortletFactory> listPortlets(NeptuneSecurity userToken) {
		return new ArrayList<PortletFactory>();
	}

	@Override
	public <E extends Service> List<E> listServices(Class<E> servicesType,
			NeptuneSecurity userToken) {
		return null;
	}

	@Override
	public List<MenuItemBase> listTabs(NeptuneSecurity userToken) {
		List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();
		// Exactly one tab, built fresh on each call.
		tabs.add(buildEnhancementMenu());
		return tabs;
	}


	private MenuItemBase buildEnhancementMenu() {
		List<MenuItemBase> menuItems = new ArrayList<MenuItemBase>();
		// If user is authorized to view, create the subscription profile sub-menu
		if(ClientAuthorizationManager.isAuthorized(new String[]{Permissions.ME_VIEW})) {
			// list of profile menu
			final SubscriptionProfileListPanel subscriptionProfileListPanel  = new SubscriptionProfileListPanel();
			// The constants value is passed as the default for the bundle key of the same name.
			final String defaultName = constants.menuItemEnhancement();
			final String mnemonic = "Enhancement";
			WidgetMenuItem subscriptionProfileMenuItem = new WidgetMenuItem(mnemonic,MessageBundleUtil.getMenuItemLabel("menuItemEnhancement", defaultName),
					new WidgetFactory() {

						public Widget getInstance() {
							// Returns the same panel on every call, so its state persists between
							// displays. Release does nothing, leaving that instance in place.
							return subscriptionProfileListPanel;
						}

						public void release(Widget c) {}
					}
					,subscriptionProfileListPanel.getAnchorChangeListener() );
			// This must run after the menu item exists, because the reverse listener is taken from
			// it. The forward listener was already passed to the constructor.
			subscriptionProfileListPanel.setReverseAnchorChangeListener(subscriptionProfileMenuItem.getReverseAnchorChangeListener());
			
			menuItems.add(subscriptionProfileMenuItem);
		}
		final String defaultName = constants.contentGroupName();
		final String mnemonic = "Content";
		// The group is returned even when the authorization check fails; in that case its item
		// list is empty.
		return new MenuItemProxy(mnemonic, MessageBundleUtil.getMenuItemLabel("contentGroupName", defaultName), menuItems);
	}

	public String getName() {
		return "MetadataEnhancementComponent";
	}

	public String getDisplayName() {
		return null;
	}

}
