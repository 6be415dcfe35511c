/*
 * Creates one credentials manager when Struts initializes the plug-in, then starts it and
 * registers it under its service name. destroy unregisters and stops that same instance, in
 * reverse order.
 */
package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.workflow.core.service.ServiceRegistry;

import javax.servlet.ServletException;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

/**
 * Started with the PMM Struts application (struts-config.xml): registers the credentials manager
 * that PMMRequestProcessor asks for every page.
 */
public class PMMPlugIn implements PlugIn {

    private PMMCredentialsManager credentialsManager;

    @Override
    public void init(ActionServlet servlet, ModuleConfig config) throws ServletException {
        credentialsManager = new PMMCredentialsManager();
        credentialsManager.start();
        ServiceRegistry.getDefault().register(PMMCredentialsManager.SERVICE_NAME, credentialsManager);
    }

    @Override
    public void destroy() {
        // The field is only set in init, so destroy depends on init having run first.
        ServiceRegistry.getDefault().unregister(credentialsManager);
        credentialsManager.stop();
    }
}
