/*
 * Builds one validation rule editor: a criteria tree inherited from CriteriaListingPanel, followed
 * by a row that picks the action to return and its message text, and a delete button that asks the
 * owning ValidationCriteriaPanel to drop this editor. The action choices come from a static list
 * shared by every instance, so setCachedActions must fill it before any panel is constructed. When
 * the rule is saved, getActions and validate read the current widget state back out.
 */
package com.sysavio.cms.rules.ui.client.validation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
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

public class ValidationCriteriaListingPanel
extends CriteriaListingPanel
{
  private RulesConstants myConstants = (RulesConstants) GWT.create(RulesConstants.class);

  private TextBoxWidget actionText;
  private ListBoxWidget<UIAction> actionsList;

  private ValidationCriteriaPanel parentPanel;
  private boolean changeHandlerAdded;
  /**
   * Shared across all instances. It stays null until setCachedActions is called, and cacheLoaded
   * reports exactly that.
   */
  private static List<UIAction> actions;
  
  public ValidationCriteriaListingPanel(ValidationCriteriaPanel parentPanel)
  {
    super(RulesComponent.getInstance().getSpecification());
    searchOperatorType = new TitleOperator();
    actionText = new TextBoxWidget();
    this.parentPanel = parentPanel;
    // Passing null builds the tree with no existing condition. Unlike the other constructor, no
    // action is preselected here.
    putTheUiTogether(null);
  }

  public ValidationCriteriaListingPanel(IUITitleFilterNode condition, UIAction action, ValidationCriteriaPanel parentPanel)
  {
    super(RulesComponent.getInstance().getSpecification());
    searchOperatorType = new TitleOperator();
    actionText = new TextBoxWidget();
    this.parentPanel = parentPanel;
    putTheUiTogether(condition);
    // The drop-down must exist before an action can be selected, so this runs only after
    // putTheUiTogether has created it.
    setActionSelected(action);
  }
  
  private void putTheUiTogether(IUITitleFilterNode condition)
  {
    initializeActionDropDown();

    add(super.getWarningMessageBox());
    add(new LabelWidget(myConstants.validationActionLabel()));
    initializeTree(condition, 2);
    HorizontalContainer messageRow = new HorizontalContainer();
    messageRow.add(new LabelWidget(myConstants.returnThis() + " "));
    messageRow.add(actionsList);
    messageRow.add(new LabelWidget(myConstants.message() + " "));
    messageRow.add(actionText);
    ButtonWidget delButton = deleteButton();
    add(messageRow);
    add(delButton);
    setStyleName("validation-criteria-panel");
    setCellHorizontalAlignment(delButton, HasHorizontalAlignment.ALIGN_RIGHT);
  }

  private void initializeActionDropDown()
  {
    actionsList = new ListBoxWidget<UIAction>();
    // Throws a NullPointerException if the cached actions have not been set yet. Each entry shows
    // the localized text for its label key and keeps the UIAction itself as the item value.
    for (UIAction action : actions)
    {
      String label = myConstants.getString(action.getLabelKey());
      actionsList.addItem(label, action);
    }

  }
  
  private void setActionSelected(UIAction action)
  {

    // Only actions that carry a MESSAGE parameter fill the text box. For any other action the box
    // is left unchanged.
    if (action.containsParam(ActionParams.MESSAGE))
    {
      UIActionParam param = action.getParam(ActionParams.MESSAGE);
      actionText.setText(param.getValue().getStringValue());
    }
    actionsList.setSelectedItem(action);
    
  }
  
  //this will assume only one action
  public List<UIAction> getActions()
  {
    // Works on a clone of the selected entry, and the message typed into the box is written onto
    // that clone. The result is always a one-element list.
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
          // Response to the button click event.
          new ClickHandler() {
            public void onClick(ClickEvent event) 
            {
              parentPanel.removeRule(ValidationCriteriaListingPanel.this);
            }
          });
    button.addStyleDependentName("dataloss-button");
    return button;
  }

  @Override
  public boolean validate()
  {
    boolean result = super.validate();
    // A blank message makes the whole check fail, even when the criteria tree itself passes the
    // inherited validation.
    if (actionText.getText().equals(""))
    {
      addWarningMessage(myConstants.ruleValidationBlankMessage());
      actionText.addStyleName("pinkbox");
      // The change handler is attached only on the first failed validation. Later failures reuse
      // it, so repeated validate calls do not stack handlers.
      if (!changeHandlerAdded)
      actionText.addChangeHandler(new ChangeHandler() 
      {
        public void onChange(ChangeEvent event) 
        {
          // Warnings are cleared and rebuilt on every edit. A message that is still blank re-adds
          // the warning and swaps the box to pink; otherwise the box turns white.
          clearWarningMessages();
          if (actionText.getText().equals(""))
          {
            addWarningMessage(myConstants.ruleValidationBlankMessage());
            actionText.removeStyleName("whitebox");
            actionText.addStyleName("pinkbox");
          }
          else
          {
            actionText.removeStyleName("pinkbox");
            actionText.addStyleName("whitebox");
          }
        }
        
      });
      changeHandlerAdded = true;
      result = false;
    }
    return result;
  }

  public static void setCachedActions(List<UIAction> cachedActions)
  {
    actions = cachedActions;
  }

  /**
   * True once setCachedActions has stored a non-null list, which means editors can be built.
   */
  public static boolean cacheLoaded()
  {
    if (actions != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

}
