/*
 * Builds the screen for editing a content class's metadata for one partner: a title, a message
 * panel, the partner metadata view, and Save and Cancel buttons. The parent view calls refresh
 * with the partner record, and refresh clears the messages, sets the title and loads the metadata
 * view as editable. Save passes the held record to the controller. The controller then reports
 * through afterSave or onError, and both write into the message panel.
 */
package com.sysavio.cms.portal.content.client.contentclass;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.bundle.ContentClassConstants;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassPartner;
import com.sysavio.cms.portal.content.client.contentclass.model.ValidationError;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.List;

public class ContentClassPartnerEditView extends Composite {

	private ContentClassConstants constants = (ContentClassConstants) GWT.create(ContentClassConstants.class);
	private IContentClassController controller;
	/**
	 * Set by refresh; Save sends this same object, so refresh must run before Save is clicked.
	 */
	private UIContentClassPartner contentClassPartner;
	private SimpleContainer rootContainer;
	private ContentClassPartnerMetadataView metadataView;
	private Label lblTitle;
	private INotificationController notificationController;

	public ContentClassPartnerEditView(IContentClassController controller) {

		this.controller = controller;

		rootContainer = new SimpleContainer();
		initWidget(rootContainer);

		addStyleName("ContentClassEditView");

		lblTitle = new Label();
		lblTitle.addStyleName("Title");

		ContentClassMessagePanel messagePanel = new ContentClassMessagePanel();
		notificationController = messagePanel;
		
		// filled in the refresh method
		metadataView = new ContentClassPartnerMetadataView();
		HorizontalPanel metadataViewPanel = new HorizontalPanel();
		metadataViewPanel.add(metadataView);
		metadataViewPanel.addStyleName("ContentClassPartnerMetadataView");

		Button btnSave = new Button("Save");

		btnSave.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				// No field check is made before saving; any validation errors come back from the
				// controller through onError.
				if (controller != null) {

					controller.saveContentClassPartner(
							contentClassPartner);
				}
			}
		});

		Button btnCancel = new Button("Cancel");
		btnCancel.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Returns to the previous history entry rather than a fixed token, so the user
				// lands wherever they came from.
				History.back();
			}
		});

		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.add(btnSave);
		buttonPanel.add(btnCancel);
		buttonPanel.addStyleName("ButtonPanel");

		VerticalPanel vp = new VerticalPanel();
		vp.add(lblTitle);
		vp.add(messagePanel);
		vp.add(metadataViewPanel);
		vp.add(buttonPanel);

		rootContainer.setWidget(vp);
	}

	public void refresh(UIContentClassPartner ccp) {

		notificationController.clearMessages();
		this.contentClassPartner = ccp;
		// Example: partner "P1" and class "Movie" give the title Edit Metadata for Partner 'P1'
		// and Content Class 'Movie'.
		lblTitle.setText(
				"Edit Metadata for Partner '"
						+ ccp.getPartnerName()
						+ "' and Content Class '"
						+ ccp.getContentClassName()
						+ "'");

		// refresh metadata view
		metadataView.refresh(ccp, true);
	}
	
	public void afterSave() {
		notificationController.showInfoMessage(constants.ccPartnerSaved());
	}

	/**
	 * The command is not used here; the message goes straight to the panel.
	 */
	public void onError(ContentClassCommand cmd, String message) {
    	notificationController.showErrorMessage(message);
    }
    
    public void onError(ContentClassCommand cmd, List<ValidationError> errors) {
        notificationController.showErrors(errors);
    }
}
