package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.model.search.TitleFilterOperator;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * A bracketed group of rows joined by one operator; clicking the label toggles AND/OR, and groups
 * nest up to maxLevels deep.
 */
public class PredicateList extends PredicateRowBase {
	private static final String BRACKET_STYLE = "bracket";
	private static final String PAD_PREDICATE_LIST_STYLE = "pad-predicate-list";

	private TitleFilterOperator listOperator;
	private LabelWidget label;
	private FlexTable container;
	private SimplePanel panel = new SimplePanel();
	/**
	 * Both constructors overwrite this default.
	 */
	private int maxLevels = 2;
	
	/**
	 * Root group: no parent list, so its level is 1 and it gets no padding.
	 */
	public PredicateList (CriteriaListingPanel parentContainer, int maxLevels) {
		super(parentContainer);
		setMaxLevels(maxLevels);
		container = createContainer();
		panel.setWidget(container);
		this.add(panel);
	}
	
	/**
	 * setMaxLevels and setParentList must run before createContainer, because buildButtonPanel
	 * reads both to decide whether a nested group may be added.
	 */
	public PredicateList (PredicateList parentList) {
		super (parentList.root);
		setMaxLevels(parentList.maxLevels);
		setParentList(parentList);
		container = createContainer();
		panel.setWidget(container);
		this.add(panel);
		panel.addStyleName (PAD_PREDICATE_LIST_STYLE);
	}
	
	private FlexTable createContainer () {	
		label = new LabelWidget();
		// The label must already exist, because setOperator writes its text.
		setOperator(TitleFilterOperator.AND);
		label.setStyleName("bracket-label");
		label.addClickHandler(getToggleImageListener());
		
		VerticalContainer labelContainer = new VerticalContainer();
		labelContainer.add(label);
		
		FlexTable tableContainer = new FlexTable();
		tableContainer.setWidget(0, 0, label);
		
		tableContainer.getCellFormatter().setStyleName(0, 0, BRACKET_STYLE);
		VerticalPanel rightSide = new VerticalPanel();
		rightSide.add(getChildrenPanel());
		rightSide.add(buildButtonPanel());
		tableContainer.setWidget(0, 1, rightSide);
		return tableContainer;
	}
	
	private ClickHandler getToggleImageListener () {
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Only AND and OR alternate; any other operator turns into AND.
				if (listOperator.equals(TitleFilterOperator.AND)) {
					setOperator(TitleFilterOperator.OR);
				} else {
					setOperator(TitleFilterOperator.AND);
				}
			}	
		};
	}
	
	public TitleFilterOperator getOperator () {
		return listOperator;
	}
	
	/**
	 * Sets this container's logical operator value ("and" or "or")
	 * @param op
	 */
	public void setOperator (TitleFilterOperator op) {
		listOperator = op;
		// Any operator other than AND is shown with the "or" text.
		if (listOperator.equals(TitleFilterOperator.AND)) {
			label.setText(myConstants.and());
			label.setTitle(myConstants.andTitle());
		} else {
			label.setText(myConstants.or());
			label.setTitle(myConstants.orTitle());
		}
	}
	

	/**
	 * Returns true if any rows equal the given tree object
	 * @param treeObject
	 * @return
	 */
	public boolean contains (IFieldTreeObject treeObject) {
		return predicateRowsWithTreeObject(treeObject) > 0;
	}
	
	/**
	 * Returns the number of rows that contain the given treeObject.  The rows
	 * may be anywhere, including inside of subgroups.
	 * @param treeObject
	 * @return
	 */
	public int predicateRowsWithTreeObject (IFieldTreeObject treeObject) {
		// A null treeObject never matches, so the count is 0.
		int count = 0;
		//For each row in the container
		for (Widget w : getChildrenPanel()) {
			// The children panel is expected to hold only PredicateRowBase rows; anything else
			// throws ClassCastException.
			PredicateRowBase row = (PredicateRowBase)w;
			//If the row is a predicate list, then recurse to the sub group
			if (row instanceof PredicateList) {
				count += ((PredicateList)row).predicateRowsWithTreeObject(treeObject);
			} else { //Otherwise		
				// Every row that is not a group is taken to be a PredicateRow.
				PredicateRow predRow = (PredicateRow)row;
				if (treeObject != null && treeObject.equals(predRow.getLhsTreeObject())) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Set the visibility of the and/or label.
	 * @param visible
	 */
	public void setOperatorVisible(boolean visible) {
		// Hiding the label also removes the bracket style from its cell.
		if (visible) {
			container.getCellFormatter().setStyleName(0, 0, BRACKET_STYLE);
  	    } else {
  	    	container.getCellFormatter().removeStyleName(0, 0, BRACKET_STYLE);
  	    }
    	label.setVisible(visible);
	}
	
	private Widget buildButtonPanel () {
		HorizontalPanel panel = new HorizontalPanel();
		panel.add(getAddCriterionButton());
		// Example: with maxLevels 2, the root (level 1) gets the "( )" button and a nested group
		// (level 2) does not, so nesting stops at two.
		if (getLevel() < maxLevels) {
			panel.add(getAddComplexButton());
		}
		return panel;
	}
	
	/**
	 * Counts this list plus each ancestor: the root is 1 and its child group is 2.
	 */
	private int getLevel () {
		int i = 1;
		for (PredicateRowBase node = parentList; node != null; node = node.getParentList()) {
			i++;
		}
		return i;
	}
	
	private Button getAddComplexButton () {
		Button button = new Button("( )");
		button.setTitle(myConstants.addComplexCriterion());
		
		button.addClickHandler(new ClickHandler () {

			@Override
			public void onClick(ClickEvent event) {
				// A new group starts with two rows and the opposite operator, so inside an AND it
				// is an OR.
				PredicateRow row1 = new PredicateRow(root);
				PredicateRow row2 = new PredicateRow(root);
				PredicateList list = new PredicateList(PredicateList.this);
				list.addChildRow(row1);
				list.addChildRow(row2);
				list.setOperator(getOperator().invert());
				addChildRow(list);

			}
			
		});
		return button;
	}
	
	private Button getAddCriterionButton () {
		Button button = new Button("+");
		button.setTitle(myConstants.addCriterion());
		button.addClickHandler(new ClickHandler () {
			@Override
			public void onClick(ClickEvent event) {			
				addChildRow(new PredicateRow(root));
			}	
		});
		return button;
	}
	
	/**
	 * Pushes the given predicate list as the new root of this group
	 * @param newRoot
	 */
	public void reroot (PredicateList newRoot) {
		// Takes over newRoot's operator and rows; the newRoot object itself is no longer
		// displayed.
		this.setOperator(newRoot.getOperator());
		this.setChildrenPanel(newRoot.getChildrenPanel());
		VerticalPanel rightSide = new VerticalPanel();
		rightSide.add(this.getChildrenPanel());
		// The button panel is rebuilt for this list's own level.
		rightSide.add(buildButtonPanel());
		container.setWidget(0, 1, rightSide);
		// Re-parents the moved rows, so later removeItem calls reach this list instead of the
		// discarded one.
		for (Widget w : this.getChildrenPanel()) {
			((PredicateRowBase)w).setParentList(this);
		}
	}
	
	@Override
	public void removeItem(PredicateRowBase item) {
		super.removeItem(item);
		//If this is the root and only a predicate list remains, replace this list with
		//whatever is in it.
		if (parentList == null && getChildrenPanel().getWidgetCount() == 1 
			&& getChildrenPanel().getWidget(0) instanceof PredicateList) {
			reroot((PredicateList)getChildrenPanel().getWidget(0));
		}
		//If this group is empty, then remove this group.
		if (getChildrenPanel().getWidgetCount() == 0 && parentList != null) {
			// An emptied subgroup removes itself from its parent, which may empty and remove the
			// parent in turn.
			parentList.removeItem(this);
		} else if (getChildrenPanel().getWidgetCount() == 0) { //Else if it's the root, create a default row (not a group)
			PredicateRow pr = new PredicateRow(root);
			addChildRow(pr);
		}
	}

	public void setMaxLevels(int maxLevels) {
		this.maxLevels = maxLevels;
	}

	public int getMaxLevels() {
		return maxLevels;
	}

}
