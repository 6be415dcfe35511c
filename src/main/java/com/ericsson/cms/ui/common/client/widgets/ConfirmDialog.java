/*
 * Builds a modal question dialog in its constructor: a title, the message label and a centred row
 * with a yes and a no button. The caller still has to show it. Either button hides the dialog, and
 * only the yes button then runs the command.
 */
package com.ericsson.cms.ui.common.client.widgets;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * A modal question with a yes and a no button: yes runs the command, both close the dialog.
 */
public class ConfirmDialog extends DialogBox {

	public ConfirmDialog(String title, String message, String yesText, String noText, final Command yesCommand) {
		// autoHide false and modal true: a click outside neither closes the dialog nor reaches
		// other widgets.
		super(false, true);
		setText(title);
		setGlassEnabled(true);
		VerticalPanel panel = new VerticalPanel();
		panel.setSpacing(6);
		panel.add(new Label(message));
		HorizontalPanel buttons = new HorizontalPanel();
		buttons.setSpacing(3);
		buttons.add(new Button(yesText, new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Hides first, so the dialog is closed even if the command throws.
				hide();
				yesCommand.execute();
			}
		}));
		buttons.add(new Button(noText, new ClickHandler() {
			public void onClick(ClickEvent event) {
				hide();
			}
		}));
		panel.add(buttons);
		panel.setCellHorizontalAlignment(buttons, HasHorizontalAlignment.ALIGN_CENTER);
		setWidget(panel);
	}
}
