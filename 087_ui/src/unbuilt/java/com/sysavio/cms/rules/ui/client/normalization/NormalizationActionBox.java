/*
 * Builds and drives one editable row of a normalization rule: a left-hand field picker, a list of
 * actions filtered to suit that field, an optional right-hand field or one or two value widgets, a
 * field/value radio switch and plus/minus buttons. Actions come from a static cache that
 * setActionsListCache must fill before any row is built. An action whose label key repeats an
 * earlier one is held back as an alternate under its name prefix, and each row keeps one of each
 * pair out of the list until the radio switch swaps them. Picking a left field or an action reruns
 * filterActions or resetValue to rebuild the dependent widgets, then handleAddAsset to announce or
 * withdraw the asset node an addAsset action creates. The second constructor loads a saved
 * UIAction into the widgets, getAction writes the row back into a clone, and validate posts
 * warnings to the owning NormalizationRule.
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
import com.google.gwt.user.client.ui.HasVerticalAlignment;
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
import com.sysavio.cms.portal.ui.title.client.criteria.data.ValueTextBox;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.StringValidator;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.common.RulesActionValueFactory;
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIActionParam;
import com.sysavio.neptune.widgettoolkit.client.util.StringUtils;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ComboBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the IFieldChangeChecker of its own left field, so that field calls canChangeField
 * before it lets its selection change.
 */
public class NormalizationActionBox extends HorizontalContainer implements IFieldChangeChecker {

	/**
	 * Actions are recognized with startsWith on these names because the stored action string
	 * carries its arguments in parentheses after the name.
	 */
	private static final String ADD_ASSET_ACTION = "com.sysavio.marvin.actions.NormalizationActions.addAsset";
    private static final String REPLACE_REGEX_ACTION = "com.sysavio.marvin.actions.NormalizationActions.replaceRegex";
    private static final String CONVERT_TIMEZONE_ACTION = "com.sysavio.marvin.actions.NormalizationActions.convertTimezone";
	public static final String COMPLEX = "complex";

	/**
	 * Swaps the selected action for its stored alternate when the user picks the field or value
	 * radio button; both radio buttons share this handler.
	 */
	private class RhsSwitchHandler implements ClickHandler {
        public void onClick(ClickEvent event) {
            UIAction uiAction = actionsListBox.getSelectedItem().clone();
            // Nothing to swap when the chosen radio already matches the action: "field" with an
            // action that has XPATHRHS, or "value" with one that has VALUE.
            if (rhsField.getValue() && uiAction.containsParam(ActionParams.XPATHRHS) || 
            	rhsValue.getValue() && uiAction.containsParam(ActionParams.VALUE)) {
            	return;
            }
            String actionName = getActionCName(uiAction);
            // The alternate is stored under the same name prefix as the current action, so one
            // lookup finds the partner whichever variant is showing.
            UIAction alt = fieldValueReplacement.get(actionName);
            if (alt != null) {
                // The alternate is inserted at the current item's index before the current one is
                // removed, so the list order stays the same; the removed action then takes its
                // place in the map, ready for the next swap.
                actionsListBox.insertItem(actionConstants.getString(alt.getLabelKey()), alt, actionsListBox.getIndex(uiAction));
                actionsListBox.setSelectedItem(alt);
                actionsListBox.removeItem(uiAction);
                fieldValueReplacement.put(actionName, uiAction);
            }
            resetLabels();
            resetValue();
        }
    }
	
	/**
	 * Filtering runs before handleAddAsset so that the addAsset check reads the action selected
	 * after the list has been rebuilt for the new field.
	 */
	private class UserActionListener implements SelectionHandler<IFieldTreeObject> {
		public void onSelection(SelectionEvent<IFieldTreeObject> anEvent) {
			filterActions();
	    	handleAddAsset();
		}
	}
	
	private NormalizationRule rule;
	
	private I18nRulesConstants rulesConstants = new I18nRulesConstants();
	private I18nNormalizationActionConstants actionConstants = new I18nNormalizationActionConstants();
	private I18nTitleMessages titleMessages = new I18nTitleMessages();
	private I18nTitleConstants titleConstants = new I18nTitleConstants();
	
    /**
     * Shared by every row and filled by setActionsListCache; constructors iterate it, so it must
     * be set before the first row is built.
     */
    private static List<UIAction> actionsList;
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
    
    /**
     * Counts the rows built so far; each row's two radio buttons get the group name
     * "switchActionRhs" plus the counter value, so selecting one row's radio never clears another
     * row's.
     */
    private static int switchRhsCounter = 0;
    private VerticalPanel switchRhs = new VerticalPanel();
    /**
     * Field initializers run before the constructor body, so these read the counter before the
     * constructor increments it; the first row gets group "switchActionRhs0", the next
     * "switchActionRhs1".
     */
    private RadioButton rhsField = new RadioButton("switchActionRhs" + switchRhsCounter, titleConstants.field());
    private RadioButton rhsValue = new RadioButton("switchActionRhs" + switchRhsCounter, titleConstants.value());

    /**
     * Holds, per action name prefix, the later of two cached actions sharing a label key; rows
     * copy it when they are built.
     */
    private static Map<String, UIAction> fieldValueTempStore = new HashMap<String, UIAction>();
    /**
     * This row's own copy of the alternates: the member of each pair that is currently hidden from
     * the action list, keyed by name prefix.
     */
    private Map<String, UIAction> fieldValueReplacement;

    /**
     * Builds an empty row with no saved action; no value widgets exist until a field or action is
     * picked and resetValue runs.
     */
    public NormalizationActionBox(NormalizationRule rule) {
    	this.rule = rule;
    	// Copying keeps swaps made in this row from changing the shared store seen by later rows.
    	fieldValueReplacement = new HashMap<String, UIAction>(fieldValueTempStore);
    	putItTogether(null);
    	switchRhsCounter++;
    	addHandlers();
    }
    
	/**
	 * Builds a row from a saved action: the widgets are laid out first, every parameter is read
	 * with a fallback default, and the left field, action, values and right field are then
	 * restored in that order.
	 */
	public NormalizationActionBox(UIAction uiAction, NormalizationRule rule) {
    	UIAction selectedItem = uiAction;
    	this.rule = rule;
    	fieldValueReplacement = new HashMap<String, UIAction>(fieldValueTempStore);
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
		
		String complexTypeLhs = null;
		String complexTypeRhs = null;
		
		boolean forMatched = false;
		
		// The match-only flag of the cached action with the same action string is the default; a
		// saved FORMATCHED parameter below overrides it.
		for (UIAction action: actionsList) {
			if(action.getAction().equals(uiAction.getAction())){
				forMatched = action.isMatchOnly();
				break;
			}
		}
		
		if (uiAction.containsParam(ActionParams.VALUE)) {
			val1 = uiAction.getParam(ActionParams.VALUE).getValue();
		}
		if (uiAction.containsParam(ActionParams.VALUE2)) {
			val2 = uiAction.getParam(ActionParams.VALUE2).getValue();
		}
		if (uiAction.containsParam(ActionParams.SECTIONTYPE)) {
			sectionType = uiAction.getParam(ActionParams.SECTIONTYPE).getValue();
		}
		if (uiAction.containsParam(ActionParams.XPATH)) {
			xpath = uiAction.getParam(ActionParams.XPATH).getValue();
			// A null xpath becomes "" so the isEmpty checks and string concatenations below can
			// use it.
			if (xpath == null) xpath = "";
		}
		if (uiAction.containsParam(ActionParams.ROOTXPATH)) {
			rootxpath = uiAction.getParam(ActionParams.ROOTXPATH).getValue();
		}
		if (uiAction.containsParam(ActionParams.FORMATCHED)) {
			forMatched = Boolean.valueOf(uiAction.getParam(ActionParams.FORMATCHED).getValue());
		}
		if (uiAction.containsParam(ActionParams.XPATHRHS)) {
			xpathRhs = uiAction.getParam(ActionParams.XPATHRHS).getValue();
		}
		if (uiAction.containsParam(ActionParams.SECTIONTYPERHS)) {
			sectionTypeRhs = uiAction.getParam(ActionParams.SECTIONTYPERHS).getValue();
		}	
		if (uiAction.containsParam(ActionParams.ROOTXPATHRHS)) {
			rootXpathRhs = uiAction.getParam(ActionParams.ROOTXPATHRHS).getValue();
		}
		if (uiAction.containsParam(ActionParams.FORMATCHEDRHS)) {
			forMatchedRhs = uiAction.getParam(ActionParams.FORMATCHEDRHS).getValue();
		}
		if (uiAction.containsParam(ActionParams.FIELDTYPE)) {
			// Without a FIELDTYPE parameter the field type stays ASSET; a value that is not an
			// enum constant makes valueOf throw.
			fieldType = UIFieldType.valueOf(uiAction.getParam(ActionParams.FIELDTYPE).getValue());
		}
		// checkContainsParam is used here so that a parameter flagged as deleted is treated as
		// absent and the data type stays null.
		if (checkContainsParam(uiAction, ActionParams.DATATYPELHS)) {
			dataTypeLhs = UIDataType.fromValue(uiAction.getParam(ActionParams.DATATYPELHS).getValue());
		}
		if (checkContainsParam(uiAction, ActionParams.DATATYPERHS)) {
			dataTypeRhs = UIDataType.fromValue(uiAction.getParam(ActionParams.DATATYPERHS).getValue());
		}
		// The left display-name parameter is kept as an object because its deleted flag is checked
		// again below for the left field and for both value widgets.
		UIActionParam displayLhs = uiAction.getParam(ActionParams.DISPLAYNAMELHS);
		if (uiAction.containsParam(ActionParams.DISPLAYNAMELHS)) {
			displayNameLhs = displayLhs.getValue();
		}
		if (uiAction.containsParam(ActionParams.DISPLAYNAMERHS)) {
			displayNameRhs = uiAction.getParam(ActionParams.DISPLAYNAMERHS).getValue();
		}
		if(checkContainsParam(uiAction, ActionParams.EXTENDEDDISPLAYNAMELHS)) {
        	extendedDisplayNameLhs = uiAction.getParam(ActionParams.EXTENDEDDISPLAYNAMELHS).getValue();
        }	
		if(checkContainsParam(uiAction, ActionParams.EXTENDEDDISPLAYNAMERHS)) {
        	extendedDisplayNameRhs = uiAction.getParam(ActionParams.EXTENDEDDISPLAYNAMERHS).getValue();
        }
		if (checkContainsParam(uiAction, ActionParams.COMPLEXTYPELHS)) {
			complexTypeLhs = uiAction.getParam(ActionParams.COMPLEXTYPELHS).getValue();
		}
		if (checkContainsParam(uiAction, ActionParams.COMPLEXTYPERHS)) {
			complexTypeRhs = uiAction.getParam(ActionParams.COMPLEXTYPERHS).getValue();
		}
		
		// A deleted or missing left display name marks the field as not found: a warning is posted
		// and stored for later validation, the field shows in error state with plain text, and it
		// is marked invalid so validate fails it.
		if ((displayLhs != null && displayLhs.isFieldDeletd()) || displayNameLhs.isEmpty()) {
			showFieldNotFound(sectionType, xpath, lhsInvalidMessages);
			fieldLhs.setErrorState();
			// With no display name the raw xpath is shown instead, for example "" and
			// "/Fields/Name" gives "/Fields/Name".
			String displayName = (displayNameLhs.isEmpty()) ? xpath : displayNameLhs;
			fieldLhs.setSimpleText(displayName, xpath);
			fieldLhs.setFieldValid(false);
		} else {
			String rootSectionType = sectionType;
			// For a matched addAsset on an empty xpath the root is the section type's parent path,
			// for example "PACKAGE/TITLE" gives "PACKAGE"; this expects a '/' in the section type.
			if (forMatched && xpath.isEmpty()  && uiAction.getAction().contains("addAsset")) {
				int lastSlash = sectionType.lastIndexOf('/');
				rootSectionType =  sectionType.substring(0, lastSlash);
			}
			fieldLhs.setFieldItem(sectionType, xpath, rootSectionType, rootxpath, forMatched, fieldType,
				displayNameLhs, dataTypeLhs, complexTypeLhs, extendedDisplayNameLhs);
		}
		
		// The saved item is selected before filtering so filterActions can keep it selected;
		// filtering also builds value1, value2 and fieldRhs, which the steps below use.
		actionsListBox.setSelectedItem(selectedItem);
		filterActions();
		
		// Values are applied only after filterActions has built the widgets for the selected
		// action; a deleted left field also marks the right side invalid and the value in error.
		if (value1 != null && val1 != null) {
			value1.setValue(val1);
			if ((displayLhs != null && displayLhs.isFieldDeletd()) || displayNameLhs.isEmpty()) {
				fieldRhs.setFieldValid(false);
				value1.setErrorState();
			}
			// If a widget given a non-empty saved value reads back empty, it did not take the
			// value, and a warning naming the value and the field is posted.
			if (!val1.isEmpty() && value1.getValue().isEmpty()) {
				rule.addWarningMessage(titleMessages.invalidValue(val1, sectionType+" "+xpath));
			}
		}

		if (value2 != null && val2 != null) {
			value2.setValue(val2);
			if ((displayLhs != null && displayLhs.isFieldDeletd()) || displayNameLhs.isEmpty()) {
				fieldRhs.setFieldValid(false);
				value2.setErrorState();
			}
			if (!val2.isEmpty() && value2.getValue().isEmpty()) {
				rule.addWarningMessage(titleMessages.invalidValue(val2, sectionType+" "+xpath));
			}
		}
		// The right field is restored only when the action stores an XPATHRHS value; otherwise
		// fieldRhs keeps what filterActions set up.
		if (uiAction.containsParam(ActionParams.XPATHRHS) && xpathRhs != null) {
			boolean isMatched = Boolean.parseBoolean(forMatchedRhs);
			//Special case - enhance field that is rendered without a right hand side field
			if(UIFieldType.ENHANCEMENT.equals(fieldType) && UIDataType.ENHANCE.equals(dataTypeLhs)) {
				// The enhance case derives the right field from the left xpath's last dotted
				// segment instead of the saved right-hand parameters.
				setEnhanceField(xpath);
			} else {
				UIActionParam displayRhs = uiAction.getParam(ActionParams.DISPLAYNAMERHS);
				// Same not-found handling as the left side, with messages kept in
				// rhsInvalidMessages.
				if ((displayRhs != null && displayRhs.isFieldDeletd()) || displayNameRhs.isEmpty()) {
					showFieldNotFound(sectionTypeRhs, xpathRhs, rhsInvalidMessages);
					fieldRhs.setErrorState();
					fieldRhs.setFieldValid(false);
				} else {
					fieldRhs.setFieldItem(sectionTypeRhs, xpathRhs, sectionTypeRhs, rootXpathRhs, isMatched, UIFieldType.ASSET, displayNameRhs, dataTypeRhs,
						complexTypeRhs, extendedDisplayNameRhs);
				}
				
			}
		}
		// A loaded addAsset action announces its "NEW/" node to the rule at once and remembers it,
		// so later field changes or deletion can withdraw it.
		if(uiAction.getAction().startsWith(ADD_ASSET_ACTION) && fieldLhs.getSelectedField() != null) {
			IFieldTreeObject item = fieldLhs.getSelectedField();
	    	AssetTreeObject ato = new AssetTreeObject(item.getSimpleDisplayName(), 
	    			"NEW/" + item.getAssetType(), item.getComplexType(), item.getExtendedDisplayName());
	    	rule.notifyChange(ato);
			addAssetTracker = ato;
		}
		// Handlers are attached only after the saved state is loaded, so the listeners added here
		// take no part in the setup steps above.
		addHandlers();
	}

    /**
     * True when the action carries the parameter and that parameter is not flagged as deleted.
     */
    private boolean checkContainsParam(UIAction action, ActionParams param) {
    	if(action.containsParam(param) && !action.getParam(param).isFieldDeletd()) {
			return true;
		}
    	return false;
    }
    
    /**
     * Sets the error state messages for later inspection by validation, in addition to
     * posting a message suitable for the widget warning label.
     */
    private void showFieldNotFound(String assetType, String xpath, List<String> messages) {
    	String fieldNotFouldMsg = titleMessages.invalidField(assetType+" "+xpath);
		rule.addWarningMessage(fieldNotFouldMsg);
		// The same message is also kept in the caller's list so setLHSInvalidMsg or
		// setRHSInvalidMsg can post it again on every validation.
		messages.add(fieldNotFouldMsg);
    }

    /**
     * Adds the "+" button, which asks the rule to insert a new action row directly after this one.
     */
    private void createPlus() {
    	Button plusButton = new ButtonWidget("+");
    	plusButton.addClickHandler(new ClickHandler() {
    		public void onClick(ClickEvent event) {
                rule.addActionAfter(NormalizationActionBox.this);
            }
    	});
        // The default GWT button style is removed so only the icon styles apply.
        plusButton.removeStyleName("gwt-Button");
        plusButton.addStyleName("ebBtn");
        plusButton.addStyleName("plus_button_icon");
        add(plusButton);
    }

    /**
     * Adds the "-" button; the row is removed only when canChangeField allows it, and any addAsset
     * node it announced is withdrawn from the rule.
     */
    private void createDelete() {
    	Button delButton = new ButtonWidget("-");
    	delButton.addClickHandler(new ClickHandler() {
    		public void onClick(ClickEvent event) {
                if(canChangeField()) {
	                rule.removeAction(NormalizationActionBox.this);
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
     * Runs every check instead of stopping at the first failure, so each failing part gets its
     * error state and warning; returns true only when all checks pass.
     */
    public boolean validate() {
    	boolean passes = true;

    	if(fieldLhs.getSelectedField() == null || !fieldLhs.isFieldValid()){
            fieldLhs.setErrorState();
            setLHSInvalidMsg();
            passes = false;
        }
        boolean value1Passes = true;
        boolean value2Passes = true;
        UIAction selectedAction = actionsListBox.getSelectedItem();
        // A value widget is validated only when the selected action uses that value slot.
        if (selectedAction.containsParam(ActionParams.VALUE)) {
            value1Passes = value1.validate();
        }
        // The replace action's second value is validated by label key even when the action has no
        // VALUE2 parameter.
        if ("normalizationReplaceLabel".equals(actionsListBox.getSelectedItem().getLabelKey()) || selectedAction.containsParam(ActionParams.VALUE2)) {
            value2Passes = value2.validate();
        }
        // Timezone actions add two checks after the value checks pass: both combo boxes must have
        // a selection, and the two zones must differ.
        if(value1Passes && value2Passes && selectedAction.getAction().startsWith(CONVERT_TIMEZONE_ACTION)){
        	//validate the listbox widgets, check timezone must be selected when is listbox
        	if(tiemzoneListboxValidate((ValueTextBox)value1) && tiemzoneListboxValidate((ValueTextBox)value2)){
        		//validates the input timezones, not allow the same values
        		if(value1.getValue() != null && value1.getValue().equals(value2.getValue())){
        			// Equal zones fail, for example both set to "UTC"; both boxes are marked pink.
        			passes = false;
        			((ValueTextBox)value1).getSuggestedValues().addStyleName("pinkbox");
        			((ValueTextBox)value2).getSuggestedValues().addStyleName("pinkbox");
        			setRHSInvalidMsg(rulesConstants.ruleValidationSameTimezone());
        		}
        	}else{
        		// A timezone that matches no option leaves the combo without a selected index and
        		// fails here.
        		passes = false;
        		setRHSInvalidMsg(rulesConstants.ruleValidationTimezoneNotFind());
        	}
        	
        }
        // Any failed value check posts the blank-action warning, or the stored not-found messages
        // if the right field is invalid.
        if (!value1Passes || !value2Passes) {
            passes = false;
            setRHSInvalidMsg(rulesConstants.ruleValidationBlankAction());
        }
        // Fails when an action needing a right field has none selected, or when the right field
        // was marked invalid while loading.
        if(fieldRhs != null && (selectedAction.containsParam(ActionParams.XPATHRHS) && (fieldRhs.getSelectedField() == null) || !fieldRhs.isFieldValid())){
            fieldRhs.setErrorState();
            setRHSInvalidMsg(rulesConstants.ruleValidationBlankFieldAction());
            passes = false;
        }
        // An action that has a field/value alternate accepts only an INTEGER right field; any
        // other data type fails.
        if (fieldRhs != null && fieldValueReplacement.containsKey(getActionCName(selectedAction)) &&
        	fieldRhs.getSelectedField() != null && !UIDataType.INTEGER.equals(fieldRhs.getSelectedField().getDataType())) {
        	fieldRhs.setErrorState();
        	setRHSInvalidMsg(rulesConstants.errFieldForModifyTime());
        	passes = false;
        }
        return passes;
    }

    /**
     * Posts the stored not-found messages instead of msg while the right field is invalid, so the
     * real cause is reported rather than a generic blank warning.
     */
    private void setRHSInvalidMsg(String msg) {
    	if(!fieldRhs.isFieldValid()) {
    		for(String invalidMessage : rhsInvalidMessages) {
    			rule.addWarningMessage(invalidMessage);
    		}
    	} else {
    		rule.addWarningMessage(msg);
    	}
    }
    
    /**
     * Same choice as setRHSInvalidMsg for the left field, with the blank-field warning as the
     * fallback.
     */
    private void setLHSInvalidMsg() {
    	if(!fieldLhs.isFieldValid()){
        	for(String invalidMessage : lhsInvalidMessages) {
        		rule.addWarningMessage(invalidMessage);
        	}
        } else {
        	rule.addWarningMessage(rulesConstants.ruleValidationBlankFieldAction());
        }
    }
    
    /**
     * Creates the left field and action list and adds every part in left-to-right order; ref is
     * the saved action, or null for a new row, and decides which alternate of each pair is listed.
     */
    private void putItTogether(UIAction ref) {
        // The left field is built from the rule's left criteria type and receives the true flag
        // passed here.
        fieldLhs = new NormalizationActionField(rule, rule.getActionLhsCriteriaType(), true);
        actionsListBox = new ListBoxWidget<UIAction>();
        actionsListBox.addStyleName("small-txt");
        actionsListBox.addStyleName("norm-actions");

        // Every cached action is considered, and appendUIAction either lists it or moves it into
        // fieldValueReplacement.
        for(UIAction action : actionsList) {
        	appendUIAction(action, ref);
        }

        value1Label = new LabelWidget();
        value1Label.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
        value2Label = new LabelWidget();
        value2Label.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
        setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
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
     * Lists an action unless it belongs to a field/value pair and is not the variant this row
     * should show first.
     */
    private void appendUIAction(UIAction action, UIAction ref) {
    	String itemKey = actionConstants.getString(action.getLabelKey());
    	String actionName = getActionCName(action);
        // Actions without an alternate are always listed.
        if (!fieldValueReplacement.containsKey(actionName)) {
            actionsListBox.addItem(itemKey, action);
        	return;
        }
        // For a new row the value variant is listed and the field variant (one with XPATHRHS) is
        // hidden in the map.
        if (ref == null) {
            if(action.containsParam(ActionParams.XPATHRHS)){
                fieldValueReplacement.put(actionName, action);
        		return;
        	}
        	actionsListBox.addItem(itemKey, action);
    		return;
        }
        // For a loaded row the variant of the same kind as the saved action is listed, so the
        // saved action can be reselected; the other is hidden.
        if(areActionsInSameType(ref, action)){
        	actionsListBox.addItem(itemKey, action);
    	} else {
	        fieldValueReplacement.put(actionName, action);
    	}
    }
    
    /**
     * Two actions are of the same kind when both take a VALUE or both take an XPATHRHS field.
     */
    private boolean areActionsInSameType( UIAction action1, UIAction action2 ){
    	if( (action1.containsParam(ActionParams.VALUE) && action2.containsParam(ActionParams.VALUE)) || 
    		  action1.containsParam(ActionParams.XPATHRHS) && action2.containsParam(ActionParams.XPATHRHS )){
    		return true;
    	}
    	   	
    	return false;
    }

    /**
     * Registers the left-field checker and selection listener, the action list change handler and
     * both radio handlers.
     */
    private void addHandlers() {
        fieldLhs.setFieldChangeChecker(this);
    	fieldLhs.addSelectionHandler(new UserActionListener());
    	actionsListBox.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				//don't allow the chosing to changeAction if there's a matching AddAsset action already used
				if (!actionsListBox.getSelectedItem().getAction().startsWith(ADD_ASSET_ACTION) && !canChangeField()) {
					// The switch is refused when the tracked addAsset node is still referenced by
					// another action: the first addAsset item in the list is selected again and
					// nothing is rebuilt.
					for (int i = 0; i < actionsListBox.getItemCount(); i++) {
						if(actionsListBox.getItem(i).getAction().startsWith(ADD_ASSET_ACTION)) {
							actionsListBox.setSelectedIndex(i);
							break;
						}
					}
					return;
				}
				
        		// Labels, value widgets and the addAsset node are refreshed for the newly chosen
        		// action.
        		resetLabels();
        		resetValue();
                handleAddAsset();
            }
    	});
    	rhsField.addClickHandler(new RhsSwitchHandler());
    	rhsValue.addClickHandler(new RhsSwitchHandler());
    }
    
    /**
     * The "NEW/" asset node this row has announced to the rule, or null if none is announced.
     */
    private IFieldTreeObject addAssetTracker;
    /**
     * Runs on every field or action change and does nothing without a selected left field.
     * Otherwise each call builds a fresh node, announces it for addAsset, and withdraws the
     * previously tracked node if it differs. Switching to another action withdraws and forgets
     * the node.
     */
    private void handleAddAsset() {
    	UIAction selectedItem = actionsListBox.getSelectedItem();
    	IFieldTreeObject newItem = fieldLhs.getSelectedField();
    	if (newItem == null) {
    		return;
    	}
    	//preventing losing field information and added a new child component
    	AssetTreeObject ato = new AssetTreeObject(newItem.getSimpleDisplayName(),
				"NEW/" + newItem.getAssetType(), newItem.getComplexType(), newItem.getExtendedDisplayName());
    	// The new node takes the source field's children so they remain available under it.
    	ato.setChildren(newItem.getChildren());
    	if(selectedItem != null && selectedItem.getAction().startsWith(ADD_ASSET_ACTION)) {
    		rule.notifyChange(ato);
            // The new node is announced before the old one is withdrawn, and the old one is
            // withdrawn only when it differs, so an unchanged node stays registered.
            if(addAssetTracker != null && !addAssetTracker.equals(ato)) {
            	rule.notifyRemoval(addAssetTracker);
            }
    		addAssetTracker = ato;
    	} else if (addAssetTracker != null) {
        	rule.notifyRemoval(addAssetTracker);
        	addAssetTracker = null;
        }
    } 
    
    /**
     * Each label shows the selected action's label text for that value slot, or is blank when the
     * slot is unused or has no label name.
     */
    private void resetLabels() {
    	UIAction action = actionsListBox.getSelectedItem();
    	UIActionParam value1Param = action.getParam(ActionParams.VALUE);
    	UIActionParam value2Param = action.getParam(ActionParams.VALUE2);
    	
    	if (value1Param == null || StringUtils.isEmpty(value1Param.getLabelName())) {
    		value1Label.setText("");
    	} else {
    		value1Label.setText(rulesConstants.getString(value1Param.getLabelName()));
    	}
    	
    	if (value2Param == null || StringUtils.isEmpty(value2Param.getLabelName())) {
    		value2Label.setText("");
    	} else {
    		value2Label.setText(rulesConstants.getString(value2Param.getLabelName()));
    	}
    }

    /**
     * Rebuilds, from the current left field and selected action, the first and second value
     * widgets, the right field, and the field/value switch.
     */
    private void resetValue() {
    	IFieldTreeObject treeObject = fieldLhs.getSelectedField();
    	UIAction action = actionsListBox.getSelectedItem();
    	resetValueForValue1Container(treeObject, action);
        resetValueForValue2Container( treeObject, action );
        resetValueForRhsField(treeObject, action);
        resetValueForFieldAndValueSelection(action);
    }

	/**
	 * Refills the action list with only the cached actions that suit the selected left field,
	 * keeps the previous selection if it survives, and rebuilds the dependent widgets.
	 */
	private void filterActions() {
		UIDataType selectedType = UIDataType.STRING;
		String selectedXpath = "";
		String selectedAssetType = "";
		UIFieldType fieldType = UIFieldType.ASSET;
    	UIAction currItem = actionsListBox.getSelectedItem();
    	boolean isMatchedRootNode = false;
    	boolean isMatched = false;
    	
    	// With no left field, the defaults STRING, empty xpath, empty asset type and ASSET are
    	// used for filtering.
    	IFieldTreeObject fieldLhsObj = fieldLhs.getSelectedField();
    	if ( fieldLhsObj != null ) {
    		selectedType = fieldLhsObj.getDataType();
    		selectedXpath = fieldLhsObj.getField();
    		selectedAssetType = fieldLhsObj.getAssetType();
    		fieldType = fieldLhsObj.getFieldType();
    		isMatched = fieldLhs.isMatchedItem();
    		
    		if (isMatched) {
    			String field = fieldLhs.getSelectedField().getField();
        		String assetParent = fieldLhs.getSelectedFieldParent().getAssetType();
        		String asset = fieldLhs.getSelectedField().getAssetType();
        		String fieldParent = fieldLhs.getSelectedFieldParent().getField();
    			// The selected node is a matched root when it has the same asset type and field as
    			// its parent.
    			isMatchedRootNode = assetParent.equals(asset) && field.equals(fieldParent);
    		}
    	}
    	
    	String selectedTypeName =  selectedType.value();

    	// The list is cleared and refilled from the full cache, so actions dropped by an earlier
    	// filter can come back.
    	actionsListBox.clear();
    	boolean hasSelectedItem = false;
    	for(UIAction action : actionsList){
    		Map<String, UIDataType> map = action.getValueTypeMap();
    		boolean containsKey = map.containsKey(selectedTypeName); 
    		// An action needs a matched left field if it is match-only, and a matched root node
    		// excludes it unless it allows root nodes; for example, a match-only action with an
    		// unmatched field is left out.
    		boolean checkMatchedRootNodes = !isMatchedRootNode || action.getAllowMatchedRootNodes();
    		boolean match = (isMatched || !action.isMatchOnly()) && checkMatchedRootNodes ;
    		
    		if (containsKey && action.allowsField(fieldType, selectedAssetType, selectedXpath) && match) {
    			hasSelectedItem = addActions2ActionListBox(action, currItem, hasSelectedItem);
    		}
    	}
    	
    	// Without hasSelectedItem the previous action was filtered out and is not reselected.
    	if(hasSelectedItem) {
    		actionsListBox.setSelectedItem(currItem);
    	}
    	resetValue();
    	resetLabels();
    }

    /**
     * Clones the selected action and writes the current widget state into the parameters it
     * declares; actions using a right field need a selected right field, which validate checks.
     */
    public UIAction getAction(boolean isCopy) {
        UIAction result = actionsListBox.getSelectedItem().clone();
        IFieldTreeObject fieldObject = fieldLhs.getSelectedField();
        IFieldTreeObject currParent = fieldLhs.getSelectedFieldParent();
        if (result.containsParam(ActionParams.VALUE)) {
			result.getParam(ActionParams.VALUE).setValue(value1.getValue());
		}
		if (result.containsParam(ActionParams.VALUE2)) {
			result.getParam(ActionParams.VALUE2).setValue(value2.getValue());
		}
		if (result.containsParam(ActionParams.SECTIONTYPE)) {
			result.getParam(ActionParams.SECTIONTYPE).setValue(fieldObject == null ? null : fieldObject.getAssetType());
		}
		if (result.containsParam(ActionParams.XPATH)) {
			result.getParam(ActionParams.XPATH).setValue(fieldObject == null ? null : fieldObject.getField());
		}
		if (result.containsParam(ActionParams.ROOTXPATH)) {
			result.getParam(ActionParams.ROOTXPATH).setValue(currParent == null ? null : currParent.getField());
		}
		// FORMATCHED becomes "true" exactly when the left field has a selected parent.
		if (result.containsParam(ActionParams.FORMATCHED)) {
			result.getParam(ActionParams.FORMATCHED).setValue(Boolean.toString(currParent != null));
		}

		if (result.containsParam(ActionParams.XPATHRHS)) {
			result.getParam(ActionParams.XPATHRHS).setValue(fieldRhs.getSelectedField().getField());
		}
		
		if (result.containsParam(ActionParams.SECTIONTYPERHS)) {
			result.getParam(ActionParams.SECTIONTYPERHS).setValue(fieldRhs.getSelectedField().getAssetType());
		}
		
		if (result.containsParam(ActionParams.ROOTXPATHRHS)) {
			IFieldTreeObject parent = fieldRhs.getSelectedFieldParent();
			result.getParam(ActionParams.ROOTXPATHRHS).setValue(parent == null ? null : parent.getField());
		}
		
		if (result.containsParam(ActionParams.FORMATCHEDRHS)) {
			Boolean isMatched = fieldRhs.isMatchedItem();
			result.getParam(ActionParams.FORMATCHEDRHS).setValue(isMatched.toString());
		}
		
		if (result.containsParam(ActionParams.FIELDTYPE)) {
			result.getParam(ActionParams.FIELDTYPE).setValue(fieldObject == null ? null : fieldObject.getFieldType().toString());
		}
		
		// For copies, display names and data types are added because the loading constructor
		// treats an empty left display name as a field not found.
		if (isCopy) {
			if (fieldObject != null && (fieldObject.getFullDisplayName() != null && !fieldObject.getFullDisplayName().isEmpty())) {
				result.addParam(ActionParams.DISPLAYNAMELHS.getName(), fieldObject.getFullDisplayName());
				result.addParam(ActionParams.DATATYPELHS.getName(), fieldObject.getDataType().getDataTypeName());
			}
			if (fieldRhs != null) {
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
     * Returns false when the given field is the parent of this row's left field, or of its right
     * field when the action uses one, so that field is still referenced here.
     */
    public boolean canRemoveReferencesForField(IFieldTreeObject field) {
    	IFieldTreeObject fieldObject = fieldLhs.getSelectedFieldParent();
    	IFieldTreeObject fieldObjectRhs = null;
    	if(actionsListBox.getSelectedItem().containsParam(ActionParams.XPATHRHS) && fieldRhs != null) {
    		fieldObjectRhs = fieldRhs.getSelectedFieldParent();
    	}
    	if (fieldObject != null && fieldObject.equals(field) || fieldObjectRhs != null && fieldObjectRhs.equals(field)) {
    		return false;
    	} else {
    		return true;
    	}
	}
    
    /**
     * Replaces the shared action cache and records, for each label key after its first action,
     * that later action in the shared alternate store; the list is then sorted by UIAction's
     * natural order.
     */
    public static void setActionsListCache(List<UIAction> cacheActionsList) {
    	actionsList = new ArrayList<UIAction>();
    	List<String> tempActionsList = new ArrayList<String>();
    	for (UIAction action: cacheActionsList) {
    		actionsList.add(action);
    		// The first action with a label key stays only in the list; a later one with the same
    		// key is also stored as its pair's alternate under its name prefix.
    		if(!tempActionsList.contains(action.getLabelKey())) {
    			tempActionsList.add(action.getLabelKey());
    		} else {
    			fieldValueTempStore.put(getActionCName(action), action);
    		}
    	}
        Collections.sort(actionsList);
    }

	/**
	 * Returns the action string up to its first '(', for example "a.b.doIt(x)" gives "a.b.doIt",
	 * or "" for null; the string must contain '('.
	 */
	private static String getActionCName(UIAction action) {
    	return action == null ? "" : action.getAction().substring(0, action.getAction().indexOf('('));
    }
    
    /**
     * Returns the shared list itself, so changes made through it affect every row.
     */
    public static List<UIAction> getActionListCache() {
    	return actionsList;
    }
    
    /**
     * Lets callers check whether setActionsListCache has run before building rows.
     */
    public static boolean cacheLoaded() {
    	return actionsList != null;
    }

    public NormalizationRule getRule() {
    	return rule;
    }
    
    /**
     * Not-found messages from loading, posted again by setLHSInvalidMsg and setRHSInvalidMsg;
     * instance initializers fill these before any constructor body runs.
     */
    private List<String> lhsInvalidMessages = new ArrayList<String>();
    private List<String> rhsInvalidMessages = new ArrayList<String>();
    
    
    /**
     * Returns false while another action references this row's addAsset node, which blocks
     * deleting the row, changing its left field and leaving the addAsset action.
     */
    @Override
    public boolean canChangeField() {
    	String msg = rulesConstants.actionValidationRemoveActionReference();
    	// The warning is removed first so repeated checks never stack it; it is added back only
    	// when the change is blocked.
    	rule.removeWarningMessage(msg);
    	if(addAssetTracker != null && rule.actionHasReferencesForField(addAssetTracker)) {
    		rule.addWarningMessage(msg);
    		return false;
    	} else {
    		return true;
    	}
    }
    
    /**
     * Builds a combo of the given timezones with a default preselected; an entry such as
     * "default-Europe/Paris" is offered as "Europe/Paris" and becomes the default.
     */
    private SingleValueWidget buildTimezoneOption(List<String> timezones) {
		Collection<UIValueOption> suggestedValues = new ArrayList<UIValueOption>();
		String defaultTimezone = "America/Los_Angeles";
		for(String timezone: timezones) {
			// If several entries start with "default", the last one wins; with none, the built-in
			// default stays selected.
			if(timezone.startsWith("default")) {
				defaultTimezone = timezone = timezone.replace("default-", "");
			}
			suggestedValues.add(new UIValueOption(timezone, timezone));
		}
        SingleValueWidget singleValueWidget = new ValueTextBox(new StringValidator(), suggestedValues, true);
        singleValueWidget.setValue(defaultTimezone);
		
		return singleValueWidget;
	}
    
    /**
     * 
     * @param value
     * @return true if the field is filled correctly with timezone, otherwise false
     */
    private boolean tiemzoneListboxValidate(ValueTextBox value){
    	// A selected index of -1 means the typed text matched no option.
    	boolean passes = true;
    	ComboBoxWidget<String> valueBox = value.getSuggestedValues();
    	//Can't find the selected tiemzone
    	if(valueBox.getSelectedIndex() == -1){
    		valueBox.addStyleName("pinkbox");
    		return false;
    	}
    	return passes;
    	
    }
    
    
    /**
     * Adds the action to the list or hides it as an alternate, and returns hasSelectedItem set to
     * true once the previous selection has been listed again.
     */
    private boolean addActions2ActionListBox(UIAction action, UIAction currItem, boolean hasSelectedItem){
    	String itemKey = actionConstants.getString(action.getLabelKey());
        // Actions without an alternate are listed, and may be the previous selection.
        if (!fieldValueReplacement.containsKey(getActionCName(action))) {
            actionsListBox.addItem(itemKey, action);
            if (currItem != null && currItem.equals(action)) {
                hasSelectedItem = true;
            }
        } else if (currItem != null && currItem.equals(action)) {
            // The previous selection is always listed, even if it is an alternate.
            actionsListBox.addItem(itemKey, action);
            hasSelectedItem = true;
        } else if (
            	(currItem != null && currItem.getLabelKey().equals(action.getLabelKey())) || 
            	action.containsParam(ActionParams.XPATHRHS)) {
            // An action sharing the selected action's label key is hidden, as is any other field
            // variant.
            fieldValueReplacement.put(getActionCName(action), action);
        } else {
            // Remaining value variants of a pair are listed.
            actionsListBox.addItem(itemKey, action);
        }
        
        return hasSelectedItem;
    }

    /**
     * Reset the value comtainer for value1
     * 
     * @param treeObject
     * @param action
     */
	private void resetValueForValue1Container( IFieldTreeObject treeObject, UIAction action ) {
		// Builds a fresh first value widget for the action, or clears the slot when the action has
		// no VALUE.
		if (action.containsParam(ActionParams.VALUE)) {
			// Timezone actions get a new combo with its default preselected; the previous value is
			// not carried over.
			if(action.getAction().startsWith(CONVERT_TIMEZONE_ACTION)) {
				//List Box widget
				value1 = buildTimezoneOption(action.getTimezones());
			} else {
				// Other actions carry the previous text into the new widget, so changing the
				// action or field keeps what was typed.
				String strValue1 = value1 == null ? "" : value1.getValue();
				boolean isReplaceRegexAction = action.getAction().startsWith(REPLACE_REGEX_ACTION);
				value1 = isReplaceRegexAction ? new RegexValueWidget(strValue1) 
	            					 	      : RulesActionValueFactory.getRHSWidget(treeObject, action, strValue1);
			}
			value1Container.setWidget(value1);			
		} else {
			value1Container.clear();
		}
	}
	
	/**
	 * Reset the value container for value2
	 * @param treeObject
	 * @param action
	 */
	private void resetValueForValue2Container( IFieldTreeObject treeObject, UIAction action ) {
		// Same as the first slot for VALUE2, without the regex case.
		if (action.containsParam(ActionParams.VALUE2)) {
			if (action.getAction().startsWith(CONVERT_TIMEZONE_ACTION)) {
				value2 = buildTimezoneOption(action.getTimezones());
			} else {
				String strValue2 = value2 == null ? "" : value2.getValue();
				value2 = RulesActionValueFactory.getRHSWidget(treeObject, action, strValue2);			
			}
			value2Container.setWidget(value2);			
		} else {
			value2Container.clear();
		}
	}
	
	/**
	 * Reset the value container for field
	 * @param treeObject
	 * @param action
	 */
	private void resetValueForRhsField( IFieldTreeObject treeObject, UIAction action ) {
		// Decides whether to keep, rebuild or replace the right field, then shows it only when the
		// action uses one.
		IFieldTreeObject selectedLhsField = fieldLhs.getSelectedField();
		// An enhance field is a left field with field type ENHANCEMENT and data type ENHANCE; its
		// right side is set from the left field name.
		boolean isEnhanceField = selectedLhsField != null && UIFieldType.ENHANCEMENT.equals(selectedLhsField.getFieldType()) && UIDataType.ENHANCE.equals(selectedLhsField.getDataType());
		UIDataType selectedType = treeObject == null ? UIDataType.STRING : treeObject.getDataType();
		// The right data type is looked up in the action's value type map under the left data type
		// name, STRING when no left field is selected.
		UIDataType rhsDataType = action.getValueTypeMap().get(selectedType.getDataTypeName());
		// A new right field is made for enhance fields or when none is selected; enhance rows pass
		// false as the last flag.
		if(isEnhanceField || fieldRhs == null || fieldRhs.getSelectedField() == null) {
			fieldRhs = new NormalizationActionField(
	                    rhsDataType,
	                    treeObject == null ? "" : treeObject.getComplexType(),
	                    rule, !isEnhanceField);
        } else {
	        // A selector that is not data-type specific is treated as COMPLEX, which always forces
	        // a rebuild.
	        UIDataType currDataType = UIDataType.COMPLEX;
			if(fieldRhs.getSelector() instanceof ActionDataTypeSpecificFieldSelector) {
				currDataType = ((ActionDataTypeSpecificFieldSelector)fieldRhs.getSelector()).getDataType();
			}
			// The field is rebuilt only for COMPLEX or a changed data type; otherwise the current
			// field and selection stay.
			if (rhsDataType.equals(UIDataType.COMPLEX) || !currDataType.equals(rhsDataType)) {
				setFieldRhsWhenComplex(treeObject, rhsDataType, currDataType);
			}
        }
		
		if (isEnhanceField) {
			setEnhanceField(selectedLhsField.getSimpleDisplayName());
		}
		
		// fieldRhs is kept when the action has no XPATHRHS and is only taken out of the container.
		if (action.containsParam(ActionParams.XPATHRHS)) {
			fieldRhsContainer.setWidget(fieldRhs);
		} else {
			fieldRhsContainer.clear();
		}
	}

	/**
	 * Sets the right hand side field that matches an enhance field
	 * @param simpleName
	 */
	private void setEnhanceField(String simpleName) {
		// Uses the last dotted segment of the name, for example "X.Y.Name" gives "Name".
		int index = simpleName.lastIndexOf('.');
		simpleName = index == -1 ? simpleName : simpleName.substring(index+1);
		// "Images" maps to the package poster field; every other name maps to a title field under
		// "/Fields/".
		if ("Images".equals(simpleName)) {
			fieldRhs.setFieldItem("PACKAGE/POSTER",
					"/PACKAGE/POSTER",
					"PACKAGE/POSTER", null, false, UIFieldType.ASSET, "Poster",
			UIDataType.STRING, null, "Package.Poster");
		} else {
			// By default the xpath is "/Fields/" plus the name; "Ratings" and "Participants" map
			// to other paths below.
			String xpath = "/Fields/" + simpleName;
			if ("Ratings".equals(simpleName)) {
				xpath = "/Fields/Rating";
			} else if ("Participants".equals(simpleName)) {
				xpath = "/Fields/Sources";
			} 
			fieldRhs.setFieldItem("PACKAGE/TITLE",
					xpath,
					"PACKAGE/TITLE", null, false, UIFieldType.ASSET, "Title." + simpleName,
					UIDataType.STRING, null, "Package.Title." + simpleName);
		}    
	}
	/**
	 * Reset the value container for both field and value selection
	 * @param action
	 */
	private void resetValueForFieldAndValueSelection( UIAction action ) {
		// The radio switch shows only when the selected action has an alternate, with the radio
		// matching the action's kind checked.
		if(action != null && fieldValueReplacement.containsKey(getActionCName(action))) {
	        // The two buttons are added only when the panel is empty, so repeated resets never add
	        // them twice.
	        if(switchRhs.getWidgetCount() == 0) {
	        	switchRhs.add(rhsField);
	        	switchRhs.add(rhsValue);
	        }
	        if (action.containsParam(ActionParams.XPATHRHS)) {
	        	rhsField.setValue(true);
	        } else if (action.containsParam(ActionParams.VALUE)) {
	        	rhsValue.setValue(true);
	        }
		} else {
	        switchRhs.clear();
		}	
	}

	/**
	 * Sets the field fieldRhs
	 * @param treeObject
	 * @param rhsDataType
	 * @param currDataType
	 */
	private void setFieldRhsWhenComplex( IFieldTreeObject treeObject, UIDataType rhsDataType, UIDataType currDataType ) {
		// The current selection is read before fieldRhs is replaced; the caller runs this only
		// when a selection exists.
		IFieldTreeObject field = fieldRhs.getSelectedField();
		fieldRhs = new NormalizationActionField(
		                    rhsDataType,
		                    treeObject == null ? "" : treeObject.getComplexType(),
		                    rule, true);
		// The old selection is carried into the new field only when its data type is valid for the
		// new right data type.
		if (TypedTreeCreator.validDataType(rhsDataType, field.getDataType(), true)) {
			fieldRhs.setFieldItem(field);
		}
	}
}
