/*
 * Click handler tied to one title id and the title list panel; a click asks the panel to show that
 * title's details.
 */
package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.cms.portal.content.client.tab.list.TitleListPanel;

public class EditLinkListener implements ClickHandler {

    private Long titleId;
    private TitleListPanel view;

    public EditLinkListener(Long id, TitleListPanel panel) {
        this.titleId = id;
        view = panel;
    }

    public void onClick(ClickEvent event) {
        // The id is fixed when the listener is built, so each link needs its own listener.
        view.showTitleDetails(titleId);
    }

}
