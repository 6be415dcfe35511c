/*
 * Stacks an optional instruction label above a content widget as one wizard step, keeping both for
 * later lookup.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * One tab of a TabbedWizard: the instructions for the step and the widget that edits it.
 */
public class TabItem extends VerticalContainer {

	private final String instructions;

	private final Widget content;

	public TabItem(String instructions, Widget content) {
		this.instructions = instructions;
		this.content = content;
		setStyleName("rules-TabItem");
		// A null or empty string adds no label, so the content is the only child; getInstructions
		// still returns the value as given.
		if (instructions != null && !instructions.isEmpty()) {
			LabelWidget label = new LabelWidget(instructions);
			label.setStyleName("rules-wizard-instructions");
			add(label);
		}
		add(content);
	}

	public String getInstructions() {
		return instructions;
	}

	public Widget getContent() {
		return content;
	}
}
