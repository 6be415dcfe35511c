package com.sysavio.cms.portal.content.titlelist.client.tab;

import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Widget;

/**
 * Shows or hides a panel: "+" while it is hidden, "-" while it is shown. Each changeState flips
 * the panel's visibility.
 */
public class ExpandCollapseButton extends Button {

	private static final String EXPAND_TEXT = "+";
	private static final String COLLAPSE_TEXT = "-";

	private final Widget panel;

	public ExpandCollapseButton(Widget panel) {
		this.panel = panel;
		addStyleName("ExpandCollapseButton");
		update();
	}

	public boolean isExpanded() {
		return panel.isVisible();
	}

	public void changeState() {
		panel.setVisible(!panel.isVisible());
		update();
	}

	private void update() {
		setText(isExpanded() ? COLLAPSE_TEXT : EXPAND_TEXT);
	}
}
