/*
 * Starts the CMS client as a GWT module: it collects five feature components in a list and passes
 * them to the Neptune framework's init. It then fetches the framework's main container, sets it to
 * full width and the window height less 100px, keeps that height in step with browser resizes, and
 * attaches the container to the page root.
 */
package com.sysavio.cms.portal.ui.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.pmm.client.ContentTraffickingComponent;
import com.sysavio.cms.portal.content.client.ContentComponent;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.ui.workflow.client.WorkflowComponent;
import com.sysavio.neptune.ui.framework.client.NeptuneApplicationImpl;
import com.sysavio.neptune.ui.realm.client.RealmComponent;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.component.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * CMS application entry point.
 * 
 */
public class CmsApplication implements EntryPoint {

    /**
     * GWT calls this once when the module loads.
     */
    @Override
    public void onModuleLoad() {
        List<Component> components = new ArrayList<Component>();

        /*
         * REALM Component
         * =====================
         */
        components.add(new RealmComponent());

        /*
         * CONTENT Component
         * =====================
         */
        components.add(new ContentComponent());
        
        /*
         * RULES Component
         * =====================
         */
        components.add(RulesComponent.getInstance());

        /*
         * WORKFLOW Component
         * =====================
         */
        components.add(new WorkflowComponent());

        /*
         * PMM Component
         * =====================
         */
        components.add(new ContentTraffickingComponent());

        NeptuneApplicationImpl.init(components);

        // size the main container to the browser window, tracking resizes
        final Widget mainContainer = NeptuneApplication.getApplication().getMainContainer();
        
        // The subtraction runs before the string concatenation, so an 800px window yields "700px".
        mainContainer.setSize("100%", Window.getClientHeight() - 100 + "px");

        // The handler captures the final container and changes only its height, so the width stays
        // at 100%.
        Window.addResizeHandler(new ResizeHandler() {
            @Override
            public void onResize(ResizeEvent event) {
                // On each resize the height becomes the window's new height less the same 100px
                // offset, e.g. resizing to 700px sets 600px.
                mainContainer.setHeight(Integer.toString(event.getHeight() - 100) + "px");
            }
        });

        // The container is attached only after it has been sized, so it is added to the page at
        // its set height.
        RootPanel.get().add(mainContainer);
        
    }

}
