package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.SearchOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.TitleFilterOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterComplexValue;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class CriteriaListingPanel extends SimpleContainer implements Validatable {

    public static final String CRITERIA_PANEL_CONTAINER_STYLE = "criteria-panel-container";
    public static final String CRITERIA_PANEL_STYLE = "criteria-panel";
    private VerticalContainer container = new VerticalContainer();
    protected SearchOperator searchOperatorType;

    private PredicateList uiRoot = new PredicateList();
    private VerticalContainer warningMessages = new VerticalContainer();
    private TitleConstants myConstants = GWT.create(TitleConstants.class);
    private ButtonWidget addButton;
    /**
     * Shared by every panel and built from the first spec passed in; later specs never replace it.
     */
    private static FieldSelector xmlSelection;


    // if we want to turn off nested predicates,
    // just set this to something less than 2
    protected int maxLevels = 2;


    /**
     * This constructor does not call initializeTree, so addButton stays null until a subclass
     * calls it; setFilter and setAddButtonVisible need it first.
     */
    protected CriteriaListingPanel(UIAssetSpecification result) {
        if (xmlSelection == null) {
            xmlSelection = new FieldSelector(result);
        }

        setWidget(container);

    }

    /*
     * This constructor is for initializing search.
     */
    public CriteriaListingPanel(IUITitleFilterNode rule, UIAssetSpecification result, SearchOperator searchOperatorType) {
        this(result);

        this.searchOperatorType = searchOperatorType;

        // Added before initializeTree runs, so warnings sit above the button and the criteria.
        getContainer().add(warningMessages);

        initializeTree(rule);

    }

    /**
     * The parameter shadows the field. The button hides itself after adding one row; only
     * setFilter, clearCriteria or setAddButtonVisible show it again.
     */
    public ButtonWidget createNewCriteriaButton(final int maxLevels) {
        final CriteriaListingPanel root = this;
        final ButtonWidget button = new ButtonWidget("Add Filter Criteria");
        button.addStyleDependentName("action-button");
        button.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                PredicateList list = uiRoot;
                PredicateRow row = new PredicateRow(root);
                row.setMaxLevels(maxLevels);
                list.addChildRow(row);
                button.setVisible(false);
            }
        });
        return button;
    }

    /**
     * A non-null rule must be a UITitleFilterListNode, or the cast fails.
     */
    public void setFilter(IUITitleFilterNode rule) {
        clearCriteria(uiRoot);
        if (rule != null) {
            populateUiObjects(uiRoot, (UITitleFilterListNode) rule);
        }
        addButton.setVisible(uiRoot.isEmpty());
    }

    public void clearCriteria() {
        clearCriteria(uiRoot);
        addButton.setVisible(true);
        uiRoot.setOperatorListVisible(false);
    }

    /**
     * Depth-first: grandchildren are cleared before each list and its panel are emptied.
     */
    private void clearCriteria(PredicateRowBase predicateRowBase) {

        for (PredicateRowBase prb : predicateRowBase.getChildRowNodes())
            clearCriteria(prb);
        predicateRowBase.getChildRowNodes().clear();
        predicateRowBase.clearChildPanel();
    }

    private void populateUiObjects(PredicateList root, UITitleFilterListNode tree) {
        // Any operator other than AND is shown as OR.
        int op = tree.getUiRetOperator() == TitleFilterOperator.AND ? PredicateList.OP_AND : PredicateList.OP_OR;
        root.setOperator(op);

        // Kept across iterations: nested lists and complex-value children attach to the most
        // recent row, not to the node before them.
        PredicateRow child = null;
        for (int i = 0; i < tree.getList().size(); i++) {
            IUITitleFilterNode node = (IUITitleFilterNode) tree.getList().get(i);
            if (node instanceof UITitleFilterValueNode) {
                child = convertUiNode(node);
                child.setMaxLevels(maxLevels);
                root.addChildRow(child);
            } else if (node instanceof UITitleFilterListNode) {

                // we might not find any predicate nodes, so we have to
                // create a new one
                if (child == null) {
                    child = new PredicateRow(this);
                    child.setMaxLevels(maxLevels);
                    // The placeholder only anchors nested lists; marked deleted, it is skipped by
                    // isEmpty, contains and operator visibility.
                    child.setDeleted();
                    root.addChildRow(child);
                }

                PredicateList list = new PredicateList();
                child.addSibling(list);
                populateUiObjects(list, (UITitleFilterListNode) node);
            }

            // A separate if, so it runs after the branches above; child must be non-null by now or
            // addEvalChildNodes fails.
            if (node instanceof UITitleFilterComplexValue) {
                UITitleFilterComplexValue compValue = (UITitleFilterComplexValue) node;

                for (UITitleFilterValueNode evalNode : compValue.getChildren()) {
                    addEvalChildNodes(child, evalNode);
                }
            }
        }

    }

    /**
     * Eval rows nest under their parent row and are capped at one level. The tree item comes from
     * the parent's asset type and field and is null if no item matches.
     */
    private void addEvalChildNodes(PredicateRow child, UITitleFilterValueNode evalNode) {
        IFieldTreeObject xmlObj = child.getLhsTreeObject();
        String assetType = xmlObj.getAssetType();
        String xpath = xmlObj.getField();

        TreeItem item = xmlSelection.findItem(assetType, xpath);
        PredicateRow childEvalNode = convertEvalChildNode(evalNode, item);
        child.addChildRow(childEvalNode);
        childEvalNode.setMaxLevels(1);
    }

    private PredicateRow convertUiNode(IUITitleFilterNode node) {
        UITitleFilterValueNode predicateNode = (UITitleFilterValueNode) node;
        PredicateRow row = new PredicateRow(this);
        row.setPredicate(predicateNode);
        return row;
    }

    private PredicateRow convertEvalChildNode(IUITitleFilterNode node, TreeItem item) {
        UITitleFilterValueNode predicateNode = (UITitleFilterValueNode) node;
        PredicateRow row = new PredicateRow(this, item);
        row.setPredicate(predicateNode);
        return row;
    }

    protected void initializeTree(IUITitleFilterNode rule) {
        // The button is created even when rule is null and then stays visible; it is added before
        // uiRoot so it sits above the criteria.
        addButton = createNewCriteriaButton(maxLevels);
        if (rule != null) {
            populateUiObjects(uiRoot, (UITitleFilterListNode) rule);
            addButton.setVisible(uiRoot.isEmpty());
        }

        getContainer().add(addButton);

        getContainer().add(uiRoot);
    }

    public void setAddButtonVisible(boolean visible) {
        addButton.setVisible(visible);
    }

    public PredicateList getRoot() {
        return uiRoot;
    }

    /**
     * Old warnings are cleared first, so repeated calls show at most one message.
     */
    public boolean validate() {
        clearWarningMessages();
        boolean passes = uiRoot.validate();
        if (!passes) {
            addWarningMessage(myConstants.ruleValidationBadCriteria());
        }
        return passes;
    }

    public static FieldSelector getXmlSelection() {
        return xmlSelection;
    }

    /**
     * Extension hooks; by default every change is allowed and change or removal notices are
     * ignored.
     */
    public boolean canChangePredicateRow(PredicateRow row) {
        return true;
    }

    public void notifyChange(TreeItem item, IFieldTreeObject oldObject) {
    }

    public void notifyRemoval(IFieldTreeObject xmlTreeObject) {
    }

    public void addWarningMessage(String messageTxt) {
        LabelWidget message = new LabelWidget(messageTxt);
        message.addStyleName("red-txt");
        warningMessages.add(message);

    }

    public void clearWarningMessages() {
        warningMessages.clear();
    }

    public VerticalContainer getWarningMessageBox() {
        return warningMessages;
    }

    public boolean containsTreeObject(IFieldTreeObject treeObject) {
        return uiRoot.contains(treeObject);
    }

    public SearchOperator getSearchOperator() {
        return searchOperatorType;
    }

    public boolean isEmpty() {
        return getRoot().isEmpty();
    }

    protected void setContainer(VerticalContainer container) {
        this.container = container;
    }

    public VerticalContainer getContainer() {
        return container;
    }

}
