package com.sysavio.neptune.widgettoolkit.client.application;

import java.util.Map;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.event.BeforeContentChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.component.Component;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

/**
 * The running console application: its components, the signed-in user's security, the service
 * loader and the main container. The shell that starts the console registers itself here.
 */
public abstract class NeptuneApplication {

    private static NeptuneApplication application;

    /**
     * @return the running application, null before the shell has started
     */
    public static NeptuneApplication getApplication() {
        return application;
    }

    protected static void setApplication(NeptuneApplication app) {
        application = app;
    }

    /**
     * @return the component of the given class, null if the application holds none
     */
    public abstract <C extends Component> C getComponent(Class<C> componentClass);

    public abstract NeptuneSecurity getSecurity();

    public abstract ServiceLoader getServiceLoader();

    /**
     * @return the properties that the server gave the components at start (settings, licence
     *         flags, access token)
     */
    public abstract Map<String, String> getComponentProperties();

    /**
     * @return the widget that holds the menus and the content of the application
     */
    public abstract Widget getMainContainer();

    public abstract void hideMenu();

    /**
     * Registers a handler that is asked before the content panel changes and may cancel it.
     */
    public abstract HandlerRegistration addBeforeContentChangeHandler(BeforeContentChangeHandler handler);
}
