/*
 * Builds and runs one GWT row that edits a single filter condition. The row has a NOT toggle, a
 * read-only left-hand field box filled from a field-tree popup, an operator list narrowed to the
 * chosen field, and a right-hand side showing either a value editor or a second field box. Each
 * constructor builds the widgets with putUiTogther, sets the operator provider, loads an existing
 * condition node through setPredicate when given one, and attaches the click handlers. Choosing
 * the EVALCHILDFIELDS operator nests child PredicateRows under the row; each child is limited to
 * RulesOperatorLimited and to the subtree of the parent's field. Warnings for deleted or
 * unresolved fields are kept per side, so validate can add them again after clearing the root's
 * warnings.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.I18nTitleConstants;
import com.sysavio.cms.portal.ui.title.client.I18nTitleMessages;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMTitleTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.criteria.data.RHSValueWidget;
import com.sysavio.cms.portal.ui.title.client.criteria.data.RHSWidgetFactory;
import com.sysavio.cms.portal.ui.title.client.criteria.data.SimpleRHSValueWidget;
import com.sysavio.cms.portal.ui.title.client.criteria.data.ValueTextBox;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.StringValidator;
import com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.RhsType;
import com.sysavio.cms.portal.ui.title.client.model.search.RulesOperatorFull;
import com.sysavio.cms.portal.ui.title.client.model.search.RulesOperatorLimited;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UIParamType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterConditionNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterRHSFieldNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ToggleButtonWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * PredicateRow represents a filter node.
 * A Predicate node is a leaf in the filter tree. If the Operator is evalFields, the PredicateRow will have child
 * PredicateRows.
 * 
 */
public class PredicateRow extends PredicateRowBase {

   /**
    * Builds the warning texts for invalid fields, values and operators that this row sends to
    * root.
    */
   private I18nTitleMessages myMessages = new I18nTitleMessages();
   
   /**
    * Shared by every row. It supplies the widget labels and, through getString, the display text
    * for each operator.
    */
   private static final I18nTitleConstants myConstants = new I18nTitleConstants();

   private static final String PREDICATE_LABEL_STYLE = "predicate-label";

   private static final String STYLE_SMALL_TXT = "small-txt";

   // Makes the radio button group name unique per row
   private static int switchRhsCounter = 0;

   /**
    * The condition node this row was loaded from, or null for a row created blank;
    * validateContentClass reads it on every validate.
    */
   private UITitleFilterConditionNode predicateNode;
      
   // Operator source allows Full or Limited rules.
   private BaseOperator operatorProvider;
   /**
    * Its selected item decides the value editor built by resetDataValue, the param type and the
    * RHS type.
    */
   private ListBoxWidget<BaseOperator> operatorList;

   /**
    * Read-only; its text changes only through setLhsField, an invalid-field text or a cleared
    * selection. Empty text is what validateLHSField and hasContents treat as no field chosen.
    */
   private TextBox lhsFldTxtBox;
   /**
    * Shown in rhsValuePanel in place of dataValue when the field option of the RHS switch is
    * chosen.
    */
   private TextBox rhsFldTxtBox;
   /**
    * The current value editor. resetDataValue and updateFieldLhs replace it, so a reference taken
    * earlier can point to an editor that is no longer shown.
    */
   private RHSValueWidget dataValue;
   /**
    * Holds either dataValue or rhsFldTxtBox; swapping its widget is how the RHS mode changes on
    * screen.
    */
   private SimplePanel rhsValuePanel = new SimplePanel();

   /**
    * Built on the first click and reused afterwards, so a later change to the root's criteria type
    * or mode does not rebuild it.
    */
   private FieldSelector lhsFieldSelector;
   /**
    * Built for the LHS data type on first use. updateFieldLhs sets it to null when that data type
    * changes, so the next open builds a tree for the new type.
    */
   private FieldSelector rhsFieldSelector;
   /**
    * Holds the two radio buttons only after resetDataValue or setPredicate adds them. While it is
    * empty the radios are detached, and getRhsType and validateRHSField read that as value mode.
    */
   private VerticalPanel switchRhs = new VerticalPanel();

   // Switch between a field and a value on the RHS
   private RadioButton rhsField = new RadioButton("switchRhs" + switchRhsCounter,
         myConstants.field());
   /**
    * Field initializers run before the constructor body, so both radios of a row take the
    * counter's current value as their group name; the increment in the constructor gives the next
    * row a different group.
    */
   private RadioButton rhsValue = new RadioButton("switchRhs" + switchRhsCounter,
         myConstants.value());
   
   // Contains the field selected from the field drop dropdown
   private IFieldTreeObject treeObject;
   
   // When operator is EVALCHILDFIELDS, treeObject has no children so evaluation is done on child TreeItem saved in 
   // this field.
   private IFieldTreeObject evalChild;

   // Check box for the not predicate.
   private CheckBox notChkBox;

   /**
    * Shown in place of the check box. Its click handler keeps it and notChkBox in step, and isNot
    * reads only the check box.
    */
   private ToggleButtonWidget notToggle;

   // Add criterion button, only visible when the operator is EVALCHILDFIELDS
   private Button addRow;     

   // treeObjectRhs contains the field selection on the RHS
   private IFieldTreeObject treeObjectRhs;

   // Keeping track of warning messages since data is refreshed in the UI an we need to re-issue these.
   private List<String> lhsInvalidMessages = new ArrayList<String>();
   /**
    * Warnings for the RHS recorded when a node is loaded; validateRHSField adds them again while
    * isRHSValid is false.
    */
   private List<String> rhsInvalidMessages = new ArrayList<String>();

   /**
    * False when a loaded LHS or RHS field was deleted or has no name, or when a stored value did
    * not load. updateFieldLhs sets both flags back to true, and areFieldsValid combines them.
    */
   private boolean isLHSValid = true;
   private boolean isRHSValid = true;

   /**
    * Constructor for PredicateRow
    */
   public PredicateRow(CriteriaListingPanel parentContainer) {
      super(parentContainer);
      // Taken from the container here. The two tree-object constructors replace it afterwards with
      // RulesOperatorLimited.
      this.setOperatorProvider(parentContainer.getOperatorProvider());
      putUiTogther();
      // Incremented only after this row's radios have read the counter, so the next row gets its
      // own radio group.
      switchRhsCounter++;

      // Runs after putUiTogther because the text boxes these handlers attach to are created there.
      addHandlers();
   }

   /**
    * This is the constructor where there is an existing filter node.
    * @param parentContainer
    * @param predicateNode
    */
   public PredicateRow(CriteriaListingPanel parentContainer, UITitleFilterConditionNode predicateNode) {
      super(parentContainer);
      this.predicateNode = predicateNode;
      // The provider must be set before setPredicate, because filterOperatorList reads it to
      // decide which operators to list.
      this.setOperatorProvider(parentContainer.getOperatorProvider());
      putUiTogther();
      switchRhsCounter++;
      setPredicate(predicateNode);

      addHandlers();
   }

   /**
    * This constructor creates a new PredicateRow when the Operator is EVAL_CHILD_FIELDS
    * @param parentContainer
    * @param treeObj
    */
   public PredicateRow(CriteriaListingPanel parentContainer, IFieldTreeObject treeObj) {
      // Builds a blank row first. Setting evalChild below makes isEvalChild true, which limits the
      // LHS selector to this field's subtree and stops root.notifyChange for this row.
      this(parentContainer);
      if (treeObj instanceof AssetTreeObject 
            && !treeObj.getChildren().isEmpty()) {
         // An asset field that has children is replaced by the copy from cloneWithoutChildAsset;
         // any other object, including null, is stored as it is.
         evalChild = ((AssetTreeObject) treeObj).cloneWithoutChildAsset();
      } else {
         evalChild = treeObj;
      }

      // Limit the operators permitted
      this.setOperatorProvider(new RulesOperatorLimited());
   }

   /**
    * This constructor creates a new LHS PredicateRow for an evalFields
    * @param parentContainer
    * @param treeObj
    * @param predicateNode
    */
   public PredicateRow(CriteriaListingPanel parentContainer, IFieldTreeObject treeObj,
         UITitleFilterConditionNode predicateNode) {
      this(parentContainer);
      if (treeObj instanceof AssetTreeObject 
            && !treeObj.getChildren().isEmpty()) {
         evalChild = ((AssetTreeObject) treeObj).cloneWithoutChildAsset();
      } else {
         evalChild = treeObj;
      }
      // Assigned after the delegated constructor, which would otherwise leave the node unset.
      this.predicateNode = predicateNode;

      // Limit the operators permitted
      this.setOperatorProvider(new RulesOperatorLimited());
      // Runs after the limited provider is in place and evalChild is set, so the stored operator
      // is checked against the limited list and root is not notified.
      setPredicate(predicateNode);
   }

   private void addHandlers() {

      // The LHS selector opens only when canChangePredicateRow allows the change.
      lhsFldTxtBox.addClickHandler(new ClickHandler() {
         public void onClick(ClickEvent event) {
            if (canChangePredicateRow()) {
               showLhsFieldSelector();
            }
         }
      });

      // Opens without the change check; showRhsFieldSelector itself returns when no LHS field is
      // chosen.
      rhsFldTxtBox.addClickHandler(new ClickHandler() {
         public void onClick(ClickEvent event) {
            showRhsFieldSelector();
         }
      });

      // Both radios share one handler class, which decides from rhsField alone.
      rhsField.addClickHandler(new RhsSwitchHandler());

      rhsValue.addClickHandler(new RhsSwitchHandler());
   }

   /**
    * Called when tree Object is selected. Show only supported operators.
    * @param obj
    */
   private void filterOperatorList(IFieldTreeObject obj) {
      // Remembered before clearing, so the same operator can be selected again when the new list
      // still offers it.
      BaseOperator selectedItem = operatorList.getSelectedItem();
      boolean newListContainsSI = false;
      
      operatorList.clear();
      BaseOperator provider = getOperatorProvider();
      
      // The operators come from the current provider for this field. If the previous operator is
      // not among them, the list keeps whatever selection addItem leaves.
      List<BaseOperator> operators = provider.getOperators(obj);  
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
      // Carries the current values into the new editor. resetDataValue returns at once while
      // treeObject is null, so callers set treeObject first when they want the editor rebuilt, as
      // updateFieldLhs does.
      resetDataValue(dataValue.getValues());
   }

   /**
    * Put the UI together: the not toggle, the LHS field, the operator list, the RHS switch and value,
    * the delete button and below them the children container.
    */
   public void putUiTogther() {

      // Created here rather than as field initializers, and addHandlers relies on them existing
      // when it runs.
      lhsFldTxtBox = new TextBox();
      rhsFldTxtBox = new TextBox();
      
      // A plain text editor is used until resetDataValue builds one that fits the field and
      // operator.
      dataValue = new SimpleRHSValueWidget(new ValueTextBox(new StringValidator()));
      rhsValuePanel.setWidget(dataValue);

      // Operators
      operatorList = createOperatorList();
      // The list starts with every BaseOperator value; filterOperatorList narrows it once a field
      // is known.
      operatorList.addChangeHandler(new OperatorListChangeHandler());

      // NOT checkbox
      notChkBox = new CheckBox();
      notChkBox.setText(myConstants.not());
      notChkBox.addStyleName(STYLE_SMALL_TXT);

      notToggle = new ToggleButtonWidget(myConstants.toggleButtonIs(), myConstants.toggleButtonNot());
      notToggle.addStyleDependentName("SearchToggle");
      notToggle.addClickHandler(new ClickHandler() {
         public void onClick(ClickEvent event) {
            // Each click flips the check box and sets the toggle's pressed state to match, so the
            // two never disagree after a click.
            if (notChkBox.isChecked()) {
               notChkBox.setChecked(false);
               notToggle.setDown(false);
            } else {
               notChkBox.setChecked(true);
               notToggle.setDown(true);
            }
         }
      });

      Button btnDelete = createRemoveButton();

      lhsFldTxtBox.setReadOnly(true);
      lhsFldTxtBox.addStyleName("black-txt");
      lhsFldTxtBox.addStyleName(STYLE_SMALL_TXT);
      lhsFldTxtBox.setVisibleLength(35);

      rhsFldTxtBox.setReadOnly(true);
      rhsFldTxtBox.addStyleName("black-txt");
      rhsFldTxtBox.addStyleName(STYLE_SMALL_TXT);
      rhsFldTxtBox.setVisibleLength(35);
      
      HorizontalPanel horPanel = new HorizontalPanel();
      horPanel.setSpacing(3);
      
      SimplePanel chkBoxContainer = new SimplePanel();
      chkBoxContainer.setWidget(notChkBox);
      // SimplePanel holds one widget, so this call replaces the check box. Only the toggle is
      // shown, and the detached check box keeps the NOT state.
      chkBoxContainer.setWidget(notToggle);
      chkBoxContainer.addStyleName(PREDICATE_LABEL_STYLE);

      horPanel.add(chkBoxContainer);
      horPanel.setCellVerticalAlignment(chkBoxContainer, HasVerticalAlignment.ALIGN_TOP);
      
      horPanel.add(lhsFldTxtBox);
      horPanel.setCellVerticalAlignment(lhsFldTxtBox, HasVerticalAlignment.ALIGN_TOP);

      horPanel.add(operatorList);
      horPanel.setCellVerticalAlignment(operatorList, HasVerticalAlignment.ALIGN_TOP);
      
      // Empty until resetDataValue or setPredicate adds the radios.
      horPanel.add(switchRhs);

      horPanel.add(rhsValuePanel);
      horPanel.setCellVerticalAlignment(rhsValuePanel, HasVerticalAlignment.ALIGN_TOP);

      horPanel.add(btnDelete);
      horPanel.setCellVerticalAlignment(btnDelete, HasVerticalAlignment.ALIGN_TOP);

      // Contains the selected tree field
      treeObject = null;

      this.add(horPanel);

      // This call also runs buildButtonPanel, which assigns addRow, so setAddRowButtonVisible can
      // only be used after putUiTogther.
      FlexTable ft = createContainer();
      this.add(ft);
   }
   
   /**
    * Select a field for LHS
    */
   private void showLhsFieldSelector() {

      // Rows built from a tree object get a selector over that object's subtree, converted with
      // the root's current LHS criteria type and mode. Every other row gets the full LHS tree.
      if (lhsFieldSelector == null && evalChild != null) {
         TreeItem childTree = TreeCreator.convertToTreeItem(evalChild, root.getLhsCriteriaType(),
               root.getCriteriaMode());

         lhsFieldSelector = FieldSelector.getSubTree(childTree);

      } else if (lhsFieldSelector == null) {
         lhsFieldSelector = FieldSelector.getTree(root.getLhsCriteriaType(), root.getCriteriaMode());
      }

      // The current selected Field is passed so it can be marked.
      lhsFieldSelector.show(lhsFldTxtBox, treeObject, getLhsSelectHandler());

   }

   /**
    * Select a field for RHS. The tree is limited to the data type of the LHS field.
    */
   private void showRhsFieldSelector() {

      // set type based on lhs
      if (rhsFieldSelector == null) {
         // With no LHS field there is no data type to filter by, so nothing opens.
         if (treeObject == null) {
            return;
         }
         // Only fields of the LHS data type are offered on the right-hand side.
         rhsFieldSelector = FieldSelector.getTypedTree(root.getRhsCriteriaType(), root.getCriteriaMode(),
               treeObject.getDataType());
      }

      // The current selected Field is passed so it can be marked.
      rhsFieldSelector.show(rhsFldTxtBox, treeObjectRhs, getRhsSelectHandler());

   }

   /**
    * Reset the Data Value panel based on the operator and the field selected.
    * @param values - retain the values list when swapping between list and value options.
    */
   private void resetDataValue(List<String> values) {
      
      // With no field chosen the current editor stays as it is.
      if (treeObject == null) {
         return;
      }
      
      BaseOperator operator = operatorList.getSelectedItem();

      // The field/value switch is only offered for limited operators that allow a RHS field
      if (!operator.allowRhsField() || !(operatorProvider instanceof RulesOperatorLimited)) {
         // Removes the radios from the panel, so their isAttached turns false and the row counts
         // as value mode. With a full operator provider the radios are never shown.
         switchRhs.clear();
      } else {
         // Each reset adds the radios again and selects value mode, which matches the editor
         // placed in rhsValuePanel below.
         switchRhs.add(rhsField);
         switchRhs.add(rhsValue);
         rhsValue.setValue(true);
      }

      // The factory builds an editor that fits the field and operator, seeded with the values
      // passed in.
      dataValue = RHSWidgetFactory.getRHSWidgets(treeObject, operator, values);

      // Showing the new editor also removes rhsFldTxtBox from view if it was shown.
      rhsValuePanel.setWidget(dataValue);
   }

   protected void setAddRowButtonVisible(boolean visible) {
      // addRow is assigned in buildButtonPanel, which putUiTogther reaches through
      // createContainer.
      addRow.setVisible(visible);
   }

   /**
    * Handle left panel field selection.
    */
   public FieldSelectorHandler getLhsSelectHandler() {
      // A new handler is made on each call; the selected item goes to updateFieldLhs.
      return new FieldSelectorHandler() {
         public void onSelection(TreeItem item) {
            updateFieldLhs(item);
         }

         // Fields that do not support the root's current LHS criteria type and mode cannot be
         // picked.
         public boolean isSelectable(TreeItem item) {
            // Return false for fields that do not support the current criteria type.

            return ((IFieldTreeObject) item.getUserObject())
                  .supportsCriteriaType(root.getLhsCriteriaType(), root.getCriteriaMode());
         }
      };
   }

   /**
    * Handle right RHS panel field selection
    * @return
    */
   public FieldSelectorHandler getRhsSelectHandler() {
      // Opening the RHS selector clears the RHS invalid flag, but the stored RHS warnings stay in
      // their list.
      isRHSValid = true;
      return new RightFieldSelectionHandler(this);
   }

   /**
    * Set predicate for update from display
    * @param predicateNode
    */
   private void setPredicate(UITitleFilterConditionNode predicateNode) {
      String sectionType = predicateNode.getSectionType();
      String xpath = predicateNode.getField();
      UIFieldType fieldType = predicateNode.getFieldType();
      boolean isNot = predicateNode.isNot();

      // A null or empty display name is handled the same way as a deleted field.
      boolean isLhsDisplayNameEmpty = predicateNode.getFieldLhsDisplayName() == null 
            || predicateNode.getFieldLhsDisplayName().isEmpty();
      
      if (predicateNode.isLeftFieldDeleted() || isLhsDisplayNameEmpty) {

    	  // treeObject stays unset in this branch, so the operator list is not filtered for this
    	  // field and resetDataValue later does nothing.
    	  isLHSValid = false;
         String invalidFieldMsg = myMessages.invalidField(sectionType + " " + xpath);
         root.addWarningMessage(invalidFieldMsg);
         lhsInvalidMessages.add(invalidFieldMsg);
         // Shows the raw xpath when there is no display name, and the stored display name for a
         // deleted field.
         lhsFldTxtBox.setText(isLhsDisplayNameEmpty ? xpath : predicateNode.getFieldLhsDisplayName());
         lhsFldTxtBox.addStyleName("pinkbox");

      } else {

         // Rebuilds the tree object from the attributes stored on the node, without looking it up
         // in the field tree.
         IFieldTreeObject obj = FieldTreeCreator.getFieldTreeObject(fieldType, sectionType, xpath,
               predicateNode.getFieldLhsDisplayName(), predicateNode.getDataType(), predicateNode.getComplexType(),
               predicateNode.getExtendedDisplayNameLhs());
         setLhsField(obj);
      
         // Filters before selecting the stored operator, so that operator is searched for among
         // the allowed ones. treeObject still holds its earlier value here, which is null for a
         // new row, so no editor is built yet.
         filterOperatorList(obj);
         // If the stored operator is not in the filtered list, setOperatorList adds a warning.
         setOperatorList(predicateNode.getSearchOperator());
         treeObject = obj;
         // Child rows of an evalFields row do not report their field to root.
         if (!isEvalChild()) {
            root.notifyChange(obj);
         }
      }

      if (predicateNode.getRhsType().equals(RhsType.FIELD)) {
         // The cast assumes that a node whose RHS type is FIELD is a UITitleFilterRHSFieldNode.
         UITitleFilterRHSFieldNode rhsPred = (UITitleFilterRHSFieldNode) predicateNode;
         // The field box replaces the value editor in the RHS panel.
         rhsValuePanel.setWidget(rhsFldTxtBox);
         
         String xpathRhs = rhsPred.getFieldRhs();
         String sectionTypeRhs = rhsPred.getSectionTypeRhs();
         String displayNameRhs = rhsPred.getFieldRhsDisplayName();
         boolean isDisplayNameRhsEmpty = displayNameRhs == null || displayNameRhs.isEmpty();
         UIFieldType fieldTypeRhs = rhsPred.getFieldTypeRhs();
         
         // Returns early: the radios are not added and treeObjectRhs stays null. The NOT state is
         // set here because the common code at the end is skipped.
         if (rhsPred.isRightFieldDeleted() || isDisplayNameRhsEmpty) {

        	 isRHSValid = false;
            String invalidFieldMsg = myMessages.invalidField(isDisplayNameRhsEmpty 
                  ? sectionTypeRhs + " " + xpathRhs : displayNameRhs);
            root.addWarningMessage(invalidFieldMsg);
            rhsInvalidMessages.add(invalidFieldMsg);
            rhsFldTxtBox.addStyleName("pinkbox");
            notChkBox.setValue(isNot);
            notToggle.setDown(isNot);
            return;
         }
         
         // The RHS object reuses the node's LHS data type and complex type.
         treeObjectRhs = FieldTreeCreator.getFieldTreeObject(fieldTypeRhs, sectionTypeRhs, xpathRhs,
               displayNameRhs, predicateNode.getDataType(), predicateNode.getComplexType(),
               rhsPred.getExtendedDisplayNameRhs());
         // The radios are shown with the field option selected, matching the field box placed
         // above.
         switchRhs.add(rhsField);
         switchRhs.add(rhsValue);
         rhsField.setValue(true);
         setRhsField(treeObjectRhs);

      } else if (predicateNode.getRhsType().equals(RhsType.VALUE)) {
         // The cast assumes that a node whose RHS type is VALUE is a UITitleFilterValueNode.
         List<String> origValue = ((UITitleFilterValueNode) predicateNode).getValues();
         boolean isContentClassMissing = false;
         // Only the contentClassId field has its stored ids checked against the content class
         // cache.
         if ("contentClassId".equals(((UITitleFilterValueNode) predicateNode).getField())) {
        	 isContentClassMissing = isContentClassMissing(origValue);
        }
         // Builds the editor seeded with the stored values, then reads back what the editor
         // actually holds.
         resetDataValue(origValue);
         List<String> value = getValue();
         // A stored first value that is non-empty but was not kept by the editor, or a content
         // class id that is missing from the cache, makes the RHS invalid.
         boolean isOrigValueNotNull = origValue != null && !origValue.isEmpty() &&
               origValue.get(0) != null && !origValue.get(0).isEmpty();
         if (isOrigValueNotNull && (value.isEmpty()
               || value.get(0).isEmpty() || isContentClassMissing)) {

        	 isRHSValid = false;
        	 String invalidFieldMsg = myMessages.invalidValue(origValue.get(0), 
                   sectionType + " " + xpath);
            root.addWarningMessage(invalidFieldMsg);
            rhsInvalidMessages.add(invalidFieldMsg);
            // Puts the raw stored first value back so the user can see what failed to load.
            dataValue.setValues(origValue.get(0));
            // Walks five first-child levels down from the editor's first widget to reach the
            // element to mark pink; this depends on the DOM that editor builds.
            dataValue.getWidget(0).getElement().getFirstChildElement().getFirstChildElement().getFirstChildElement()
            .getFirstChildElement().getFirstChildElement().addClassName("pinkbox");
         }

      } else {
         // Any other RHS type gets an editor with no values.
         resetDataValue(new ArrayList<String>(0));
      }

      notChkBox.setValue(isNot);
      if (isNot) {
         notToggle.setDown(true);
      } else {
         notToggle.setDown(false);
      }
   }

   /**
    * Verify the criteria type exists for the content class IDs
    * 
    * @param origValue
    * @return true if a numeric content class ID is not found in the PMM cache
    */
   private boolean isContentClassMissing(List<String> origValue) {
      // Only all-digit entries are looked up. For example, ["12", "abc"] returns true only if id
      // "12" is not in the cache, and "abc" is skipped.
      boolean isContentClassMissing = false;
      for (String contentClass : origValue) {
         if (contentClass.matches("\\d+")
               && PMMFieldProvider.getContentClassById(contentClass) == null) {
            isContentClassMissing = true;
            break;
         }
      }
      return isContentClassMissing;
   }

   @SuppressWarnings({ "unchecked", "rawtypes" })
   private static ListBoxWidget<BaseOperator> createOperatorList() {
      // Static, so it ignores the operator provider and lists every BaseOperator value.
      ListBoxWidget<BaseOperator> list = new ListBoxWidget();
      list.addStyleName("condition-list");
      Collection<BaseOperator> operators = BaseOperator.values();
      for (BaseOperator operator : operators) {
         String strItem = operator.toString();
         list.addItem(myConstants.getString(strItem), operator);
      }
      return list;
   }

   /**
    * True for rows built by the two tree-object constructors with a non-null tree object.
    */
   public boolean isEvalChild() {
      return evalChild != null;
   }

   /**
    * Set the operator list selection.
    * Issue warning if cannot
    * @param operator
    */
   private void setOperatorList(BaseOperator operator) {
      operatorList.setSelectedItem(operator);
      // setSelectedItem leaves the index at -1 when the operator is not in the list, and that case
      // produces the warning.
      if (operatorList.getSelectedIndex() == -1) {
         root.addWarningMessage(myMessages.invalidOperator(operator.toString()));
      }
   }

   /**
    * Create the delete button.
    * @return
    */
   private Button createRemoveButton() {
      Button button = new Button();
      button.addClickHandler(new ClickHandler() {
         public void onClick(ClickEvent event) {
            // Removes the row from its parent list and then tells root that the row's field,
            // possibly null, is no longer used.
            if (canChangePredicateRow()) {
               parentList.removeItem(PredicateRow.this);
               root.notifyRemoval(treeObject);
            }
         }
      });
      button.setTitle(myConstants.removeCriteria());
      // The default GWT button style is swapped for the delete icon style.
      button.removeStyleName("gwt-Button");
      button.addStyleName("deletegroup_button_icon");
      
      return button;
   }

   private class OperatorListChangeHandler implements ChangeHandler {

      public void onChange(ChangeEvent event) {
         BaseOperator operator = operatorList.getSelectedItem();
         // Compared by identity with the full-rules EVALCHILDFIELDS constant.
         if (operator == RulesOperatorFull.EVALCHILDFIELDS) {

            // With no field chosen nothing happens, not even an editor reset.
            if (treeObject == null) {
               return;
            }
            // A field without a display name is treated as not existing: a warning is added and
            // the method returns without nesting rows or resetting the editor.
            if (treeObject.getSimpleDisplayName() == null || treeObject.getSimpleDisplayName().isEmpty()) {
               // Good place to check existence of the field.
               String asset = treeObject.getAssetType();
               String xpath = treeObject.getField();
               root.addWarningMessage(myMessages.invalidField(asset + " " + xpath));
               return;
            } else {
               // The child row takes this row's field and uses root as its container, so it gets
               // the limited operator set and the field's subtree.
               PredicateRow pred = new PredicateRow(root, treeObject);
               addChildRow(pred);
               setAddRowButtonVisible(true);
            }
         } else {
            // Any other operator drops the nested rows and hides the add button.
            clearChildPanel(false);
            setAddRowButtonVisible(false);
         }

         // Rebuilds the editor for the new operator, keeping the values already entered.
         resetDataValue(dataValue.getValues());
      }
   }

   private class RhsSwitchHandler implements ClickHandler {
      public void onClick(ClickEvent event) {
         // Only the panel content changes; dataValue keeps its values while hidden.
         if (rhsField.getValue()) {
            rhsValuePanel.setWidget(rhsFldTxtBox);
         } else {
            rhsValuePanel.setWidget(dataValue);
         }
      }
   }

   private void setOperatorProvider(BaseOperator operatorProvider) {
      this.operatorProvider = operatorProvider;
   }

   private BaseOperator getOperatorProvider() {
      return operatorProvider;
   }

   public boolean canChangePredicateRow() {
      boolean result = true;
      // A row nested in another PredicateRow can always change; otherwise root decides.
      if (parentList instanceof PredicateRow || root.canChangePredicateRow(this)) {
         result = true;
      } else {
         result = false;
      }
      return result;
   }

   /**
    * Verify all fields are either selected or entered.
    */
   public boolean validate() {
      // Warnings are cleared before the checks, so the stored invalid-field messages have to be
      // added again below.
      root.clearWarningMessages();
      
      // Each helper receives the result so far and returns it unchanged or false, so one failure
      // cannot be undone by a later check.
      boolean result = super.validate();
      result = validateLHSField(result);
      result = validateRHSField(result);
      return result;
   }

   /**
    * Check for RHS field validity if it is being used.
    * It is an error if selected, but not set.
    * @param valid
    * @return
    */
   private boolean validateRHSField(boolean valid) {
      boolean result = valid;
      // Field mode with no field chosen fails and marks the field box pink.
      if (rhsField.getValue() && "".equals(rhsFldTxtBox.getValue())) {
         rhsFldTxtBox.addStyleName("pinkbox");
         result = false;
      } else if (validateContentClass()) {
    	  // Content-class rows check the current values against the cache on every pass and
    	  // replace isRHSValid. This branch skips dataValue.validate and the stored RHS warnings.
    	  isRHSValid = !isContentClassMissing(dataValue.getValues());
    	  result = valid && isRHSValid;
      } else if (!isRHSValid) {
    	  // Adds the stored messages again because validate cleared the root's warnings.
    	  for (String invalidMessage : rhsInvalidMessages) {
    		  root.addWarningMessage(invalidMessage);
    	  }
    	  result = false;   
      } else if ((!rhsValue.isAttached() || rhsValue.getValue()) && !dataValue.validate()) {
         result = false;
      }
      return result;
   }

   private boolean validateContentClass() {
	   // True only for a loaded VALUE node on the contentClassId field; rows created blank never
	   // take this path.
	   return predicateNode != null 
			   && predicateNode.getRhsType().equals(RhsType.VALUE)
			   && "contentClassId".equals(((UITitleFilterValueNode)predicateNode).getField());
   }

   /**
    * Verify the LHS field is selected
    * @param valid
    * @return
    */
   private boolean validateLHSField(boolean valid) {
      boolean result = valid;
      if ("".equals(lhsFldTxtBox.getValue())) {
         lhsFldTxtBox.addStyleName("pinkbox");
         // In this branch the box is empty, so the expression is true and isLHSValid ends up true;
         // the stored LHS warnings are not added on later passes.
         isLHSValid = "".equals(lhsFldTxtBox.getValue());
         result = false;
      } else if (!isLHSValid) {
    	  for (String invalidMessage : lhsInvalidMessages) {
    		  root.addWarningMessage(invalidMessage);
    	  }
    	  result = false;  
      }
      return result;
   }

   public UIParamType getParamType() {
      BaseOperator operator = operatorList.getSelectedItem();
      // Multi-valued operators give LIST, and all others give VALUE.
      return operator.multiValued() ? UIParamType.LIST : UIParamType.VALUE;
   }

   /**
    * Returns the number of levels this predicate row is deep. Parent is 0.
    */
   public int getLevel() {
      // Counts this row and each ancestor reached through getParentList until null, then subtracts
      // one. A row whose getParentList is null returns 0, and a row directly below it returns 1.
      int count = 0;

      PredicateRowBase pred = this;
      while (pred != null) {
         count++;
         pred = pred.getParentList();
      }

      return count - 1;
   }

   /**
    * Update LHS field from the tree selection.
    * 
    * @param item - "" if null
    */
   public void updateFieldLhs(TreeItem item) {
      if (item != null) {
         IFieldTreeObject oldObj = treeObject;
         IFieldTreeObject itemObj = (IFieldTreeObject) item.getUserObject();
         if (oldObj != null) {
            UIDataType oldDT = oldObj.getDataType();
            UIDataType newDT = itemObj.getDataType();

            // A change of data type discards the RHS field and its cached selector, because the
            // typed tree no longer matches.
            if (!oldDT.equals(newDT)) {
               // datatype no longer matches the rhs field, clear it
               rhsFldTxtBox.setValue("");
               treeObjectRhs = null;
               rhsFieldSelector = null;
            }

            // Choosing a different PMM title field replaces the editor, so filterOperatorList
            // below carries over the new editor's values instead of the old ones.
            if (itemObj instanceof PMMTitleTreeObject
                  && !oldObj.equals(itemObj)) {
               // Reset the value widget
               dataValue = new SimpleRHSValueWidget(new ValueTextBox(new StringValidator()));
            }
         }
         
         // If the AssetType/field change, remove children
         if (oldObj != null
               && getChildCount() > 0
               && (!oldObj.getAssetType().equals(itemObj.getAssetType())
                     || !oldObj.getField().equals(itemObj.getField()))) {
            // The nested rows built for the old field are dropped, and the operator goes back to
            // the first entry before the list is rebuilt below.
            clearChildPanel(false);
            setAddRowButtonVisible(false);
            getOperatorList().setSelectedIndex(0);
         }
         lhsFldTxtBox.removeStyleName("pinkbox");
         setLhsField(itemObj);
         // treeObject is set before filterOperatorList so that resetDataValue builds the editor
         // for the new field.
         setLhsTreeObject(itemObj);
         filterOperatorList(itemObj);
         // Both flags go back to true. The stored message lists are kept, but they are only added
         // again while a flag is false.
         isLHSValid = true;
         isRHSValid = true;

         IFieldTreeObject userObj = (IFieldTreeObject) item.getUserObject(); 
         // Only rows that are not children of an evalFields row, and only when the field actually
         // changed, report the new field and the removal of the old one, which may be null.
         if (!isEvalChild() && (oldObj == null || !oldObj.equals(userObj)) ) {
            root.notifyChange(userObj);
            root.notifyRemoval(oldObj);
         }
      } else {
         // A null item clears the box text, the tooltip and treeObject; the RHS and the editor are
         // left unchanged.
         lhsFldTxtBox.setText(null);
         lhsFldTxtBox.setTitle(null);
         lhsFldTxtBox.setTitle(null);
         treeObject = null;
      }
   }

   /**
    * Update RHS field.
    * @param item
    */
   public void updateFieldRhs(TreeItem item) {
      if (item != null) {
         IFieldTreeObject itemObj = (IFieldTreeObject) item.getUserObject();
         // Picking a field clears the pink marking set by a failed load or validation.
         rhsFldTxtBox.removeStyleName("pinkbox");
         setRhsField(itemObj);
         setRhsTreeObject(itemObj);
      }
   }

   /**
    * Enabled if any required filed has information.
    */
   public boolean hasContents() {
      // Only the LHS box decides this; the operator and RHS are ignored.
      return !"".equals(lhsFldTxtBox.getValue());
   }

   public RHSValueWidget getDataValue() {
      return dataValue;
   }

   public ListBoxWidget<BaseOperator> getOperatorList() {
      return operatorList;
   }

   /**
    * Returns the RHS type for this predicate using the operator and switch handler
    * @return
    */
   public RhsType getRhsType() {
      // EVALCHILDFIELDS gives COMPLEX whatever the radios show.
      if (getOperatorList().getSelectedItem().equals(BaseOperator.EVALCHILDFIELDS)) {
         return RhsType.COMPLEX;
      } else if (rhsValue.getValue() || !rhsValue.isAttached()) {
         // Detached radios count as value mode, which covers rows whose operator or provider
         // offers no field option.
         return RhsType.VALUE;
      } else if (rhsField.getValue()) {
         return RhsType.FIELD;
      }
      // Reached only when neither radio is selected while they are attached.
      return RhsType.VALUE;
   }

   /**
    * Wrapper for the dataValue.getValues();
    * @return - list containing the single, or multiple values.
    */
   public List<String> getValue() {
      return dataValue.getValues();
   }

   public void setLhsField(IFieldTreeObject treeObj) {
      // The full display name becomes the text, and the extended display name becomes the tooltip.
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
      treeObject = xmlTreeObject;
   }

   public void setRhsTreeObject(IFieldTreeObject xmlTreeObject) {
      treeObjectRhs = xmlTreeObject;
   }

   public IFieldTreeObject getRhsTreeObject() {
      return treeObjectRhs;
   }

   public void setNot(boolean not) {
      // Only the check box is set. isNot reads it, and the toggle's pressed state is not changed
      // here.
      notChkBox.setValue(not);
   }

   public boolean isNot() {
      return notChkBox.getValue();
   }

   /**
    * An empty row will not be returned.
    * @return
    */
   public boolean isEmptyRow() {
      // Empty means no stored warnings, no LHS field, and editor values that are an empty list or
      // a single empty string, for example [""].
      return 
    		lhsInvalidMessages.isEmpty()
    		&& rhsInvalidMessages.isEmpty()
      		&& getLhsTreeObject() == null 
            && (dataValue.getValues() != null 
            && dataValue.getValues().isEmpty() 
            || dataValue.getValues().size() == 1 && dataValue.getValues().get(0).isEmpty());
   }

   /**
    * Build the panel holding the add criterion button.
    */
   protected Widget buildButtonPanel() {
      HorizontalPanel panel = new HorizontalPanel();

      // Assigned here and kept hidden until EVALCHILDFIELDS is chosen.
      addRow = getAddCriterionButton();

      setAddRowButtonVisible(false);
      panel.add(addRow);

      return panel;
   }

   /**
    * Contains the add criteria, operators, remove (X), children panel.
    * @return
    */
   private FlexTable createContainer() {
      FlexTable tableContainer = new FlexTable();
      // The first cell holds an empty label styled as indentation; the nested rows and the add
      // button sit in the second cell.
      tableContainer.setWidget(0, 0, new Label(""));
      tableContainer.getCellFormatter().setStyleName(0, 0, "eval-child-spacing");

      VerticalPanel rightSide = new VerticalPanel();
      rightSide.add(getChildrenPanel());
      rightSide.add(buildButtonPanel());
      tableContainer.setWidget(0, 1, rightSide);

      return tableContainer;
   }

   public void removeItem(PredicateRowBase item) {
      super.removeItem(item);

      // if it is empty, add back in an empty PredicateRow.
      if (getChildrenPanel().getWidgetCount() == 0) {
         // Removing the last child adds a fresh child for this row's field, so after removeItem
         // the panel always has at least one row.
         addChildRow(new PredicateRow(root, getLhsTreeObject()));
      }
   }

   public boolean areFieldsValid() {
      // Both sides must be valid; the flags come from loading, validation and field selection.
      return isLHSValid && isRHSValid;
   }

   /**
    * Button that adds a child criterion row for the selected field
    * @return
    */
   private Button getAddCriterionButton() {
      Button button = new Button(myConstants.buttonAddRow());
      button.setTitle(myConstants.addCriterion());
      button.addClickHandler(new ClickHandler() {
         public void onClick(ClickEvent event) {
            PredicateRow row = PredicateRow.this;
            // The field is read at click time, so each new child uses the field chosen at that
            // moment.
            IFieldTreeObject obj = row.getLhsTreeObject();
            
            addChildRow(new PredicateRow(root, obj));
         }
      });
      return button;
   }
}
