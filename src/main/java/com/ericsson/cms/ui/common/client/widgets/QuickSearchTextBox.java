/*
 * A text box limited to 2500 characters that shows its whole current text as a tooltip when the
 * mouse moves over it.
 */
package com.ericsson.cms.ui.common.client.widgets;

import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.ui.TextBox;

public class QuickSearchTextBox extends TextBox {
	private int maxLength = 2500;

	public QuickSearchTextBox() {
		super();
		this.setMaxLength(maxLength);
		addMouseOverEvent(this);
	}

	private void addMouseOverEvent(final QuickSearchTextBox textBox) {
		textBox.addMouseOverHandler(new MouseOverHandler() {
			@Override
			public void onMouseOver(MouseOverEvent event) {
				// Reads the value at hover time, so the tooltip follows the latest text.
				textBox.setTitle(textBox.getValue());
			}
		});

	}


}
