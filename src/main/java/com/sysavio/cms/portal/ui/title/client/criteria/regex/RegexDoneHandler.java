package com.sysavio.cms.portal.ui.title.client.criteria.regex;

import com.google.gwt.event.shared.EventHandler;

/**
 * <code>RegexDoneHandler</code> supports handling when the user is done editing the existing regex
 *
 */
public interface RegexDoneHandler extends EventHandler {

    /**
     * Handles the 'done editing' event
     * 
     * @param event the event
     */
    public void doneEditing(RegexDoneEvent event);
}
