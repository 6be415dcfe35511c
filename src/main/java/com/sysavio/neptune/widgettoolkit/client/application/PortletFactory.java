/*
 * Pairs getInstance with release so a caller can hand back a portlet it was given, and names the
 * component that owns it.
 */
package com.sysavio.neptune.widgettoolkit.client.application;

import com.sysavio.neptune.widgettoolkit.client.component.Component;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;

/**
 * Builds a dashboard portlet of a component.
 */
public interface PortletFactory {

    Portlet getInstance();

    void release(Portlet portlet);

    Component getComponent();
}
