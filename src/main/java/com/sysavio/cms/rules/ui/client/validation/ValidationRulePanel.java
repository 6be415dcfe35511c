/*
 * Holds an editable list of validation rule forms, one per standard or custom rule. The
 * constructor decides whether custom rules may be added through a static flag; if the flag is
 * unset it asks the rules service asynchronously and builds the UI only in the callback, so the
 * panel stays empty until the reply arrives. Each form is kept both in validationPanels and as a
 * widget in rulesContainer; the add buttons and the delete handler update both together. getRules
 * collects each form's rule in list order, and validate checks every form and reports errors to
 * the registered message listener.
 */
package com.sysavio.cms.rules.ui.client.validation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.criteria.Validatable;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.UiRulesService;
import com.sysavio.cms.rules.ui.client.UiRulesServiceAsync;
import com.sysavio.cms.rules.ui.client.common.IRuleForm;
import com.sysavio.cms.rules.ui.client.common.events.RuleDeleteEvent;
import com.sysavio.cms.rules.ui.client.common.events.RuleDeleteHandler;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRule;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageEmitter;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageListener;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * ValidationRulePanel is a VerticalContainer Panel that holds a list of individual standard and custom
 * validation rule panels.
 */

public class ValidationRulePanel extends VerticalContainer implements Validatable, IMessageEmitter {

	/**
	 * Kept in step with rulesContainer: each entry is also a widget there, and the delete handler
	 * removes it from both.
	 */
	private List<IRuleForm> validationPanels = new ArrayList<IRuleForm>();
	private VerticalPanel rulesContainer;
	private I18nRulesConstants myConstants = new I18nRulesConstants();
	
	/**
	 * Shared by all instances; null means not yet known. populateUi unboxes it, so every path
	 * assigns it before calling populateUi.
	 */
	protected static Boolean allowCustomRules;
	protected final UiRulesServiceAsync rulesService = GWT.create(UiRulesService.class);
	
	/**
	 * New standard rule forms are created with this mode; it defaults to EPISODE for a new rule
	 * set.
	 */
	private UiCriteriaMode critMode = UiCriteriaMode.EPISODE;
	private IMessageListener messageListener;
	/**
	 * Cleared at the start of each validate and refilled with one entry per failing form.
	 */
	List<String> validationMessages = new ArrayList<String>();

	/**
	 * Instantiates the validation rule panel
	 * @param ruleSet Rule set passed in containing a list of validation rule criteria. 
	 */
	
	public ValidationRulePanel(final UIRuleSet ruleSet) {
	    rulesContainer = new VerticalPanel();
		
	    if (!ruleSet.isNew()) {
			// An existing rule set takes its mode from its title filter.
			critMode = ruleSet.getTitleFilter().getCriteriaMode();
		}
		// A reply that arrives after the flag was set by another panel simply overwrites it with
		// the latest result.
		if (allowCustomRules == null) {
			try {
				rulesService.customRulesExist(Packages.VALIDATION.toString(),
					new NeptuneAsyncCallback<Boolean>() {
						// A failed query is treated as no custom rules, and the panel is still
						// built.
						public void onNeptuneFailure(Throwable caught) {
							allowCustomRules = false;
							populateUi(ruleSet);
						}
						@Override
						public void onNeptuneSuccess(Boolean result) {
							allowCustomRules = result;
							populateUi(ruleSet);
						}
					});
			} catch (NeptuneException e) {
				// An exception thrown by the call itself is handled the same way as a failed
				// reply.
				allowCustomRules = false;
				populateUi(ruleSet);
			}
		}
		else {
			populateUi(ruleSet);
		}
	}
		
	private RuleDeleteHandler getRuleDeleteHandler() {
		return new RuleDeleteHandler() {
			@Override
			public void ruleDeleted(RuleDeleteEvent event) {
				// The rule carried by the event is the form itself, which is why it can be removed
				// from the list and cast to a widget.
				validationPanels.remove(event.getRule());
				rulesContainer.remove((Widget)event.getRule());
			}
		};
	}
	
	private void populateUi(UIRuleSet ruleSet) {
		// Rules of any other type get no form, so getRules does not return them.
		for (UiRule rule : ruleSet.getRules()) {
			if(rule instanceof UiStandardRule) {
				ValidationRule vrule = new ValidationRule(critMode,(UiStandardRule)rule);
				vrule.addDeleteHandler(getRuleDeleteHandler());
				validationPanels.add(vrule);
				rulesContainer.add(vrule);
			}
			else if (rule instanceof UiCustomRule) {
				CustomValidationRule cvrule = new CustomValidationRule((UiCustomRule)rule);
				cvrule.addDeleteHandler(getRuleDeleteHandler());
				validationPanels.add(cvrule);
				rulesContainer.add(cvrule);
			}
		}
		add(rulesContainer);

		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.addStyleName("cms_button_container");

		buttonPanel.add(createButton());
		// Unboxing is safe here because each constructor path assigns the flag before populateUi.
		if (allowCustomRules) {
			buttonPanel.add(addCustomButton());
		}
		add(buttonPanel);
	
	}
		
	/**
	 * Creates a button that adds a custom validation rule to the list of validation panels.
	 */
	private ButtonWidget addCustomButton() {
		String buttonName = myConstants.addCustomRule();
        ClickHandler createButtonHandler = new ClickHandler() {
			public void onClick(ClickEvent event) {
				// A blank custom form, registered in both collections like the loaded ones.
				CustomValidationRule vrule = new CustomValidationRule();
				vrule.addDeleteHandler(getRuleDeleteHandler());
				validationPanels.add(vrule);
				rulesContainer.add(vrule);
			}
			};
		ButtonWidget button = new ButtonWidget(buttonName, createButtonHandler);
		button.removeStyleName("gwt-Button");
		button.addStyleName("ebBtn");
		button.addStyleName("addgreen_button_icon");
		return button;
	}
	
	/**
	 * Creates a button that adds a validation rule to the list of validation panels.
	 */
	private ButtonWidget createButton() {
        String buttonName = myConstants.createRuleButtonLabel();
        ClickHandler createButtonHandler = new ClickHandler() {
        public void onClick(ClickEvent event) {
	        // Uses the mode in effect at click time, so setCriteriaMode affects only forms added
	        // afterwards.
	        ValidationRule vrule = new ValidationRule(critMode);
	        vrule.addDeleteHandler(getRuleDeleteHandler());
	        validationPanels.add(vrule);
	        rulesContainer.add(vrule);
        }
        };
        ButtonWidget button = new ButtonWidget(buttonName, createButtonHandler);
        button.removeStyleName("gwt-Button");
        button.addStyleName("ebBtn");
        button.addStyleName("ebBtn_color_green");
        button.addStyleName("create_button_icon");
        return button;
    }

	/**
	 * Result follows the order forms were added, minus any deleted ones.
	 */
	public List<UiRule> getRules() {
		List<UiRule> result = new ArrayList<UiRule>();
		for (IRuleForm panel : validationPanels) {
			result.add(panel.getRule());
		}
		return result;
	}

	@Override
	public boolean validate() {
		validationMessages.clear();
		resetMessagePanel();

		boolean result = true;
		// Every form is checked, not only up to the first failure: three failing forms add three
		// identical messages and send the error to the listener three times.
		for (IRuleForm panel : validationPanels) {
			if (!panel.validate()) {
				result = false;
				validationMessages.add(myConstants.validationCriteriaError());
				setErrorMessage(myConstants.validationCriteriaError());
			}
		}
		return result;
	}

	@Override
	public List<String> getValidationMessages() {
		return validationMessages;
	}
		
	/**
	 * Returns the current criteria mode for this validation rule panel
	 * @return Criteria Mode
	 */
	public UiCriteriaMode getCriteriaMode() {
		return critMode;
	}
	
	/**
	 * Sets the criteria mode for this validation panel
	 * @param critMode UiCriteriaMode
	 */
	public void setCriteriaMode(UiCriteriaMode critMode) {
		this.critMode = critMode;
	}

	/**
	 * Registers the message listener that receives this panel's messages.
	 * @param messageListener IMessageListener
	 */
	@Override
	public void registerMessageListener(IMessageListener messageListener) {
		this.messageListener = messageListener;
	}

	/**
	 * With no listener registered, errors are only recorded in validationMessages.
	 */
	protected void setErrorMessage(String errorMessage) {
		if (messageListener != null) {
			messageListener.setErrorMessage(errorMessage);
		}
	}

	protected void resetMessagePanel() {
		if (messageListener != null) {
			messageListener.reset();
		}
	}
	
}
