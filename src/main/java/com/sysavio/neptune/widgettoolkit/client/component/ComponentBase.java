package com.sysavio.neptune.widgettoolkit.client.component;

import java.util.Map;

import com.google.gwt.event.shared.HandlerManager;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;

/**
 * Keeps what init hands a component, for the subclasses to use.
 */
public abstract class ComponentBase implements Component {

    protected EventListenerRegistry eventListenerRegistry;

    protected EventSink eventSink;

    protected ServiceLoader serviceLoader;

    protected Map<String, String> info;

    private final HandlerManager handlerManager = new HandlerManager(this);

    public void init(EventListenerRegistry eventListenerRegistry, EventSink eventSink, ServiceLoader serviceLoader,
            Map<String, String> info) {
        this.eventListenerRegistry = eventListenerRegistry;
        this.eventSink = eventSink;
        this.serviceLoader = serviceLoader;
        this.info = info;
    }

    /**
     * @return the component's name, unless the component has a display name of its own
     */
    public String getDisplayName() {
        return getName();
    }

    public ServiceLoader getServiceLoader() {
        return serviceLoader;
    }

    public Map<String, String> getInfo() {
        return info;
    }

    /**
     * @return the title specification that the component works on: none here; a component that
     *         works on the titles of one specification overrides this
     */
    public String getSpecificationName() {
        return null;
    }

    public HandlerManager getHandlerManager() {
        return handlerManager;
    }

    /**
     * @return false: a component that keeps no error state of its own has none
     */
    public boolean hasErrors() {
        return false;
    }
}
