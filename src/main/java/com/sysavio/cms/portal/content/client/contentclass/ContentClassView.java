/*
 * Hosts the content class screens in one container and swaps between an empty message panel, the
 * list view, the content class edit view and the partner edit view. Each of the three screens is
 * created on first use and then reused. Each takes the controller set at the moment it is created,
 * so setController must be called before the first show call. Results come back through the
 * onError, onCCPError and onAfter methods. These route each result to the screen that issued the
 * command or, if that screen was never built, to the empty panel.
 */
package com.sysavio.cms.portal.content.client.contentclass;

import com.google.gwt.user.client.ui.Composite;
import com.sysavio.cms.portal.content.client.contentclass.model.CCPValidationError;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassPartner;
import com.sysavio.cms.portal.content.client.contentclass.model.ValidationError;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.List;

public class ContentClassView extends Composite {
	
	private IContentClassController controller;
	private SimpleContainer rootContainer;
	
	private BusyIndicator busyIndicator;
	
	private ContentClassEditView editView;
	private ContentClassPartnerEditView editPartnerView;
	private ContentClassListView listView;
	private ContentClassMessagePanel emptyPanel;
	
	public ContentClassView() {
		
		rootContainer = new SimpleContainer();
		initWidget(rootContainer);
		
		addStyleName("ContentClassView");

		busyIndicator = new BusyIndicator();
        
        // "empty" view
        emptyPanel = new ContentClassMessagePanel();
        rootContainer.setWidget(emptyPanel);
	}
	
	/**
	 * Only affects screens not yet created; screens already built keep the controller they were
	 * given.
	 */
	public void setController(IContentClassController controller) {
		this.controller = controller;
	}
	
	public void showBusyIndicator() {
		
		busyIndicator.center();
	}
	
	public void hideBusyindicator() {
		
	   busyIndicator.hide();
	}
	
	public void showEmptyView() {
		
		// Hidden so that a bare empty view shows nothing; the error paths then call
		// showErrorMessage, which makes the panel visible again.
		emptyPanel.setVisible(false);
		rootContainer.setWidget(emptyPanel);
	}
	
	public void showContentClassListView(List<UIContentClass> list) {
		
		if (listView == null) {
			listView = new ContentClassListView(controller);
		}
		
		listView.refresh(list);
		rootContainer.setWidget(listView);
	}

	public void showContentClassNewView(UIContentClass contentClass) {

		if (editView == null) {
			editView = new ContentClassEditView(controller);
		}
		
		// New and edit share one edit view; the flag picks the title and which permission governs
		// Save.
		editView.refresh(contentClass, true);
		rootContainer.setWidget(editView);
	}

	public void showContentClassEditView(UIContentClass contentClass) {

		if (editView == null) {
			editView = new ContentClassEditView(controller);
		}
		
		editView.refresh(contentClass, false);
		rootContainer.setWidget(editView);
	}

	public void showContentClassPartnerEditView(UIContentClassPartner ccp) {

		if (editPartnerView == null) {
			editPartnerView = new ContentClassPartnerEditView(controller);
		}
		
		editPartnerView.refresh(ccp);
		rootContainer.setWidget(editPartnerView);
	}
	
	public void onError(ContentClassCommand cmd, String message) {
		
	    // List, Get and GetPartner failures leave no screen to show, so the empty panel replaces
	    // the current one. Save, SavePartner and Delete go to the screen that issued them whenever
	    // it exists.
	    switch (cmd) {
        
        case List:
            showEmptyView();
            emptyPanel.showErrorMessage(message);
            break;
        case Get:
            showEmptyView();
            emptyPanel.showErrorMessage(message);
            break;
        case Save:
            if (editView != null) {
                editView.onError(message);
            } else {
                showEmptyView();
                emptyPanel.showErrorMessage(message);
            }
            break;
        case GetPartner:
            showEmptyView();
            emptyPanel.showErrorMessage(message);
            break;
        case SavePartner:
            if (editPartnerView != null) {
                editPartnerView.onError(cmd, message);
            } else {
                showEmptyView();
                emptyPanel.showErrorMessage(message);
            }
            break;
        case Delete:
            if (listView != null) {
                listView.onError(cmd, message);
            } else {
                showEmptyView();
                emptyPanel.showErrorMessage(message);
            }
            break;
        default:
            break;
        }
	}
    
    public void onError(ContentClassCommand cmd, List<ValidationError> errors) {
        
        // With no screen to show the errors, the empty view is shown without any message.
        switch (cmd) {
        
        case Save:
            if (editView != null) {
                editView.onError(errors);
            } else {
                showEmptyView();
            }
            break;
        case SavePartner:
            if (editPartnerView != null) {
                editPartnerView.onError(cmd, errors);
            } else {
                showEmptyView();
            }
            break;
        default:
            break;
        }
    }
    
    public void onCCPError(List<CCPValidationError> errors) {
        
        if (editView != null) {
            editView.onCCPError(errors);
        } else {
            showEmptyView();
        }
    }
    
    /**
     * Requires a prior showContentClassNewView or showContentClassEditView call so that editView
     * exists.
     */
    public void onAfterContentClassSave(long id) {
        editView.afterSave(id);
    }
    
    public void onAfterContentClassPartnerSave() {
        editPartnerView.afterSave();
    }
	
	
}
