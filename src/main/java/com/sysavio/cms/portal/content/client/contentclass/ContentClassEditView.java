/*
 * Builds the screen for creating, editing and copying one content class: a title, a message panel,
 * a tab container with Main and Metadata tabs, and Save, Copy and Cancel buttons. The parent view
 * calls refresh with the class to show, and refresh sets the title and button states from the
 * user's permissions and loads the class into both tabs. Save copies the Main tab fields into the
 * held class and hands it to the controller. The controller reports back through afterSave,
 * onError or onCCPError, and these write into the shared message panel.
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
import com.sysavio.cms.portal.content.client.Permissions;
import com.sysavio.cms.portal.content.client.bundle.ContentClassConstants;
import com.sysavio.cms.portal.content.client.contentclass.model.CCPValidationError;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.model.ValidationError;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;

import java.util.List;

public class ContentClassEditView extends Composite {
	
	
	
	
    ContentClassConstants constants = (ContentClassConstants) GWT.create(ContentClassConstants.class);
	private IContentClassController controller;
	/**
	 * Set by refresh, which must run before Save or Copy is clicked. Both buttons change this same
	 * object in place, and afterSave and setEditTitle read it.
	 */
	private UIContentClass contentClass;
	
	private SimpleContainer rootContainer;
	private TabContainer tabContainer;	
	private ContentClassMainView mainView;
	private ContentClassMetadataView metadataView;

	private Label lblTitle;
	/**
	 * The message panel, seen only through its notification interface; the Main tab gets the same
	 * instance, so its messages land in the same panel.
	 */
	private INotificationController notificationController;
	private Button btnCopy;
	private Button btnSave;

	
	private static final String STYLE = "ContentClassEditView";
	
	public ContentClassEditView(IContentClassController controller) {
		
		this.controller = controller;
		
		rootContainer = new SimpleContainer();
		initWidget(rootContainer);
		
		addStyleName(STYLE);
		
		lblTitle = new Label();
		lblTitle.addStyleName("Title");
		
		ContentClassMessagePanel messagePanel = new ContentClassMessagePanel();
		notificationController = messagePanel;
		
		mainView = new ContentClassMainView(notificationController);
		metadataView = new ContentClassMetadataView();
		
		tabContainer = new TabContainer();

		tabContainer.add(mainView, "Main");
		HorizontalPanel metadataPanel = new HorizontalPanel();
		metadataPanel.add(metadataView.getLeftWidget());
		metadataPanel.add(metadataView.getRightWidget());
		tabContainer.add(metadataPanel, "Metadata");

		// select default tab
		tabContainer.selectTab(0);

		// buttons "Save", "Copy", "Cancel"
		
	     btnSave = new Button("Save");
		
		btnSave.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				
				// validate the data
				String name = mainView.getName();
				// Example: a name of three spaces trims to length 0, so nothing is saved and the
				// Main tab is brought forward to show the error.
				if (name == null || name.trim().length() < 1) {
					notificationController.showErrorMessage(constants.errorBlankCCName());
					tabContainer.selectTab(0);
					return;
				}
				
				if (controller != null) {
					
					contentClass.setName(name);
					contentClass.setDescription(mainView.getDescription());
					contentClass.setSpecialUsageId(mainView.getSpecialUsageId());
					
					controller.saveContentClass(contentClass);
				}
			}
		});
		
		btnCopy = new Button("Copy");
		
		btnCopy.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
			    notificationController.clearMessages();
				// afterSave treats an id of 0 as not yet stored, so the next Save creates a new
				// class instead of overwriting the source.
				contentClass.setId(0L);
				contentClass.setDefault(false);
				contentClass.setName(mainView.getName());
				contentClass.setDescription(mainView.getDescription());
				contentClass.setSpecialUsageId(mainView.getSpecialUsageId());
				
				// copy will always create a new content class
				// and marks it with a new history token
				String oldName = contentClass.getName();
				// Example: "Genre" becomes "Copy of Genre", while "Copy of Genre" is left as it
				// is, so copying a copy does not stack prefixes.
				if (oldName == null || !oldName.startsWith("Copy of ")) {
					contentClass.setName("Copy of " + oldName);
				}
				
				// Passing false changes the token without firing a history event, so the screen is
				// not reloaded and the unsaved copy stays in the form.
				History.newItem("Content.ContentClass.New", false);
				
				// Because the copy is new, this re-checks Save against create permission and
				// disables Copy.
				setNewTitle();
				
				// show the copy as editable
				mainView.refresh(contentClass, true);
				tabContainer.selectTab(0);
			}
		});
		
		Button btnCancel = new Button("Cancel");
		btnCancel.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Fires a history event, so whatever listens for this token handles the move back
				// to the list.
				History.newItem("Content.ContentClass");
			}
		});
				
		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.add(btnSave);
		buttonPanel.add(btnCopy);
		buttonPanel.add(btnCancel);
		buttonPanel.addStyleName("ButtonPanel");
		
		VerticalPanel vp = new VerticalPanel();
		vp.add(lblTitle);
		vp.add(messagePanel);
		vp.add(tabContainer);
		vp.add(buttonPanel);

		rootContainer.setWidget(vp);
	}
	
	public void refresh(UIContentClass contentClass, boolean isNew) {

		notificationController.clearMessages();
		this.contentClass = contentClass;
		boolean isEditable;
		if (isNew) {
			// new content class
			isEditable = ClientAuthorizationManager
			.isAuthorized(new String[] {
					Permissions.CONTENT_CLASS_VIEW,
					Permissions.CONTENT_CLASS_CREATE });
			setNewTitle();
		} else {
			// edit content class
			isEditable = ClientAuthorizationManager
					.isAuthorized(new String[] {
							Permissions.CONTENT_CLASS_VIEW,
							Permissions.CONTENT_CLASS_MODIFY });
			setEditTitle();
		}
		// save needs permission; copy is only for content classes of type 0
		btnSave.setEnabled(isEditable);
		// These run after setNewTitle or setEditTitle; Save's state is replaced, Copy keeps the
		// state those methods set.
		btnCopy.setEnabled(btnCopy.isEnabled() && contentClass.getTypeId() == 0);
		
		mainView.refresh(contentClass, isEditable);
		metadataView.refresh(contentClass, isEditable);
		
		// select default tab
		tabContainer.selectTab(0);

	}
	
    /**
     * Puts the view into creation mode; Copy also calls it after refresh, so it sets both button
     * states itself.
     */
    public void setNewTitle() {
        
        lblTitle.setText("New Content Class");
        btnSave.setEnabled(ClientAuthorizationManager
			.isAuthorized(new String[] {
					Permissions.CONTENT_CLASS_VIEW,
					Permissions.CONTENT_CLASS_CREATE }));
		btnCopy.setEnabled(false);
    }
    
    /**
     * Enables Copy only for type 0 classes when the user may create, since a copy is saved as a
     * new class; it leaves Save's state unchanged.
     */
    public void setEditTitle() {
        
        lblTitle.setText("Edit Content Class");
		btnCopy.setEnabled(contentClass.getTypeId() == 0 
				&& ClientAuthorizationManager
						.isAuthorized(new String[] {
								Permissions.CONTENT_CLASS_VIEW,
								Permissions.CONTENT_CLASS_CREATE }));
    }
	
    public void afterSave(Long id) {
        
        // An id of 0 marks a class never stored, whether new or just copied; only then is the
        // returned id adopted, e.g. id 42 gives token "Content.ContentClass.Edit.42", again
        // without firing a history event.
        if (contentClass.getId() == 0L) {
            // save new, update history token
            contentClass.setId(id);
            History.newItem("Content.ContentClass.Edit." + id, false);
        }
        notificationController.showInfoMessage(constants.ccSaved());

		// Re-enables Copy for the now-stored class, since setNewTitle had disabled it.
		setEditTitle();
    }
    
    public void onError(String message) {
    	notificationController.showErrorMessage(message);
    }
    
    public void onError(List<ValidationError> errors) {
        notificationController.showErrors(errors);
    }
    
    public void onCCPError(List<CCPValidationError> errors) {
        notificationController.showCCPErrors(errors);
    }
	
}
