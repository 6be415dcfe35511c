/*
 * Shows an error message above a Cancel button in a vertical panel with 10-pixel spacing; clicking
 * the button calls the controller's onCancel.
 */
package com.sysavio.cms.portal.content.client.title.view.compare;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

public class ErrorPanel extends VerticalPanel {
	public ErrorPanel(String message, final ITitleCompareViewController controller) {
		setSpacing(10);
		add(new Label(message));
		
		final Button btnCancel = new Button("Cancel");
		// The default GWT button style is swapped for the ebBtn style class.
		btnCancel.removeStyleName("gwt-Button");
		btnCancel.addStyleName("ebBtn");
		btnCancel.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				controller.onCancel();
			}
		});
		
		add(btnCancel);
	}
}
