/*
 * Builds the editor for one validation rule. It holds a criteria tree from CriteriaListingPanel
 * and, below it, a row that picks an action from a drop-down and takes a message in a text box,
 * plus a delete button. The drop-down is filled from the static actions list, so setCachedActions
 * must run before any instance is built. getActions returns the selected action with its MESSAGE
 * parameter set from the text box. validate adds a blank-message check on top of the base criteria
 * validation. Delete asks the owning ValidationCriteriaPanel to drop this panel.
 */
package com.sysavio.cms.rules.ui.client.validation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaListingPanel;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.TitleOperator;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.RulesConstants;
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIActionParam;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.ArrayList;
import java.util.List;

public class ValidationCriteriaListingPanel extends CriteriaListingPanel
{
	private static final String MESSAGE_STYLE = "big-txt-box";
	private RulesConstants myConstants = GWT.create(RulesConstants.class);
	private TextBoxWidget actionText;
	private ListBoxWidget<UIAction> actionsList;
	private ValidationCriteriaPanel parentPanel;
	private boolean messageChangeHandlerAdded = false;
	/**
	 * Shared by all instances and stored by reference. ValidationRulePanel fills it once through
	 * the action service, and cacheLoaded tells it whether that has already happened.
	 */
	private static List<UIAction> actions;
	
	public ValidationCriteriaListingPanel(ValidationCriteriaPanel parentPanel)
	{
		super(RulesComponent.getInstance().getSpecification());
		searchOperatorType = new TitleOperator();
		actionText = new TextBoxWidget();
		actionText.addStyleName(MESSAGE_STYLE);
		this.parentPanel = parentPanel;
		putTheUiTogether(null);
	}

	public ValidationCriteriaListingPanel(IUITitleFilterNode condition, UIAction action, ValidationCriteriaPanel parentPanel)
	{
		super(RulesComponent.getInstance().getSpecification());
		searchOperatorType = new TitleOperator();
		actionText = new TextBoxWidget();
		actionText.addStyleName(MESSAGE_STYLE);
		this.parentPanel = parentPanel;
		putTheUiTogether(condition);
		// Must run after putTheUiTogether, because actionsList only exists once
		// initializeActionDropDown has run.
		setActionSelected(action);
	}
	
	private void putTheUiTogether(IUITitleFilterNode condition) 
	{
		// Has to run first, since messageRow adds actionsList further down.
		initializeActionDropDown();
		
		getContainer().add(super.getWarningMessageBox());
		getContainer().add(new LabelWidget(myConstants.validationActionLabel()));
		
		// The add order sets the layout: warning box, action label, criteria tree, message row,
		// then the delete button.
		initializeTree(condition);
		
		HorizontalContainer messageRow = new HorizontalContainer();
		messageRow.add(new LabelWidget(myConstants.returnThis() + " "));
		messageRow.add(actionsList);
		messageRow.add(new LabelWidget(myConstants.message() + " "));
		messageRow.add(actionText);
		
		ButtonWidget delButton = deleteButton();
		
		getContainer().add(messageRow);
		getContainer().add(delButton);
		getContainer().setStyleName("criteria-panel-container");
		setStyleName("criteria-panel");
		
	}
	private void initializeActionDropDown() 
	{
		actionsList = new ListBoxWidget<UIAction>();
		for (UIAction action : actions)
		{
			// Each label is looked up in the constants by the action's label key, not taken from
			// the action itself.
			String label = myConstants.getString(action.getLabelKey());
			actionsList.addItem(label, action);
		}
	}
	
	private void setActionSelected(UIAction action) 
	{
		// Only actions with a MESSAGE parameter prefill the text box; for other actions it keeps
		// its current text.
		if (action.containsParam(ActionParams.MESSAGE)) 
		{
			UIActionParam param = action.getParam(ActionParams.MESSAGE);
			actionText.setText(param.getValue().getStringValue());
		}

		actionsList.setSelectedItem(action);
	}
	
	public List<UIAction> getActions() 
	{
		// The selected action is cloned before its MESSAGE value is overwritten with the text box
		// content. The result is always a one-element list.
		UIAction action = actionsList.getSelectedItem().clone();
		if (action.containsParam(ActionParams.MESSAGE)) 
		{
			UIActionParam param = action.getParam(ActionParams.MESSAGE);
			param.getValue().setStringValue(actionText.getText());
		}
		List<UIAction> actions = new ArrayList<UIAction>();
		actions.add(action);
		return actions;
	}
	
	private ButtonWidget deleteButton() 
	{
		ButtonWidget button = new ButtonWidget(myConstants.delete(), 
				new ClickHandler() 
				{	
					public void onClick(ClickEvent event) 
					{
						// The parent removes this panel from both its panel list and its
						// container, so it no longer counts for saving or validation.
						parentPanel.removeRule(ValidationCriteriaListingPanel.this);
					}
				});
		button.addStyleDependentName("dataloss-button");
		return button;
	}
	
	public boolean validate()
	{
		boolean result;
		result = super.validate();
		
		// Base validation runs first. A blank message then forces false even if the criteria
		// passed, and it adds a warning and the pink highlight.
		if(actionText.getText().equals(""))
		{
			this.addWarningMessage(myConstants.ruleValidationBlankMessage());
			actionText.addStyleName("pinkbox");
			//Anonymous inner class added to catch actions applied to the dynamically added message text box.
			if (!messageChangeHandlerAdded)
			actionText.addChangeHandler(new ChangeHandler()
			{
				public void onChange(ChangeEvent event)
				{			
					// Each change clears the warnings and reruns the blank check, so the highlight
					// follows the current text without another validate call.
					clearWarningMessages();
					if(actionText.getText().equals(""))
					{
						addWarningMessage(myConstants.ruleValidationBlankMessage());
						actionText.addStyleName("pinkbox");
					}
					else
					{
						actionText.removeStyleName("pinkbox");
					}
				}
			});
			// The flag keeps this to a single change handler. Without it, each failed validate
			// would attach another listener to the same text box.
			messageChangeHandlerAdded = true;
			result = false;
		}
		
		return result;
	}
	
	public static void setCachedActions(List<UIAction> cachedActions)
	{
		actions = cachedActions;
	}
	
	public static boolean cacheLoaded() 
	{
		return (actions != null);
	}
}
