package com.sysavio.neptune.widgettoolkit.client.component;

import java.util.List;
import java.util.Map;

import com.google.gwt.event.shared.HandlerManager;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

/**
 * A part of the console: it brings menus (tabs), dashboard portlets and services for the other
 * components. The application calls init once with the server's information map, then asks for
 * the tabs, portlets and services that the signed-in user may see.
 */
public interface Component {

    String getName();

    String getDisplayName();

    void init(EventListenerRegistry eventListenerRegistry, EventSink eventSink, ServiceLoader serviceLoader,
            Map<String, String> info);

    List<MenuItemBase> listTabs(NeptuneSecurity security);

    List<PortletFactory> listPortlets(NeptuneSecurity security);

    <E extends Service> List<E> listServices(Class<E> serviceClass, NeptuneSecurity security);

    /**
     * @return the manager through which the component's own screens fire and hear events
     */
    HandlerManager getHandlerManager();

    /**
     * @return true when the component met an error that keeps its screens from working
     */
    boolean hasErrors();
}
