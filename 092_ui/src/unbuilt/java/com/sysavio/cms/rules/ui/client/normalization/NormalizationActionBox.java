package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.core.client.GWT;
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
import com.sysavio.cms.portal.ui.title.client.NormalizationActionConstants;
import com.sysavio.cms.portal.ui.title.client.TitleMessages;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.criteria.TypedTreeCreator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.RegexValueWidget;
import com.sysavio.cms.portal.ui.title.client.criteria.data.SingleValueWidget;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.rules.ui.client.RulesConstants;
import com.sysavio.cms.rules.ui.client.common.RulesActionValueFactory;
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIActionParam;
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
 * Custom composite class for containing a single action for a normalization rule
 *
 */
public class NormalizationActionBox extends HorizontalContainer implements IFieldChangeChecker
{
    private static final String ADD_ASSET_ACTION = "com.sysavio.marvin.actions.NormalizationActions.addAsset";
    private static final String REPLACE_REGEX_ACTION = "com.sysavio.marvin.actions.NormalizationActions.replaceRegex";
    public static final String COMPLEX = "complex";
    private RulesConstants myConstants = GWT.create(RulesConstants.class);
    private NormalizationActionConstants actionConstants = GWT.create(NormalizationActionConstants.class);

    // local copy of the actionsList
    private static List<UIAction> actionsList;

    // widgets associated with this box
    private ListBoxWidget<UIAction> actionsListBox;
    private SimplePanel 			fieldRhsContainer = new SimpleContainer();
    private SimplePanel				value1Container = new SimpleContainer();
    private SimplePanel				value2Container = new SimpleContainer();
    private SingleValueWidget 		value1, value2;
    private Label					value1Label;	// tied to values
    private Label					value2Label;
    private NormalizationActionField fieldLhs;	// source field
    private NormalizationActionField fieldRhs;	// target field
    private NormalizationRule 	rule;			// parent rule

    // special widgets
    private Button 					plusButton;
    private Button					delButton;

    // tracks whether the current item is an "addAsset" action.  determines whether we send the NEW/ notification
    private IFieldTreeObject		addAssetTracker;

    /**
     * Creates a new action box
     * @param rule
     */
    public NormalizationActionBox(NormalizationRule rule) {
        this.rule = rule;
        putItTogether(); // initialize visual objects
        addHandlers(); // add event handlers
    }

    /**
     * Creates an action box based on an existing action.  used for displaying existing rules
     * @param uiaction
     * @param rule
     */
    public NormalizationActionBox(UIAction uiaction, NormalizationRule rule)
    {
        this.rule = rule;
        putItTogether();				// initialize visual objects

        // variables needed to track action parameters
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
        String displayNameLhs ="";
        String displayNameRhs = "";
        String extendedDisplayNameLhs = "";
        String extendedDisplayNameRhs = "";
        UIDataType dataTypeLhs = null;
        UIDataType dataTypeRhs = null;
        String complexTypeRhs = null;
        String complexTypeLhs = null;


        // use the first instance of the action in the actions list as a template
        boolean forMatched = false;
        // actionsList is static and shared by every box, so setActionsListCache must have run
        // before any box is built. Until then this loop, and the one in putItTogether, would hit a
        // null list. The template's isMatchOnly is only a default; a FORMATCHED parameter read
        // below overrides it.
        for (UIAction action : actionsList)
        {
            if (action.getAction().equals(uiaction.getAction()))
            {
                forMatched = action.isMatchOnly();
                break;
            }
        }

        // read attribute values from action
        if (uiaction.containsParam(ActionParams.VALUE)) {
            val1 = uiaction.getParam(ActionParams.VALUE).getValue();
        }

        if (uiaction.containsParam(ActionParams.VALUE2)) {
            val2 = uiaction.getParam(ActionParams.VALUE2).getValue();
        }

        if (uiaction.containsParam(ActionParams.SECTIONTYPE)) {
            sectionType = uiaction.getParam(ActionParams.SECTIONTYPE).getValue();
        }

        if (uiaction.containsParam(ActionParams.XPATH)) {
            xpath = uiaction.getParam(ActionParams.XPATH).getValue();
            if(xpath == null){ //don't feed a null xpath into the field tree
                xpath = "";
            }
        }

        if (uiaction.containsParam(ActionParams.ROOTXPATH)) {
            rootxpath = uiaction.getParam(ActionParams.ROOTXPATH).getValue();
        }

        if (uiaction.containsParam(ActionParams.FORMATCHED)) {
            forMatched = Boolean.valueOf(uiaction.getParam(ActionParams.FORMATCHED).getValue());
        }

        if (uiaction.containsParam(ActionParams.XPATHRHS))
            xpathRhs = uiaction.getParam(ActionParams.XPATHRHS).getValue();

        if (uiaction.containsParam(ActionParams.SECTIONTYPERHS))
            sectionTypeRhs = uiaction.getParam(ActionParams.SECTIONTYPERHS).getValue();

        if (uiaction.containsParam(ActionParams.ROOTXPATHRHS))
            rootXpathRhs = uiaction.getParam(ActionParams.ROOTXPATHRHS).getValue();

        if (uiaction.containsParam(ActionParams.FORMATCHEDRHS))
            forMatchedRhs = uiaction.getParam(ActionParams.FORMATCHEDRHS).getValue();

        if (uiaction.containsParam(ActionParams.FIELDTYPE))
            fieldType = UIFieldType.valueOf(uiaction.getParam(ActionParams.FIELDTYPE).getValue());

        if (uiaction.containsParam(ActionParams.DATATYPELHS))
            dataTypeLhs = UIDataType.fromValue(uiaction.getParam(ActionParams.DATATYPELHS).getValue());

        if (uiaction.containsParam(ActionParams.DATATYPERHS))
            dataTypeRhs = UIDataType.fromValue(uiaction.getParam(ActionParams.DATATYPERHS).getValue());

        if (uiaction.containsParam(ActionParams.DISPLAYNAMELHS))
            displayNameLhs = uiaction.getParam(ActionParams.DISPLAYNAMELHS).getValue();

        if (uiaction.containsParam(ActionParams.DISPLAYNAMERHS))
            displayNameRhs = uiaction.getParam(ActionParams.DISPLAYNAMERHS).getValue();

        if (uiaction.containsParam(ActionParams.EXTENDEDDISPLAYNAMELHS))
            extendedDisplayNameLhs = uiaction.getParam(ActionParams.EXTENDEDDISPLAYNAMELHS).getValue();

        if (uiaction.containsParam(ActionParams.EXTENDEDDISPLAYNAMERHS))
            extendedDisplayNameRhs = uiaction.getParam(ActionParams.EXTENDEDDISPLAYNAMERHS).getValue();

        if (uiaction.containsParam(ActionParams.COMPLEXTYPELHS))
            complexTypeLhs = uiaction.getParam(ActionParams.COMPLEXTYPELHS).getValue();

        if (uiaction.containsParam(ActionParams.COMPLEXTYPERHS))
            complexTypeRhs = uiaction.getParam(ActionParams.COMPLEXTYPERHS).getValue();

        // Without an LHS display name the box stays on its default selection, builds its value
        // widgets, attaches its handlers and returns early.
        if (displayNameLhs.isEmpty()) {
            showFieldNotFound(sectionType, xpath);
            filterActions();
            addHandlers();
            return;
        }

        //grab the root asset type for matched rules and assign it to the rootSectionType
        String rootSectionType = sectionType;
        // A matched addAsset with no xpath targets a child asset, so its root is the section type
        // minus the last segment. For example, "Title/Movie" gives a root of "Title".
        if (forMatched && xpath.isEmpty() && uiaction.getAction().contains("addAsset"))
        {
            int lastSlash = sectionType.lastIndexOf("/");
            rootSectionType = sectionType.substring(0, lastSlash);
        }

        //set field item for the LHS of the rule
        fieldLhs.setFieldItem(sectionType, xpath, rootSectionType, rootxpath, forMatched, fieldType, displayNameLhs, dataTypeLhs, complexTypeLhs, extendedDisplayNameLhs);

        // set the appropriate values to the selector controls
        actionsListBox.setSelectedItem(uiaction);		// set action selection

        // filter the actions list for the selected field
        filterActions();

        // set values
        if (value1 != null && val1 != null)
        {
            value1.setValue(val1);
            // The widget may reject a value it cannot represent. A non-empty input that reads back
            // empty is reported as invalid instead of being dropped silently.
            if(!val1.isEmpty() && value1.getValue().isEmpty()) { //The value1 field was set by the rule, but it's invalid
                TitleMessages myMessages = GWT.create(TitleMessages.class);
                rule.addWarningMessage(myMessages.invalidValue(val1, sectionType + " " + xpath));
            }
        }

        if (value2 != null && val2 != null)
        {
            value2.setValue(val2);
            // value2 belongs to the LHS field too, so its warning names the LHS section and xpath.
            if(!val2.isEmpty() && value2.getValue().isEmpty()) { //The value2 field was set by the rule, but it's invalid
                TitleMessages myMessages = GWT.create(TitleMessages.class);
                rule.addWarningMessage(myMessages.invalidValue(val2, sectionType + " " + xpath));
            }
        }

        // set RHS values
        if (uiaction.containsParam(ActionParams.XPATHRHS) && xpathRhs != null)
        {
            // A missing FORMATCHEDRHS leaves the string null, which parseBoolean turns into false.
            boolean isMatched = Boolean.parseBoolean(forMatchedRhs);
            if (displayNameRhs.isEmpty())
                showFieldNotFound(sectionTypeRhs, xpathRhs);
            else
                fieldRhs.setFieldItem(sectionTypeRhs, xpathRhs, sectionTypeRhs, rootXpathRhs, isMatched, UIFieldType.ASSET, displayNameRhs, dataTypeRhs, complexTypeRhs, extendedDisplayNameRhs);
        }

        // handle addasset events
        if (uiaction.getAction().startsWith(ADD_ASSET_ACTION))
        {
            IFieldTreeObject item = fieldLhs.getSelectedField();
            AssetTreeObject ato = new AssetTreeObject(item.getSimpleDisplayName() ,"NEW/" +item.getAssetType(), item.getComplexType(), item.getExtendedDisplayName());
            rule.notifyChange(ato);
            addAssetTracker= ato;
        }

        // Handlers are attached only after the saved state has been loaded into the widgets.
        addHandlers(); 		// add event handlers
    }

    /**
     * Adds a warning that a field was not found
     * @param assetType
     * @param xpath
     */
    private void showFieldNotFound(String assetType, String xpath)
    {
        TitleMessages myMessages = GWT.create(TitleMessages.class);
        rule.addWarningMessage(myMessages.invalidField(assetType + " " + xpath));
    }

    /**
     * Creates the + button
     */
    private void createPlus() {
        plusButton = new ButtonWidget("+");

        plusButton.addClickHandler(new ClickHandler(){
            public void onClick(ClickEvent event) {
                // Inserts a new action box directly after this one in the parent rule.
                rule.addActionAfter(NormalizationActionBox.this);
            }
        });

        // The default GWT button style is removed so that the ebBtn icon styles apply.
        plusButton.removeStyleName("gwt-Button");
        plusButton.addStyleName("ebBtn");
        plusButton.addStyleName("plus_button_icon");
        this.add(plusButton);
    }

    /**
     * Creates the - button
     */
    private void createDelete() {
        delButton = new ButtonWidget("-");

        delButton.addClickHandler(new ClickHandler(){
            public void onClick(ClickEvent event) {
                // Deletion is refused while other actions still refer to this box's added asset.
                // canChangeField leaves a warning on the rule in that case.
                if (canChangeField()) {
                    rule.removeAction(NormalizationActionBox.this);
                    //check if we must remove this action's addasset usage
                    if (addAssetTracker != null)
                    {
                        // The removal notice is sent only after the box is gone from the rule, and
                        // only if this box had announced a "NEW/" asset.
                        rule.notifyRemoval(addAssetTracker);
                    }
                }
            }
        });

        delButton.removeStyleName("gwt-Button");
        delButton.addStyleName("ebBtn");
        delButton.addStyleName("minus_button_icon");
        this.add(delButton);
    }

    /**
     * Validates this action
     * @return
     */
    public boolean validate() {
        boolean passes = true;

        if (fieldLhs.getSelectedField() == null) { // mandatory field
            fieldLhs.setErrorState();
            rule.addWarningMessage(myConstants.ruleValidationBlankFieldAction());
            passes = false;
        }

        boolean value1Passes = true, value2Passes = true;
        // validate value1 and value2
        if (actionsListBox.getSelectedItem().containsParam(ActionParams.VALUE)) { // mandatory value
            value1Passes = (value1.validate());
        }

        //note for replace keyword label:
        //  the value2 field is always treated as a mandatory field.
        if (((UIAction) actionsListBox.getSelectedItem()).getLabelKey().equals("normalizationReplaceLabel")) {
            value2Passes = (value2.validate());
        }

        // case for addAsset - always save value2
        else if (actionsListBox.getSelectedItem().containsParam(ActionParams.VALUE2))
        {
            value2Passes = (value2.validate());
        }

        if (!value1Passes || !value2Passes) {
            passes = false;
            rule.addWarningMessage(myConstants.ruleValidationBlankAction());
        }

        // An RHS field is mandatory only for actions that carry XPATHRHS.
        if (actionsListBox.getSelectedItem().containsParam(ActionParams.XPATHRHS) && fieldRhs.getSelectedField()==null) {
            fieldRhs.setErrorState();
            rule.addWarningMessage(myConstants.ruleValidationBlankFieldAction());
            passes = false;
        }

        return passes;
    }

    /**
     * Adds widgets to the mainPanel
     */
    private void putItTogether() {
        // initialize containers
        fieldLhs = new NormalizationActionField(rule, rule.getActionLhsCriteriaType());

        // initialize label boxes
        actionsListBox = new ListBoxWidget<>();
        // The list starts with every cached action. filterActions narrows it once an LHS field is
        // chosen.
        actionsListBox.addStyleName("small-txt");
        actionsListBox.addStyleName("norm-actions");

        // populate the action listbox
        for (UIAction action : actionsList)
        {
            String itemKey = actionConstants.getString(action.getLabelKey());
            actionsListBox.addItem(itemKey, action);
        }

        // initialize the value label, but don't populate it.
        value1Label = new LabelWidget();
        value1Label.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
        value2Label = new LabelWidget();
        value2Label.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);

        // visualizing objects
        add(fieldLhs);
        // The order of these add calls fixes the left-to-right layout: LHS field, action, RHS
        // field, value labels and inputs, then the + and - buttons.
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
     * Add handlers
     */
    private void addHandlers()
    {
        // register the items that listen to the firing of a field selection event
        fieldLhs.setFieldChangeChecker(this);
        fieldLhs.addSelectionHandler(new SelectionHandler<IFieldTreeObject>() {
            public void onSelection(SelectionEvent<IFieldTreeObject> event) {
                // field lhs item has changed, update actions box
                filterActions();
                handleAddAsset();
            }
        });

        // register items listening to the firing of an action selection event
        actionsListBox.addChangeHandler(new ChangeHandler(){

            @Override
            public void onChange(ChangeEvent event)
            {
                // Switching to an addAsset action is always allowed. Switching away from one needs
                // canChangeField. If the switch is refused, the first addAsset entry in the list
                // is selected again.
                boolean actionChange = ((UIAction) actionsListBox.getSelectedItem()).getAction().startsWith(ADD_ASSET_ACTION);
                if (actionChange || canChangeField()) {
                    resetLabels();
                    resetValue();
                    handleAddAsset();
                    return;
                } else {
                    for (int i = 0; i < actionsListBox.getItemCount(); i++) {
                        if (((UIAction) actionsListBox.getItem(i)).getAction().startsWith(ADD_ASSET_ACTION)) {
                            actionsListBox.setSelectedIndex(i);
                            return;
                        }
                    }
                    return;
                }
            }
        });
    }

    /**
     * If the current LHS field and/or action is an add asset, then trigger a notification for the datamodel mapper UI to shift to this field
     */
    private void handleAddAsset()
    {
        // Expects an LHS field to be selected. The asset type of the announced object is prefixed
        // with "NEW/" to mark an asset that this action adds.
        UIAction 		selectedItem 	= actionsListBox.getSelectedItem();
        IFieldTreeObject 	newItem		= fieldLhs.getSelectedField();
        if (newItem == null)
            return;
        AssetTreeObject ato 			= new AssetTreeObject(
                newItem.getSimpleDisplayName(), "NEW/" +newItem.getAssetType(),
                newItem.getComplexType(), newItem.getExtendedDisplayName());
        ato.setChildren(newItem.getChildren());

        if (selectedItem!= null && selectedItem.getAction().startsWith(ADD_ASSET_ACTION))
        {
            // Announce the current addAsset target and drop a previously tracked one if it
            // differs. When the action is no longer addAsset, withdraw any tracked asset and clear
            // the tracker.
            rule.notifyChange(ato);
            if (addAssetTracker != null && !addAssetTracker.equals(ato))
                rule.notifyRemoval(addAssetTracker);
            addAssetTracker = ato;
        }
        else if (addAssetTracker != null)
        {
            rule.notifyRemoval(addAssetTracker);
            addAssetTracker = null;
        }
    }

    /**
     * Initializes the labels once the selected action is changed
     */
    private void resetLabels() {
        UIAction action = actionsListBox.getSelectedItem();
        UIActionParam value1Param = action.getParam(ActionParams.VALUE);
        UIActionParam value2Param = action.getParam(ActionParams.VALUE2);
        String labelKey;
        // update the label
        if (value1Param != null && !value1Param.getLabelName().equals(""))
        {
            labelKey = value1Param.getLabelName();
            value1Label.setText(myConstants.getString(labelKey));
        }
        else
        {
            value1Label.setText("");
        }

        // update the label
        if (value2Param != null && !value2Param.getLabelName().equals(""))
        {
            labelKey = value2Param.getLabelName();
            value2Label.setText(myConstants.getString(labelKey));
        }
        else
        {
            value2Label.setText("");
        }
    }

    /**
     * Calls the RulesActionValueFactory.getRHSWidget method to populate the value1 and value2 widgets
     */
    private void resetValue() {
        IFieldTreeObject treeObject = fieldLhs.getSelectedField();
        UIAction action = actionsListBox.getSelectedItem();
        if (action.containsParam(ActionParams.VALUE)) {
            String strValue1;
            // The text of the previous widget carries over into the rebuilt one, so changing the
            // action or field keeps what the user typed.
            strValue1 = (value1 == null) ? "" : value1.getValue();
            boolean isReplaceRegexAction = action.getAction().startsWith(REPLACE_REGEX_ACTION);
            // Regex replacement gets a plain regex editor. Other actions get a widget chosen by
            // RulesActionValueFactory from the LHS field and the action.
            value1 = isReplaceRegexAction ? new RegexValueWidget(strValue1) : RulesActionValueFactory.getRHSWidget(treeObject, action, strValue1);
            value1Container.setWidget(value1);
        }
        else {
            value1Container.clear();
        }
        if (action.containsParam(ActionParams.VALUE2)) {
            String strValue2;
            strValue2 = (value2 == null) ? "" : value2.getValue();
            value2 = RulesActionValueFactory.getRHSWidget(treeObject, action, strValue2);
            value2Container.setWidget(value2);
        }
        else {
            value2Container.clear();
        }

        if (action.containsParam(ActionParams.XPATHRHS))
        {
            // get the new datatype to change the fieldrhs contents to, in order to filter by the datatype.
            UIDataType selectedType = (treeObject == null) ? UIDataType.STRING : treeObject.getDataType();
            UIDataType rhsDataType = action.getValueTypeMap().get(selectedType.getDataTypeName());

            // An RHS field with no selection is simply rebuilt for the new type.
            if (fieldRhs == null || fieldRhs.getSelectedField() == null) {
                fieldRhs = new NormalizationActionField(rhsDataType, (treeObject == null) ? null : treeObject.getComplexType(), rule);
            }
            else {
                // we already have an item stored in fieldRhs's selected treeitem. compare new data type to old data type.
                UIDataType currDataType = UIDataType.COMPLEX;
                if (fieldRhs.getSelector() instanceof ActionDataTypeSpecificFieldSelector)
                    currDataType = ((ActionDataTypeSpecificFieldSelector) fieldRhs.getSelector()).getDataType();

                // A COMPLEX target or a changed data type needs a new selector. The old selection
                // is carried over only when TypedTreeCreator.validDataType accepts it.
                if (rhsDataType.equals(UIDataType.COMPLEX) || !currDataType.equals(rhsDataType)) {
                    // change required.
                    IFieldTreeObject field = fieldRhs.getSelectedField();
                    fieldRhs = new NormalizationActionField(rhsDataType, (treeObject == null) ? null : treeObject.getComplexType(), rule);
                    if (TypedTreeCreator.validDataType(rhsDataType, field.getDataType(), true))
                        fieldRhs.setFieldItem(field);
                }
            }
            fieldRhsContainer.setWidget(fieldRhs);
        }
        else
            fieldRhsContainer.clear();
    }

    /**
     * Populates the actions listbox with an action if that action contains the selected match type in its keynamelist
     */
    private void filterActions() {
        // Defaults used when no LHS field is selected: STRING type, empty xpath and asset type,
        // and the ASSET field type.
        UIDataType 	selectedType 		= UIDataType.STRING;
        String 		selectedXpath		= "";
        String 		selectedAssetType	= "";
        UIFieldType fieldType			= UIFieldType.ASSET;
        UIAction 	currItem 			= actionsListBox.getSelectedItem();
        boolean isMatchedRootNode       = false;

        boolean isMatched = false;

        IFieldTreeObject fieldLhsObj = fieldLhs.getSelectedField();
        if (fieldLhsObj != null) {
            selectedType = fieldLhsObj.getDataType();
            selectedXpath = fieldLhsObj.getField();
            selectedAssetType = fieldLhsObj.getAssetType();
            fieldType = fieldLhsObj.getFieldType();
            isMatched = fieldLhs.isMatchedItem();

            if (isMatched){
                final String field =  fieldLhs.getSelectedField().getField();
                final String assetID = fieldLhs.getSelectedFieldParent().getAssetType();
                final String assetField = fieldLhs.getSelectedField().getAssetType();
                final String assetParent = fieldLhs.getSelectedFieldParent().getField();

                //a matched root node has the same asset type and field as its parent
                if (assetID.equals(assetField) && field.equals(assetParent))
                {
                    isMatchedRootNode = true;
                }
            }
        }

        String selectedTypeName = selectedType.value();
        actionsListBox.clear();
        boolean hasSelectedItem = false;

        for (UIAction action : actionsList)
        {
            // only add if the action allows the selected type and matchonly status
            Map<String, UIDataType> map = action.getValueTypeMap();
            boolean containsKey = map.containsKey(selectedTypeName);
            //for actions that don't allow for matched root nodes, check to make sure we are not trying to set them
            boolean checkMatchedRootNodes = (!isMatchedRootNode || action.getAllowMatchedRootNodes());

            // An action is offered only if it accepts the LHS type name and the field. Match-only
            // actions also need a matched field, and a matched root node needs an action that
            // allows root nodes.
            if (containsKey && action.allowsField(fieldType, selectedAssetType, selectedXpath) && (isMatched || !action.isMatchOnly()) && checkMatchedRootNodes)
            {
                // widget stores the ui action. label key must be looked up
                String itemKey = actionConstants.getString(action.getLabelKey());
                actionsListBox.addItem(itemKey, action);
                if (currItem != null && currItem.equals(action)) {
                    hasSelectedItem = true;
                }
            }
        }

        // restore the selected action if it is compatible
        if (hasSelectedItem) {
            actionsListBox.setSelectedItem(currItem);
        }
        // Values are rebuilt before labels. Both read the action that is now selected, which may
        // differ from the previous one.
        resetValue();
        resetLabels();
    }

    /**
     * Retrieves an UIAction from the box
     * @param isCopy - if the action is being returned for a copy/paste action
     * @return UIAction object
     */
    public UIAction getAction(boolean isCopy) {
        // The selected item is the shared cached template, so it is cloned before parameters are
        // written into it.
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
            result.getParam(ActionParams.SECTIONTYPE).setValue(fieldObject.getAssetType());
        }

        if (result.containsParam(ActionParams.XPATH)) {
            result.getParam(ActionParams.XPATH).setValue(fieldObject.getField());
        }

        if (result.containsParam(ActionParams.ROOTXPATH)) {
            //for cases where the field is an child field & not a root field, set the rootxpath attribute to the parent field
            result.getParam(ActionParams.ROOTXPATH).setValue((currParent == null) ? null : currParent.getField());
        }

        if (result.containsParam(ActionParams.FORMATCHED)) {
            //the action is for a matched item when the field has a parent node
            result.getParam(ActionParams.FORMATCHED).setValue(Boolean.toString(currParent != null) );
        }

        if (result.containsParam(ActionParams.XPATHRHS)) {
            result.getParam(ActionParams.XPATHRHS).setValue(fieldRhs.getSelectedField().getField());
        }

        if (result.containsParam(ActionParams.SECTIONTYPERHS)) {
            result.getParam(ActionParams.SECTIONTYPERHS).setValue(fieldRhs.getSelectedField().getAssetType());
        }

        if (result.containsParam(ActionParams.ROOTXPATHRHS)) {
            //for cases where the field is an child field & not a root field, set the rootxpath attribute to the parent field
            IFieldTreeObject parent = fieldRhs.getSelectedFieldParent();
            result.getParam(ActionParams.ROOTXPATHRHS).setValue( (parent== null) ? null : parent.getField());
        }

        if (result.containsParam(ActionParams.FORMATCHEDRHS)) {
            Boolean isMatched = fieldRhs.isMatchedItem();
            result.getParam(ActionParams.FORMATCHEDRHS).setValue(isMatched.toString());
        }

        if (result.containsParam(ActionParams.FIELDTYPE)) {
            result.getParam(ActionParams.FIELDTYPE).setValue(fieldObject.getFieldType().toString());
        }

        //only save this information if we are copying an action
        if (isCopy)
        {
            //if we have a displayname, save that information
            if (fieldObject.getFullDisplayName() != null && !fieldObject.getFullDisplayName().isEmpty()) {
                result.addParam(ActionParams.DISPLAYNAMELHS.getName(), fieldObject.getFullDisplayName());
                result.addParam(ActionParams.DATATYPELHS.getName(), fieldObject.getDataType().getDataTypeName());
            }

            if(fieldRhs != null && result.containsParam(ActionParams.XPATHRHS)) {
                IFieldTreeObject rhsFieldObject = fieldRhs.getSelectedField();
                if (rhsFieldObject != null && rhsFieldObject.getFullDisplayName() != null && !rhsFieldObject.getFullDisplayName().isEmpty()) {
                    result.addParam(ActionParams.DISPLAYNAMERHS.getName(), rhsFieldObject.getFullDisplayName());
                    result.addParam(ActionParams.DATATYPERHS.getName(), rhsFieldObject.getDataType().getDataTypeName());
                }
            }
        }
        return result;
    }

    /**
     * Returns true if the current box does not make reference to the specified field
     *
     */
    public boolean canRemoveReferencesForField(IFieldTreeObject field) {
        // Only parent fields are compared, so a reference anywhere under the same parent counts as
        // a match.
        IFieldTreeObject fieldObject = fieldLhs.getSelectedFieldParent();
        IFieldTreeObject fieldObjectRhs = null;

        // The RHS field is checked only when the selected action uses one.
        if (actionsListBox.getSelectedItem().containsParam(ActionParams.XPATHRHS) && fieldRhs != null)
        {
            fieldObjectRhs =  fieldRhs.getSelectedFieldParent();
        }

        //we only compare the parent fields to increase the chances of a match
        if ((fieldObject != null && fieldObject.equals(field)) || (fieldObjectRhs != null && fieldObjectRhs.equals(field)) )
        {
            return false;
        }
        return true;
    }

    /**
     * Loads in the most recently received list of UIActions for use
     * @param list
     */
    public static void setActionsListCache(List<UIAction> list)
    {
        // The incoming list is copied and then sorted in UIAction's natural order, so the caller's
        // list is not reordered. The copy replaces the cache for every box.
        actionsList = new ArrayList<>();
        for (UIAction action : list)
        {
            actionsList.add(action);
        }
        Collections.sort(actionsList);
    }

    /**
     * Checks if there is a cached list in the current session
     * @return
     */
    public static boolean cacheLoaded() {
        return (actionsList != null);
    }

    /**
     * returns the parent rule
     * @return
     */
    public NormalizationRule getRule() {
        return rule;
    }

    /**
     * Checks that the current field selection can be changed
     */
    @Override
    public boolean canChangeField() {
        // The warning is removed before the check so that it appears at most once and disappears
        // once the references are gone.
        String msg = myConstants.actionValidationRemoveActionReference();
        rule.removeWarningMessage(msg);
        // Only a box that added an asset can be blocked, and only while other actions of the rule
        // still use that asset.
        if (addAssetTracker != null && rule.actionHasReferencesForField(addAssetTracker)) {
            rule.addWarningMessage(msg);
            return false;
        }
        else {
            return true;
        }
    }
}
