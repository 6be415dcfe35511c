package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.I18nTitleConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.model.search.TitleFilterOperator;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ToggleButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * this is a recursive graphical representation of List Of PredicateList/PredicateRows
 * At each level the operator is shown next to its children, nested lists are indented.
 * The root node is itself simply a PredicateList, so creating or deleting rows
 * needs no special case (deleting the last row ends up putting a row in)
 *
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

    private ToggleButtonWidget tg;

    /** The constants. */
    private I18nTitleConstants constants = new I18nTitleConstants();
    
    /**
     * this is called at the root, and will really build a container, not a row
     *
     * @param parentContainer
     * @param maxLevels
     */
    public PredicateList(CriteriaListingPanel parentContainer, int maxLevels) {
        // parentList stays null here, which is what removeItem and getLevel treat as the root.
        super(parentContainer);
        setMaxLevels(maxLevels);
        container = createContainer();
        panel.setWidget(container);
        this.add(panel);
    }

    /**
     * a new PredicateList, this will create a complex indented row
     *
     * @param parentList
     */
    public PredicateList(PredicateList parentList) {
        super(parentList.root);
        // setParentList must run before createContainer, because buildButtonPanel calls getLevel,
        // which walks parentList. Otherwise a nested list would be sized as the root.
        setMaxLevels(parentList.maxLevels);
        setParentList(parentList);
        container = createContainer();
        panel.setWidget(container);
        this.add(panel);
        // Only nested lists get this padding, which produces the indentation per level.
        panel.addStyleName(PAD_PREDICATE_LIST_STYLE);
    }

    /**
     * this creates and styles container.
     *
     * @return container
     */
    private FlexTable createContainer() {
        // create the 2 element structure
        label = new LabelWidget();
        // tg must exist before setOperator, because setOperator updates both the label and the
        // toggle.
        tg = new ToggleButtonWidget(constants.and(), constants.or());
        setOperator(TitleFilterOperator.AND);
        label.setStyleName("bracket-label");
        VerticalContainer labelContainer = new VerticalContainer();
        tg.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The toggle flips its own state on click. setOperator then sets it explicitly, so
                // that down always means OR.
                if (listOperator.equals(TitleFilterOperator.AND)) {
                    setOperator(TitleFilterOperator.OR);
                } else {
                    setOperator(TitleFilterOperator.AND);
                }
            }
        });
        labelContainer.add(tg);

        FlexTable tableContainer = new FlexTable();
        // default style as we assume visible.
        tableContainer.setWidget(0, 0, tg);
        tableContainer.getCellFormatter().setStyleName(0, 0, BRACKET_STYLE);
        VerticalPanel rightSide = new VerticalPanel();
        rightSide.add(getChildrenPanel());
        rightSide.add(buildButtonPanel());
        tableContainer.setWidget(0, 1, rightSide);
        return tableContainer;
    }

    /**
     * Gets the operator.
     *
     * @return the operator
     */
    public TitleFilterOperator getOperator() {
        return listOperator;
    }

    /**
     * Sets the operator.
     *
     * @param op the new operator
     */
    public void setOperator(TitleFilterOperator op) {
        listOperator = op;
        // A null operator throws here.
        if (listOperator.equals(TitleFilterOperator.AND)) {
            label.setText(myConstants.and());
            label.setTitle(myConstants.andTitle());
            tg.setDown(false);
        } else {
            label.setText(myConstants.or());
            label.setTitle(myConstants.orTitle());
            tg.setDown(true);
        }
    }
    
    /**
     * Contains.
     *
     * @param treeObject the tree object
     * @return true, if successful
     */
    public boolean contains(IFieldTreeObject treeObject) {
        // True if any row anywhere in the subtree, including nested lists, uses this tree object.
        return predicateRowsWithTreeObject(treeObject) > 0;
    }
    
    /**
     * Predicate rows with tree object.
     *
     * @param treeObject the tree object
     * @return the int
     */
    public int predicateRowsWithTreeObject(IFieldTreeObject treeObject) {
        int count = 0;
        for (Widget w : getChildrenPanel()) {
            // Every child must be a PredicateRowBase, and any child that is not a PredicateList
            // must be a PredicateRow. Anything else throws ClassCastException.
            PredicateRowBase row = (PredicateRowBase) w;
            if (row instanceof PredicateList) {
                count += ((PredicateList) row).predicateRowsWithTreeObject(treeObject);
            } else {
                PredicateRow predRow = (PredicateRow) row;
                // A null treeObject never matches, so the count is then 0.
                if(treeObject != null && treeObject.equals(predRow.getLhsTreeObject())){
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Set visible - the label associated with and or
     *
     * @param visible
     */
    public void setOperatorVisible(boolean visible) {
        if (visible) {
            container.getCellFormatter().setStyleName(0, 0, BRACKET_STYLE);
        } else {
            container.getCellFormatter().removeStyleName(0, 0, BRACKET_STYLE);
        }
        label.setVisible(visible);
    }

    private Widget buildButtonPanel() {
        HorizontalPanel panel = new HorizontalPanel();
        panel.addStyleName("cms_button_container");
        panel.add(getAddCriterionButton());
        // With maxLevels 2, the root is level 1 and shows the group button. A list nested in it is
        // level 2 and does not, so groups nest only one deep.
        if (getLevel() < maxLevels) {
            panel.add(getAddComplexButton());
        }
        return panel;
    }

    /**
     * root starts with 1, not 0 (subtly false as root has container, but it works)
     *
     * @return level
     */
    private int getLevel() {
        // The root returns 1, because the loop does not run. A list whose parent is the root runs
        // the loop once and returns 2.
        int i = 1;
        PredicateRowBase node = parentList;
        while (node != null) {
            node = node.getParentList();
            i++;
        }
        return i;
    }

    private Button getAddComplexButton() {
        Button button = new Button(constants.addGroup());
        button.setTitle(myConstants.addComplexCriterion());
        button.removeStyleName("gwt-Button");
        button.addStyleName("ebBtn");
        button.addStyleName("addgroup_button_icon");
        button.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                PredicateRow row1 = new PredicateRow(root);
                PredicateRow row2 = new PredicateRow(root);
                PredicateList list = new PredicateList(PredicateList.this);
                // the new group starts with two rows and the opposite operator
                list.addChildRow(row1);
                list.addChildRow(row2);
                // The new group starts with two rows and the opposite operator. For example, an OR
                // group is added inside an AND list.
                list.setOperator(getOperator().invert());
                addChildRow(list);
            }
        });
        return button;
    }

    private Button getAddCriterionButton() {
        Button button = new Button(constants.addRow());
        button.setTitle(myConstants.addCriterion());
        button.removeStyleName("gwt-Button");
        button.addStyleName("ebBtn");
        button.addStyleName("addrow_button_icon");
        button.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                addChildRow(new PredicateRow(root));
            }
        });
        return button;
    }

    /**
     * this makes this list container look like a given list, it transplants operator and children to this object
     * once this is done, you should delete the one that was the source of children no longer to be associated
     * Also the container IS not changed (so the old indentation, and style is maintained with this new root)
     *
     * @param newRoot
     */
    public void reroot(PredicateList newRoot) {
        setOperator(newRoot.getOperator());
        // The nested list's children panel replaces ours, so the nested list itself is no longer
        // among our children.
        setChildrenPanel(newRoot.getChildrenPanel());
        VerticalPanel rightSide = new VerticalPanel();
        rightSide.add(getChildrenPanel());
        // The button panel is rebuilt so that the group button follows this list's level rather
        // than the source's.
        rightSide.add(buildButtonPanel());
        container.setWidget(0, 1, rightSide);
        // all of our children now need to know we are their parent.
        for (Widget w : getChildrenPanel()) {
            ((PredicateRowBase) w).setParentList(this);
        }
    }

    /**
     * This is overriden because the root sometimes will have
     * 1 PredicateList child - in such cases that list becomes the new root.
     * also when no item is left at the root we must add a row, as you are not allowed to delete all the children
     *
     */
    @Override
    public void removeItem(PredicateRowBase item) {
        // The order matters. First remove the item, then collapse a lone nested list at the root,
        // then handle the now-empty case.
        super.removeItem(item);
        // handle case with just 1 predicatelist who's children become new root
        if (parentList == null && getChildrenPanel().getWidgetCount() == 1
                && getChildrenPanel().getWidget(0) instanceof PredicateList) {
            reroot((PredicateList) getChildrenPanel().getWidget(0));
        }
        // if you have 0 children you are a recursively deleted complex list,
        // if you were the top(root) then you will put back in a row
        if (getChildrenPanel().getWidgetCount() == 0 && parentList != null) {
            // An empty nested list removes itself from its parent, which may cascade up to the
            // root.
            parentList.removeItem(this);
        } else if (getChildrenPanel().getWidgetCount() == 0) {
            // The root is never left empty, so a fresh row replaces the last one removed.
            PredicateRow pr = new PredicateRow(root);
            addChildRow(pr);
        }
    }

    /**
     * Sets the max levels.
     *
     * @param maxLevels the new max levels
     */
    public void setMaxLevels(int maxLevels) {
        this.maxLevels = maxLevels;
    }

    /**
     * Gets the max levels.
     *
     * @return the max levels
     */
    public int getMaxLevels() {
        return maxLevels;
    }
}
