/*
 * Converts title filters between the persistence form (TreTitleFilter with a tree of TreExpNode)
 * and the UI model (UITitleFilter with a tree of IUITitleFilterNode), in both directions. Going to
 * the UI, each TreExpList becomes a UITitleFilterListNode and each value's predicate becomes a
 * value node, recursing into nested lists and complex predicates. Going back, the UI tree is
 * merged into the entity tree already on the filter: list nodes at matching positions are reused,
 * value nodes are rebuilt, and surplus trailing entries are dropped. Group operators travel as the
 * strings "AND" and "OR". The class keeps no state between calls.
 */
package com.sysavio.cms.portal.ui.title.server.search;

import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.ParamType;
import com.sysavio.cms.portal.ui.title.client.model.search.RulesOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.SearchOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.TitleFilterOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterComplexValue;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreExpList;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreExpNode;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreExpValue;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreLogicalOperator;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TrePredicate;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TrePredicateComplex;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TrePredicateRightValue;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreTitleFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UiTitleFilterServiceImpl implements UiTitleFilterService
{

    /**
     * Updates the given entity in place: scalar settings are copied from the UI filter, then the
     * UI tree is merged into the entity's current root. The root can end up null, for example when
     * the UI root is an empty list.
     */
    @Override
    public void convertTitleFilter(final TreTitleFilter titleFilter, final UITitleFilter uiTitleFilter)
    {

        titleFilter.setExternalInstanceId(uiTitleFilter.getExternalInstanceId());
        titleFilter.setIsSearchFieldMetadata(uiTitleFilter.isSearchFieldMetadata());
        titleFilter.setIsInternalSearch(uiTitleFilter.isInternalSearch());
        titleFilter.setIsSortFieldMetadata(uiTitleFilter.isSortFieldMetadata());
        titleFilter.setSearchProperty(uiTitleFilter.getSearchProperty());
        titleFilter.setSortColumnName(uiTitleFilter.getSortColumnName());
        titleFilter.setSortColumnSection(uiTitleFilter.getSortColumnSection());
        titleFilter.setSortOrder(uiTitleFilter.getSortOrder());
        titleFilter.setStartIndex(uiTitleFilter.getStartIndex());
        titleFilter.setMaxCount(uiTitleFilter.getMaxCount());
        // The current root is passed in so that an existing TreExpList can be updated in place
        // rather than rebuilt.
        TreExpNode titleExpNode = convertTree(titleFilter.getRootNode(), uiTitleFilter.getRootNode());
        titleFilter.setRootNode(titleExpNode);
    }

    @Override
    public UITitleFilter convertTitleFilter(final TreTitleFilter titleFilter) throws TitleFilterServiceError
    {

        // Null entity fields get defaults: empty strings for text, false for the two metadata
        // flags, but true for internal search.
        UITitleFilter uiFilter = new UITitleFilter(convertExpNode(titleFilter.getRootNode()),
            (titleFilter.getIsSearchFieldMetadata() != null) ? titleFilter.getIsSearchFieldMetadata().booleanValue()
                : false, (titleFilter.getSearchProperty() != null) ? titleFilter.getSearchProperty() : "",
            (titleFilter.getSortColumnName() != null) ? titleFilter.getSortColumnName() : "",
            (titleFilter.getSortColumnSection() != null) ? titleFilter.getSortColumnSection() : "",
            (titleFilter.getSortOrder() != null) ? titleFilter.getSortOrder() : "",
            (titleFilter.getIsSortFieldMetadata() != null) ? titleFilter.getIsSortFieldMetadata().booleanValue() : false,
            (titleFilter.getIsInternalSearch() != null) ? titleFilter.getIsInternalSearch().booleanValue() : true,
            (titleFilter.getExternalInstanceId() != null) ? titleFilter.getExternalInstanceId() : "");
        // Start index and max count are not constructor arguments, so they are set after
        // construction.
        uiFilter.setStartIndex(titleFilter.getStartIndex());
        uiFilter.setMaxCount(titleFilter.getMaxCount());
        return uiFilter;
    }

    @Override
    public IUITitleFilterNode convertExpNode(final TreExpNode rootListNode) throws TitleFilterServiceError
    {

        // A filter with no root yields a UI filter whose root node is null.
        if (rootListNode == null)
        {
            return null;
        }

        if (rootListNode instanceof TreExpList)
        {
            return convertListNode((TreExpList)rootListNode);
        }
        else if (rootListNode instanceof TreExpValue)
        {
            return convertUIPredicate((TreExpValue)rootListNode);
        }
        else
        {
            // Only the two known subtypes are accepted here; any other node type raises an error.
            throw new TitleFilterServiceError("Got a TreExpNode that is neither a TreExpList or TreExpValue it is a :"
                + rootListNode.getClass());
        }
    }

    private UITitleFilterListNode convertListNode(final TreExpList rootListNode) throws TitleFilterServiceError
    {

        UITitleFilterListNode listNode = new UITitleFilterListNode();

        // The operator is set before the node list is checked, so a list with null nodes still
        // comes back as an empty group carrying its operator.
        listNode.setUiRetOperator(convertOperator(rootListNode.getOperator()));
        if (rootListNode.getNodes() == null)
        {
            return listNode;
        }

        Iterator<TreExpNode> nodeIter = rootListNode.getNodes().iterator();
        while (nodeIter.hasNext())
        {
            TreExpNode node = nodeIter.next();
            // Unlike convertExpNode, children of any other type are skipped silently instead of
            // raising an error.
            if (node instanceof TreExpValue)
            {
                listNode.addItem(convertUIPredicate((TreExpValue)node));
            }
            else if (node instanceof TreExpList)
            {
                listNode.addItem(convertListNode((TreExpList)node));
            }
        }

        return listNode;
    }

    private TitleFilterOperator convertOperator(final String operator)
    {
        // The match ignores case, so "and" or "And" give AND; every other string, such as "XOR",
        // gives OR.
        if (operator.toUpperCase().equals("AND"))
        {
            return TitleFilterOperator.AND;
        }
        else
        {
            return TitleFilterOperator.OR;
        }
    }

    private UITitleFilterValueNode convertUIPredicate(final TreExpValue expVal) throws TitleFilterServiceError
    {
        return convertUIPredicate(expVal.getPredicate());
    }

    private UITitleFilterValueNode convertUIPredicate(final TrePredicate predicate) throws TitleFilterServiceError
    {

        // The entity operator's name is looked up as a SearchOperator. Multivalued operators get a
        // LIST parameter; all others get VALUE, whether or not they have a right side.
        SearchOperator sop = RulesOperator.lookup(predicate.getOperator().getName());

        ParamType paramType;
        if (sop.multiValued())
        {
            paramType = ParamType.LIST;
        }
        else if (sop.hasRightSide())
        {
            paramType = ParamType.VALUE;
        }
        else
        {
            paramType = ParamType.VALUE;
        }

        // The specific subtypes are tested first because the later TrePredicate test matches any
        // remaining predicate.
        if (predicate instanceof TrePredicateRightValue)
        {
            TrePredicateRightValue pred = (TrePredicateRightValue)predicate;

            // The values are copied into a new list, so later edits to the UI node's list do not
            // change the entity's list.
            UITitleFilterValueNode result =
                    new UITitleFilterValueNode(pred.getFieldLeft(), pred.getFieldLeftSectionType(),
                        sop, copyList(pred.getValue()), paramType, pred.getIgnoreCase());
            result.setDataType(pred.getDataType());
            result.setIgnoreCase(pred.getIgnoreCase());
            return result;
        }
        else if (predicate instanceof TrePredicateComplex)
        {
            TrePredicateComplex pred = (TrePredicateComplex)predicate;
            ArrayList<UITitleFilterValueNode> children = new ArrayList<UITitleFilterValueNode>();
            // Each child goes through this same method, so a child can itself be complex.
            for (TrePredicate child : pred.getChildren())
            {
                children.add(convertUIPredicate(child));
            }
            // A complex node carries no values of its own; its content lives in its children.
            UITitleFilterComplexValue result = new UITitleFilterComplexValue(pred.getFieldLeft(),
                pred.getFieldLeftSectionType(), sop, new ArrayList<String>(), paramType,
                children);
            result.setDataType(pred.getDataType());
            result.setIgnoreCase(pred.getIgnoreCase());
            return result;
        }
        else if (predicate instanceof TrePredicate)
        {
            TrePredicate pred = predicate;
            // Predicates without a right side get an empty value list.
            UITitleFilterValueNode result =
                    new UITitleFilterValueNode(pred.getFieldLeft(), pred.getFieldLeftSectionType(),
                        sop, new ArrayList<String>(), paramType, pred.getIgnoreCase());
            result.setDataType(pred.getDataType());
            result.setIgnoreCase(pred.getIgnoreCase());
            return result;
        }
        else
        {
            throw new TitleFilterServiceError(
                "Got a TreExpValue that is neither a TrePredicateRightValue or TrePredicate it is a :"
                    + predicate.getClass());
        }
    }

    @Override
    public TreExpNode convertTree(TreExpNode currRootNode, final IUITitleFilterNode uiRootNode)
    {

        // A value node always becomes a new TreExpValue, replacing whatever the current root was.
        // A root that is neither a value nor a list, including null, yields null.
        if (uiRootNode instanceof UITitleFilterValueNode)
        {
            return convertUIPredicate((UITitleFilterValueNode)uiRootNode);
        }

        else if (uiRootNode instanceof UITitleFilterListNode)
        {
            TreExpList result = null;

            // An existing list root is reused so its nested lists can be updated in place; a value
            // root or a missing root is replaced with a new list.
            if ((currRootNode == null) || (currRootNode instanceof TreExpValue))
            {
                result = new TreExpList();
            }
            else
            {
                result = (TreExpList)currRootNode;
            }

            convertListNodeFromUi(result, (UITitleFilterListNode)uiRootNode);

            // An empty group collapses to null, so an empty UI list leaves the filter without a
            // root.
            if (result.getNodes().size() == 0)
            {
                return null;
            }
            return result;
        }
        else
        {
            return null;
        }
    }

    private TreExpValue convertUIPredicate(final UITitleFilterValueNode node)
    {
        return new TreExpValue(convertUIPredicateToPred(node));
    }

    private TrePredicate convertUIPredicateToPred(final UITitleFilterValueNode node)
    {
        TrePredicate predicate;
        // Complex nodes are checked first and converted recursively. Their ignore-case flag is
        // copied as well.
        if (node instanceof UITitleFilterComplexValue)
        {
            // The operator is found by the SearchOperator's string form, and each child is
            // converted recursively into a predicate.
            TrePredicateComplex result =
                    new TrePredicateComplex(node.getName(), node.getSectionType(),
                        TreLogicalOperator.lookUp(node.getSearchOperator().toString()),
                        node.getDataType());
            UITitleFilterComplexValue complexNode = (UITitleFilterComplexValue)node;
            for (UITitleFilterValueNode child : complexNode.getChildren())
            {
                result.addChild(convertUIPredicateToPred(child));
            }
            result.setIgnoreCase(node.isIgnoreCase());
            return result;
        }
        // Operators with no right-hand side get a plain TrePredicate with no values. All others
        // get a TrePredicateRightValue that is given the node's value list.
        if (!node.getSearchOperator().hasRightSide())
        {
            TrePredicate result =
                    new TrePredicate(node.getName(), node.getSectionType(), TreLogicalOperator
                        .lookUp(node.getSearchOperator().toString()), node.getDataType());
            result.setIgnoreCase(node.isIgnoreCase());
            predicate = result;
        }
        else
        {
            TrePredicateRightValue result =
                    new TrePredicateRightValue(node.getName(), node.getSectionType(), node
                        .getValues(), TreLogicalOperator
                        .lookUp(node.getSearchOperator().toString()), node.getDataType());
            result.setIgnoreCase(node.isIgnoreCase());
            predicate = result;
        }
        return predicate;
    }

    /**
     * Makes a shallow copy that keeps the order of the strings.
     */
    private ArrayList<String> copyList(final List<String> inList)
    {
        ArrayList<String> list = new ArrayList<String>();
        for (String str : inList)
        {
            list.add(str);
        }
        return list;
    }

    /**
     * Merges the UI list into the entity list by position. For example, with 3 entity nodes and 2
     * UI items, positions 0 and 1 are updated and the node at index 2 is then removed. With 1
     * entity node and 3 UI items, index 0 is updated and two items are appended.
     */
    private void convertListNodeFromUi(final TreExpList listNode,
                                       final UITitleFilterListNode uiListNode)
    {

        listNode.setOperator(convertOperator(uiListNode.getUiRetOperator()));

        // The size is captured before the loop, so nodes appended during the loop are not treated
        // as existing positions.
        int expListSize = listNode.getNodes().size();

        int i;
        for (i = 0; i < uiListNode.getList().size(); i++)
        {
            IUITitleFilterNode uinode = uiListNode.getList().get(i);
            if (uinode instanceof UITitleFilterValueNode)
            {
                if (expListSize > i)
                {
                    // An existing entry at this position is overwritten with a newly built value
                    // node.
                    listNode.getNodes().set(i, convertUIPredicate((UITitleFilterValueNode)uinode));
                }
                else
                {
                    listNode.addItem(convertUIPredicate((UITitleFilterValueNode)uinode));
                }

            }
            else if (uinode instanceof UITitleFilterListNode)
            {
                if (expListSize > i)
                {
                    TreExpList list;
                    // An existing list at this position is merged recursively, which keeps its
                    // nested nodes. A value node there is replaced by a new list.
                    if (listNode.getNodes().get(i) instanceof TreExpList)
                    {
                        list = (TreExpList)listNode.getNodes().get(i);
                    }
                    else
                    {
                        list = new TreExpList();
                        listNode.getNodes().set(i, list);
                    }
                    convertListNodeFromUi(list, (UITitleFilterListNode)uinode);
                }
                else
                {
                    // The new list is filled before it is appended to the parent.
                    TreExpList list = new TreExpList();
                    convertListNodeFromUi(list, (UITitleFilterListNode)uinode);
                    listNode.addItem(list);
                }
            }
        }
        // After the loop, i equals the number of UI items, so every entity node from that index on
        // is surplus. These nodes are collected first and removed afterwards, so removal does not
        // shift indices while they are being read.
        List<TreExpNode> deleteMarker = new ArrayList<TreExpNode>();
        for (; i < listNode.getNodes().size(); i++)
        {
            deleteMarker.add(listNode.getNodes().get(i));
        }

        for (TreExpNode node : deleteMarker)
        {
            listNode.getNodes().remove(node);
        }
    }

    /**
     * The inverse of the string-to-operator mapping: AND gives "AND", and any other operator gives
     * "OR".
     */
    private String convertOperator(final TitleFilterOperator node)
    {
        if (node.equals(TitleFilterOperator.AND))
        {
            return "AND";
        }
        else
        {
            return "OR";

        }
    }

}
