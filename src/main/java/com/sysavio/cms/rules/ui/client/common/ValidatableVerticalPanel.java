/*
 * Validates a vertical container by asking each child that implements Validatable to validate
 * itself, and gathers the messages of the children that fail.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.Validatable;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical panel that validates the Validatable widgets it holds (such as WizardPanes).
 */
public class ValidatableVerticalPanel extends VerticalContainer implements Validatable {

	private final List<String> validationMessages = new ArrayList<String>();

	@Override
	public boolean validate() {
		// Messages from an earlier call are dropped, so an empty panel or one with no Validatable
		// children returns true with no messages.
		validationMessages.clear();
		boolean valid = true;
		for (int i = 0; i < getWidgetCount(); i++) {
			Widget w = getWidget(i);
			if (!(w instanceof Validatable)) {
				continue;
			}
			Validatable v = (Validatable) w;
			// The loop does not stop at the first failure, so every child validates.
			if (!v.validate()) {
				valid = false;
				validationMessages.addAll(v.getValidationMessages());
			}
		}
		return valid;
	}

	@Override
	public List<String> getValidationMessages() {
		// Returns the live list, which the next validate call clears.
		return validationMessages;
	}

}
