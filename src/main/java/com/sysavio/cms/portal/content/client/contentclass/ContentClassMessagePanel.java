/*
 * Shows one status line with a table of validation errors below it, and stays hidden until
 * something is shown. Each show method first empties the error table, so a new message replaces
 * earlier errors rather than adding to them. The list methods call showErrorMessage for a header
 * line and then fill one row per error. clearMessages hides the panel but leaves the label text,
 * which the next show overwrites.
 */
package com.sysavio.cms.portal.content.client.contentclass;

import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.contentclass.model.CCPValidationError;
import com.sysavio.cms.portal.content.client.contentclass.model.ValidationError;

import java.util.List;

public class ContentClassMessagePanel extends
		VerticalPanel implements INotificationController {

	private static final String STYLE_INFO  = "MessageLabelInfo";
	private static final String STYLE_ERROR = "MessageLabelError";

	private Label lblMessage;
	private FlexTable tblErrors;
	
	public ContentClassMessagePanel() {
		super();
		
		lblMessage = new Label();
		tblErrors = new FlexTable();
		
		HorizontalPanel messagePanel = new HorizontalPanel();
		messagePanel.add(lblMessage);
		add(messagePanel);
		add(tblErrors);
		
		addStyleName("MessagePanel");
		
		// Hidden until one of the show methods runs.
		setVisible(false);
	}

	@Override
	public void showErrorMessage(String message) {
		
		clearValidationErrors();
		
		lblMessage.setText("ERROR: " + message);
		lblMessage.removeStyleName(STYLE_INFO);
		lblMessage.addStyleName(STYLE_ERROR);
		
		setVisible(true);
	}

	@Override
	public void showInfoMessage(String message) {

		clearValidationErrors();
		
		lblMessage.setText(message);
		lblMessage.removeStyleName(STYLE_ERROR);
		lblMessage.addStyleName(STYLE_INFO);
		
		setVisible(true);
	}

	@Override
	public void showWarningMessage(String message) {

		clearValidationErrors();
		
		// Warnings reuse the info style, so only the "WARNING: " prefix sets them apart from info
		// messages.
		lblMessage.setText("WARNING: " + message);
		lblMessage.removeStyleName(STYLE_ERROR);
		lblMessage.addStyleName(STYLE_INFO);
		
		setVisible(true);
	}

	@Override
	public void clearMessages() {

		clearValidationErrors();
		
		setVisible(false);
	}

	@Override
	public void showErrors(List<ValidationError> errors) {
		
		if (errors == null || errors.isEmpty()) {
			return;
		}
		
		// Called before the loop because it empties the table; calling it afterwards would wipe
		// the rows just added.
		showErrorMessage("Please fix the following validation errors before saving.");
		
		for (int i = 0; i < errors.size(); i++) {
			
			ValidationError error = errors.get(i);
			StringBuffer str = new StringBuffer();
			
			if (error.getField() != null) {
				str.append(error.getField().getDisplayName())
					.append(" ");
			}
			// Example: field "Rating" on asset "Movie" with message "required" gives "Rating
			// [Movie]: required"; with no field it gives "[Movie]: required".
			str.append("[")
				.append(error.getAsset().getDisplayName())
				.append("]: ")
				.append(error.getMessage())
				;
			
			tblErrors.setWidget(i, 0, new Label(str.toString()));
		}
	}

	private void clearValidationErrors() {
		
		tblErrors.removeAllRows();
	}

	@Override
	public void showCCPErrors(List<CCPValidationError> errors) {
		
		if (errors == null || errors.isEmpty()) {
			return;
		}
		
		showErrorMessage("Could not disable fields with default values at the partner level.");
		
		for (int i = 0; i < errors.size(); i++) {
			
			CCPValidationError error = errors.get(i);
			
			tblErrors.setWidget(i, 0, 
					new Label(
							"Partner: " + error.partnerId 
							+ ", Asset: " + error.assetPath 
							+ ", Field: " + error.fieldPath));
		}
	}
}
