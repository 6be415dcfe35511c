/*
 * Builds one editable condition row of a search criteria tree. The row holds a NOT check box, a
 * read-only field box that opens the field selector, an operator list, a value widget, a
 * case-insensitive check box and group, add and remove buttons. Picking a field goes through
 * getSelectHandler to updateField. That narrows the operator list to the field's operators and
 * rebuilds the value widget through RHSWidgetFactory, keeping values already entered. The row asks
 * the listing panel it was built with before the field changes or the row is removed, and reports
 * field changes and removals back to it. A row built with a tree item is an eval-child row limited
 * to that item's asset subtree.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasMouseOutHandlers;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.data.RHSValueWidget;
import com.sysavio.cms.portal.ui.title.client.criteria.data.RHSWidgetFactory;
import com.sysavio.cms.portal.ui.title.client.criteria.data.SimpleRHSValueWidget;
import com.sysavio.cms.portal.ui.title.client.criteria.data.ValueTextBox;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.StringValidator;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.search.ParamType;
import com.sysavio.cms.portal.ui.title.client.model.search.RulesOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.SearchOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.TitleOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.Collection;
import java.util.List;

/**
 * Handles its own mouse over and mouse out events, registered in putUiTogther, so the action
 * buttons appear only while the pointer is over the row.
 */
public class PredicateRow extends PredicateRowBase implements
        MouseOverHandler, MouseOutHandler, HasMouseOverHandlers, HasMouseOutHandlers
{        
    /**
     * Shared by the NOT container, the case check box and the case check box container so the
     * labels line up.
     */
    private static final String PREDICATE_LABEL_STYLE = "predicate-label";

    /**
     * Decides which operators a field offers and whether asset nodes may be picked. It is taken
     * from the listing panel, and eval-child rows replace it with a TitleOperator.
     */
    private SearchOperator searchOperator;

    /** Row action buttons: add group, add sibling row, remove row */
    private ButtonWidget btnParen, btnAdd, btnDelete;
            
    /**
     * Filled with every operator at creation, then narrowed by filterOperatorList whenever a field
     * is chosen.
     */
    private ListBoxWidget<SearchOperator> operatorList;
    
    private TextBoxWidget lhsFldTxtBox;

    /**
     * Replaced whenever the field or operator changes; resetDataValue sets it and rhsContainer
     * together so the displayed widget is always the current one.
     */
    private RHSValueWidget dataValue;
    private SimpleContainer rhsContainer = new SimpleContainer();
    
    /**
     * Listing panel that owns the whole tree; it is consulted before changes and told about field
     * changes and removals.
     */
    private CriteriaListingPanel root;

    /**
     * Field chosen for the left side. While it is null, resetDataValue does nothing and choosing
     * EVALCHILDFIELDS adds no child.
     */
    private IFieldTreeObject treeObject;
    
    private CheckBoxWidget ignoreCaseChkBox;

    /**
     * Set by setDeleted. validate skips its own field and value checks for a deleted row, and
     * isFirstRow passes over deleted rows.
     */
    private boolean isDeleted;
    
    /** Holds parenthesized sibling groups added from this row */
    private VerticalContainer siblingContainer = new VerticalContainer();
    
    /**
     * Nesting limit for the group button, which shows only while getLevel() is below it. With the
     * default 2, a row at level 1 shows the button and a row at level 2 does not.
     */
    private int maxLevels = 2;
    
    /** This is the root element 
     */
    private TreeItem evalChild;    
    
    /**
     * Read through isNot and restored by setPredicate or setNot.
     */
    private CheckBoxWidget notChkBox;

    /**
     * Labels are looked up by key; operator labels use each operator's toString as the key.
     */
    private static final TitleConstants myConstants = 
        (TitleConstants)GWT.create(TitleConstants.class);


    /**
     * The search operator is copied from the panel before putUiTogther, so every widget exists
     * before any other method runs.
     */
    public PredicateRow(CriteriaListingPanel parentContainer) {
        this.root = parentContainer;
        isDeleted = false;
        
        setSearchOperator(parentContainer.getSearchOperator());
        putUiTogther();
    }

    /**
     * The this(...) call builds the widgets with the panel's operator first; the operator is then
     * switched to TitleOperator. The cloned subtree is what the selector shows when the field box
     * is clicked.
     */
    public PredicateRow(CriteriaListingPanel parentContainer, TreeItem treeItem) {
    	this(parentContainer);
        evalChild = TreeCreator.cloneRootAssetType(treeItem);
        setSearchOperator(new TitleOperator());
    }

    /**
     * Refills the list with the operators allowed for obj and restores the previous selection only
     * if it is still offered. The value widget is then rebuilt with the old values, using the
     * treeObject current at the time of the call.
     */
    private void filterOperatorList(IFieldTreeObject obj) {
        SearchOperator selectedItem = operatorList.getSelectedItem();
        boolean newListContainsSI = false;
        operatorList.clear();

        SearchOperator sop = getSearchOperator();
        List<SearchOperator> operators = sop.getOperators(obj);
        
        for (SearchOperator operator : operators) {
            String strItem = operator.toString();   
            operatorList.addItem(myConstants.getString(strItem), operator);            
            if(selectedItem != null && operator.equals(selectedItem)) {
                newListContainsSI = true;
            }
        }
        
        if (newListContainsSI) { 
            operatorList.setSelectedItem(selectedItem);
        }

        // Rebuild the value widget, keeping the values already entered
        resetDataValue(dataValue.getValues());
    }
    
    /**
     * Creates the widgets, lays them out left to right in display order, then adds the
     * sibling-group container and the createContainer result below the row.
     */
    public void putUiTogther() {            
        lhsFldTxtBox = new TextBoxWidget();
        // Placeholder value box that validates as a string until a field picks a specific widget.
        dataValue = new SimpleRHSValueWidget(new ValueTextBox(new StringValidator()));
        rhsContainer.setWidget(dataValue);
        operatorList = createOperatorList();
        operatorList.addChangeHandler(getOperatorListChangeHandler());

        ignoreCaseChkBox = new CheckBoxWidget();
        ignoreCaseChkBox.setText(myConstants.caseInsensitive());
        
        ignoreCaseChkBox.setVisible(false);
        ignoreCaseChkBox.addStyleName(PREDICATE_LABEL_STYLE);

        notChkBox = new CheckBoxWidget();
        notChkBox.setText(myConstants.not());
        
        btnParen = createParenButton();
        btnAdd = createAddButton();
        btnDelete = createRemoveButton();
        
        // Read-only so that a field can only be chosen through the selector popup.
        lhsFldTxtBox.setReadOnly(true);
        lhsFldTxtBox.addStyleName("black-txt");
    
        lhsFldTxtBox.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {  
                // The popup opens at the box's position only if the panel allows a change. It
                // receives the current field and the eval-child subtree, so eval-child rows browse
                // only their own asset.
                if (canChangePredicateRow()) {                    
                    int x = lhsFldTxtBox.getAbsoluteLeft();
                    int y = lhsFldTxtBox.getAbsoluteTop();                
                    getXmlSelection().show(x, y, treeObject, getSelectHandler(),
                    		evalChild);               
                }
            }
        });
        
        HorizontalContainer horPanel = new HorizontalContainer();
        horPanel.setSpacing(3);
         
        SimpleContainer chkBoxContainer =  new SimpleContainer();
        chkBoxContainer.setWidget(notChkBox);
        chkBoxContainer.addStyleName(PREDICATE_LABEL_STYLE);
        horPanel.add(chkBoxContainer);
        horPanel.setCellVerticalAlignment(chkBoxContainer, ALIGN_TOP);
        
        horPanel.add(lhsFldTxtBox);
        horPanel.setCellVerticalAlignment(lhsFldTxtBox, ALIGN_TOP);
        horPanel.add(operatorList);
        horPanel.setCellVerticalAlignment(operatorList, ALIGN_TOP);
        horPanel.add(rhsContainer);
        horPanel.setCellVerticalAlignment(rhsContainer, ALIGN_TOP);
        
        SimpleContainer caseChkBoxContainer = new SimpleContainer();
        caseChkBoxContainer.setWidget(ignoreCaseChkBox);
        caseChkBoxContainer.addStyleName(PREDICATE_LABEL_STYLE);
        
        horPanel.add(caseChkBoxContainer);
        horPanel.setCellVerticalAlignment(caseChkBoxContainer, ALIGN_TOP);
        horPanel.add(btnParen);
        horPanel.setCellVerticalAlignment(btnParen, ALIGN_TOP);
        horPanel.add(btnAdd);
        horPanel.setCellVerticalAlignment(btnAdd, ALIGN_TOP);
        horPanel.add(btnDelete);        
        horPanel.setCellVerticalAlignment(btnDelete, ALIGN_TOP);
        
        // No field yet; this keeps resetDataValue from replacing the placeholder value widget.
        treeObject = null;         
        
        add(horPanel);
        
        // add a container to hold parenthesized sibling groups (if there are any)        
        add(siblingContainer);       
        addMouseOverHandler(this);
        addMouseOutHandler(this);
        // With false, the && short-circuits isFirstRow and getLevel, so this works before the row
        // has any parent.
        setRowEnabled(false);

        add(createContainer());
    }
    
    /**
     * Asks RHSWidgetFactory for a widget that fits the field and the selected operator, prefilled
     * with values. The call is skipped while no field is chosen.
     */
    private void resetDataValue(List<String> values) {
        if (treeObject == null) {
            return;
        }
        SearchOperator operator = operatorList.getSelectedItem();
        dataValue = RHSWidgetFactory.getRHSWidgets(treeObject, operator, values);
        rhsContainer.setWidget(dataValue);
    }

    /**
     * EVALCHILDFIELDS adds a nested eval-child row for the current field's asset and path. Any
     * other choice drops the nested rows, rebuilds the value widget for the new operator and
     * recomputes whether the case box shows.
     */
    private ChangeHandler getOperatorListChangeHandler() {
        return new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {                
                if (operatorList.getSelectedItem() == RulesOperator.EVALCHILDFIELDS) {
                
                   if (treeObject == null) {
                       return;
                   }
                   String asset = treeObject.getAssetType();
                   String xpath = treeObject.getField();

                   // need to find a mechanism to prevent this from occuring more than once.
                   TreeItem item = getXmlSelection().findItem(asset, xpath);
                   // The nested row gets the same panel and the selector's item for this field, so
                   // its field picker is confined to that asset.
                   PredicateRow pred = new PredicateRow(root, item);

                   addChildRow(pred);

                } else {
                
                    // Remove child(ren)
                    for (PredicateRowBase row : children) {                
                        childrenPanel.remove(row);
                    }                
                    children.clear();
                
                    SearchOperator op = operatorList.getSelectedItem();
                    // A null type makes isItemString false, so the case box hides when no field is
                    // chosen.
                    UIFieldDataType dataType = (treeObject == null) ? null : treeObject.getDataType();

                    resetDataValue(dataValue.getValues());
                    setIgnoreCaseVisibility(isSensitiveVisible(dataType, op));
                }
            }
        };        
    }    

    /**
     * Each call returns a new handler. A chosen item goes to updateField, and asset nodes are
     * refused unless the row's search operator allows assets.
     */
    public XmlSelectionHandler getSelectHandler() {
        return new XmlSelectionHandler() {

            @Override
            public void onXmlSelection(TreeItem item) {
                PredicateRow.this.updateField(item);
            }

            @Override
            public boolean isSelectable(TreeItem item) {
               IFieldTreeObject tree = (IFieldTreeObject)item.getUserObject();
                
               if ((tree instanceof AssetTreeObject) 
                   && !PredicateRow.this.getSearchOperator().allowsAssets()) 
               {
                  return false;
               }
               
               return true;
            }
        };
    }

    /**
     * Delete follows enabled directly. Add shows only on the first undeleted row of its parent,
     * and the group button only while the row is shallower than maxLevels.
     */
    private void setRowEnabled(boolean enabled) {
        btnDelete.setVisible(enabled);
        btnAdd.setVisible(enabled && isFirstRow());
        btnParen.setVisible(enabled && getLevel() < maxLevels);
    }

    /**
     * Loads a saved condition. It finds the field object by section type and path, fills the field
     * box, narrows the operator list, selects the saved operator and sets case visibility, then
     * builds the value widget with the saved values.
     */
    public void setPredicate(UITitleFilterValueNode predicate) {
        String sectionType = predicate.getSectionType();
        String xpath = predicate.getField();
        SearchOperator searchOp = predicate.getSearchOperator();
        boolean isIgnoreCase = predicate.isIgnoreCase();
        boolean isNot = predicate.isNot();
        
        IFieldTreeObject obj = getXmlSelection().findObject(sectionType, xpath);
        
        setLhsField(obj.getFullDisplayName());
        
        filterOperatorList(obj);
        setOperatorList(predicate.getSearchOperator());            
        setIgnoreCaseVisibility(isSensitiveVisible(obj.getDataType(), searchOp));

        // This must precede resetDataValue, which does nothing while treeObject is null. The
        // filterOperatorList call above still used the previous treeObject.
        treeObject = obj;
                        
        resetDataValue(predicate.getValues());          
        ignoreCaseChkBox.setValue(isIgnoreCase);
        notChkBox.setValue(isNot);
        // Only rows outside an eval-child subtree report their field to the panel.
        if (!isEvalChild()) {
            TreeItem item = getXmlSelection().findItem(sectionType, xpath);
            root.notifyChange(item, null);
        }       
    }

    /**
     * True only for a string field with an operator other than ISEMPTY. For example, a string
     * field with ISEMPTY hides the box, and so does a non-string or null type.
     */
    private boolean isSensitiveVisible(UIFieldDataType type, SearchOperator op)
    {
        return (isItemString(type)) 
               && !(op.equals(SearchOperator.ISEMPTY));
    }
    
    /**
     * The name match ignores case, so a type named "String" also counts.
     */
    private boolean isItemString(UIFieldDataType dataType) {
        return ((dataType != null) 
                && dataType.getName().equalsIgnoreCase("string"));
    }
    
    /**
     * Starting list with every operator, used before any field narrows it.
     */
    private static ListBoxWidget<SearchOperator> createOperatorList()
    {
        ListBoxWidget<SearchOperator> list = new ListBoxWidget<SearchOperator>();
        list.addStyleName("condition-list");
        
        Collection<SearchOperator> operators = SearchOperator.values();
        
        for (SearchOperator oper : operators) {
            String strItem = oper.toString();                
            list.addItem(myConstants.getString(strItem), oper);            
        }

        return list;
    }

    /**
     * The group is displayed under this row but linked to this row's parent list and recorded
     * among that parent's child nodes. In the tree it is a sibling of this row.
     */
    public void addSibling(PredicateList sibling) {
    	
    	siblingContainer.add(sibling);
    	sibling.setParentList(getParentList());
    	getParentList().getChildRowNodes().add(sibling);    	 
    }

    public boolean isEvalChild() {
    	return (evalChild != null);
    }
    
    public void setEvalChild(TreeItem evalChild) {
		this.evalChild = evalChild;
	}

	private void setOperatorList(SearchOperator operator)
    {
        operatorList.setSelectedItem(operator);
    }

    /**
     * The ( ) button creates a group of two empty rows, gives both this row's nesting limit and
     * attaches the group as a sibling.
     */
    private ButtonWidget createParenButton() 
    {
        ButtonWidget button = new ButtonWidget("( )", 
             new ClickHandler() 
             {
                 public void onClick(ClickEvent event) 
                 {
                	 
                	PredicateRow row1 = new PredicateRow(root);
                	PredicateRow row2 = new PredicateRow(root);
                	PredicateList list = new PredicateList();
                    list.addChildRow(row1);
                    list.addChildRow(row2);
                 
                    row1.setMaxLevels(getMaxLevels());
                    row2.setMaxLevels(getMaxLevels());
                    addSibling(list);
                 }
             });
                       
        button.setTitle(myConstants.addChildCriteria());
        button.addStyleDependentName("action-button");
        return button;
    }    
        
    /**
     * The clicked button is passed on so addNewRow can find its row from the widget hierarchy.
     */
    private ButtonWidget createAddButton() 
    {
        ButtonWidget button = new ButtonWidget("+",  
                new ClickHandler() 
                {
                    public void onClick(ClickEvent event) 
                    {
                    	
                       ButtonWidget button = (ButtonWidget)event.getSource();
                       addNewRow(button);                    
                    }
                 });
             
        button.addStyleDependentName("action-button");
        button.setTitle(myConstants.addSiblingCriteria());
        return button;
    }

	/**
	 * The row is the button's grandparent, since the button sits in the horizontal container added
	 * directly to the row. For an eval-child row the parent is itself a PredicateRow, and its
	 * field supplies the asset and path for the new row's subtree. The new row keeps maxLevels and
	 * joins the same parent.
	 */
	private void addNewRow(ButtonWidget button) {

        PredicateRow predicate = (PredicateRow)button.getParent().getParent();
        PredicateRowBase list = predicate.getParentList();

        PredicateRow newRow;

        if (predicate.isEvalChild()) {
	   	    PredicateRow  row = (PredicateRow)list;
	   	    IFieldTreeObject obj = row.getLhsTreeObject();	  	    
	   	    
	   	   TreeItem item = row.getXmlSelection().findItem(obj.getAssetType(), obj.getField());
	   	   newRow = new PredicateRow(root, item);
	   	   
        } else {
           newRow = (new PredicateRow(root));
        }        
        
        newRow.setMaxLevels(getMaxLevels());
        list.addChildRow(newRow);
	}
    
    /**
     * Once the panel allows it, the row is emptied except for its sibling groups and its nested
     * rows are removed. A PredicateList parent then tidies its operator lists and, if it is now
     * empty, shows the panel's add button again. Last, the panel is told the field is no longer
     * used.
     */
    private ButtonWidget createRemoveButton() 
    {    	
        ButtonWidget button = new ButtonWidget("-", 
                new ClickHandler() 
                {
                    public void onClick(ClickEvent event) 
                    {
                    	if (canChangePredicateRow()) {

                                PredicateRow.this.setDeleted();
                                
                                // Remove any children
                                for (PredicateRowBase row : children) 
                                {                
                                    childrenPanel.remove(row);
                                }
                                children.clear();
                                
                                if (parentList instanceof PredicateList) {
                                	
                                	PredicateList parent = (PredicateList)parentList;
                                	
                                	parent.cleanUpOperatorListVisible();
                                	
                                	if (parent.treeIsEmpty()) {
                                		root.setAddButtonVisible(true);                                	
                                	}
                                }
                                root.notifyRemoval(treeObject);
                    	}
                    }                    
                });
                
        button.setTitle(myConstants.removeCriteria());
        button.addStyleDependentName("action-button");
        return button;
    }    
    
    /**
     * One selector comes from the panel class and is shared by all rows.
     */
    public FieldSelector getXmlSelection() {
        return CriteriaListingPanel.getXmlSelection();
    }

    private void setSearchOperator(SearchOperator searchOperator) {
    	this.searchOperator = searchOperator;
    }
        
    private SearchOperator getSearchOperator() {
       return searchOperator;
    }
    
    /**
     * Warnings are cleared first. Rows nested directly in another row, as eval children are, may
     * always change; others defer to the panel.
     */
    public boolean canChangePredicateRow() {

        root.clearWarningMessages();
        
        if (parentList instanceof PredicateRow) {
            return true;
        } else {
            boolean result = true;

            if (!root.canChangePredicateRow(this)) {
                result = false;
            }
            return result;
        }
    }

    /**
     * Shows the buttons the row allows while hovered.
     */
    public void onMouseOver(MouseOverEvent event) {
       setRowEnabled(true);
    }

    /**
     * Hides all three action buttons when the pointer leaves.
     */
    public void onMouseOut(MouseOutEvent event) {
        setRowEnabled(false);
    }    

    /**
     * Registered on the row's DOM element, since the row both raises and handles these events.
     */
    @Override
    public HandlerRegistration addMouseOutHandler(MouseOutHandler handler) {
    	return addDomHandler(handler, MouseOutEvent.getType());       
    }

    @Override
    public HandlerRegistration addMouseOverHandler(MouseOverHandler handler) {
    	return addDomHandler(handler, MouseOverEvent.getType());           
    }

    /**
     * Every child is validated first so each marks its own errors. An undeleted row then fails if
     * its field box is empty, which also turns the box pink, or if its value widget fails;
     * updateField removes the pink style.
     */
    @Override
    public boolean validate() 
    {
        boolean result = true;
        
        for (PredicateRowBase pr : children) {        	        
        	if (!pr.validate()) {
        		result = false;
        	}
        }
                 
        if (!isDeleted() && lhsFldTxtBox.getValue().equals("")) {
           
            lhsFldTxtBox.addStyleName("pinkbox");                                                                        
            
            result = false;
        }
        
        if (!isDeleted() && !dataValue.validate()) {
            result = false;
        }
        
        return result;
     }

    /**
     * Multi-valued operators send their values as a LIST and the others as a single VALUE.
     */
    public ParamType getParamType()
    {

        SearchOperator operator = operatorList.getSelectedItem();
        
        return operator.multiValued() ? ParamType.LIST : ParamType.VALUE;
    }
    
    /**
     * Counts parent links up to the top. A row with no parent is level 0, and a row whose parent
     * has no parent is level 1.
     */
    public int getLevel() 
    {
        int i = 0;
        PredicateRowBase node = this;
        
        while (node != null) {
            node = node.getParentList();
            i++;
        }
        
        return i - 1;
    }

    /**
     * Walks the parent's child nodes in order and is true only if this row is the first
     * PredicateRow that is not deleted; groups are skipped. For children [deleted row A, group G,
     * row B, row C], B is first.
     */
    public boolean isFirstRow() {
    	
    	PredicateRowBase firstUndeleted = null;
    	
    	for (PredicateRowBase base : getParentList().getChildRowNodes()) {
    		
    		if (base instanceof PredicateRow) {
    			
    			PredicateRow row = (PredicateRow)base;
    			
    			if (!((PredicateRow)base).isDeleted) {
    				firstUndeleted = row;
    				break;
    			}
    			
    		}
    	}
    	
        return (this == firstUndeleted);
    }     

	/**
	 * Applies a field picked in the selector. It clears the error style, shows the field's full
	 * name, stores the field, narrows the operators and recomputes whether the case box shows.
	 */
	public void updateField(TreeItem item) {
		
		IFieldTreeObject oldObj = treeObject;
        IFieldTreeObject itemObj = (IFieldTreeObject)item.getUserObject();
		
        lhsFldTxtBox.removeStyleName("pinkbox");
        
        setLhsField(itemObj.getFullDisplayName());
        setLhsTreeObject(itemObj);
        filterOperatorList(itemObj);
        setIgnoreCaseVisibility(
        	isSensitiveVisible(itemObj.getDataType(),  
        	                   operatorList.getSelectedItem()));
        
        Object userObj = item.getUserObject();
        // The panel is told only when the field actually differs; the old field is passed so the
        // replaced one can be accounted for.
        if (!isEvalChild() && (oldObj == null || !oldObj.equals(userObj))) {
            root.notifyChange(item, oldObj);
        }
	}
        
    /**
     * A row counts as filled once a field name is shown.
     */
    public boolean hasContents() {
        return !lhsFldTxtBox.getValue().equals("");
    }
            
    public RHSValueWidget getDataValue() {
        return dataValue;
    }
    
    public ListBoxWidget<SearchOperator> getOperatorList()
    {
        return operatorList;
    }
    
    public List<String> getValue() 
    {        
       return dataValue.getValues();
    }
    
    public void setLhsField(String s) {
       lhsFldTxtBox.setText(s);
       lhsFldTxtBox.setTitle(s);
    }
    
    public String getLhsField() {
       return lhsFldTxtBox.getText();
    }
    
    public IFieldTreeObject getLhsTreeObject() {
        return treeObject;
    }
    
    public void setLhsTreeObject(IFieldTreeObject xmlTreeObject) {
        treeObject = xmlTreeObject;
    }    
    
    /**
     * Removes the row's own widgets but puts the sibling container back, since those groups belong
     * to the parent list and must stay visible.
     */
    public void setDeleted() {
    	clear();    
    	add(siblingContainer);
        isDeleted = true;
    }
    
    public boolean isDeleted() {
    	return isDeleted;
    }
    
    public void setMaxLevels(int maxLevels) {
        this.maxLevels = maxLevels;
    }
    
    public int getMaxLevels() {
        return maxLevels;
    }
    
    /**
     * True only when the selected operator takes a right-hand value and the box is ticked; whether
     * the box is visible is not checked.
     */
    public boolean isIgnoreCase() {
       return getOperatorList().getSelectedItem().hasRightSide()
             && ignoreCaseChkBox.getValue();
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
}
