/*
 * Edits a rule set's name and enabled flag, and checks that the trimmed name is not blank. Both
 * widgets sit in mainContainer, which the constructor adds to this panel last, so a subclass can
 * keep adding rows to it afterwards. getValidationMessages returns what the most recent validate
 * call collected.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.sysavio.cms.portal.ui.title.client.criteria.Validatable;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The name of a rule set and whether it is enabled; a subclass may add the e-mail notification
 * checkbox to mainContainer.
 */
public class RuleNamePanel extends VerticalContainer implements Validatable {

	protected I18nRulesConstants myConstants = RulesComponent.getInstance().getConstants();

	protected VerticalContainer mainContainer = new VerticalContainer();

	/**
	 * Created but not placed by this class; it shows only if a subclass adds it.
	 */
	protected CheckBoxWidget isEmailNotify = new CheckBoxWidget();

	private final TextBoxWidget ruleName = new TextBoxWidget();

	private final CheckBoxWidget ruleEnabled = new CheckBoxWidget();

	private final List<String> validationMessages = new ArrayList<String>();

	/**
	 * A new rule set: no name, enabled.
	 */
	public RuleNamePanel() {
		this("", true);
	}

	public RuleNamePanel(String name, boolean enabled) {
		setStyleName("rules-RuleNamePanel");
		mainContainer.setSpacing(5);

		HorizontalContainer nameRow = new HorizontalContainer();
		nameRow.setSpacing(5);
		nameRow.add(new LabelWidget(myConstants.ruleNameLabel()));
		ruleName.setText(name);
		ruleName.setVisibleLength(60);
		nameRow.add(ruleName);
		mainContainer.add(nameRow);

		ruleEnabled.setText(myConstants.enabledLabel());
		ruleEnabled.setValue(enabled);
		mainContainer.add(ruleEnabled);

		add(mainContainer);
	}

	public String getRuleName() {
		// The name is trimmed, so a name of only spaces reads as empty and fails validate.
		return ruleName.getText().trim();
	}

	public boolean isEnabled() {
		return ruleEnabled.getValue();
	}

	public CheckBoxWidget getRuleEnabled() {
		return ruleEnabled;
	}

	/**
	 * A rule set needs a name.
	 */
	@Override
	public boolean validate() {
		// Cleared on each call, so messages from an earlier validate do not pile up; a name
		// entered since then gives an empty list.
		validationMessages.clear();
		if (getRuleName().isEmpty()) {
			validationMessages.add(myConstants.ruleNameRequired());
		}
		return validationMessages.isEmpty();
	}

	@Override
	public List<String> getValidationMessages() {
		// Returns the live list, which the next validate call clears and refills.
		return validationMessages;
	}
}
