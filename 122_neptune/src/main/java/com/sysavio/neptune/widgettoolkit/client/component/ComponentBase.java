package com.sysavio.neptune.widgettoolkit.client.component;

import java.util.Map;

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
}
