/*
 * Builds and runs one editable search-criterion row in a GWT criteria editor, with a NOT check
 * box, a read-only left-hand field box that opens a field tree popup, an operator list, an
 * optional field/value switch, a right-hand value editor and an ignore-case check box, followed by
 * an indented panel of nested rows. Choosing a left field sets treeObject, narrows the operator
 * list for it and rebuilds the value editor through RHSWidgetFactory; changing the operator also
 * rebuilds the editor. Choosing EVALCHILDFIELDS adds nested rows limited to that field's subtree.
 * Saved condition nodes are restored by setPredicate, which reports unusable fields, operators or
 * values as warnings on root. Top-level rows report field use and removal to root; nested rows do
 * not.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.TitleMessages;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.criteria.data.RHSValueWidget;
import com.sysavio.cms.portal.ui.title.client.criteria.data.RHSWidgetFactory;
import com.sysavio.cms.portal.ui.title.client.criteria.data.SimpleRHSValueWidget;
import com.sysavio.cms.portal.ui.title.client.criteria.data.ValueTextBox;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.StringValidator;
import com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.ParamType;
import com.sysavio.cms.portal.ui.title.client.model.search.RhsType;
import com.sysavio.cms.portal.ui.title.client.model.search.RulesOperatorFull;
import com.sysavio.cms.portal.ui.title.client.model.search.RulesOperatorLimited;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterConditionNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterRHSFieldNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PredicateRow extends PredicateRowBase {
	private TitleMessages myMessages = GWT.create(TitleMessages.class);
	private final static TitleConstants myConstants = GWT.create(TitleConstants.class);
	
	private final static String PREDICATE_LABEL_STYLE = "predicate-label";
	
	/**
	 * Shared by all rows: each row's two radio buttons get the group name "switchRhs" plus this
	 * counter, taken before the increment, so the first row uses "switchRhs0" and the next
	 * "switchRhs1" and picking Field in one row does not clear another row's choice.
	 */
	private static int switchRhsCounter = 0;
	/**
	 * Top-level rows take the parent container's provider; rows built from a field tree object
	 * replace it with RulesOperatorLimited, and only that provider makes resetDataValue offer the
	 * field/value switch.
	 */
	private BaseOperator operatorProvider;
	private ListBoxWidget<BaseOperator> operatorList;
	
	private TextBox lhsFldTxtBox;
	private TextBox rhsFldTxtBox;
	
	/**
	 * Current right-hand value editor; starts as a string text box and is replaced by
	 * resetDataValue whenever the field or operator changes.
	 */
	private RHSValueWidget dataValue;
	
	/**
	 * Holds either dataValue or rhsFldTxtBox, depending on the Field/Value switch.
	 */
	private SimplePanel rhsValuePanel = new SimplePanel();
	
	/**
	 * Both selectors are built on first click and cached; the right-hand one is dropped in
	 * updateFieldLhs when the left field's data type changes, because its tree is typed by that
	 * data type.
	 */
	private FieldSelector lhsFieldSelector;
	private FieldSelector rhsFieldSelector;

	/**
	 * Contains the two radio buttons only while the operator allows a field right-hand side under
	 * RulesOperatorLimited; otherwise it is empty and the radio buttons are detached.
	 */
	private VerticalPanel switchRhs;
	private RadioButton rhsField;
	private RadioButton rhsValue;
	
	/**
	 * Chosen left-hand field; null until one is chosen, and while null, operator changes and
	 * resetDataValue do nothing.
	 */
	private IFieldTreeObject treeObject;
	private CheckBox ignoreCaseChkBox;

	/**
	 * Field whose subtree this nested row picks from; non-null marks the row as nested
	 * (isEvalChild).
	 */
	private IFieldTreeObject evalChild;

	private CheckBox notChkBox;

	private Button addRow;

	private IFieldTreeObject treeObjectRhs;
	
	/**
	 * With EVALCHILDFIELDS the field needs a display name, otherwise a warning is shown and the
	 * editor is left as it was; with a name, one nested row limited to this field is added and the
	 * + button is shown. Any other operator removes the nested rows, hides +, and updates the
	 * ignore-case visibility. The value editor is then rebuilt, and the current values are carried
	 * over.
	 */
	private class OperatorListChangeHandler implements ChangeHandler  {
				
		@Override
		public void onChange(ChangeEvent event) {
			
			if (treeObject == null) return;
			
			if (operatorList.getSelectedItem() == RulesOperatorFull.EVALCHILDFIELDS) {
		
				if (treeObject.getSimpleDisplayName() == null || treeObject.getSimpleDisplayName().isEmpty()) {
					String asset = treeObject.getAssetType();
					String xpath = treeObject.getField();
					root.addWarningMessage(myMessages.invalidField(asset +" " + xpath));
					return;
				}
				
				PredicateRow pred=new PredicateRow(root, treeObject);
				addChildRow(pred);
				
				setAddRowButtonVisible(true);
			}
			else {
				
				clearChildPanel(false);
				
				setAddRowButtonVisible(false);
				
				BaseOperator op = (BaseOperator) operatorList.getSelectedItem();
				UIDataType dataType = treeObject.getDataType();
				setIgnoreCaseVisibility(isSensitiveVisible(dataType, op));
			}
			
			resetDataValue(dataValue.getValues());
		}
		
	}
	
	/**
	 * putUiTogther must run before addHandlers, because the handlers attach to text boxes it
	 * creates; the counter is bumped only after both radio buttons got their group name.
	 */
	public PredicateRow(CriteriaListingPanel parentContainer) {
		super(parentContainer);
		switchRhs = new VerticalPanel();
		rhsField = new RadioButton("switchRhs" + switchRhsCounter, myConstants.field());
		rhsValue = new RadioButton("switchRhs" + switchRhsCounter, myConstants.value());
		setOperatorProvider(parentContainer.getOperatorProvider());
		putUiTogther();
		
		switchRhsCounter++;
		addHandlers();
	}
	
	/**
	 * Restores the saved condition before the click handlers are attached.
	 */
	public PredicateRow(CriteriaListingPanel parentContainer, UITitleFilterConditionNode predicateNode) {
		super(parentContainer);
		switchRhs = new VerticalPanel();
		rhsField = new RadioButton("switchRhs" + switchRhsCounter, myConstants.field());
		rhsValue = new RadioButton("switchRhs" + switchRhsCounter, myConstants.value());
		setOperatorProvider(parentContainer.getOperatorProvider());
		putUiTogther();
		
		switchRhsCounter++;
		setPredicate(predicateNode);
		addHandlers();
	}

	/**
	 * Builds a nested row. An asset object with children is replaced by cloneWithoutChildAsset's
	 * result, and any other object is used as it is. The limited provider overwrites the one set
	 * by the delegated constructor, so the operator list is later filtered through it.
	 */
	public PredicateRow(CriteriaListingPanel parentContainer, IFieldTreeObject treeObj) {
		this(parentContainer);
		if (treeObj instanceof AssetTreeObject && treeObj.getChildren().size() > 0) {
			this.evalChild = ((AssetTreeObject)treeObj).cloneWithoutChildAsset();
		}
		else {
			this.evalChild = treeObj;
		}
		operatorProvider = new RulesOperatorLimited();
	}
	
	/**
	 * Sets the limited provider before setPredicate so the restored operator is looked up in the
	 * limited, filtered list.
	 */
	public PredicateRow(CriteriaListingPanel parentContainer, IFieldTreeObject treeObj, UITitleFilterConditionNode predicateNode) {
		this(parentContainer);
		if (treeObj instanceof AssetTreeObject && treeObj.getChildren().size() > 0) {
			this.evalChild = ((AssetTreeObject)treeObj).cloneWithoutChildAsset();
		}
		else {
			this.evalChild = treeObj;
		}
		operatorProvider = new RulesOperatorLimited();
		setPredicate(predicateNode);
	}

	/**
	 * Only the left-hand box checks canChangePredicateRow; the right-hand box and the radio
	 * buttons respond without that check.
	 */
	private void addHandlers() {
		
		lhsFldTxtBox.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				if (canChangePredicateRow()) {
					showLhsFieldSelector();
				}
			}
		});
		
		rhsFldTxtBox.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				showRhsFieldSelector();
			}
		});
		
		rhsField.addClickHandler(new RhsSwitchHandler());
		rhsValue.addClickHandler(new RhsSwitchHandler());
		
	}
	
	/**
	 * Remembers the selected operator, refills the list with the provider's operators for obj, and
	 * selects the old one again only if it is still offered. For example, if CONTAINS was selected
	 * and the new field's list lacks CONTAINS, the old selection is not restored. The value editor
	 * is rebuilt afterwards with the current values.
	 */
	private void filterOperatorList(IFieldTreeObject obj) {
		BaseOperator selectedItem = operatorList.getSelectedItem();
		boolean newListContainsSI = false;
		
		operatorList.clear();
		
		BaseOperator sop = getOperatorProvider();
		List<BaseOperator> operators = sop.getOperators(obj);
		
		for (BaseOperator operator : operators) {
			
			String strItem = operator.toString();		
			operatorList.addItem(myConstants.getString(strItem), operator);

			if (selectedItem != null && operator.equals(selectedItem)) {
				newListContainsSI = true;
			}
		}
		
		if (newListContainsSI) {
			operatorList.setSelectedItem(selectedItem);
		}
		
		resetDataValue(dataValue.getValues());
	}

	/**
	 * Lays out the row left to right: NOT, left field, operator, switch, value panel, ignore-case,
	 * delete. Below them sits the nested-row container.
	 */
	public void putUiTogther() {
		
		lhsFldTxtBox = new TextBox();
		rhsFldTxtBox = new TextBox();
		
		dataValue = new SimpleRHSValueWidget(new ValueTextBox(new StringValidator()));
		
		rhsValuePanel.setWidget(dataValue);
		
		// Starts with every operator; filterOperatorList narrows it once a field is known.
		operatorList = createOperatorList();
		operatorList.addChangeHandler(new OperatorListChangeHandler());

		ignoreCaseChkBox = new CheckBox();
		ignoreCaseChkBox.setText(myConstants.caseInsensitive());
		ignoreCaseChkBox.setVisible(false);
		ignoreCaseChkBox.addStyleName(PREDICATE_LABEL_STYLE);
		ignoreCaseChkBox.addStyleName("small-txt");
		
		notChkBox = new CheckBox();
		notChkBox.setText(myConstants.not());
		notChkBox.addStyleName("small-txt");
		
		Button btnDelete;
		btnDelete = createRemoveButton();
		
		lhsFldTxtBox.setReadOnly(true);
		lhsFldTxtBox.addStyleName("black-txt");
		lhsFldTxtBox.addStyleName("small-txt");
		lhsFldTxtBox.setVisibleLength(35);
		
		rhsFldTxtBox.setReadOnly(true);
		rhsFldTxtBox.addStyleName("black-txt");
		rhsFldTxtBox.addStyleName("small-txt");
		rhsFldTxtBox.setVisibleLength(35);
		
		HorizontalPanel horPanel = new HorizontalPanel();
		horPanel.setSpacing(3);
		
		SimplePanel chkBoxContainer = new SimplePanel();
		chkBoxContainer.setWidget(notChkBox);
		chkBoxContainer.addStyleName(PREDICATE_LABEL_STYLE);
		
		horPanel.add(chkBoxContainer);
		horPanel.setCellVerticalAlignment(chkBoxContainer, ALIGN_TOP);
		
		horPanel.add(lhsFldTxtBox);
		horPanel.setCellVerticalAlignment(lhsFldTxtBox, ALIGN_TOP);
		
		horPanel.add(operatorList);
		horPanel.setCellVerticalAlignment(operatorList, ALIGN_TOP);
		
		horPanel.add(switchRhs);
		
		horPanel.add(rhsValuePanel);
		horPanel.setCellVerticalAlignment(rhsValuePanel, ALIGN_TOP);
		
		SimplePanel caseChkBoxContainer = new SimplePanel();
		caseChkBoxContainer.setWidget(ignoreCaseChkBox);
		caseChkBoxContainer.addStyleName(PREDICATE_LABEL_STYLE);
		
		horPanel.add(caseChkBoxContainer);
		horPanel.setCellVerticalAlignment(caseChkBoxContainer, ALIGN_TOP);
		
		horPanel.add(btnDelete);
		horPanel.setCellVerticalAlignment(btnDelete, ALIGN_TOP);
		
		treeObject = null;
		
		add(horPanel);
		
		// createContainer calls buildButtonPanel, which sets addRow, so setAddRowButtonVisible
		// only works once this line has run.
		add(createContainer());
	
	}

	/**
	 * Opens the popup at the box's top-left corner. A nested row gets a subtree built from
	 * evalChild; a top-level row gets the full tree for root's criteria type and mode.
	 */
	private void showLhsFieldSelector() {
		
		int x = lhsFldTxtBox.getAbsoluteLeft();
		int y = lhsFldTxtBox.getAbsoluteTop();
		
		if (lhsFieldSelector == null && evalChild != null) {
			TreeItem childTree = TreeCreator.convertToTreeItem(evalChild, root.getLhsCriteriaType(), root.getCriteriaMode());
			lhsFieldSelector = FieldSelector.getSubTree(childTree);
		} 
		else if (lhsFieldSelector == null){
			lhsFieldSelector = FieldSelector.getTree(root.getLhsCriteriaType(), root.getCriteriaMode());
		}
		lhsFieldSelector.show(x, y, treeObject, getLhsSelectHandler());
	}
	
	/**
	 * The tree is typed by the left field's data type, so a left field must be chosen before this
	 * box is first clicked; otherwise treeObject is null here.
	 */
	private void showRhsFieldSelector() {
		
		int x = rhsFldTxtBox.getAbsoluteLeft();
		int y = rhsFldTxtBox.getAbsoluteTop();
		
		if (rhsFieldSelector == null) {
			rhsFieldSelector = FieldSelector.getTypedTree(root.getRhsCriteriaType(), root.getCriteriaMode(),treeObject.getDataType());
		}
		rhsFieldSelector.show(x, y, treeObjectRhs, getRhsSelectHandler());
	}

	/**
	 * Shows the Field/Value switch with Value checked only for operators allowing a field right
	 * side under RulesOperatorLimited, and otherwise empties it. The new editor comes from
	 * RHSWidgetFactory seeded with values, and it also replaces the right-hand field box if that
	 * was showing.
	 */
	private void resetDataValue(List<String> values) {
		if (treeObject == null) return;
		
		BaseOperator operator  = operatorList.getSelectedItem();
		
		if (operator.allowRhsField() && operatorProvider instanceof RulesOperatorLimited) {
			switchRhs.add(rhsField);
			switchRhs.add(rhsValue);
			rhsValue.setValue(true);
			
		}
		else {
			switchRhs.clear();
		}
		
		dataValue = RHSWidgetFactory.getRHSWidgets(treeObject,operator, values);
		rhsValuePanel.setWidget(dataValue);
	}

	/**
	 * addRow exists only after putUiTogther has built the container.
	 */
	protected void setAddRowButtonVisible(boolean visible) {
		addRow.setVisible(visible);
	}
	
	/**
	 * Only fields that support root's left-hand criteria type and mode can be picked.
	 */
	public FieldSelectorHandler getLhsSelectHandler() {
		return new FieldSelectorHandler() {
			
			@Override
			public void onSelection(TreeItem item) {
				updateFieldLhs(item);
			}
			
			@Override
			public boolean isSelectable(TreeItem item) {
				return ((IFieldTreeObject)item.getUserObject())
						.supportsCriteriaType(root.getLhsCriteriaType(), root.getCriteriaMode());
			}
		};
	}
	
	/**
	 * Any field except one of COMPLEX data type can be picked as a right-hand field.
	 */
	public FieldSelectorHandler getRhsSelectHandler() {
		return new FieldSelectorHandler() {
			
			@Override
			public void onSelection(TreeItem item) {
				updateFieldRhs(item);
			}
			
			@Override
			public boolean isSelectable(TreeItem item) {
				IFieldTreeObject tree = ((IFieldTreeObject)item.getUserObject());
				return !tree.getDataType().equals(UIDataType.COMPLEX);
			}
		};
	}
	
	private void setPredicate(UITitleFilterConditionNode predicateNode) {
		
		// Order matters: the LHS text, then the operator list for that field, then the operator,
		// then case visibility. Any early return below skips restoring the case check box, and the
		// first one the not check box too.
		String sectionType=predicateNode.getSectionType();
		String xpath=predicateNode.getField();
		UIFieldType fieldType=predicateNode.getFieldType();
		BaseOperator searchOp = predicateNode.getSearchOperator();
		boolean isIgnoreCase = predicateNode.isIgnoreCase();
		boolean isNot = predicateNode.isNot();
		
		// A saved condition with no left display name gives a warning naming section and xpath,
		// and it leaves the row blank.
		if (predicateNode.getFieldLhsDisplayName() == null || predicateNode.getFieldLhsDisplayName().isEmpty()) {
			root.addWarningMessage(myMessages.invalidField(sectionType + " " + xpath));
			return;
		}
		
		IFieldTreeObject obj = FieldTreeCreator.getFieldTreeObject(fieldType, sectionType, xpath,
				predicateNode.getFieldLhsDisplayName(),
				predicateNode.getDataType(),
				predicateNode.getComplexType(),
				predicateNode.getExtendedDisplayNameLhs());
		
		setLhsField(obj);
		filterOperatorList(obj);
		// setOperatorList warns when the saved operator is not in the filtered list; the
		// ignore-case check below still uses the saved operator.
		setOperatorList(predicateNode.getSearchOperator());
		setIgnoreCaseVisibility(isSensitiveVisible(obj.getDataType(), searchOp));
		
		// Assigned only after filtering, so for a fresh row the resetDataValue inside
		// filterOperatorList returns early while treeObject is still null; the editor is built
		// below from the saved values.
		treeObject = obj;
		
		if (predicateNode.getRhsType().equals(RhsType.FIELD)) {
			
			// The right-hand field object takes the left side's data and complex types from the
			// node.
			UITitleFilterRHSFieldNode rhsPred = (UITitleFilterRHSFieldNode)predicateNode;
			
			rhsValuePanel.setWidget(rhsFldTxtBox);
			
			String xpathRhs = rhsPred.getFieldRhs();
			String sectionTypeRhs = rhsPred.getSectionTypeRhs();
			String displayNameRhs = rhsPred.getFieldRhsDisplayName();
			UIFieldType fieldTypeRhs = rhsPred.getFieldTypeRhs();
			
			// This early return also skips root.notifyChange, so root is not told about the left
			// field.
			if (displayNameRhs == null || displayNameRhs.isEmpty()) {
				root.addWarningMessage(myMessages.invalidField(sectionTypeRhs + " " + xpathRhs));
				notChkBox.setValue(isNot);
				return;
			}
			
			treeObjectRhs = FieldTreeCreator.getFieldTreeObject(fieldTypeRhs, sectionTypeRhs, xpathRhs, 
					displayNameRhs, predicateNode.getDataType(),
					predicateNode.getComplexType(),
					rhsPred.getExtendedDisplayNameRhs());
			
			// Both radio buttons are shown with Field checked, to match the text box already
			// placed in the value panel.
			switchRhs.add(rhsField);
			switchRhs.add(rhsValue);
			rhsField.setValue(true);
			setRhsField(treeObjectRhs);
			
		} else if (predicateNode.getRhsType().equals(RhsType.VALUE)) {
			
			// Rebuilds the editor from the saved values and warns if the first saved value is
			// non-empty but the new editor yields no values or an empty first value. For example,
			// saved ["abc"] with an editor returning [""] gives a warning.
			List<String> origValue = ((UITitleFilterValueNode)predicateNode).getValues();
			
			resetDataValue(origValue);
			List<String> value = getValue();
			if (origValue != null &&
					!origValue.isEmpty() &&
					(origValue.get(0) != null && !origValue.get(0).isEmpty()) &&
					(value.size() == 0 || value.get(0).isEmpty())) {
				root.addWarningMessage(myMessages.invalidValue(origValue.get(0),sectionType + " " + xpath));
			}
		}
		else {
			resetDataValue(new ArrayList<String>(0));
		}
		
		ignoreCaseChkBox.setValue(isIgnoreCase);
		notChkBox.setValue(isNot);
		
		// Only top-level rows tell root which field is in use.
		if (!isEvalChild()) root.notifyChange(obj);
	}
	
	/**
	 * True only for STRING fields with an operator not excluded below; for example STRING with
	 * REGEX gives false, and any non-STRING type gives false.
	 */
	private boolean isSensitiveVisible(UIDataType type, BaseOperator op) {
		return type.equals(UIDataType.STRING) && isStringIngoreCaseOperator(op);
	}

	/**
	 * Excludes emptiness, length, count, REGEX, CONTAINS and FIELDINVALID operators.
	 */
	private boolean isStringIngoreCaseOperator(BaseOperator op) {
		return !op.equals(BaseOperator.ISEMPTY) &&
				!op.equals(BaseOperator.LENGTHEQUALS) &&
				!op.equals(BaseOperator.LENGTHLESSTHAN) &&
				!op.equals(BaseOperator.LENGTHGREATERTHAN) &&
				!op.equals(BaseOperator.TOTALLENGTHEQUALS) &&
				!op.equals(BaseOperator.TOTALLENGTHLESSTHAN) &&
				!op.equals(BaseOperator.TOTALLENGTHGREATERTHAN) &&
				!op.equals(BaseOperator.NUMINSTANCESEQUAL) &&
				!op.equals(BaseOperator.NUMINSTANCESGREATERTHAN) &&
				!op.equals(BaseOperator.NUMINSTANCESLESSTHAN) &&
				!op.equals(BaseOperator.REGEX) &&
				!op.equals(BaseOperator.CONTAINS) &&
				!op.equals(BaseOperator.FIELDINVALID);
	}
		
	/**
	 * Labels come from the constants bundle, keyed by each operator's toString().
	 */
	private static ListBoxWidget<BaseOperator> createOperatorList() {

		ListBoxWidget<BaseOperator> list = new ListBoxWidget<BaseOperator>();
		
		list.addStyleName("condition-list");

		Collection<BaseOperator> operators = BaseOperator.values();

		for (BaseOperator oper : operators) {

			String strItem = oper.toString();
			list.addItem(myConstants.getString(strItem), oper);
		}

		return list;
	}
	
	/**
	 * A nested row built with a null field object counts as top-level here.
	 */
	public boolean isEvalChild() {
		return evalChild != null;
	}

	/**
	 * A selected index of -1 means the operator is not in the list, and the warning names it by
	 * toString().
	 */
	private void setOperatorList(BaseOperator operator) {
		operatorList.setSelectedItem(operator);
		if (operatorList.getSelectedIndex() == -1) {
			root.addWarningMessage(myMessages.invalidOperator(operator.toString()));
		}
	}

	
	/**
	 * Removes this row from its parent list and tells root its field is gone; treeObject may be
	 * null if no field was chosen. A parent that is a PredicateRow then re-adds a blank nested row
	 * if this was its last one.
	 */
	private Button createRemoveButton() {
		
		Button button = new Button("-", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if (canChangePredicateRow()) {
					parentList.removeItem(PredicateRow.this);
					root.notifyRemoval(treeObject);
				}
			}
		});
		button.setTitle(myConstants.removeCriteria());
		button.addStyleDependentName("action-button");
		return button;
	}
	
	private void setOperatorProvider(BaseOperator operatorProvider) {
		this.operatorProvider = operatorProvider;
	}

	private BaseOperator getOperatorProvider() {
		return operatorProvider;
	}

	public boolean canChangePredicateRow() {
		// nested rows under another predicate row can always be changed
		if (parentList instanceof PredicateRow) { 
			return true;
		}
		
		// Top-level rows leave the decision to root.
		boolean result = true;
		if (!root.canChangePredicateRow(this)) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Starts from the base result. An empty left box is marked pink. With Field checked, an empty
	 * right box is marked pink; otherwise the value editor is validated when Value is checked or
	 * the switch is hidden. Pink marks are removed only when a new field is picked.
	 */
	@Override
	public boolean validate(){
		boolean result = super.validate();
		if (lhsFldTxtBox.getValue().equals("")){
			lhsFldTxtBox.addStyleName("pinkbox");
			result = false;
		}
		if (rhsField.getValue() && rhsFldTxtBox.getValue().equals("")){
			rhsFldTxtBox.addStyleName("pinkbox");
			result = false;
		} 
		else if (rhsValue.isAttached() && rhsValue.getValue() || !rhsValue.isAttached())
		{
			if (!dataValue.validate()){
				result = false;
			}
		}		
		return result;
	}

	/**
	 * Multi-valued operators take a list parameter; all others take a single value.
	 */
	public ParamType getParamType() {
		BaseOperator operator  = operatorList.getSelectedItem();
		return operator.multiValued()?ParamType.LIST:ParamType.VALUE;
	}

	/**
	 * Counts this row and each ancestor reached through getParentList until null, minus one; for
	 * example this, then a parent, then null gives 2 − 1 = 1.
	 */
	public int getLevel() {
		int i = 0;
		for(PredicateRowBase node=this;node!=null;node=(PredicateRowBase) node.getParentList()) {
			i++;
		}
		return i-1;
	}
	
	/**
	 * A data type change empties the right-hand field and drops the typed selector so it is
	 * rebuilt. A different asset or field with nested rows present removes them, hides +, and
	 * selects index 0. The field is stored before filterOperatorList so its resetDataValue sees
	 * it. Top-level rows notify root only when the field actually changed, passing the old object,
	 * possibly null, as removed.
	 */
	public void updateFieldLhs(TreeItem item) {
		IFieldTreeObject oldObj = treeObject;
		IFieldTreeObject itemObj = (IFieldTreeObject)item.getUserObject();
		
		if (oldObj != null) {
			UIDataType oldDT = oldObj.getDataType();
			UIDataType newDT = itemObj.getDataType();
			
			if (!oldDT.equals(newDT)) {
				rhsFldTxtBox.setValue("");
				treeObjectRhs = null;
				rhsFieldSelector = null;
			}
		}
		
		if (oldObj != null && this.getChildCount() > 0 && 
				(!oldObj.getAssetType().equals(itemObj.getAssetType()) || 
				 !oldObj.getField().equals(itemObj.getField())) ) {
			this.clearChildPanel(false);
			this.setAddRowButtonVisible(false);
			this.getOperatorList().setSelectedIndex(0);
		}
		
		lhsFldTxtBox.removeStyleName("pinkbox");
		setLhsField(itemObj);
		setLhsTreeObject(itemObj);
		filterOperatorList(itemObj);
		
		setIgnoreCaseVisibility(isSensitiveVisible(itemObj.getDataType(), operatorList.getSelectedItem()));
		
		IFieldTreeObject userObj = (IFieldTreeObject)item.getUserObject();
		if (!isEvalChild() && (oldObj == null || !oldObj.equals(userObj))) {
			root.notifyChange(userObj);
			root.notifyRemoval(oldObj);
		}
	}
	
	/**
	 * The selector has already limited the choice by type and excluded COMPLEX fields; no further
	 * checks happen here.
	 */
	public void updateFieldRhs(TreeItem item) {

		IFieldTreeObject itemObj = (IFieldTreeObject)item.getUserObject();
		
		rhsFldTxtBox.removeStyleName("pinkbox");
		setRhsField(itemObj);
		setRhsTreeObject(itemObj);
	}
	
	public boolean hasContents() {
		return !lhsFldTxtBox.getValue().equals("");
	}
	
	public RHSValueWidget getDataValue() {
		return dataValue;
	}

	public ListBoxWidget<BaseOperator> getOperatorList() {
		return operatorList;
	}
	
	/**
	 * EVALCHILDFIELDS means COMPLEX. A checked Value radio or a hidden switch means VALUE, and a
	 * checked Field radio means FIELD.
	 */
	public RhsType getRhsType() {
		if (getOperatorList().getSelectedItem().equals(BaseOperator.EVALCHILDFIELDS)) {
			return RhsType.COMPLEX;
		}
		if (rhsValue.getValue() || !rhsValue.isAttached()) return RhsType.VALUE;
		if (rhsField.getValue()) {
			return RhsType.FIELD;
		}
		return RhsType.VALUE;
	}
	
	public List<String> getValue() {
		return dataValue.getValues();
	}

	/**
	 * Shows the full display name and puts the extended name in the tooltip.
	 */
	public void setLhsField(IFieldTreeObject treeObj) {
		lhsFldTxtBox.setText(treeObj.getFullDisplayName());		
		lhsFldTxtBox.setTitle(treeObj.getExtendedDisplayName());
	}

	public String getLhsField() {
		return lhsFldTxtBox.getText();
	}
	
	public void setRhsField(IFieldTreeObject treeObj) {
		rhsFldTxtBox.setText(treeObj.getFullDisplayName());
		rhsFldTxtBox.setTitle(treeObj.getExtendedDisplayName());

	}

	public String getRhsField() {
		return rhsFldTxtBox.getText();
	}

	public IFieldTreeObject getLhsTreeObject() {
		return treeObject;
	}
	
	public void setLhsTreeObject(IFieldTreeObject xmlTreeObject) {
		this.treeObject = xmlTreeObject;
	}
	
	public void setRhsTreeObject(IFieldTreeObject xmlTreeObject) {
		this.treeObjectRhs = xmlTreeObject;
	}
	
	public IFieldTreeObject getRhsTreeObject() {
		return treeObjectRhs;
	}
	
	/**
	 * The checked state counts only for operators with a right side; the box's visibility is not
	 * consulted.
	 */
	public boolean isIgnoreCase() {
		return getOperatorList().getSelectedItem().hasRightSide() && 
				ignoreCaseChkBox.getValue();
	}
	
	public void setIgnoreCaseVisibility(boolean visible) {
		ignoreCaseChkBox.setVisible(visible);
	}
	
	public void setNot(boolean not) {
		notChkBox.setValue(not);
	}
	
	public boolean isNot() {
		return notChkBox.getValue();
	}
	
	/**
	 * A row with a left field is never empty; otherwise it is empty when the editor yields no
	 * values or a single empty string.
	 */
	public boolean isEmptyRow() {
		if (getLhsTreeObject() != null) return false;
		return (dataValue.getValues() != null && dataValue.getValues().isEmpty()) || 
				(dataValue.getValues().size() == 1 && dataValue.getValues().get(0).isEmpty());
	}

	/**
	 * The + button starts hidden and is shown only while EVALCHILDFIELDS is selected.
	 */
	@Override
	protected Widget buildButtonPanel() {
		HorizontalPanel panel = new HorizontalPanel();
		
		addRow = getAddCriterionButton();
		setAddRowButtonVisible(false);
		
		panel.add(addRow);
		
		return panel;
	}

	/**
	 * The left cell is a spacer styled "eval-child-spacing" that indents nested rows; the right
	 * cell stacks the nested rows above the + button.
	 */
	private FlexTable createContainer() {
		FlexTable tableContainer = new FlexTable();
		tableContainer.setWidget(0, 0, new Label(""));
		tableContainer.getCellFormatter().setStyleName(0, 0, "eval-child-spacing");
		
		VerticalPanel rightSide = new VerticalPanel();
	
		rightSide.add(getChildrenPanel());
		rightSide.add(buildButtonPanel());
		
		tableContainer.setWidget(0, 1, rightSide);
		
		return tableContainer;
	}

	/**
	 * Removing the last nested row adds a fresh one for this row's left field, so the nested panel
	 * is not left empty by a removal.
	 */
	@Override
	public void removeItem(PredicateRowBase item) {
		super.removeItem(item);
		if (getChildrenPanel().getWidgetCount() == 0) {
			PredicateRow row = (PredicateRow)this;
			IFieldTreeObject obj = row.getLhsTreeObject();
			this.addChildRow(new PredicateRow(root, obj));
		}
	}

	/**
	 * Each click adds a nested row limited to this row's current left field.
	 */
	private Button getAddCriterionButton() {
		Button button = new Button("+");
		button.setTitle(myConstants.addCriterion());
		
		button.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				PredicateRow row = (PredicateRow)PredicateRow.this;
				IFieldTreeObject obj = row.getLhsTreeObject();
				addChildRow(new PredicateRow(root, obj));
			}
		});
		return button;
	}
	
	/**
	 * Reinserts the same dataValue instance, so values typed before switching to Field are still
	 * there when switching back.
	 */
	private class RhsSwitchHandler implements ClickHandler {

		@Override
		public void onClick(ClickEvent event) {
			if (rhsField.getValue()) {
				rhsValuePanel.setWidget(rhsFldTxtBox);
			}
			else {
				rhsValuePanel.setWidget(dataValue);
			}
		}
	}
}
