/*
 * One row of a normalization rule editor: a left-hand field picker, a drop-down of actions
 * filtered to suit that field, an optional right-hand field, up to two value widgets with labels,
 * and buttons that add a row after this one or remove it. putItTogether builds the widgets, then
 * the row is either left blank or restored from a saved UIAction, and addHandlers runs only after
 * that state is in place. Picking a field re-filters the actions, which rebuilds the value widgets
 * and labels; getAction copies the widgets' current state back into the selected action's params.
 * All rows share one static action list that setActionsListCache must fill before any row is
 * built. For add-asset actions the row announces a derived "NEW/" asset to the rule and blocks
 * changes while other actions still reference it.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.cms.portal.ui.title.client.NormalizationActionConstants;
import com.sysavio.cms.portal.ui.title.client.TitleMessages;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.criteria.TypedTreeCreator;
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
 * The row passes itself to fieldLhs as its IFieldChangeChecker, so canChangeField below is the
 * check used for field changes.
 */
public class NormalizationActionBox extends HorizontalContainer implements IFieldChangeChecker {

	/**
	 * Matched with startsWith, so any action name that begins with this prefix counts as an
	 * add-asset action.
	 */
	private static final String ADD_ASSET_ACTION = "com.sysavio.marvin.actions.NormalizationActions.addAsset";

	public static final String COMPLEX = "complex";

	private RulesConstants myConstants = GWT.create(RulesConstants.class);
	private NormalizationActionConstants actionConstants = GWT.create(NormalizationActionConstants.class);

	/**
	 * Shared by every row and null until setActionsListCache runs; both constructors iterate it,
	 * so building a row before the cache is loaded throws a NullPointerException.
	 */
	private static List<UIAction> actionsList;

	private ListBoxWidget<UIAction> actionsListBox;
	private SimplePanel fieldRhsContainer = new SimpleContainer();
	private SimplePanel value1Container = new SimpleContainer();
	private SimplePanel value2Container = new SimpleContainer();

	/**
	 * Null until resetValue builds them for an action with VALUE or VALUE2; when the container is
	 * cleared the last widget is still held here.
	 */
	private SingleValueWidget value1, value2;
	private Label value1Label, value2Label;
	/**
	 * fieldRhs is created only in resetValue, and only once an action with XPATHRHS is selected.
	 */
	private NormalizationActionField fieldLhs, fieldRhs;
	private NormalizationRule rule;

	private Button plusButton;
	private Button delButton;

	/**
	 * The derived "NEW/" asset this row has announced through rule.notifyChange; null whenever the
	 * selected action is not an add-asset action.
	 */
	private IFieldTreeObject addAssetTracker;

	/**
	 * A blank row: widgets built with the full unfiltered action list, no field and no value
	 * widgets yet.
	 */
	public NormalizationActionBox(NormalizationRule rule) {
		this.rule = rule;
		putItTogether();
		addHandlers();
	}

	/**
	 * Restores a saved action: each known param is read if present, otherwise the defaults
	 * declared below apply.
	 */
	public NormalizationActionBox(UIAction uiaction, NormalizationRule rule) {
		this.rule = rule;

		putItTogether();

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

		// The cached action with the same name gives the default match-only flag; an explicit
		// FORMATCHED param below overrides it.
		for (UIAction action : actionsList) {
			if (action.getAction().equals(uiaction.getAction())) {
				forMatched = action.isMatchOnly();
				break;
			}
		}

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
			// A present but null XPATH becomes "" because isEmpty and string concatenation are
			// used on it later.
			if (xpath == null) {
				xpath = "";
			}
		}

		if (uiaction.containsParam(ActionParams.ROOTXPATH)) {
			rootxpath = uiaction.getParam(ActionParams.ROOTXPATH).getValue();
		}

		if (uiaction.containsParam(ActionParams.FORMATCHED)) {
			forMatched = Boolean.valueOf(uiaction.getParam(ActionParams.FORMATCHED).getValue());
		}

		if (uiaction.containsParam(ActionParams.XPATHRHS)) {
			xpathRhs = uiaction.getParam(ActionParams.XPATHRHS).getValue();
		}

		if (uiaction.containsParam(ActionParams.SECTIONTYPERHS)) {
			sectionTypeRhs = uiaction.getParam(ActionParams.SECTIONTYPERHS).getValue();
		}

		if (uiaction.containsParam(ActionParams.ROOTXPATHRHS)) {
			rootXpathRhs = uiaction.getParam(ActionParams.ROOTXPATHRHS).getValue();
		}

		if (uiaction.containsParam(ActionParams.FORMATCHEDRHS)) {
			forMatchedRhs = uiaction.getParam(ActionParams.FORMATCHEDRHS).getValue();
		}

		if (uiaction.containsParam(ActionParams.FIELDTYPE)) {
			// valueOf throws IllegalArgumentException when the stored text is not a UIFieldType
			// constant name.
			fieldType = UIFieldType.valueOf(uiaction.getParam(ActionParams.FIELDTYPE).getValue());
		}

		if (uiaction.containsParam(ActionParams.DATATYPELHS)) {
			dataTypeLhs = UIDataType.fromValue(uiaction.getParam(ActionParams.DATATYPELHS).getValue());
		}

		if (uiaction.containsParam(ActionParams.DATATYPERHS)) {
			dataTypeRhs = UIDataType.fromValue(uiaction.getParam(ActionParams.DATATYPERHS).getValue());
		}

		if (uiaction.containsParam(ActionParams.DISPLAYNAMELHS)) {
			displayNameLhs = uiaction.getParam(ActionParams.DISPLAYNAMELHS).getValue();
		}

		if (uiaction.containsParam(ActionParams.DISPLAYNAMERHS)) {
			displayNameRhs = uiaction.getParam(ActionParams.DISPLAYNAMERHS).getValue();
		}

		if (uiaction.containsParam(ActionParams.EXTENDEDDISPLAYNAMELHS)) {
			extendedDisplayNameLhs = uiaction.getParam(ActionParams.EXTENDEDDISPLAYNAMELHS).getValue();
		}

		if (uiaction.containsParam(ActionParams.EXTENDEDDISPLAYNAMERHS)) {
			extendedDisplayNameRhs = uiaction.getParam(ActionParams.EXTENDEDDISPLAYNAMERHS).getValue();
		}

		if (uiaction.containsParam(ActionParams.COMPLEXTYPELHS)) {
			complexTypeLhs = uiaction.getParam(ActionParams.COMPLEXTYPELHS).getValue();
		}

		if (uiaction.containsParam(ActionParams.COMPLEXTYPERHS)) {
			complexTypeRhs = uiaction.getParam(ActionParams.COMPLEXTYPERHS).getValue();
		}

		// An empty LHS display name means the saved field could not be resolved. The row is then
		// left without a field, with its value widgets built and its handlers attached.
		if (displayNameLhs.isEmpty()) {
			showFieldNotFound(sectionType, xpath);
			filterActions();
			addHandlers();
			return;
		}

		String rootSectionType = sectionType;
		// For a matched add-asset action with no xpath the root section type drops the last path
		// segment, e.g. "A/B" becomes "A"; sectionType must then contain a slash, since
		// lastIndexOf returns -1 otherwise and substring(0, -1) throws.
		if (forMatched && xpath.isEmpty() && uiaction.getAction().contains("addAsset")) {
			int lastSlash = sectionType.lastIndexOf("/");
			rootSectionType = sectionType.substring(0, lastSlash);
		}

		fieldLhs.setFieldItem(sectionType, xpath, rootSectionType, rootxpath, forMatched, fieldType, displayNameLhs,
				dataTypeLhs, complexTypeLhs, extendedDisplayNameLhs);
		// The saved action is selected before filterActions so that, if it still suits the field,
		// filtering keeps it and resetValue builds the widgets it needs.
		actionsListBox.setSelectedItem(uiaction);
		filterActions();

		// A non-empty saved value that reads back empty after setValue was not taken by the
		// widget, so a warning names the value and the field instead of dropping it silently.
		if (value1 != null && val1 != null) {
			value1.setValue(val1);
			if (!val1.isEmpty() && value1.getValue().isEmpty()) {
				TitleMessages myMessages = GWT.create(TitleMessages.class);
				rule.addWarningMessage(myMessages.invalidValue(val1, sectionType + " " + xpath));
			}
		}

		if (value2 != null && val2 != null) {
			value2.setValue(val2);
			if (!val2.isEmpty() && value2.getValue().isEmpty()) {
				TitleMessages myMessages = GWT.create(TitleMessages.class);
				rule.addWarningMessage(myMessages.invalidValue(val2, sectionType + " " + xpath));
			}
		}

		// The right-hand field is restored only when one was saved; an empty display name means it
		// could not be resolved and only a warning is added.
		if (uiaction.containsParam(ActionParams.XPATHRHS) && xpathRhs != null) {

			// parseBoolean yields false for null, so a missing FORMATCHEDRHS restores as not
			// matched.
			boolean isMatched = Boolean.parseBoolean(forMatchedRhs);
			if (displayNameRhs.isEmpty()) {
				showFieldNotFound(sectionTypeRhs, xpathRhs);
			} else {
				// Should only be generic Assets for the right-hand side
				fieldRhs.setFieldItem(sectionTypeRhs, xpathRhs, sectionTypeRhs, rootXpathRhs, isMatched,
						UIFieldType.ASSET, displayNameRhs, dataTypeRhs, complexTypeRhs, extendedDisplayNameRhs);
			}
		}

		// Announces the derived asset for a restored add-asset action and remembers it, so
		// deleting the row or switching away later withdraws it; unlike handleAddAsset, the
		// children are not copied here.
		if (uiaction.getAction().startsWith(ADD_ASSET_ACTION)) {
			IFieldTreeObject item = fieldLhs.getSelectedField();
			// The asset type gets a "NEW/" prefix, e.g. "Title" becomes "NEW/Title".
			AssetTreeObject ato = new AssetTreeObject(item.getSimpleDisplayName(), "NEW/" + item.getAssetType(),
					item.getComplexType(), item.getExtendedDisplayName());
			rule.notifyChange(ato);
			addAssetTracker = ato;
		}

		// Handlers come last so none of the restore steps above run through the selection or
		// change handlers.
		addHandlers();
	}

	/**
	 * Only adds a warning naming the asset type and xpath; the caller decides what happens to the
	 * row.
	 */
	private void showFieldNotFound(String assetType, String xpath) {
		TitleMessages myMessages = GWT.create(TitleMessages.class);
		rule.addWarningMessage(myMessages.invalidField(assetType + " " + xpath));
	}

	private void createPlus() {
		plusButton = new ButtonWidget("+");
		plusButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Hands this row to the rule as the point after which the new row goes.
				rule.addActionAfter(NormalizationActionBox.this);
			}
		});
		// The default GWT button style is swapped for the toolkit's icon classes.
		plusButton.removeStyleName("gwt-Button");
		plusButton.addStyleName("ebBtn");
		plusButton.addStyleName("plus_button_icon");
		add(plusButton);
	}

	private void createDelete() {
		delButton = new ButtonWidget("-");
		delButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				// If other actions still reference this row's announced asset, canChangeField
				// leaves a warning and the row stays.
				if (canChangeField()) {
					rule.removeAction(NormalizationActionBox.this);
					// The announced asset is withdrawn only after the row itself has been removed.
					if (addAssetTracker != null) {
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
	 * Checks every part instead of stopping at the first failure, marking failed fields and adding
	 * one warning per kind of problem; returns false if any check failed.
	 */
	public boolean validate() {

		boolean passes = true;
		if (fieldLhs.getSelectedField() == null) {

			fieldLhs.setErrorState();
			rule.addWarningMessage(myConstants.ruleValidationBlankFieldAction());
			passes = false;
		}

		boolean value1Passes = true;
		boolean value2Passes = true;

		// value1 exists here because resetValue builds it whenever the selected action has a VALUE
		// param.
		if (actionsListBox.getSelectedItem().containsParam(ActionParams.VALUE)) {
			value1Passes = value1.validate();
		}

		// The action whose label key is normalizationReplaceLabel always has its second value
		// checked, whether or not it declares VALUE2.
		if (actionsListBox.getSelectedItem().getLabelKey().equals("normalizationReplaceLabel")) {
			value2Passes = value2.validate();
		} else if (actionsListBox.getSelectedItem().containsParam(ActionParams.VALUE2)) {
			value2Passes = value2.validate();
		}

		// Either value failing adds the same single warning.
		if (!value1Passes || !value2Passes) {
			passes = false;
			rule.addWarningMessage(myConstants.ruleValidationBlankAction());
		}

		// A right-hand field is required only by actions that declare XPATHRHS.
		if (actionsListBox.getSelectedItem().containsParam(ActionParams.XPATHRHS)
				&& fieldRhs.getSelectedField() == null) {
			fieldRhs.setErrorState();
			rule.addWarningMessage(myConstants.ruleValidationBlankFieldAction());
			passes = false;
		}

		return passes;
	}

	/**
	 * The add order sets the left-to-right layout: field, actions, right-hand field, first label
	 * and value, second label and value, then plus and minus.
	 */
	private void putItTogether() {
		fieldLhs = new NormalizationActionField(rule, rule.getActionLhsCriteriaType());

		actionsListBox = new ListBoxWidget<UIAction>();
		actionsListBox.addStyleName("small-txt");
		actionsListBox.addStyleName("norm-actions");

		for (UIAction action : actionsList) {
			// Each entry shows the localized text for its label key and carries the UIAction
			// itself as its value.
			String itemKey = actionConstants.getString(action.getLabelKey());
			actionsListBox.addItem(itemKey, action);
		}

		value1Label = new LabelWidget();
		value1Label.setHorizontalAlignment(ALIGN_RIGHT);
		value2Label = new LabelWidget();
		value2Label.setHorizontalAlignment(ALIGN_RIGHT);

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
	 * Field selection re-filters actions and updates the add-asset tracking; action changes are
	 * guarded so a referenced asset is not lost.
	 */
	private void addHandlers() {

		fieldLhs.setFieldChangeChecker(this);

		fieldLhs.addSelectionHandler(new SelectionHandler<IFieldTreeObject>() {

			@Override
			public void onSelection(SelectionEvent<IFieldTreeObject> event) {
				filterActions();
				handleAddAsset();
			}
		});

		actionsListBox.addChangeHandler(new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event) {

				// Switching to an add-asset action is always allowed; switching away is allowed
				// only when no other action references the tracked asset.
				if (actionsListBox.getSelectedItem().getAction().startsWith(ADD_ASSET_ACTION) || canChangeField()) {
					resetLabels();
					resetValue();
					handleAddAsset();
				} else {
					// the added asset is still referenced, so switch back to the add asset action
					for (int i = 0; i < actionsListBox.getItemCount(); i++) {
						if (actionsListBox.getItem(i).getAction().startsWith(ADD_ASSET_ACTION)) {
							actionsListBox.setSelectedIndex(i);
							break;
						}
					}
				}
			}
		});
	}

	/**
	 * Keeps addAssetTracker in step with the selection: a new or changed derived asset is
	 * announced, and it is withdrawn once the field or action no longer makes one.
	 */
	private void handleAddAsset() {
		UIAction selectedItem = actionsListBox.getSelectedItem();
		IFieldTreeObject newItem = fieldLhs.getSelectedField();

		if (newItem != null && selectedItem != null && selectedItem.getAction().startsWith(ADD_ASSET_ACTION)) {
			AssetTreeObject ato = new AssetTreeObject(newItem.getSimpleDisplayName(), "NEW/" + newItem.getAssetType(),
					newItem.getComplexType(), newItem.getExtendedDisplayName());
			// The derived asset carries the children of the picked field.
			ato.setChildren(newItem.getChildren());
			rule.notifyChange(ato);
			// The new asset is announced before the old one is withdrawn, and an equal one is not
			// withdrawn at all.
			if (addAssetTracker != null && !addAssetTracker.equals(ato)) {
				rule.notifyRemoval(addAssetTracker);
			}
			addAssetTracker = ato;
		} else if (addAssetTracker != null) {
			rule.notifyRemoval(addAssetTracker);
			addAssetTracker = null;
		}
	}

	/**
	 * Label text comes from the constants under the param's label name; a missing param or empty
	 * name leaves the label blank.
	 */
	private void resetLabels() {
		UIAction action = actionsListBox.getSelectedItem();
		UIActionParam value1Param = action.getParam(ActionParams.VALUE);
		UIActionParam value2Param = action.getParam(ActionParams.VALUE2);

		if ((value1Param != null) && (!value1Param.getLabelName().equals(""))) {
			value1Label.setText(myConstants.getString(value1Param.getLabelName()));
		} else {
			value1Label.setText("");
		}

		if ((value2Param != null) && (!value2Param.getLabelName().equals(""))) {
			value2Label.setText(myConstants.getString(value2Param.getLabelName()));
		} else {
			value2Label.setText("");
		}
	}

	private void resetValue() {

		IFieldTreeObject treeObject = fieldLhs.getSelectedField();

		UIAction action = actionsListBox.getSelectedItem();

		if (action.containsParam(ActionParams.VALUE)) {

			// The previous widget's text is passed to the factory, so switching to another action
			// with a value keeps what was typed.
			String strValue1 = value1 == null ? "" : value1.getValue();
			value1 = RulesActionValueFactory.getRHSWidget(treeObject, action, strValue1);
			value1Container.setWidget(value1);
		} else {
			value1Container.clear();
		}

		if (action.containsParam(ActionParams.VALUE2)) {

			String strValue2 = value2 == null ? "" : value2.getValue();
			value2 = RulesActionValueFactory.getRHSWidget(treeObject, action, strValue2);
			value2Container.setWidget(value2);
		} else {
			value2Container.clear();
		}

		if (action.containsParam(ActionParams.XPATHRHS)) {
			// With no left-hand field the STRING type is used as the lookup key.
			UIDataType selectedType = (treeObject == null) ? UIDataType.STRING : treeObject.getDataType();
			// The action's value type map turns the left-hand data type name into the data type
			// the right-hand field must have.
			UIDataType rhsDataType = action.getValueTypeMap().get(selectedType.getDataTypeName());

			// With no right-hand field, or nothing picked in it, a fresh one is built for the
			// required type.
			if (fieldRhs == null || fieldRhs.getSelectedField() == null) {
				fieldRhs = new NormalizationActionField(rhsDataType,
						(treeObject == null) ? null : treeObject.getComplexType(), rule);
			} else {

				// A selector that is not an ActionDataTypeSpecificFieldSelector counts as COMPLEX,
				// so any required type other than COMPLEX differs from it and forces a rebuild.
				UIDataType currDataType = UIDataType.COMPLEX;
				if (fieldRhs.getSelector() instanceof ActionDataTypeSpecificFieldSelector) {
					currDataType = ((ActionDataTypeSpecificFieldSelector) fieldRhs.getSelector()).getDataType();
				}

				// The RHS field is rebuilt for complex types or when the required type changed.
				// The old selection is kept only if its type is valid for the new type.
				if (rhsDataType.equals(UIDataType.COMPLEX) || !currDataType.equals(rhsDataType)) {
					IFieldTreeObject field = fieldRhs.getSelectedField();
					fieldRhs = new NormalizationActionField(rhsDataType,
							(treeObject == null) ? null : treeObject.getComplexType(), rule);
					// The old pick is carried into the rebuilt field only when validDataType
					// accepts its type for the new required type.
					if (TypedTreeCreator.validDataType(rhsDataType, field.getDataType(), true)) {
						fieldRhs.setFieldItem(field);
					}
				}
			}

			fieldRhsContainer.setWidget(fieldRhs);
		} else {
			fieldRhsContainer.clear();
		}
	}

	/**
	 * Refills the action list from the full cache for the current left-hand field, keeps the old
	 * selection if it is still listed, then rebuilds the value widgets and labels.
	 */
	private void filterActions() {
		// Defaults used when no field is picked: STRING type, empty xpath and asset type, ASSET
		// field type and not matched.
		UIDataType selectedType = UIDataType.STRING;
		String selectedXpath = "";
		String selectedAssetType = "";
		UIFieldType fieldType = UIFieldType.ASSET;
		UIAction currItem = actionsListBox.getSelectedItem();
		boolean isMatchedRootNode = false;
		boolean isMatched = false;

		IFieldTreeObject fieldLhsObj = fieldLhs.getSelectedField();

		if (fieldLhsObj != null) {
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

				// True when the selected field and its parent share both asset type and field,
				// i.e. the root of a matched asset itself was picked.
				isMatchedRootNode = assetParent.equals(asset) && field.equals(fieldParent);
			}
		}

		String selectedTypeName = selectedType.value();

		actionsListBox.clear();

		boolean hasSelectedItem = false;

		for (UIAction action : actionsList) {
			Map<String, UIDataType> map = action.getValueTypeMap();
			// The map is keyed by the left-hand type name; an action with no entry for it is never
			// listed.
			boolean containsKey = map.containsKey(selectedTypeName);

			boolean checkMatchedRootNodes = true;

			if (isMatchedRootNode && !action.getAllowMatchedRootNodes()) {
				checkMatchedRootNodes = false;
			}

			// Listed only if the type fits, the action allows this field, match-only actions see a
			// matched field, and matched root nodes are allowed where one is selected.
			if (containsKey && action.allowsField(fieldType, selectedAssetType, selectedXpath)
					&& (isMatched || !(action.isMatchOnly())) && checkMatchedRootNodes) {
				String itemKey = actionConstants.getString(action.getLabelKey());
				actionsListBox.addItem(itemKey, action);

				if (currItem != null && currItem.equals(action)) {
					hasSelectedItem = true;
				}
			}
		}

		// When the previous action was filtered out it is not re-selected.
		if (hasSelectedItem) {
			actionsListBox.setSelectedItem(currItem);
		}

		// Both read the selection just set, so labels and widgets follow the filtered result.
		resetValue();
		resetLabels();
	}

	/**
	 * Builds the result from the clone of the selected action, filling only the params that action
	 * declares from the current widgets and fields.
	 */
	public UIAction getAction() {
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
			// A field with no parent stores a null root xpath, and FORMATCHED below is true
			// exactly when a parent exists.
			result.getParam(ActionParams.ROOTXPATH).setValue(currParent == null ? null : currParent.getField());
		}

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
			// Stored with toString and read back with UIFieldType.valueOf in the restoring
			// constructor.
			result.getParam(ActionParams.FIELDTYPE).setValue(fieldObject.getFieldType().toString());
		}

		return result;
	}

	/**
	 * Returns false when the given field is the selected parent on the left, or on the right for
	 * actions that use a right-hand field.
	 */
	public boolean canRemoveReferencesForField(IFieldTreeObject field) {

		IFieldTreeObject fieldObject = fieldLhs.getSelectedFieldParent();
		IFieldTreeObject fieldObjectRhs = null;
		if (actionsListBox.getSelectedItem().containsParam(ActionParams.XPATHRHS) && fieldRhs != null) {
			fieldObjectRhs = fieldRhs.getSelectedFieldParent();
		}

		boolean result = (fieldObject == null || !fieldObject.equals(field))
				&& (fieldObjectRhs == null || !fieldObjectRhs.equals(field));

		return result;
	}

	/**
	 * Replaces the shared list for all rows built after this call with a sorted copy, using
	 * UIAction's natural order; existing rows keep the items they were built with.
	 */
	public static void setActionsListCache(List<UIAction> cacheActionsList) {
		actionsList = new ArrayList<UIAction>();

		for (UIAction action : cacheActionsList) {
			actionsList.add(action);
		}

		Collections.sort(actionsList);
	}

	public static boolean cacheLoaded() {
		return actionsList != null;
	}

	public NormalizationRule getRule() {
		return rule;
	}

	/**
	 * Removes the reference warning first and re-adds it only when blocked, so repeated checks
	 * leave at most one such warning from this call.
	 */
	@Override
	public boolean canChangeField() {
		// check if deleting a node which has existing references
		String msg = myConstants.actionValidationRemoveActionReference();
		rule.removeWarningMessage(msg);
		if (addAssetTracker != null && rule.actionHasReferencesForField(addAssetTracker)) {
			rule.addWarningMessage(msg);
			return false;
		}
		return true;
	}

}
