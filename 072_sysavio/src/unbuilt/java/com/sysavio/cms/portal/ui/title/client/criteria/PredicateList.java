/*
 * A node in a tree of criteria rows that joins its children with AND or OR. It builds a table that
 * starts hidden: the left cell holds a clickable bracket label showing the operator, and the right
 * cell holds the inherited children panel. Tree queries recurse through nested lists and skip rows
 * marked deleted. These queries count live rows, find where a field is used and switch bracket
 * visibility. The children, parentList, childrenPanel and myConstants members come from
 * PredicateRowBase.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class PredicateList extends PredicateRowBase {
    public static int OP_AND = 0;
    public static int OP_OR = 1;

    /**
     * Starts at 0, which is OP_AND, matching the and() text the label is created with.
     */
    private int listOperator;
    //LabelWidget for end bracket
    private LabelWidget label;



    private Widget container;


    public PredicateList() {
        super();
        container = createContainer();
        // Stays hidden until cleanUpOperatorListVisible or setOperatorListVisible shows it, so a
        // list with no live rows shows no bracket.
        container.setVisible(false);
        add(container);

    }

    /**
     * Runs from the constructor after super(), so childrenPanel already exists and label is
     * assigned before setOperator can be called.
     */
    protected FlexTable createContainer() {

        label = new LabelWidget(myConstants.and());
        label.setStyleName("bracket-label");

        label.addClickHandler(getToggleImageListener());

        VerticalContainer labelContainer = new VerticalContainer();

        labelContainer.add(label);

        FlexTable tableContainer = new FlexTable();

        tableContainer.setWidget(0, 0, label);
        tableContainer.getCellFormatter().setStyleName(0, 0, "bracket");

        tableContainer.setWidget(0, 1, childrenPanel);


        return tableContainer;
    }

    private ClickHandler getToggleImageListener() {
        return new ClickHandler() {
            public void onClick(ClickEvent event) {
                LabelWidget label = (LabelWidget) event.getSource();
                // Decides from the label text rather than listOperator: a label reading the and()
                // text switches listOperator to OP_OR and shows or(). Any other text switches it
                // to OP_AND.
                boolean and = label.getText().contains(myConstants.and());
                listOperator = and ? OP_OR : OP_AND;
                String s = and ? myConstants.or() : myConstants.and();
                label.setText(s);

            }
        };
    }

    public int getOperator() {
        return listOperator;
    }

    public void setOperator(int op) {
        listOperator = op;
        // Any value other than OP_AND shows the or() text.
        label.setText(listOperator == OP_AND ? myConstants.and() : myConstants.or());

    }

    public boolean validate() {
        boolean result = true;

        // Does not stop at the first failure, so every child's validate runs; a list with no
        // children passes.
        for (PredicateRowBase pr : children) {
            if (!pr.validate()) {
                result = false;
            }
        }

        return result;
    }

    /**
     * @return whether any non-deleted row in this list uses the given tree object
     */
    public boolean contains(IFieldTreeObject treeObject) {

        return predicateRowsWithTreeObject(treeObject) > 0;
    }

    /**
     * A child that is not a PredicateList is cast to PredicateRow. Example: rows A on field f, B
     * on f but deleted, and a nested list holding C on f give a count of 2. A null treeObject
     * counts nothing.
     */
    public int predicateRowsWithTreeObject(IFieldTreeObject treeObject) {
        int count = 0;
        for (PredicateRowBase row : children) {
            if (row instanceof PredicateList) {
                count += ((PredicateList) row).predicateRowsWithTreeObject(treeObject);
            } else {
                PredicateRow predRow = (PredicateRow) row;
                if (treeObject != null && !predRow.isDeleted() && treeObject.equals(predRow.getLhsTreeObject())) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Counts from the root, so this is true only when the whole tree has no live row.
     */
    public boolean treeIsEmpty() {
        PredicateList root = findRoot();

        return countChildren(root) == 0;
    }

    public void cleanUpOperatorListVisible() {
        PredicateList root = findRoot();

        cleanUpOperListVisibleRec(root);
    }

    private boolean cleanUpOperListVisibleRec(PredicateList rootNode) {
        boolean allClear = true;

        for (PredicateRowBase base : rootNode.children) {
            // The || only recurses for list children, and it does so for every one of them, so
            // each nested list gets its own visibility set. A list is clear when all its rows are
            // deleted and all its sublists are clear; an empty list counts as clear.
            if ((base instanceof PredicateRow && !((PredicateRow) base).isDeleted()) || (base instanceof PredicateList && !(cleanUpOperListVisibleRec((PredicateList) base)))) {
                allClear = false;
            }
        }

        rootNode.setOperatorListVisible(!allClear);

        return allClear;
    }

    /**
     * Follows parentList upward; the topmost node must be a PredicateList or the cast fails.
     */
    private PredicateList findRoot() {
        PredicateRowBase currList = this;
        while (currList.parentList != null) {
            currList = currList.parentList;
        }

        return (PredicateList) currList;
    }

    /**
     * Looks only at this list's own subtree, unlike treeIsEmpty.
     */
    public boolean isEmpty() {
        return countChildren(this) == 0;
    }

    public void setOperatorListVisible(boolean visible) {
        container.setVisible(visible);
    }

    private int countChildren(PredicateList list) {

        int foundChild = 0;
        for (PredicateRowBase item : list.getChildRowNodes()) {
            // Items that are neither a live row nor a list add nothing. For example, two live rows
            // plus a sublist holding one live row give 3.
            if (item instanceof PredicateRow && !((PredicateRow) item).isDeleted()) {
                foundChild++;
            } else if (item instanceof PredicateList) {
                foundChild += (countChildren((PredicateList) item));
            }
        }
        return foundChild;
    }
}
