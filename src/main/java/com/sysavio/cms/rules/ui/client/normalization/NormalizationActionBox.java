/*
 * Edits one normalization action of a NormalizationRule as a row of widgets: a left-hand field
 * picker, a drop-down of actions, an optional field/value switch, a right-hand field picker, up to
 * two value inputs, and plus and minus buttons. The action catalogue is a static list that
 * setActionsListCache must fill before any box is built. Actions that share a label key are
 * treated as variants of one action; each box lists one variant and keeps the other in a per-box
 * map. Selecting a left field calls filterActions, which rebuilds the drop-down and then calls
 * resetValue and resetLabels to rebuild the right-hand widgets. getAction reads the widgets back
 * into a cloned UIAction, and the second constructor can rebuild a box from such an action.
 */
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
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.ui.title.client.I18nNormalizationActionConstants;
import com.sysavio.cms.portal.ui.title.client.I18nTitleConstants;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered in addHandlers as the IFieldChangeChecker of its own left field picker, so
 * canChangeField below is what that picker consults.
 */
public class NormalizationActionBox extends HorizontalContainer implements IFieldChangeChecker {
	/**
	 * Action strings are compared with startsWith, so any call form that begins with this prefix
	 * counts as an add-asset action, whatever its arguments.
	 */
	private static final String  ADD_ASSET_ACTION = "com.sysavio.marvin.actions.NormalizationActions.addAsset";
	/**
	 * When the selected action starts with this prefix, resetValue builds a RegexValueWidget for
	 * the first value instead of asking the factory.
	 */
	private static final String  REPLACE_REGEX_ACTION = "com.sysavio.marvin.actions.NormalizationActions.replaceRegex";
	public static final String COMPLEX = "complex";
	/**
	 * Field initializers run before the constructor body, so this box's radio buttons take the
	 * current count, and the constructor then increments it. Each box therefore gets its own radio
	 * group name, and toggling one box's switch leaves the switches of other boxes alone.
	 */
	private static int switchRhsCounter = 0;
	
    private I18nRulesConstants rulesConstants = new I18nRulesConstants();
    private I18nNormalizationActionConstants actionConstants = new I18nNormalizationActionConstants();
    private I18nTitleMessages titleMessages = new I18nTitleMessages();
    private I18nTitleConstants titleConstants = new I18nTitleConstants();


	
    /**
     * Shared by all boxes and filled by setActionsListCache. putItTogether, filterActions and the
     * second constructor iterate it without a null check.
     */
    private static List<UIAction> actionsList;
    private ListBoxWidget<UIAction> actionsListBox;
    /**
     * Shows fieldRhs only while the chosen action has an XPATHRHS parameter; otherwise resetValue
     * clears it.
     */
    private SimplePanel fieldRhsContainer = new SimpleContainer();
    private SimplePanel value1Container = new SimpleContainer();
    private SimplePanel value2Container = new SimpleContainer();
    
    
    /**
     * Recreated by resetValue on every action or left-field change, and the previous text is
     * passed into the new widget. The field stays null until an action that takes a value has been
     * selected and resetValue has run.
     */
    private SingleValueWidget value1;
    private SingleValueWidget value2;
    private Label value1Label;
    private Label value2Label;
    private NormalizationActionField fieldLhs;
    /**
     * Stays null in a box made by the one-argument constructor until a handler runs resetValue,
     * which is why validate and the copy branch of getAction check it. resetValue may replace it
     * with a new picker whenever the required data type changes.
     */
    private NormalizationActionField fieldRhs;
    /**
     * Holds the two radio buttons only while the selected action has a field/value alternate;
     * otherwise resetValue empties it.
     */
    private VerticalPanel switchRhs = new VerticalPanel();
    private RadioButton rhsField = new RadioButton("switchActionRhs"+switchRhsCounter, titleConstants.field());
    private RadioButton rhsValue = new RadioButton("switchActionRhs"+switchRhsCounter, titleConstants.value());
    /**
     * Static map keyed by call name. setActionsListCache fills it with every action whose label
     * key had already been seen. Each box copies it once, at construction.
     */
    private static Map<String, UIAction> fieldValueTempStore = new HashMap<String, UIAction>();
    /**
     * Per-box copy that holds, for each call name, the variant currently hidden from the
     * drop-down. appendUIAction, filterActions and RhsSwitchHandler overwrite entries as variants
     * are swapped.
     */
    private Map<String, UIAction> fieldValueReplacement;
    
    private NormalizationRule rule;
    
    //Set if an addAsset action occurs here so that if the user changes, they must first remove all action
    //references.
    private IFieldTreeObject addAssetTracker;
    
    //Tracking messages why an LHS or RHS is invalid so that they can be re-added to the error message list
    //if one of the other element in the action switches back to being valid
    private List<String> lhsInvalidMessages = new ArrayList<String>();
    private List<String> rhsInvalidMessages = new ArrayList<String>();
    
    public NormalizationActionBox(NormalizationRule rule) {
        this.rule = rule;
        // Copied before putItTogether because appendUIAction reads this map and overwrites entries
        // while filling the drop-down, and the copy keeps those overwrites local to this box.
        fieldValueReplacement = new HashMap<String, UIAction>(fieldValueTempStore);
        // With no reference action, appendUIAction lists an action that has an alternate unless it
        // takes an XPATHRHS parameter, in which case it is stored as the alternate.
        putItTogether(null);
        switchRhsCounter++;
        // Handlers are attached only after every widget they touch has been created.
        addHandlers();
    }

    /**
     * Rebuilds a box from a saved action. Parameters are read into locals with defaults, then the
     * left field is restored or shown in error, and then the list is filtered. Values and the
     * right field are restored only after filterActions, because its call to resetValue creates
     * the value widgets and may replace fieldRhs.
     */
    public NormalizationActionBox(UIAction uiAction, NormalizationRule rule) {
        this.rule = rule;
        fieldValueReplacement = new HashMap<String, UIAction>(fieldValueTempStore);
        // Passing the saved action makes appendUIAction list the variants of the same kind as the
        // saved action (value or right field) and store the others as alternates.
        putItTogether(uiAction);
        switchRhsCounter++;
        String val1 = null;
        String val2 = null;
        String sectionType = ""; 
        String xpath = "";
        String rootxpath = "";
        String xpathRhs = null;
        String rootXpathRhs = null;
        String sectionTypeRhs = null;
        String forMatchedRhs = null;
        UIFieldType fieldType = UIFieldType.ASSET;
        String displayNameLhs = "";
        String displayNameRhs = "";
        String extendedDisplayNameLhs = "";
        String extendedDisplayNameRhs = "";
        UIDataType dataTypeLhs = null;
        UIDataType dataTypeRhs = null;
        String complexTypeRhs = null;
        String complexTypeLhs = null;
        boolean forMatched = false;
        
        // The default for forMatched comes from the catalogue entry with the identical action
        // string; a FORMATCHED parameter further down overrides it.
        for(UIAction action : actionsList) {
            if(action.getAction().equals(uiAction.getAction())) {
                forMatched = action.isMatchOnly();
                break;
            }
        }
        if(uiAction.containsParam(ActionParams.VALUE)) {
            val1 = uiAction.getParam(ActionParams.VALUE).getValue();
        }
        if(uiAction.containsParam(ActionParams.VALUE2)) {
            val2 = uiAction.getParam(ActionParams.VALUE2).getValue();
        }
        if(uiAction.containsParam(ActionParams.SECTIONTYPE)) {
            sectionType = uiAction.getParam(ActionParams.SECTIONTYPE).getValue(); 
        }
        if(uiAction.containsParam(ActionParams.XPATH)) {
            xpath = uiAction.getParam(ActionParams.XPATH).getValue();
            // Kept non-null because isEmpty is called on it further down and it is used as display
            // text.
            if(xpath == null) {
                xpath = "";
            }
        }
        if(uiAction.containsParam(ActionParams.ROOTXPATH)) {
            rootxpath = uiAction.getParam(ActionParams.ROOTXPATH).getValue();
        }
        if(uiAction.containsParam(ActionParams.FORMATCHED)) {
            forMatched = Boolean.valueOf(uiAction.getParam(ActionParams.FORMATCHED).getValue());
        }
        if(uiAction.containsParam(ActionParams.XPATHRHS)) {
            xpathRhs = uiAction.getParam(ActionParams.XPATHRHS).getValue();
        }
        if(uiAction.containsParam(ActionParams.SECTIONTYPERHS)) {
            sectionTypeRhs = uiAction.getParam(ActionParams.SECTIONTYPERHS).getValue();
        }
        if(uiAction.containsParam(ActionParams.ROOTXPATHRHS)) {
            rootXpathRhs = uiAction.getParam(ActionParams.ROOTXPATHRHS).getValue(); 
        }
        if(uiAction.containsParam(ActionParams.FORMATCHEDRHS)) {
            forMatchedRhs = uiAction.getParam(ActionParams.FORMATCHEDRHS).getValue(); 
        }
        if(uiAction.containsParam(ActionParams.FIELDTYPE)) {
            fieldType = UIFieldType.valueOf(uiAction.getParam(ActionParams.FIELDTYPE).getValue());
        }
        // checkContainsParam also treats a parameter flagged as a deleted field as absent, so a
        // data type, display name or complex type that belonged to a removed field is ignored.
        if(checkContainsParam(uiAction, ActionParams.DATATYPELHS)) {
            dataTypeLhs = UIDataType.fromValue(uiAction.getParam(ActionParams.DATATYPELHS).getValue()); 
        }
        if(checkContainsParam(uiAction, ActionParams.DATATYPERHS)) {
            dataTypeRhs = UIDataType.fromValue(uiAction.getParam(ActionParams.DATATYPERHS).getValue()); 
        }
        if(uiAction.containsParam(ActionParams.DISPLAYNAMELHS)) {
            displayNameLhs = uiAction.getParam(ActionParams.DISPLAYNAMELHS).getValue();
        }
        if(uiAction.containsParam(ActionParams.DISPLAYNAMERHS)) {
            displayNameRhs = uiAction.getParam(ActionParams.DISPLAYNAMERHS).getValue();
        } 
        if(checkContainsParam(uiAction, ActionParams.EXTENDEDDISPLAYNAMELHS)) {
            extendedDisplayNameLhs = uiAction.getParam(ActionParams.EXTENDEDDISPLAYNAMELHS).getValue();
        }
        if(checkContainsParam(uiAction, ActionParams.EXTENDEDDISPLAYNAMERHS)) {
            extendedDisplayNameRhs = uiAction.getParam(ActionParams.EXTENDEDDISPLAYNAMERHS).getValue();
        } 
        if(checkContainsParam(uiAction, ActionParams.COMPLEXTYPELHS)) {
            complexTypeLhs = uiAction.getParam(ActionParams.COMPLEXTYPELHS).getValue();
        } 
        if(checkContainsParam(uiAction, ActionParams.COMPLEXTYPERHS)) {
            complexTypeRhs = uiAction.getParam(ActionParams.COMPLEXTYPERHS).getValue();
        } 
        
        
        
        	//Check if DISPLAYNAMELHS is marked deleted or displayNameLhs is empty meaning we
            //cant look up the associate field (someone removed it from the field tree editor)
        if (checkContainsParam(uiAction, ActionParams.DISPLAYNAMELHS) && !displayNameLhs.isEmpty()){
        // For a matched add-asset action with an empty xpath, the root section type drops its last
        // path segment; for example, "A/B" becomes "A".
        String rootSectionType = sectionType;
        if(forMatched && xpath.isEmpty() && uiAction.getAction().contains("addAsset")) {
            int lastSlash = sectionType.lastIndexOf('/');
            rootSectionType = sectionType.substring(0, lastSlash);
          }
        
        fieldLhs.setFieldItem(sectionType, xpath, rootSectionType , rootxpath, forMatched, fieldType, displayNameLhs, dataTypeLhs, complexTypeLhs, extendedDisplayNameLhs);
        } else {
        	//Set error state because we cant find the same field
        	showFieldNotFound(sectionType, xpath, lhsInvalidMessages);
        	// The warning added just above is also kept in lhsInvalidMessages, so setLHSInvalidMsg
        	// can repeat it when validation runs.
        	fieldLhs.setErrorState();
        	//If no display name is set then display the ASSET/XPATH
        	String displayName = displayNameLhs.isEmpty() ? xpath : displayNameLhs;
        	// Falls back to the raw xpath as the visible text when no display name was saved.
        	fieldLhs.setSimpleText(displayName, xpath);
        	fieldLhs.setFieldValid(false);
        }
        // Selecting the saved action before filterActions lets filterActions keep it selected if
        // it passes the filter, so that resetValue builds value widgets for that action.
        actionsListBox.setSelectedItem(uiAction);
        filterActions();
        // The value widgets exist only if the selected action takes those parameters; otherwise
        // the saved values are not applied.
        if(value1 != null && val1 != null) {
            value1.setValue(val1);
            
            // When the left field cannot be resolved, the restored value and the right field are
            // both marked invalid.
            if(!checkContainsParam(uiAction, ActionParams.DISPLAYNAMELHS) || displayNameLhs.isEmpty()) {
            	fieldRhs.setFieldValid(false);
            	value1.setErrorState();
            }
            
            // A non-empty saved value that reads back empty was not accepted by the widget, so a
            // warning naming the value and its field is raised.
            if(!val1.isEmpty() && value1.getValue().isEmpty()) {
            	rule.addWarningMessage(titleMessages.invalidValue(val1, sectionType  + " " + xpath));
            }
        }
        
        if(value2 != null && val2 != null) {
            value2.setValue(val2);
            
            if(!checkContainsParam(uiAction, ActionParams.DISPLAYNAMELHS) || displayNameLhs.isEmpty()) {
            	fieldRhs.setFieldValid(false);
            	value2.setErrorState();
            }
            
            if(!val2.isEmpty() && value2.getValue().isEmpty()) {
            	rule.addWarningMessage(titleMessages.invalidValue(val2, sectionType  + " " + xpath));
            }
        }
        
        // The right field is restored only when the saved action carries a non-null XPATHRHS. Its
        // section type also serves as its root section type, and its field type is always ASSET.
        if(uiAction.containsParam(ActionParams.XPATHRHS) && xpathRhs != null) {
            boolean isMatched = Boolean.parseBoolean(forMatchedRhs);
            // A missing or deleted right display name puts the right field in error, and the
            // warning is stored in rhsInvalidMessages for setRHSInvalidMsg.
            if (!checkContainsParam(uiAction, ActionParams.DISPLAYNAMERHS) || displayNameRhs.isEmpty()){
            	showFieldNotFound(sectionTypeRhs, xpathRhs, rhsInvalidMessages);
            	fieldRhs.setErrorState();
            	fieldRhs.setFieldValid(false);
            } else {
            	fieldRhs.setFieldItem(sectionTypeRhs, xpathRhs, sectionTypeRhs, rootXpathRhs, isMatched, UIFieldType.ASSET,
                    displayNameRhs, dataTypeRhs, complexTypeRhs, extendedDisplayNameRhs);
            }
        }
        // Announces to the rule the asset this action creates, named "NEW/" plus the asset type,
        // and remembers it so that delete and change requests can check for references. Unlike
        // handleAddAsset, this path does not copy the field's children.
        if(uiAction.getAction().startsWith(ADD_ASSET_ACTION) && fieldLhs.getSelectedField() != null) {
            IFieldTreeObject item = fieldLhs.getSelectedField();
            AssetTreeObject ato = new AssetTreeObject(item.getSimpleDisplayName(), "NEW/" + item.getAssetType(), item.getComplexType(), item.getExtendedDisplayName());
            rule.notifyChange(ato);
            addAssetTracker = ato;
        }
        addHandlers();
    }
    
    /**
     * True only when the parameter exists and is not flagged as a deleted field.
     */
    private boolean checkContainsParam(UIAction action, ActionParams param) {
    	if (action.containsParam(param) && !action.getParam(param).isFieldDeletd()) {
    		return true;
    	}    	
		return false;
	}

	/**
	 * Adds the warning to the rule and also to the given list, which setLHSInvalidMsg or
	 * setRHSInvalidMsg later replays.
	 */
	private void showFieldNotFound(String assetType, String xpath, List<String> messages) {
    	String fieldNotFouldMsg = titleMessages.invalidField(assetType + " " + xpath);
    	rule.addWarningMessage(fieldNotFouldMsg);
    	messages.add(fieldNotFouldMsg);
    }
    
    /**
     * Adds the plus button, which asks the rule to insert a new action box directly after this
     * one.
     */
    private void createPlus() {
        Button plusButton = new ButtonWidget("+");
        plusButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                rule.addActionAfter(NormalizationActionBox.this);
            }
        });
        // Replaces the default GWT button style with the shared icon button styles.
        plusButton.removeStyleName("gwt-Button");
        plusButton.addStyleName("ebBtn");
        plusButton.addStyleName("plus_button_icon");
        add(plusButton);
    }

    private void createDelete() {
        Button delButton = new ButtonWidget("-");
        delButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Deletion is refused while other actions refer to the asset this one adds; in
                // that case canChangeField leaves a warning on the rule.
                if(canChangeField()) {
                    rule.removeAction(NormalizationActionBox.this);
                    // After removal, the rule is also told that the tracked new asset no longer
                    // exists.
                    if(addAssetTracker != null) {
                        rule.notifyRemoval(addAssetTracker);
                    }
                }
            }
        });
        delButton.removeStyleName("gwt-Button");
        delButton.addStyleName("ebBtn");
        delButton.addStyleName("minus_button_icon");        
        add(delButton);
    }
    

    /**
     * Runs every check without returning early, so all failing parts get their error state and
     * message in one pass. Returns false if any check failed.
     */
    public boolean validate() {
        boolean passes = true;
        if(fieldLhs.getSelectedField() == null || !fieldLhs.isFieldValid()) {
            fieldLhs.setErrorState();
            setLHSInvalidMsg();
            passes = false;
        }
        boolean value1Passes = true;
        boolean value2Passes = true;
        if(actionsListBox.getSelectedItem().containsParam(ActionParams.VALUE)) {
            value1Passes = value1.validate();
        }
        // The second value is also checked for the action whose label key is
        // normalizationReplaceLabel, even when it has no VALUE2 parameter.
        if("normalizationReplaceLabel".equals(
              actionsListBox.getSelectedItem().getLabelKey()) 
              || actionsListBox.getSelectedItem().containsParam(ActionParams.VALUE2)) {
            value2Passes = value2.validate();
        }
        if(!value1Passes || !value2Passes) {
            passes = false;
            setRHSInvalidMsg(rulesConstants.ruleValidationBlankAction());
        }
        // Because && binds tighter than ||, an invalid right field fails even when the action has
        // no XPATHRHS parameter, while a missing selection fails only when the action has one.
        if(fieldRhs != null && (actionsListBox.getSelectedItem().containsParam(ActionParams.XPATHRHS) && fieldRhs.getSelectedField() == null ||
            !fieldRhs.isFieldValid())) {
            fieldRhs.setErrorState();
            setRHSInvalidMsg(rulesConstants.ruleValidationBlankFieldAction());
            passes = false;
        }

        // For an action with a field/value alternate, a selected right field must have the INTEGER
        // data type; any other type raises errFieldForModifyTime.
        if(fieldRhs != null && fieldValueReplacement.containsKey(
        		getActionCName( actionsListBox.getSelectedItem() ))
        		&& fieldRhs.getSelectedField() != null
        		&& !UIDataType.INTEGER.equals(fieldRhs.getSelectedField().getDataType())
        		) {
            fieldRhs.setErrorState();
            setRHSInvalidMsg(rulesConstants.errFieldForModifyTime());
            passes = false;
        }
        return passes;
    }

	/**
	 * When the right field itself is invalid, the stored not-found messages are repeated instead
	 * of the given generic message.
	 */
	private void setRHSInvalidMsg(String msg) {
		if(!fieldRhs.isFieldValid()) {
			for(String invalidMessage : rhsInvalidMessages) {
				rule.addWarningMessage(invalidMessage);
			}
			return;
		}
		rule.addWarningMessage(msg);
	}

	/**
	 * When the left field itself is invalid, its stored not-found messages are repeated; otherwise
	 * the generic blank-field message is added.
	 */
	private void setLHSInvalidMsg() {
		if(!fieldLhs.isFieldValid()) {
			for(String invalidMessage : lhsInvalidMessages) {
				rule.addWarningMessage(invalidMessage);
			}
			return;
		}
		rule.addWarningMessage(rulesConstants.ruleValidationBlankFieldAction());
	}

    /**
     * The order of the add calls fixes the left-to-right layout. fieldRhs and the value widgets
     * are not created here; resetValue later puts them into their containers.
     */
    private void putItTogether(UIAction ref) {
        fieldLhs = new NormalizationActionField(rule, rule.getActionLhsCriteriaType());
        actionsListBox = new ListBoxWidget<UIAction>();
        actionsListBox.addStyleName("small-txt");
        actionsListBox.addStyleName("norm-actions");
        // Requires setActionsListCache to have run, since the static list is iterated directly.
        for(UIAction action : actionsList) {
            appendUIAction(action, ref);
        }        
        value1Label = new LabelWidget();
        value1Label.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
        value2Label = new LabelWidget();
        value2Label.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);        
        add(fieldLhs);
        add(actionsListBox);
        add(switchRhs);
        add(fieldRhsContainer);
        add(value1Label);
        add(value1Container);
        add(value2Label);
        add(value2Container);
        createPlus();
        createDelete();
    }
    
    /**
     * An action without an alternate is always listed. With a reference action, a variant of the
     * same kind as the reference is listed and any other variant is stored as the alternate. For
     * example, if the reference uses XPATHRHS, a variant with only VALUE goes into the map.
     */
    private void appendUIAction(UIAction action, UIAction ref) {
        String itemKey = actionConstants.getString(action.getLabelKey());
        String actionName = getActionCName(action);
        if(!fieldValueReplacement.containsKey(actionName)) {
            actionsListBox.addItem(itemKey, action);
        } else {
            if(ref == null) {
                if(action.containsParam(ActionParams.XPATHRHS)) {
                    fieldValueReplacement.put(actionName, action);
                } else {
                    actionsListBox.addItem(itemKey, action);
                }
            } else {
            	if(areActionsInSameType(ref, action)) {
                    actionsListBox.addItem(itemKey, action);
                } else {
                    fieldValueReplacement.put(actionName, action);
                }
            }
        }
    }
    /**
     * Same kind means both take VALUE or both take XPATHRHS; an action that takes both matches
     * either kind.
     */
    private boolean areActionsInSameType(UIAction action1, UIAction action2) {
    	if(action1.containsParam(ActionParams.VALUE) && action2.containsParam(ActionParams.VALUE) ||
                action1.containsParam(ActionParams.XPATHRHS) && action2.containsParam(ActionParams.XPATHRHS)) {
    		return true;
    	} 
    	return false;
    }
    private void addHandlers() {
        fieldLhs.setFieldChangeChecker(this);
        fieldLhs.addSelectionHandler(new SelectionHandler<IFieldTreeObject>() {
            @Override
            public void onSelection(SelectionEvent<IFieldTreeObject> event) {
               // On a new left field, the drop-down is filtered for that field first, then
               // add-asset tracking is updated for the new selection.
               filterActions();
               handleAddAsset();
            }
        });
        
        actionsListBox.addChangeHandler(new ChangeHandler() {
            
            @Override
            public void onChange(ChangeEvent event) {
                // Switching to an add-asset action is always allowed; switching to any other
                // action requires canChangeField.
                if(actionsListBox.getSelectedItem().getAction().startsWith(ADD_ASSET_ACTION) || 
                        canChangeField()) {
                    resetLabels();
                    resetValue();
                    handleAddAsset();
                } else {
                    // A refused change reselects the first add-asset entry in the list.
                    for(int i = 0; i < actionsListBox.getItemCount(); i++) {
                        if(actionsListBox.getItem(i).getAction().startsWith(ADD_ASSET_ACTION)) {
                            actionsListBox.setSelectedIndex(i);
                            break;
                        }
                    }
                }
            }
        });
        rhsField.addClickHandler(new RhsSwitchHandler());
        rhsValue.addClickHandler(new RhsSwitchHandler());
    }

    /**
     * Keeps the tracked new asset in step with the current selection. Does nothing when no left
     * field is chosen.
     */
    private void handleAddAsset() {
        UIAction selectedItem = actionsListBox.getSelectedItem();
        IFieldTreeObject newItem = fieldLhs.getSelectedField();
        if(newItem == null) {
            return;
        }
        // This path copies the children of the selected field into the announced asset.
        AssetTreeObject ato = new AssetTreeObject(newItem.getSimpleDisplayName(), "NEW/" + newItem.getAssetType(), newItem.getComplexType(), newItem.getExtendedDisplayName());
        ato.setChildren(newItem.getChildren());
        

        if(selectedItem != null && selectedItem.getAction().startsWith(ADD_ASSET_ACTION)) {
            // notifyChange is called even when the asset equals the one already tracked.
            rule.notifyChange(ato);
            //the tracked asset is withdrawn only when the new one differs from it.
            if(addAssetTracker != null && !addAssetTracker.equals(ato)) {
                rule.notifyRemoval(addAssetTracker);
            }
            addAssetTracker = ato;
        } else {
            // Choosing any action other than add-asset withdraws the tracked asset and clears the
            // tracker.
            if(addAssetTracker != null) {
                rule.notifyRemoval(addAssetTracker);
                addAssetTracker = null;
            }
        }
    }
    
    /**
     * Label text comes from the rules constants, keyed by each parameter's label name. A missing
     * parameter or a blank label name clears the label.
     */
    private void resetLabels() { 
        UIAction action = actionsListBox.getSelectedItem();        
        UIActionParam value1Param = action.getParam(ActionParams.VALUE);
        UIActionParam value2Param = action.getParam(ActionParams.VALUE2);
        if(value1Param != null && !StringUtils.isEmpty(value1Param.getLabelName())) {
            value1Label.setText(rulesConstants.getString(value1Param.getLabelName()));
        } else {
            value1Label.setText("");
        }
        
        if(value2Param != null && !StringUtils.isEmpty(value2Param.getLabelName())) {
            value2Label.setText(rulesConstants.getString(value2Param.getLabelName()));
        } else {
            value2Label.setText("");
        }
    }
    
    /**
     * Rebuilds the value widgets, the right field picker and the field/value switch for the
     * selected action and left field.
     */
    private void resetValue() {
        IFieldTreeObject treeObject = fieldLhs.getSelectedField();
        UIAction action = actionsListBox.getSelectedItem();
    	if(action.containsParam(ActionParams.VALUE)) {
            // The previous text is passed into the new widget so that it survives a change of
            // action or field.
            String strValue1 = value1 == null ? "" : value1.getValue();
            boolean isReplaceRegexAction = action.getAction().startsWith(REPLACE_REGEX_ACTION);
            value1 = isReplaceRegexAction ? new RegexValueWidget(strValue1) : RulesActionValueFactory.getRHSWidget(treeObject, action, strValue1);
            value1Container.setWidget(value1);
        } else {
            value1Container.clear();
        }
        if(action.containsParam(ActionParams.VALUE2)) {
            String strValue2 = value2 == null ? "" : value2.getValue();
        	value2 = RulesActionValueFactory.getRHSWidget(treeObject, action, strValue2);
        	value2Container.setWidget(value2);
        } else {
            value2Container.clear();
        }
        // With no left field, STRING is assumed. The action's value type map then gives the type
        // the right field must have.
        UIDataType selectedType = treeObject == null ? UIDataType.STRING : treeObject.getDataType();
        UIDataType rhsDataType = action.getValueTypeMap().get(selectedType.getDataTypeName());       
        if (fieldRhs != null && fieldRhs.getSelectedField() != null){
            // COMPLEX is the assumed current type when the selector is not a
            // ActionDataTypeSpecificFieldSelector, so such a picker is always rebuilt.
            UIDataType currDataType = UIDataType.COMPLEX;
            if (fieldRhs.getSelector() instanceof ActionDataTypeSpecificFieldSelector){
            	currDataType = ((ActionDataTypeSpecificFieldSelector)fieldRhs.getSelector()).getDataType();
            }
            // need to handle complex as well
            if( rhsDataType.equals(UIDataType.COMPLEX) ||  !currDataType.equals(rhsDataType) ) {
            	IFieldTreeObject field = fieldRhs.getSelectedField();
            	fieldRhs = new NormalizationActionField(rhsDataType, (treeObject == null ? "" : treeObject.getComplexType()), rule);

                // The old selection carries over only if TypedTreeCreator accepts its type for the
                // new picker; otherwise the new picker starts empty.
                if (TypedTreeCreator.validDataType(rhsDataType, field.getDataType(), true)){
                	fieldRhs.setFieldItem(field);
                }
            }
        } else {
        	// With no selected right field, a fresh picker is built every time.
        	fieldRhs = new NormalizationActionField(rhsDataType, (treeObject == null ? "" : treeObject.getComplexType()), rule);

        }
        
    	if(action.containsParam(ActionParams.XPATHRHS)) {
            fieldRhsContainer.setWidget(fieldRhs);
        } else {
            fieldRhsContainer.clear();
        }
    	// The switch appears only for actions that have an alternate. The radios are added only
    	// once, and the radio matching the current variant is checked, with field taking
    	// precedence when the action has both parameters.
    	if(fieldValueReplacement.containsKey(getActionCName( action ))) {
    		if(switchRhs.getWidgetCount() == 0) {
    			switchRhs.add(rhsField);
    			switchRhs.add(rhsValue);
    		}
    		if(action.containsParam(ActionParams.XPATHRHS)) {
    			rhsField.setValue(true);
    		}
    		else if(action.containsParam(ActionParams.VALUE)) {
    			rhsValue.setValue(true);
    		}
    	} else {
    		switchRhs.clear();
    	}
    }
    
    /**
     * Defaults when no left field is chosen: STRING type, empty xpath and asset type, ASSET field
     * type, not matched.
     */
    private void filterActions() {
    	UIDataType selectedType = UIDataType.STRING;
    	String selectedXpath = "";
        String selectedAssetType = "";
        UIFieldType fieldType = UIFieldType.ASSET;
        UIAction currItem = actionsListBox.getSelectedItem();
        boolean isMatchedRootNode = false;
        boolean isMatched = false;
        boolean checkMatchedRootNodes;
        boolean match;
    	IFieldTreeObject fieldLhsObj = fieldLhs.getSelectedField();
    	if(fieldLhsObj != null) {
    		selectedType = fieldLhsObj.getDataType();
    		selectedXpath = fieldLhsObj.getField();
            selectedAssetType = fieldLhsObj.getAssetType();
            fieldType = fieldLhsObj.getFieldType();
            isMatched = fieldLhs.isMatchedItem();
            // A matched root node is a matched item whose parent has the same asset type and field
            // as the item itself.
            if(isMatched) {
                String field = fieldLhs.getSelectedField().getField();
                String assetParent = fieldLhs.getSelectedFieldParent().getAssetType();
                String asset = fieldLhs.getSelectedField().getAssetType();
                String fieldParent = fieldLhs.getSelectedFieldParent().getField();
                isMatchedRootNode = assetParent.equals(asset) && field.equals(fieldParent);
            }
    		
    	} 
    	String selectedTypeName = selectedType.value();
		// The drop-down is cleared and rebuilt from the full catalogue on every call.
		actionsListBox.clear();
		boolean hasSelectedItem = false;
		for(UIAction action : actionsList) {
		    Map<String,UIDataType> map = action.getValueTypeMap();
		    boolean containsKey = map.containsKey(selectedTypeName);
		    // Match-only actions are dropped unless the left field is matched, and a matched root
		    // node admits only actions that allow matched root nodes.
		    checkMatchedRootNodes = !isMatchedRootNode || action.getAllowMatchedRootNodes();
            match = (isMatched || !action.isMatchOnly()) && checkMatchedRootNodes;
			if(containsKey && action.allowsField(fieldType, selectedAssetType, selectedXpath) && match) {
			    String itemKey = actionConstants.getString(action.getLabelKey());
			    if(!fieldValueReplacement.containsKey(getActionCName(action))) {
			        actionsListBox.addItem(itemKey, action);
			        if(currItem != null  && currItem.equals(action)) {
                        hasSelectedItem = true;
                    }
			    } else {
			        // The current selection is always listed, even when it is a variant that would
			        // otherwise be hidden.
			        if(currItem != null && currItem.equals(action))  {
			            actionsListBox.addItem(itemKey, action);
			            hasSelectedItem = true;
			        } else if(currItem != null && currItem.getLabelKey().equals(action.getLabelKey()) ||
			        		   action.containsParam(ActionParams.XPATHRHS)) {
			            // A variant that shares the current selection's label key, or any variant
			            // that takes XPATHRHS, is hidden as the alternate; other variants are
			            // listed.
			            fieldValueReplacement.put(getActionCName(action), action);
			        } else {
			            actionsListBox.addItem(itemKey, action);
			        }
			    }
			}
		}
		// The selection is restored only if the previous item was re-added.
		if(hasSelectedItem) {
		    actionsListBox.setSelectedItem(currItem);
		}
		// Value widgets and labels are rebuilt for whichever action ends up selected.
		resetValue();
		resetLabels();
    }
    
    /**
     * Fills each parameter present on a clone of the selected action from the current widgets. The
     * right-field parameters read fieldRhs.getSelectedField() directly, so a right field must be
     * selected when the action has them, which validate checks.
     */
    public UIAction getAction(boolean isCopy) {
    	UIAction result = actionsListBox.getSelectedItem().clone();
        IFieldTreeObject fieldObject = fieldLhs.getSelectedField();
        IFieldTreeObject currParent = fieldLhs.getSelectedFieldParent();
        if(result.containsParam(ActionParams.VALUE)) {
            result.getParam(ActionParams.VALUE).setValue(value1.getValue());
        }
        if(result.containsParam(ActionParams.VALUE2)) {
            result.getParam(ActionParams.VALUE2).setValue(value2.getValue());
        }
        if(result.containsParam(ActionParams.SECTIONTYPE)) {
            result.getParam(ActionParams.SECTIONTYPE).setValue(fieldObject == null ? null : fieldObject.getAssetType());
        }
        if(result.containsParam(ActionParams.XPATH)) {
            result.getParam(ActionParams.XPATH).setValue(fieldObject == null ? null : fieldObject.getField());
        }
        if(result.containsParam(ActionParams.ROOTXPATH)) {
            result.getParam(ActionParams.ROOTXPATH).setValue(currParent == null ? null : currParent.getField());
        }
        if(result.containsParam(ActionParams.FORMATCHED)) {
            // FORMATCHED is set to "true" exactly when the left field has a parent.
            result.getParam(ActionParams.FORMATCHED).setValue(Boolean.toString(currParent != null));
        }
        if(result.containsParam(ActionParams.XPATHRHS)) {
            result.getParam(ActionParams.XPATHRHS).setValue(fieldRhs.getSelectedField().getField());
        }
        if(result.containsParam(ActionParams.SECTIONTYPERHS)) {
            result.getParam(ActionParams.SECTIONTYPERHS).setValue(fieldRhs.getSelectedField().getAssetType());
        }
        if(result.containsParam(ActionParams.ROOTXPATHRHS)) {
        	IFieldTreeObject parent = fieldRhs.getSelectedFieldParent();
            result.getParam(ActionParams.ROOTXPATHRHS).setValue(parent == null ? null : parent.getField());
        }
        if(result.containsParam(ActionParams.FORMATCHEDRHS)) {
            Boolean isMatched = fieldRhs.isMatchedItem();
            result.getParam(ActionParams.FORMATCHEDRHS).setValue(isMatched.toString());
        }
        if(result.containsParam(ActionParams.FIELDTYPE)) {
            result.getParam(ActionParams.FIELDTYPE).setValue(fieldObject == null ? null : fieldObject.getFieldType().toString());
        }
        // With isCopy, display names and data types are added for non-empty full display names;
        // the second constructor reads these to find the same fields again or to mark them as
        // missing.
        if(isCopy) {
        	if(fieldObject != null && (fieldObject.getFullDisplayName() != null && !fieldObject.getFullDisplayName().isEmpty())) {
        		 result.addParam(ActionParams.DISPLAYNAMELHS.getName(), fieldObject.getFullDisplayName());
        		 result.addParam(ActionParams.DATATYPELHS.getName(), fieldObject.getDataType().getDataTypeName());
        	} 
        	if(fieldRhs != null) {
        		IFieldTreeObject rhsFieldObject = fieldRhs.getSelectedField();
        		if(rhsFieldObject != null && (rhsFieldObject.getFullDisplayName() != null && !rhsFieldObject.getFullDisplayName().isEmpty())) {
        			 result.addParam(ActionParams.DISPLAYNAMERHS.getName(), rhsFieldObject.getFullDisplayName());
        			 result.addParam(ActionParams.DATATYPERHS.getName(), rhsFieldObject.getDataType().getDataTypeName());
        		}
        	}
        }
        
        return result;
    }
    
	/**
	 * Returns false if the given field is the parent of the left selection, or of the right
	 * selection when the action uses a right field.
	 */
	public boolean canRemoveReferencesForField(IFieldTreeObject field) {
	    IFieldTreeObject fieldObject = fieldLhs.getSelectedFieldParent();
	    IFieldTreeObject fieldObjectRhs = null;
	    if(actionsListBox.getSelectedItem().containsParam(ActionParams.XPATHRHS) &&
	    	fieldRhs != null) {
	    	fieldObjectRhs = fieldRhs.getSelectedFieldParent();
	    }
		if((fieldObject != null && fieldObject.equals(field)) ||
			(fieldObjectRhs != null && fieldObjectRhs.equals(field))) {
			return false;
		} 
		return true;
	}

    /**
     * Every action goes into the list; an action whose label key was already seen is also stored
     * in the alternates map under its call name. For example, two actions with the same label key
     * and the same text before '(' leave the later one as the stored alternate.
     */
    public static void setActionsListCache(List<UIAction> cacheActionsList) {
        actionsList = new ArrayList<UIAction>();
        List<String> tempActionsList = new ArrayList<String>();
        for(UIAction action : cacheActionsList) {
            actionsList.add(action);
            if(!tempActionsList.contains(action.getLabelKey())){
                tempActionsList.add(action.getLabelKey());
            } else {
            	fieldValueTempStore.put(getActionCName(action), action);
            }
        }
        // Sorted by the natural ordering of UIAction, which fixes the drop-down order in every
        // box.
        Collections.sort(actionsList);
    }
    
    /**
     * The call name is the action string up to its first '('; for example, "p.Actions.copy(a,b)"
     * gives "p.Actions.copy". A null action gives "".
     */
    private static String getActionCName(UIAction action) {
    	return action == null ? "" : action.getAction().substring(0, action.getAction().indexOf('('));
    }
    
    public static List<UIAction> getActionListCache() {
        return actionsList;
    }
    
    /**
     * True once setActionsListCache has run at least once.
     */
    public static boolean cacheLoaded() {
        if(actionsList != null) {
            return true;
        }
        return false;
    }

	public NormalizationRule getRule() {
		return rule;
	}

	/*
	 * @see com.sysavio.cms.rules.ui.client.normalization.IFieldChangeChecker#canChangeField()
	 * If addAssetTracker is not null, then we know that the currently selected Action box
	 * contains an add asset Action and therefore the field cannot be changed if the add asset is referenced.
	 * When we return false, we want to flag that an error happened, so add the error message so that when the user
	 * does "Save" the message will appear.
	 */
	@Override
	public boolean canChangeField() {
	    // Removing the warning first means it appears at most once and disappears as soon as a
	    // change is allowed.
	    String msg = rulesConstants.actionValidationRemoveActionReference();
	    rule.removeWarningMessage(msg);
	    if(addAssetTracker != null && rule.actionHasReferencesForField(addAssetTracker)) {
	        rule.addWarningMessage(msg);
	        return false;
	    }
	    return true;
	}

	/**
	 * Swaps the selected action for its field or value alternate when the user toggles the radio
	 * buttons.
	 */
	private class RhsSwitchHandler implements ClickHandler {

		@Override
		public void onClick(ClickEvent event) {
			UIAction uiAction = actionsListBox.getSelectedItem().clone();
			// Nothing to do when the checked radio already matches the kind of the current
			// variant.
			if((rhsField.getValue() && uiAction.containsParam(ActionParams.XPATHRHS)) ||
					(rhsValue.getValue() && uiAction.containsParam(ActionParams.VALUE))) {
				return;
			}
			String actionName = getActionCName(uiAction);
			UIAction alt = fieldValueReplacement.get(actionName);
			if(alt != null) {
				// The alternate takes the current item's slot in the list, and the current item
				// becomes the stored alternate, so clicking back swaps them again.
				actionsListBox.insertItem(actionConstants.getString(alt.getLabelKey()), alt, actionsListBox.getIndex(uiAction));
				actionsListBox.setSelectedItem(alt);
				actionsListBox.removeItem(uiAction);
				fieldValueReplacement.put(actionName, uiAction);
			}
			// Labels, value widgets and the right field are rebuilt for the newly selected
			// variant.
			resetLabels();
			resetValue();
		}
		
	}

}
