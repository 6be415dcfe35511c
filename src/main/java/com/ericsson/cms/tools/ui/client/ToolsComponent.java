/*
 * Registers the Tools component with the widget toolkit. It offers the single ClickThrough portlet
 * only to users holding the Tools_View permission, and it offers no services or tabs. Each
 * listPortlets call creates a fresh portlet and wraps it in a private factory that hands back that
 * instance and the owning component. The component name is the fixed key "TOOLS", while the
 * display name is localized through I18nToolsConstants.
 */
package com.ericsson.cms.tools.ui.client;

import com.ericsson.cms.tools.ui.client.portlet.ClickThrough;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.component.Component;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Component}
 * for the Tools component.
 */
public class ToolsComponent extends ComponentBase
{

    private I18nToolsConstants constants = new I18nToolsConstants();

    @Override
    public List<PortletFactory> listPortlets(NeptuneSecurity security)
    {
        List<PortletFactory> portletFactories = new ArrayList<PortletFactory>();

        // The check uses the client-side authorization state, not the security argument. Without
        // the permission the returned list is empty and no portlet is shown.
        if(ClientAuthorizationManager.isAuthorized(Permissions.TOOLS_VIEW))
        {
            Portlet portlet = new ClickThrough(); 
            portletFactories.add(new GenericPortletFactory(portlet, this));
        }
        return portletFactories;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public <E extends Service> List<E> listServices(
            Class<E> serviceDefinitionInterface, NeptuneSecurity security)
    {
        // A raw empty list fits any element type E, which is why the unchecked and rawtypes
        // warnings are suppressed.
        return new ArrayList();
    }

    @Override
    public List<MenuItemBase> listTabs(NeptuneSecurity security)
    {
        return new ArrayList<MenuItemBase>();
    }

    /**
     * Holds one already-built portlet. getInstance returns that same object on every call until
     * release sets it to null.
     */
    private static final class GenericPortletFactory implements PortletFactory
    {
        private Portlet portlet;
        private ToolsComponent toolsComponent;

        public GenericPortletFactory(Portlet portlet, ToolsComponent toolsComponent)
        {
            this.portlet = portlet;
            this.toolsComponent = toolsComponent;
        }

        public Portlet getInstance()
        {
            return portlet;
        }

        public void release(Portlet widget)
        {
            this.portlet = null;
        }

        public Component getComponent()
        {
            return toolsComponent;
        }
    }

    @Override
    public String getName()
    {
        return "TOOLS";
    }

    @Override
    public String getDisplayName()
    {
        return constants.componentDisplayName();
    }
}
