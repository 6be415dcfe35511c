package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.RhsType;
import com.sysavio.cms.portal.ui.title.client.model.search.RulesOperatorLimited;
import com.sysavio.cms.portal.ui.title.client.model.search.TitleFilterOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterComplexValue;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterConditionNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterRHSFieldNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Editor of the criteria of a title filter: warning messages above a tree of criteria rows whose
 * root is a PredicateList. The root always holds at least one row. The operator provider decides
 * which operators the rows offer, and with them which fields (see getLhsCriteriaType).
 */
public class CriteriaListingPanel extends SimpleContainer implements Validatable {

    public static final String CRITERIA_PANEL_CONTAINER_STYLE = "criteria-panel-container";
    public static final String CRITERIA_PANEL_STYLE = "criteria-panel";
    private VerticalContainer container = new VerticalContainer();
    protected BaseOperator operatorProvider;

    private UiCriteriaMode criteriaMode;
    private PredicateList uiRoot;
    private VerticalContainer warningMessages = new VerticalContainer();
    private List<String> validationMessages = new ArrayList<String>();
    private TitleConstants myConstants = GWT.create(TitleConstants.class);

    // if we want to turn off nested predicates,
    // just set this to something less than 2
    protected int maxLevels = 2;

    /**
     * This constructor does not call initializeTree; a subclass sets its operator provider and
     * then calls it.
     */
    protected CriteriaListingPanel(UiCriteriaMode criteriaMode) {
        this.criteriaMode = criteriaMode;
        setWidget(container);
    }

    /*
     * This constructor is for initializing search.
     */
    public CriteriaListingPanel(UiCriteriaMode criteriaMode, IUITitleFilterNode rule, BaseOperator operatorProvider) {
        this(criteriaMode);
        this.operatorProvider = operatorProvider;
        // Added before initializeTree runs, so warnings sit above the criteria.
        getContainer().add(warningMessages);
        initializeTree(rule);
    }

    /**
     * Builds the rows of the rule, a list node, or a single empty row when there is none.
     */
    protected void initializeTree(IUITitleFilterNode rule) {
        uiRoot = new PredicateList(this, maxLevels);
        setFilter(rule);
        getContainer().add(uiRoot);
    }

    /**
     * Replaces the rows by those of the rule; a non-null rule must be a UITitleFilterListNode.
     */
    public void setFilter(IUITitleFilterNode rule) {
        clearWarningMessages();
        uiRoot.clearChildPanel(false);
        if (rule != null) {
            populateUiObjects(uiRoot, (UITitleFilterListNode) rule);
        }
        if (uiRoot.getChildCount() == 0) {
            uiRoot.addChildRow(new PredicateRow(this));
        }
    }

    /**
     * Leaves a single empty row.
     */
    public void clearCriteria() {
        setFilter(null);
    }

    /**
     * Leaves a single empty row, under a root list that joins with AND.
     */
    public void resetCriteria() {
        clearCriteria();
        uiRoot.setOperator(TitleFilterOperator.AND);
    }

    private void populateUiObjects(PredicateList list, UITitleFilterListNode tree) {
        list.setOperator(tree.getUiRetOperator());
        for (IUITitleFilterNode node : tree.getList()) {
            if (node instanceof UITitleFilterListNode) {
                PredicateList child = new PredicateList(list);
                list.addChildRow(child);
                populateUiObjects(child, (UITitleFilterListNode) node);
            } else {
                PredicateRow row = new PredicateRow(this, (UITitleFilterConditionNode) node);
                list.addChildRow(row);
                if (node instanceof UITitleFilterComplexValue && ((UITitleFilterComplexValue) node).getChildren() != null) {
                    for (UITitleFilterConditionNode evalNode : ((UITitleFilterComplexValue) node).getChildren()) {
                        row.addChildRow(new PredicateRow(this, row.getLhsTreeObject(), evalNode));
                    }
                    row.setAddRowButtonVisible(true);
                }
            }
        }
    }

    /**
     * The criteria the rows hold; empty rows and lists are left out.
     */
    public UITitleFilterListNode getCriteria() {
        UITitleFilterListNode tree = new UITitleFilterListNode();
        populateTree(tree, uiRoot);
        return tree;
    }

    /**
     * Fills the list node with the operator and the criteria of the list of rows.
     */
    public void populateTree(UITitleFilterListNode tree, PredicateList list) {
        tree.setUiRetOperator(list.getOperator());
        for (Widget w : list.getChildrenPanel()) {
            if (w instanceof PredicateList) {
                UITitleFilterListNode child = new UITitleFilterListNode();
                populateTree(child, (PredicateList) w);
                if (!child.isEmpty()) {
                    tree.addItem(child);
                }
            } else {
                UITitleFilterConditionNode condition = toConditionNode((PredicateRow) w);
                if (condition != null) {
                    tree.addItem(condition);
                }
            }
        }
    }

    /**
     * The condition of the row; null for an empty row or one without a field.
     */
    private UITitleFilterConditionNode toConditionNode(PredicateRow row) {
        IFieldTreeObject lhs = row.getLhsTreeObject();
        if (row.isEmptyRow() || lhs == null) {
            return null;
        }
        BaseOperator operator = row.getOperatorList().getSelectedItem();
        RhsType rhsType = row.getRhsType();
        if (rhsType == RhsType.COMPLEX) {
            List<UITitleFilterConditionNode> children = new ArrayList<UITitleFilterConditionNode>();
            for (Widget w : row.getChildrenPanel()) {
                UITitleFilterConditionNode child = toConditionNode((PredicateRow) w);
                if (child != null) {
                    children.add(child);
                }
            }
            return new UITitleFilterComplexValue(lhs.getField(), lhs.getAssetType(), operator, operator.getParamType(),
                    children, row.isNot(), lhs.getFieldType(), lhs.getFullDisplayName(), lhs.getComplexType(),
                    lhs.getExtendedDisplayName());
        } else if (rhsType == RhsType.FIELD && row.getRhsTreeObject() != null) {
            IFieldTreeObject rhs = row.getRhsTreeObject();
            return new UITitleFilterRHSFieldNode(lhs.getField(), lhs.getAssetType(), lhs.getFieldType(),
                    lhs.getFullDisplayName(), operator, row.getParamType(), false, row.isNot(), lhs.getDataType(),
                    rhs.getField(), rhs.getAssetType(), rhs.getFieldType(), rhs.getFullDisplayName(), lhs.getComplexType(),
                    lhs.getExtendedDisplayName(), rhs.getExtendedDisplayName());
        }
        return new UITitleFilterValueNode(lhs.getField(), lhs.getAssetType(), lhs.getFieldType(), operator,
                row.getValue(), row.getParamType(), false, row.isNot(), lhs.getDataType(), lhs.getFullDisplayName(),
                lhs.getComplexType(), lhs.getExtendedDisplayName());
    }

    public PredicateList getRoot() {
        return uiRoot;
    }

    /**
     * True when no row holds a criterion.
     */
    public boolean isEmpty() {
        return getCriteria().isEmpty();
    }

    /**
     * Old warnings are cleared first, so repeated calls do not pile them up.
     */
    public boolean validate() {
        clearWarningMessages();
        boolean passes = uiRoot.validate();
        if (!passes) {
            addWarningMessage(myConstants.ruleValidationBadCriteria());
        }
        return passes;
    }

    /**
     * The warnings shown since they were last cleared.
     */
    public List<String> getValidationMessages() {
        return validationMessages;
    }

    public BaseOperator getOperatorProvider() {
        return operatorProvider;
    }

    public UiCriteriaMode getCriteriaMode() {
        return criteriaMode;
    }

    public void setCriteriaMode(UiCriteriaMode criteriaMode) {
        this.criteriaMode = criteriaMode;
    }

    /**
     * The fields offered on the left of a condition: those of rule conditions when the rows offer
     * the rules operators, else those of search conditions.
     */
    public CriteriaType getLhsCriteriaType() {
        return operatorProvider instanceof RulesOperatorLimited ? CriteriaType.RULE_CONDITION_LHS
                : CriteriaType.SEARCH_CONDITION_LHS;
    }

    public CriteriaType getRhsCriteriaType() {
        return CriteriaType.CONDITION_RHS;
    }

    /**
     * Extension hooks; by default every change is allowed and change or removal notices are
     * ignored.
     */
    public boolean canChangePredicateRow(PredicateRow row) {
        return true;
    }

    public void notifyChange(IFieldTreeObject newItem) {
    }

    public void notifyRemoval(IFieldTreeObject treeObject) {
    }

    public void addWarningMessage(String messageTxt) {
        LabelWidget message = new LabelWidget(messageTxt);
        message.addStyleName("red-txt");
        warningMessages.add(message);
        validationMessages.add(messageTxt);
    }

    /**
     * Takes every warning with this text off the panel.
     */
    public void removeWarningMessage(String messageTxt) {
        for (int i = warningMessages.getWidgetCount() - 1; i >= 0; i--) {
            Widget w = warningMessages.getWidget(i);
            if (w instanceof LabelWidget && messageTxt.equals(((LabelWidget) w).getText())) {
                warningMessages.remove(i);
            }
        }
        validationMessages.removeAll(Collections.singleton(messageTxt));
    }

    public void clearWarningMessages() {
        warningMessages.clear();
        validationMessages.clear();
    }

    public VerticalContainer getWarningMessageBox() {
        return warningMessages;
    }

    protected void setContainer(VerticalContainer container) {
        this.container = container;
    }

    public VerticalContainer getContainer() {
        return container;
    }

}
