/*
 * Callback that receives each RHSValueChangeEvent through onChange.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.data.events;

import com.google.gwt.event.shared.EventHandler;

public interface RHSValueChangeHandler extends EventHandler
{
    void onChange(RHSValueChangeEvent event);
}
