/*
 * Handles a click on a title link in the list panel by opening that title's details. On each click
 * it gathers the panel's security, specification name, request key, action, asset ids and
 * select-button visibility, together with the title id, into a TitleViewInput. It then builds a
 * TitleView from that input and hands the view to the panel to show. A listener on that view
 * refreshes the panel when the details view is cancelled.
 */
package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.cms.portal.content.client.tab.list.TitleListPanel;
import com.sysavio.cms.portal.content.client.title.view.ITitleViewEventListener;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewEvent;
import com.sysavio.cms.portal.content.client.title.view.TitleViewInput;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

/**
 * Click handler that opens the details view of a title
 * @see {@link TitleRecord}
 *
 */
public class EditLinkListener implements ClickHandler {
    
	private Long titleId;
    private TitleListPanel view;

    public EditLinkListener(Long id, TitleListPanel panel) {
    	this.titleId = id;
    	this.view = panel;
    }

    @Override
    public void onClick(ClickEvent event) {
    	
    	NeptuneSecurity security = view.getSecurity();
    	
    	TitleViewInput viewInput = new TitleViewInput(security, view.getSpecificationName(),
    			titleId, 
    			view.getRequestKey(), view.getAction(),
    			view.getListOfAssetIds(), view.isSelectButtonVisible() );

        TitleView titleView = new TitleView(viewInput);
        titleView.addEventListener(new TitleViewEventListener());
        
        view.showTitleDetails(titleView);
    }

    /**
     * An inner class so that it can reach the enclosing listener's panel through
     * EditLinkListener.this.
     */
    private class TitleViewEventListener implements ITitleViewEventListener {
		@Override public void onCancelled(TitleViewEvent event) {
        	EditLinkListener.this.view.refresh(null);
        }
	}

}
