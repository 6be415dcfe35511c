/*
 * Holds one wizard step: it wraps the step's pane in a horizontal container and keeps the
 * instruction text that WizardPanel shows above the step while it is current.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

class WizardItem extends HorizontalContainer {
	private String instructions;
	private WizardPane pane;
	
	public WizardItem(WizardPane widget, String instructions) {
		this.pane = widget;
		this.instructions = instructions;
		setStyleName("wizard-panel");
		add(widget);
	}
	
	public void setInstructions(String instructions) { this.instructions = instructions;}
	public String getInstructions() { return this.instructions; }
	public WizardPane getPane() {
		return pane;
	}
	
}
