package com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;

/**
 * Right-hand editor that may hold several values. getValues returns all of them.
 */
public abstract class RHSValueWidget extends VerticalContainer {
    
    public abstract List<String> getValues();
    
    public abstract boolean validate();

    /**
     * Shows the given value, or, in a widget holding several, the comma-separated values.
     */
    public abstract void setValues(String values);
}
