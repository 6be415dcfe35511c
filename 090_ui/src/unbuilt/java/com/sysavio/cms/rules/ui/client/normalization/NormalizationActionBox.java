package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.cms.portal.ui.title.client.I18nNormalizationActionConstants;
import com.sysavio.cms.portal.ui.title.client.I18nTitleMessages;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.criteria.TypedTreeCreator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.RegexValueWidget;
import com.sysavio.cms.portal.ui.title.client.criteria.data.SingleValueWidget;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.common.RulesActionValueFactory;
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIActionParam;
import com.sysavio.neptune.widgettoolkit.client.util.StringUtils;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A normalization action box. <br/>
 * Extends HorizontalContainer containing the lhs field, the action list, the
 * rhs field, the values, and a plus and delete button.
 */
public class NormalizationActionBox extends HorizontalContainer implements IFieldChangeChecker
{
    private static final String ADD_ASSET_ACTION = "com.sysavio.marvin.actions.NormalizationActions.addAsset";
    private static final String REPLACE_REGEX_ACTION = "com.sysavio.marvin.actions.NormalizationActions.replaceRegex";
    public static final String COMPLEX = "complex";

    private I18nRulesConstants myConstants = new I18nRulesConstants();
    private I18nNormalizationActionConstants actionConstants =
            new I18nNormalizationActionConstants();
    private I18nTitleMessages myMessages = new I18nTitleMessages();

    /**
     * Shared by every box and read by both constructors, putItTogether and filterActions, so
     * setActionsListCache must run before the first box is built. Replacing it affects existing
     * boxes the next time they filter.
     */
    private static List<UIAction> actionsList;

    // Widgets defined below
    private ListBoxWidget<UIAction> actionsListBox;
    private SimplePanel fieldRhsContainer = new SimpleContainer();
    private SimplePanel value1Container = new SimpleContainer();
    private SimplePanel value2Container = new SimpleContainer();

    private SingleValueWidget value1;
    private SingleValueWidget value2;

    private Label value1Label;
    private Label value2Label;

    private NormalizationActionField fieldLhs;
    private NormalizationActionField fieldRhs;

    private NormalizationRule rule;

    private Button plusButton;
    private Button delButton;

    private IFieldTreeObject addAssetTracker;

    private List<String> lhsInvalidMessages = new ArrayList<>();
    private List<String> rhsInvalidMessages = new ArrayList<>();

    /**
     * Constructor
     */
    public NormalizationActionBox(final NormalizationRule rule)
    {
        super();

        this.rule = rule;

        putItTogether();

        addHandlers();
    }

    /**
     * Constructor
     * 
     * @param uiaction
     *            UIAction passed in
     */
    public NormalizationActionBox(UIAction uiaction, NormalizationRule rule)
    {
        super();

        this.rule = rule;

        putItTogether();

        // Used to set the initial value of the field if there is one
        // used to autoload action from BE
        String val1 = null;
        String val2 = null;

        // get sectiontype from action param AND LHS
        String sectionType = "";
        String xpath = "";
        String rootxpath = "";
        String xpathRhs = null;
        String rootXpathRhs = null;
        String sectionTypeRhs = null;
        String forMatchedRhs = null;

        // Default LHS type
        UIFieldType fieldType = UIFieldType.ASSET;

        String displayNameLhs = "";
        String displayNameRhs = "";

        String extendedDisplayNameLhs = "";
        String extendedDisplayNameRhs = "";
        UIDataType dataTypeLhs = null;
        UIDataType dataTypeRhs = null;

        String complexTypeRhs = null;
        String complexTypeLhs = null;

        // Default the matched flag from the matchOnly setting of the cached
        // action with the same name
        boolean forMatched = false;
        // Gives the matched flag a default from the cached action with the same name. A FORMATCHED
        // param read later overrides it.
        for (UIAction action : actionsList)
        {
            if (action.getAction().equals(uiaction.getAction()))
            {
                forMatched = action.isMatchOnly();
                break;
            }
        }
        // Check if this item has a value
        if (uiaction.containsParam(ActionParams.VALUE))
        {
            val1 = uiaction.getParam(ActionParams.VALUE).getValue();
        }

        // Check if this item has a 2nd value
        if (uiaction.containsParam(ActionParams.VALUE2))
        {
            val2 = uiaction.getParam(ActionParams.VALUE2).getValue();
        }

        // Check for sectiontype param
        if (uiaction.containsParam(ActionParams.SECTIONTYPE))
        {
            sectionType = uiaction.getParam(ActionParams.SECTIONTYPE).getValue();
        }

        // Check for xpath param
        if (uiaction.containsParam(ActionParams.XPATH))
        {
            xpath = uiaction.getParam(ActionParams.XPATH).getValue();
            // Keeps xpath non-null, because isEmpty() is called on it further down.
            if (xpath == null)
                xpath = "";
        }

        // Check for rootxpath param (in case of nested field)
        if (uiaction.containsParam(ActionParams.ROOTXPATH))
        {
            rootxpath = uiaction.getParam(ActionParams.ROOTXPATH).getValue();
        }

        // Check for formatched param (indicates if nested or not)
        if (uiaction.containsParam(ActionParams.FORMATCHED))
        {
            forMatched =
                    Boolean.valueOf(uiaction.getParam(ActionParams.FORMATCHED).getValue()).booleanValue();
        }

        // Check for xpathrhs param
        if (uiaction.containsParam(ActionParams.XPATHRHS))
        {
            xpathRhs = uiaction.getParam(ActionParams.XPATHRHS).getValue();
        }

        // Check for sectiontypeRhs param
        if (uiaction.containsParam(ActionParams.SECTIONTYPERHS))
        {
            sectionTypeRhs = uiaction.getParam(ActionParams.SECTIONTYPERHS).getValue();
        }

        // Check for rootXpathRhs param
        if (uiaction.containsParam(ActionParams.ROOTXPATHRHS))
        {
            rootXpathRhs = uiaction.getParam(ActionParams.ROOTXPATHRHS).getValue();
        }

        // Check for forMatchedRhs param
        if (uiaction.containsParam(ActionParams.FORMATCHEDRHS))
        {
            forMatchedRhs = uiaction.getParam(ActionParams.FORMATCHEDRHS).getValue();
        }

        // If the param exists, use it to determine fieldType.
        if (uiaction.containsParam(ActionParams.FIELDTYPE))
        {
            fieldType =
                    UIFieldType.valueOf(uiaction.getParam(ActionParams.FIELDTYPE).getValue());
        }

        // Check for lhs datatype param
        if (checkContainsParam(uiaction, ActionParams.DATATYPELHS))
        {
            dataTypeLhs =
                    UIDataType.fromValue(uiaction.getParam(ActionParams.DATATYPELHS).getValue());
        }

        // Check for rhs datatype param
        if (checkContainsParam(uiaction, ActionParams.DATATYPERHS))
        {
            dataTypeRhs =
                    UIDataType.fromValue(uiaction.getParam(ActionParams.DATATYPERHS).getValue());
        }

        // Check for simple display name lhs param
        if (uiaction.containsParam(ActionParams.DISPLAYNAMELHS))
        {
            displayNameLhs = uiaction.getParam(ActionParams.DISPLAYNAMELHS).getValue();
        }

        // Check for simple display name rhs param
        if (uiaction.containsParam(ActionParams.DISPLAYNAMERHS))
        {
            displayNameRhs = uiaction.getParam(ActionParams.DISPLAYNAMERHS).getValue();
        }

        // Check for extended display name lhs param
        if (checkContainsParam(uiaction, ActionParams.EXTENDEDDISPLAYNAMELHS))
        {
            extendedDisplayNameLhs =
                    uiaction.getParam(ActionParams.EXTENDEDDISPLAYNAMELHS).getValue();
        }

        // Check for extended display name rhs param
        if (checkContainsParam(uiaction, ActionParams.EXTENDEDDISPLAYNAMERHS))
        {
            extendedDisplayNameRhs =
                    uiaction.getParam(ActionParams.EXTENDEDDISPLAYNAMERHS).getValue();
        }

        // Check for lhs complexType param
        if (checkContainsParam(uiaction, ActionParams.COMPLEXTYPELHS))
        {
            complexTypeLhs = uiaction.getParam(ActionParams.COMPLEXTYPELHS).getValue();
        }

        // Check for rhs complexType param
        if (checkContainsParam(uiaction, ActionParams.COMPLEXTYPERHS))
        {
            complexTypeRhs = uiaction.getParam(ActionParams.COMPLEXTYPERHS).getValue();
        }

        // If the mandatory displayname is missing, do not associate it to the
        // lhs field.
        if ((!checkContainsParam(uiaction, ActionParams.DISPLAYNAMELHS)) || (displayNameLhs.isEmpty()))
        {
            showFieldNotFound(sectionType, xpath, lhsInvalidMessages);

            fieldLhs.setErrorState();
            // Falls back to the xpath so the field still shows some text.
            String displayName = displayNameLhs.isEmpty() ? xpath : displayNameLhs;
            fieldLhs.setSimpleText(displayName, xpath);
            fieldLhs.setFieldValid(false);
        }
        else
        {
            String rootSectionType = sectionType;
            // A matched addAsset with no xpath targets the parent section: the root type is
            // sectionType without its last segment, so "A/B/C" gives "A/B". sectionType must
            // contain at least one '/' here, or substring(0, -1) throws.
            if (forMatched && xpath.isEmpty()
                    && uiaction.getAction().contains("addAsset"))
            {
                int lastSlash = sectionType.lastIndexOf('/');
                rootSectionType = sectionType.substring(0, lastSlash);
            }
            fieldLhs.setFieldItem(sectionType,
                                  xpath, rootSectionType, rootxpath, forMatched,
                                  fieldType, displayNameLhs, dataTypeLhs, complexTypeLhs, extendedDisplayNameLhs);
        }

        // The stored action is selected before filtering so that filterActions keeps it if it
        // still fits the lhs field. filterActions also builds value1, value2 and fieldRhs through
        // resetValue, so the value steps below depend on this order.
        actionsListBox.setSelectedItem(uiaction);
        filterActions();

        // If possible, set the default value on the item
        // This gets actual value from BE and displays it in the UI
        if (value1 != null && val1 != null)
        {
            value1.setValue(val1);
            if (!checkContainsParam(uiaction, ActionParams.DISPLAYNAMELHS) || displayNameLhs.isEmpty())
            {
                fieldRhs.setFieldValid(false);
                value1.setErrorState();
            }
            // A non-empty stored value that reads back empty means the widget did not accept it.
            // The rule gets a warning instead of the value being dropped silently.
            if (!val1.isEmpty() && value1.getValue().isEmpty())
            {
                rule.addWarningMessage(myMessages.invalidValue(val1, sectionType + " " + xpath));
            }
        }

        // If possible, set the default value on the item
        // This gets actual value from BE and displays it in the UI
        if (value2 != null && val2 != null)
        {
            value2.setValue(val2);
            if (!checkContainsParam(uiaction, ActionParams.DISPLAYNAMELHS) || displayNameLhs.isEmpty())
            {
                fieldRhs.setFieldValid(false);
                value2.setErrorState();
            }
            if (!val2.isEmpty() && value2.getValue().isEmpty())
            {
                rule.addWarningMessage(myMessages.invalidValue(val2, sectionType + " " + xpath));
            }
        }

        // Both checks are needed: the param may exist but carry a null value, and the rhs field is
        // then left untouched.
        if (uiaction.containsParam(ActionParams.XPATHRHS) && xpathRhs != null)
        {
            // parseBoolean gives false when forMatchedRhs is null.
            boolean isMatched = Boolean.parseBoolean(forMatchedRhs);

            if ((!checkContainsParam(uiaction, ActionParams.DISPLAYNAMERHS)) || (displayNameRhs.isEmpty()))
            {
                showFieldNotFound(sectionTypeRhs, xpathRhs, rhsInvalidMessages);

                fieldRhs.setErrorState();
                fieldRhs.setFieldValid(false);
            }
            else
            {
                // The rhs root section type is the rhs section type itself, and the field type is
                // always ASSET.
                fieldRhs.setFieldItem(sectionTypeRhs, xpathRhs, sectionTypeRhs,
                                      rootXpathRhs, isMatched, UIFieldType.ASSET, displayNameRhs, dataTypeRhs,
                                      complexTypeRhs, extendedDisplayNameRhs);
            }
        }

        // A loaded addAsset action publishes its "NEW/" asset to the rule, so asset type "X"
        // becomes "NEW/X", and other actions can pick it as a field. The tracker is kept so the
        // asset can be withdrawn later. Without a selected lhs field nothing is published.
        if (uiaction.getAction().startsWith(ADD_ASSET_ACTION) && fieldLhs.getSelectedField() != null)
        {
            IFieldTreeObject item = fieldLhs.getSelectedField();
            AssetTreeObject ato = new AssetTreeObject(item.getSimpleDisplayName(),
                                                      "NEW/" + item.getAssetType(),
                                                      item.getComplexType(),
                                                      item.getExtendedDisplayName());
            rule.notifyChange(ato);
            addAssetTracker = ato;
        }

        // Handlers are attached only after the stored action has been fully loaded.
        addHandlers();
    }

    /**
     * Checks that the parameter exists in the action and has not been
     * deleted.
     */
    private boolean checkContainsParam(UIAction action, ActionParams param)
    {
        if (!action.containsParam(param)
                || (action.containsParam(param)
                && action.getParam(param).isFieldDeletd()))
        {
            return false;
        }
        return true;
    }

    /**
     * The message is added to the rule at once and also stored in the given list, so that
     * validation can add it again later.
     */
    private void showFieldNotFound(String assetType, String xpath, List<String> messages)
    {
        String fieldNotFouldMsg = myMessages.invalidField(assetType + " " + xpath);

        rule.addWarningMessage(fieldNotFouldMsg);
        messages.add(fieldNotFouldMsg);

    }

    /**
     * Creates a plus button, used to insert a new action below the current one
     */
    private void createPlus()
    {
        // Create and add plus button
        plusButton = new ButtonWidget("+");
        plusButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                // The new action is inserted directly after this one.
                rule.addActionAfter(NormalizationActionBox.this);
            }
        });

        // Adding these styles to give the same styling as the minus button
        plusButton.removeStyleName("gwt-Button");
        plusButton.addStyleName("ebBtn");
        plusButton.addStyleName("plus_button_icon");

        add(plusButton);
    }

    /**
     * Creates a delete button, used to delete the current action
     */
    private void createDelete()
    {
        delButton = new ButtonWidget("-");
        delButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                // First check if we can change the field value. If we can,
                // continue removing the field and making sure to update the
                // list as necessary.
                if (canChangeField())
                {
                    rule.removeAction(NormalizationActionBox.this);
                    if (addAssetTracker != null)
                    {
                        rule.notifyRemoval(addAssetTracker);
                    }
                }
            }
        });

        // Adding these styles to give the same styling as the plus button
        delButton.removeStyleName("gwt-Button");
        delButton.addStyleName("ebBtn");
        delButton.addStyleName("minus_button_icon");

        add(delButton);
    }

    /**
     * Performs validation to check for valid action, field and values, and
     * sends appropriate warning message depending on what is missing or
     * incorrect
     *
     * @return boolean representing whether or not the action is valid
     */
    public boolean validate()
    {
        boolean passes = true;

        // Check field is not empty
        if (fieldLhs.getSelectedField() == null || !fieldLhs.isFieldValid())
        {
            fieldLhs.setErrorState();
            setLHSInvalidMsg();
            passes = false;
        }

        boolean value1Passes = true;
        boolean value2Passes = true;

        // Validate the first value widget
        if (actionsListBox.getSelectedItem().containsParam(ActionParams.VALUE))
        {
            value1Passes = value1.validate();
        }
        // Validate the second value widget
        if ("normalizationReplaceLabel".equals(actionsListBox.getSelectedItem().getLabelKey()) ||
                actionsListBox.getSelectedItem().containsParam(ActionParams.VALUE2))
        {
            value2Passes = value2.validate();
        }

        if (!(value1Passes && value2Passes))
        {
            passes = false;
            setRHSInvalidMsg(myConstants.ruleValidationBlankAction());
        }

        // check if fieldRhs is not empty, only if widget is included
        if (fieldRhs != null
                && (actionsListBox.getSelectedItem().containsParam(ActionParams.XPATHRHS)
                && fieldRhs.getSelectedField() == null ||
                !fieldRhs.isFieldValid()))
        {
            fieldRhs.setErrorState();
            setRHSInvalidMsg(myConstants.ruleValidationBlankFieldAction());
            passes = false;
        }

        return passes;
    }

    private void setRHSInvalidMsg(String msg)
    {
        // An invalid rhs field replays its stored field-not-found messages in place of the given
        // message.
        if (!fieldRhs.isFieldValid())
        {
            for (String invalidMessage : rhsInvalidMessages)
            {
                rule.addWarningMessage(invalidMessage);
            }
        }
        else
            rule.addWarningMessage(msg);
    }

    private void setLHSInvalidMsg()
    {
        // An invalid lhs field replays its stored field-not-found messages in place of the generic
        // blank-field warning.
        if (!fieldLhs.isFieldValid())
        {
            for (String invalidMessage : lhsInvalidMessages)
            {
                rule.addWarningMessage(invalidMessage);
            }
        }
        else
            rule.addWarningMessage(myConstants.ruleValidationBlankFieldAction());
    }

    /**
     * Creates a action ListBox
     */
    private void putItTogether()
    {
        // Creating and adding field selector panel lhs
        fieldLhs = new NormalizationActionField(rule, rule.getActionLhsCriteriaType());

        // creating listbox to hold actions
        actionsListBox = new ListBoxWidget<UIAction>();

        // Creating a listbox to hold and list all of the actions
        actionsListBox.addStyleName("small-txt");
        actionsListBox.addStyleName("norm-actions");

        // Adding all of the actions and associated labels to the list
        for (UIAction action : actionsList)
        {
            // Get internationalized string based on labelKey of action
            String itemKey = actionConstants.getString(action.getLabelKey());
            actionsListBox.addItem(itemKey, action);
        }
        // Creating labels for the values
        value1Label = new LabelWidget();
        value1Label.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);

        value2Label = new LabelWidget();
        value2Label.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);

        // Adding items to panel
        add(fieldLhs);
        add(actionsListBox);
        add(fieldRhsContainer);
        add(value1Label);
        add(value1Container);
        add(value2Label);
        add(value2Container);

        createPlus();
        createDelete();

    }

    /**
     * Set up the handlers for the field and the list
     */
    private void addHandlers()
    {
        fieldLhs.setFieldChangeChecker(this);
        fieldLhs.addSelectionHandler(new SelectionHandler<IFieldTreeObject>()
        {
            @Override
            public void onSelection(SelectionEvent<IFieldTreeObject> event)
            {
                filterActions();

                // When adding a new asset on the lhs, we need to notify rule
                handleAddAsset();
            }
        });

        actionsListBox.addChangeHandler(new ChangeHandler()
        {
            @Override
            public void onChange(ChangeEvent event)
            {
                // If we have not selected addAsset, we can't be allowed to
                // change the action
                if (!actionsListBox.getSelectedItem().getAction().startsWith(ADD_ASSET_ACTION)
                        && !canChangeField())
                {
                    // Find addAsset, and set as selected!
                    for (int i = 0; i < actionsListBox.getItemCount(); i++)
                    {
                        if (actionsListBox.getItem(i).getAction().startsWith(ADD_ASSET_ACTION))
                        {
                            actionsListBox.setSelectedIndex(i);
                            break;
                        }
                    }
                    return;
                }

                // Change the labels for VALUE and VALUE2
                resetLabels();

                // Change the values for VALUE and VALUE2
                resetValue();

                handleAddAsset();
            }
        });
    }

    /**
     * Does nothing without a selected lhs field. With addAsset selected, the "NEW/" asset built from that field
     * is published and replaces the tracked one if that differs. Otherwise any asset published earlier is
     * withdrawn and the tracker is cleared.
     */
    private void handleAddAsset()
    {
        // When adding a new asset on the lhs, we need to notify rule
        final UIAction selectedItem = actionsListBox.getSelectedItem();
        final IFieldTreeObject newItem = fieldLhs.getSelectedField();
        if (newItem == null)
            return;

        AssetTreeObject ato = new AssetTreeObject(newItem.getSimpleDisplayName(),
                                                  "NEW/" + newItem.getAssetType(),
                                                  newItem.getComplexType(),
                                                  newItem.getExtendedDisplayName());
        ato.setChildren(newItem.getChildren());
        if ((selectedItem != null) &&
                (selectedItem.getAction().startsWith(ADD_ASSET_ACTION)))
        {
            rule.notifyChange(ato);
            if (addAssetTracker != null && !addAssetTracker.equals(ato))
            {
                rule.notifyRemoval(addAssetTracker);
            }
            addAssetTracker = ato;
        }
        else if (addAssetTracker != null)
        {
            rule.notifyRemoval(addAssetTracker);
            addAssetTracker = null;
        }
    }

    /**
     * Sets the label to replace any previously-set label.
     */
    private void resetLabels()
    {
        UIAction action = actionsListBox.getSelectedItem();
        UIActionParam value1Param = action.getParam(ActionParams.VALUE);
        UIActionParam value2Param = action.getParam(ActionParams.VALUE2);
        if (value1Param != null && !StringUtils.isEmpty(value1Param.getLabelName()))
            value1Label.setText(myConstants.getString(value1Param.getLabelName()));
        else
            value1Label.setText("");

        if (value2Param != null && !StringUtils.isEmpty(value2Param.getLabelName()))
            value2Label.setText(myConstants.getString(value2Param.getLabelName()));
        else
            value2Label.setText("");
    }

    /**
     * Rebuilds the value widgets and the rhs field to fit the selected action and the lhs field.
     * Text typed so far is carried into each new value widget.
     */
    private void resetValue()
    {
        IFieldTreeObject treeObject = fieldLhs.getSelectedField();
        UIAction action = actionsListBox.getSelectedItem();

        // Updating the label and value based on the selected item
        // The label depends on the uiactionparam, so we check if VALUE exists
        // If it does, then we create a new value widget
        if (action.containsParam(ActionParams.VALUE))
        {
            String strValue1 = value1 == null ? "" : value1.getValue();
            final boolean isReplaceRegexAction =
                    action.getAction().startsWith(REPLACE_REGEX_ACTION);

            // replaceRegex actions get a regex widget. All other actions get one chosen by the
            // factory from the lhs field and the action.
            value1 = isReplaceRegexAction ?
                    new RegexValueWidget(strValue1) :
                    RulesActionValueFactory.getRHSWidget(treeObject, action, strValue1);

            value1Container.setWidget(value1);
        }
        else
            value1Container.clear();

        if (action.containsParam(ActionParams.VALUE2))
        {
            String strValue2 = value2 == null ? "" : value2.getValue();
            value2 = RulesActionValueFactory.getRHSWidget(treeObject, action, strValue2);
            value2Container.setWidget(value2);
        }
        else
            value2Container.clear();

        // Here we figure out if we need to replace the rhs widget. It depends
        // on the lhs field and the selected action.
        // If the rhs data type is complex, or the datatypes of the current rhs
        // selector and the action do not match, then we create a new one;
        // otherwise, it doesn't need to change.

        // NOTE: when no lhs field is selected, the string type is used.
        UIDataType selectedType = treeObject == null ? UIDataType.STRING :
                treeObject.getDataType();
        // The rhs type is looked up by the lhs type name in the action's map. filterActions only
        // lists actions whose map has that key.
        UIDataType rhsDataType = action.getValueTypeMap().get(selectedType.getDataTypeName());

        if (fieldRhs != null && fieldRhs.getSelectedField() != null)
        {
            // Assume we can find complex types
            UIDataType currDataType = UIDataType.COMPLEX;

            // If the selector is a ActionDataTypeSpecificFieldSelector, we know
            // the type of its data type
            if (fieldRhs.getSelector() instanceof ActionDataTypeSpecificFieldSelector)
            {
                currDataType =
                        ((ActionDataTypeSpecificFieldSelector) fieldRhs.getSelector()).getDataType();
            }

            // A new rhs field is made when the rhs type is complex or differs from the current
            // selector's type. The old selection is carried over only if its type is still valid.
            if (rhsDataType.equals(UIDataType.COMPLEX) ||
                    !currDataType.equals(rhsDataType))
            {
                IFieldTreeObject field = fieldRhs.getSelectedField();

                fieldRhs = new NormalizationActionField(rhsDataType,
                        treeObject == null ? "" : treeObject.getComplexType(), rule);

                // Pass old value to selected item
                if (TypedTreeCreator.validDataType(rhsDataType, field.getDataType(), true))
                    fieldRhs.setFieldItem(field);
            }
        }
        else
            fieldRhs = new NormalizationActionField(rhsDataType,
                    treeObject == null ? "" : treeObject.getComplexType(), rule);

        // The rhs field is shown only for actions with a rhs xpath, but it is still created for
        // the others.
        if (action.containsParam(ActionParams.XPATHRHS))
            fieldRhsContainer.setWidget(fieldRhs);
        else
            fieldRhsContainer.clear();
    }

    /**
     * Filters all actions in the list box depending on the selected field
     * object
     */
    private void filterActions()
    {
        UIDataType selectedType = UIDataType.STRING;
        String selectedXpath = "";
        String selectedAssetType = "";
        UIFieldType fieldType = UIFieldType.ASSET;

        // Preserve the old selected item
        final UIAction currItem = actionsListBox.getSelectedItem();
        boolean isMatchedRootNode = false;
        boolean isMatched = false;

        // Get the necessary information about the field
        final IFieldTreeObject fieldLhsObj = fieldLhs.getSelectedField();
        if (fieldLhsObj != null)
        {
            selectedType = fieldLhsObj.getDataType();
            selectedXpath = fieldLhsObj.getField();
            selectedAssetType = fieldLhsObj.getAssetType();
            fieldType = fieldLhsObj.getFieldType();

            // Set flag for whether we are on a matched root node
            isMatched = fieldLhs.isMatchedItem();
            if (isMatched)
            {
                String field = fieldLhs.getSelectedField().getField();
                String assetParent =
                        fieldLhs.getSelectedFieldParent().getAssetType();
                String asset =
                        fieldLhs.getSelectedField().getAssetType();
                String fieldParent =
                        fieldLhs.getSelectedFieldParent().getField();
                // A matched root node is a selected field with the same asset type and field as
                // its parent.
                isMatchedRootNode = assetParent.equals(asset) &&
                        (field.equals(fieldParent));
            }
        }

        // Now we make the selected UIType depend on the current data type
        // We take the value instead of looking into its map because we need
        // to compare with it (we do a contains key check anyway)
        String selectedTypeName = selectedType.value();

        // Add all items into the actionlistbox which match the selected
        // datatype
        actionsListBox.clear();

        // Check if the previous action still exists
        boolean hasSelectedItem = false;

        for (final UIAction action : actionsList)
        {
            Map<String, UIDataType> map = action.getValueTypeMap();

            // the flag for whether the root node is included or not
            boolean containsKey = map.containsKey(selectedTypeName);
            boolean checkMatchedRootNodes = !isMatchedRootNode ||
                    action.getAllowMatchedRootNodes();

            // Here we have the following cases
            // 1. We have a match
            // 2. We do not have a match, and the action is not matchOnly
            // 3. There is a field selected and we are trying to filter out
            // matchedRootNodes
            //
            // If 1 and 3 then it works
            // If 2 and 3 then we should hide it
            if (containsKey &&
                    action.allowsField(fieldType, selectedAssetType, selectedXpath) &&
                    (isMatched || !action.isMatchOnly())
                    && checkMatchedRootNodes)
            {
                // get internationalized string based on labelKey of action
                String itemKey = actionConstants.getString(action.getLabelKey());
                actionsListBox.addItem(itemKey, action);

                // If the old action still exists in the list, then set it as
                // the selected item!
                if ((currItem != null) && (currItem.equals(action)))
                    hasSelectedItem = true;
            }
        }

        // If we have our old item, select it. Else, do nothing, since the
        // first item will be selected by default
        if (hasSelectedItem)
            actionsListBox.setSelectedItem(currItem);

        resetValue();
        resetLabels();
    }

    // This method returns the action based on selected index of actions list
    // This is the actual action we can send to the BE to execute
    public UIAction getAction(boolean isCopy)
    {
        // clone the action from the list
        UIAction result = actionsListBox.getSelectedItem().clone();

        final IFieldTreeObject fieldObject = fieldLhs.getSelectedField();
        final IFieldTreeObject currParent = fieldLhs.getSelectedFieldParent();

        // Since value may have beeen modified, we must adjust the internal
        // value as well
        if (result.containsParam(ActionParams.VALUE))
            result.getParam(ActionParams.VALUE).setValue(value1.getValue());

        // Here we set the VALUE2 param to the type and value specified
        if (result.containsParam(ActionParams.VALUE2))
            result.getParam(ActionParams.VALUE2).setValue(value2.getValue());

        // Update the section type param
        if (result.containsParam(ActionParams.SECTIONTYPE))
        {
            result.getParam(ActionParams.SECTIONTYPE).setValue(
                    fieldObject == null ? null : fieldObject.getAssetType());
        }

        // Update the XPath param
        if (result.containsParam(ActionParams.XPATH))
        {
            result.getParam(ActionParams.XPATH).setValue(
                    fieldObject == null ? null : fieldObject.getField());
        }

        // Update the parent XPath param
        if (result.containsParam(ActionParams.ROOTXPATH))
        {
            result.getParam(ActionParams.ROOTXPATH).setValue(
                    currParent == null ? null : currParent.getField());
        }

        // Update the FORMATCHED flag
        if (result.containsParam(ActionParams.FORMATCHED))
        {
            // FORMATCHED is true exactly when the lhs field has a parent.
            result.getParam(ActionParams.FORMATCHED).setValue(Boolean.toString(currParent != null));
        }

        // Update the XpathRHS param
        if (result.containsParam(ActionParams.XPATHRHS))
        {
            // Actions with a rhs xpath need a selected rhs field here.
            result.getParam(ActionParams.XPATHRHS).setValue(
                    fieldRhs.getSelectedField().getField());
        }

        // Update the sectionTypeRHS param
        if (result.containsParam(ActionParams.SECTIONTYPERHS))
        {
            result.getParam(ActionParams.SECTIONTYPERHS).setValue(
                    fieldRhs.getSelectedField().getAssetType());
        }

        // Update the rootXPathRHS param
        if (result.containsParam(ActionParams.ROOTXPATHRHS))
        {
            IFieldTreeObject parent = fieldRhs.getSelectedFieldParent();
            result.getParam(ActionParams.ROOTXPATHRHS).setValue(
                    parent == null ? null : parent.getField());
        }

        // Update the FORMATCHEDRHS flag
        if (result.containsParam(ActionParams.FORMATCHEDRHS))
        {
            Boolean isMatched = fieldRhs.isMatchedItem();
            result.getParam(ActionParams.FORMATCHEDRHS).setValue(isMatched.toString());
        }

        // Update the FIELDTYPE
        if (result.containsParam(ActionParams.FIELDTYPE))
        {
            result.getParam(ActionParams.FIELDTYPE).setValue(
                    fieldObject == null ? null : fieldObject.getFieldType().toString());
        }

        // if it is necessary to create copy of UI action - add display name
        // and DataType params
        if (isCopy)
        {
            // Update DataType param for lhs
            if (fieldObject != null &&
                    (fieldObject.getFullDisplayName() != null && !fieldObject.getFullDisplayName().isEmpty()))
            {
                result.addParam(ActionParams.DISPLAYNAMELHS.getName(), fieldObject.getFullDisplayName());
                result.addParam(ActionParams.DATATYPELHS.getName(), fieldObject.getDataType().getDataTypeName());
            }

            // Update DataType param for rhs
            if (fieldRhs != null)
            {
                IFieldTreeObject rhsFieldObject = fieldRhs.getSelectedField();
                if (rhsFieldObject != null &&
                        (rhsFieldObject.getFullDisplayName() != null && !rhsFieldObject.getFullDisplayName().isEmpty()))
                {
                    result.addParam(ActionParams.DISPLAYNAMERHS.getName(),
                            rhsFieldObject.getFullDisplayName());
                    result.addParam(ActionParams.DATATYPERHS.getName(),
                            rhsFieldObject.getDataType().getDataTypeName());
                }

            }
        }

        return result;
    }

    /**
     * Checks whether the given field is not referenced as the parent of the
     * lhs field or, when the action has a rhs field, of the rhs field.
     */
    public boolean canRemoveReferencesForField(IFieldTreeObject field)
    {
        final IFieldTreeObject fieldObject = fieldLhs.getSelectedFieldParent();
        IFieldTreeObject fieldObjectRhs = null;
        if (actionsListBox.getSelectedItem().containsParam(ActionParams.XPATHRHS)
                && fieldRhs != null)
        {
            fieldObjectRhs = fieldRhs.getSelectedFieldParent();
        }

        if ((fieldObject != null && fieldObject.equals(field)) ||
                (fieldObjectRhs != null && fieldObjectRhs.equals(field)))
        {
            return false;
        }
        return true;
    }

    /**
     * Caches all UIActions
     *
     * @param cacheActionsList List<UIAction> of actions to be cached
     */
    public static void setActionsListCache(List<UIAction> cacheActionsList)
    {
        // Copies the given list into a new one and sorts it by UIAction's natural order. Later
        // changes to the argument do not affect the cache.
        actionsList = new ArrayList<UIAction>();
        for (UIAction action : cacheActionsList)
        {
            actionsList.add(action);
        }

        // We sort the list before we can do anything with it
        Collections.sort(actionsList);
    }

    /**
     * Gets cached UIAction list
     *
     * @return List<UIAction> containing all the cached actions
     */
    public static List<UIAction> getActionListCache()
    {
        return actionsList;

    }

    /**
     * Checks if UIActions are cached
     *
     * @return boolean value representing whether or not the actions are
     *         loaded
     */
    public static boolean cacheLoaded()
    {
        // True once setActionsListCache has run.
        if (actionsList != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public NormalizationRule getRule()
    {
        return rule;
    }

    @Override
    public boolean canChangeField()
    {
        final String msg = myConstants.actionValidationRemoveActionReference();

        // The old reference warning is removed first, so repeated checks add it at most once.
        rule.removeWarningMessage(msg);

        // Only a box that has published a new asset can be blocked, and only while the rule still
        // has actions referencing it.
        if (addAssetTracker != null && rule.actionHasReferencesForField(addAssetTracker))
        {
            rule.addWarningMessage(msg);
            return false;
        }
        else
        {
            return true;
        }
    }
}
