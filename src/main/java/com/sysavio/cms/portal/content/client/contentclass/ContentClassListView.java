/*
 * Builds the content class list screen: a message panel, buttons that depend on client
 * authorization, and a table rebuilt on each refresh. refresh fills two parallel lists in the same
 * order, one of row check boxes and one of content class ids. The Delete button pairs these lists
 * by index to find what was checked. Every action goes through the controller.
 */
package com.sysavio.cms.portal.content.client.contentclass;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of content classes: each name opens the content class for editing, one button creates a
 * new one and another deletes the checked ones.
 */
public class ContentClassListView extends Composite {

	private static final String STYLE_NAME = "content-ContentClassListView";

	private final IContentClassController controller;
	private final FlexTable table = new FlexTable();
	private final ContentClassMessagePanel messagePanel = new ContentClassMessagePanel();
	/**
	 * The check box of table row i+1 is at index i, matching ids at index i; refresh clears and
	 * refills both together so they stay aligned.
	 */
	private final List<CheckBox> checkBoxes = new ArrayList<CheckBox>();
	private final List<Long> ids = new ArrayList<Long>();

	public ContentClassListView(IContentClassController controller) {
		this.controller = controller;
		VerticalPanel main = new VerticalPanel();
		main.setStyleName(STYLE_NAME);
		main.add(messagePanel);
		// Without the create permission the New button is never added, not merely disabled.
		if (ClientAuthorizationManager.isAuthorized(new String[] { "ContentClassManagement_Create" })) {
			main.add(new Button("New", new ClickHandler() {
				public void onClick(ClickEvent event) {
					ContentClassListView.this.controller.getNewContentClass();
				}
			}));
		}
		if (ClientAuthorizationManager.isAuthorized(new String[] { "ContentClassManagement_Delete" })) {
			main.add(new Button("Delete", new ClickHandler() {
				public void onClick(ClickEvent event) {
					List<Long> checked = new ArrayList<Long>();
					for (int i = 0; i < checkBoxes.size(); i++) {
						if (checkBoxes.get(i).getValue()) {
							checked.add(ids.get(i));
						}
					}
					// An empty selection sends no request.
					if (!checked.isEmpty()) {
						ContentClassListView.this.controller.deleteContentClasses(checked);
					}
				}
			}));
		}
		main.add(table);
		initWidget(main);
	}

	/**
	 * Shows the given content classes, one per row: name and description.
	 */
	public void refresh(List<UIContentClass> contentClasses) {
		// Clearing the messages on each refresh removes an earlier error once a new list arrives.
		messagePanel.clearMessages();
		table.removeAllRows();
		checkBoxes.clear();
		ids.clear();
		// Row 0 is the header, and column 0 holds the check boxes and gets no heading; data starts
		// at row 1, so the list's class i lands in row i+1.
		table.setText(0, 1, "Name");
		table.setText(0, 2, "Description");
		int row = 1;
		for (final UIContentClass contentClass : contentClasses) {
			Anchor name = new Anchor(contentClass.getName());
			name.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					controller.getContentClass(contentClass.getId());
				}
			});
			CheckBox box = new CheckBox();
			checkBoxes.add(box);
			ids.add(contentClass.getId());
			table.setWidget(row, 0, box);
			table.setWidget(row, 1, name);
			table.setText(row, 2, contentClass.getDescription());
			row++;
		}
	}

	/**
	 * The command is not used; every failure shows as an error message in the panel above the
	 * table.
	 */
	public void onError(ContentClassCommand cmd, String message) {
		messagePanel.showErrorMessage(message);
	}
}
