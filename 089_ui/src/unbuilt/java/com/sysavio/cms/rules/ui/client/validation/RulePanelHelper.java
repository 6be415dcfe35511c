/*
 * Converts the editable predicate widget tree into the title-filter model tree that is sent when a
 * rule is saved. populateTree walks a PredicateList recursively. It maps the list's operator to
 * AND or OR and turns each live row into a value node through createUiPredicate. It nests sublists
 * and drops any that come out empty. getTitleFilterPanel wraps such a tree in a UITitleFilter, and
 * ValidationCriteriaPanel calls populateTree directly for each rule's criteria.
 */
package com.sysavio.cms.rules.ui.client.validation;

import com.sysavio.cms.portal.ui.title.client.criteria.PredicateList;
import com.sysavio.cms.portal.ui.title.client.criteria.PredicateRow;
import com.sysavio.cms.portal.ui.title.client.criteria.PredicateRowBase;
import com.sysavio.cms.portal.ui.title.client.model.search.ParamType;
import com.sysavio.cms.portal.ui.title.client.model.search.RulesOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.SearchOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.TitleFilterOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterComplexValue;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.cms.rules.ui.client.common.TitleFilterPanel;

import java.util.ArrayList;
import java.util.List;

public class RulePanelHelper
{
	public static void populateTree(UITitleFilterListNode list, PredicateList row) 
	{
		// Only OP_AND maps to AND; every other operator value falls through to OR.
		TitleFilterOperator op = (row.getOperator() == PredicateList.OP_AND) ? TitleFilterOperator.AND: TitleFilterOperator.OR;
		list.setUiRetOperator(op);
		
		for( PredicateRowBase predNode : row.getChildRowNodes() ) 
		{
			if (predNode instanceof PredicateRow) 
			{
				PredicateRow validationRow = (PredicateRow)predNode;
				// Deleted rows and rows without contents are skipped, so rows the user removed or
				// never filled in produce no predicate.
				if ( !((PredicateRow)predNode).isDeleted() && validationRow.hasContents()) 
				{
					UITitleFilterValueNode valueNode = createUiPredicate(validationRow);
					list.addItem(valueNode);
				}
			} 
			else if ( predNode instanceof PredicateList) 
			{
				PredicateList childPredicateList = (PredicateList)predNode;
				UITitleFilterListNode childList = new UITitleFilterListNode();
				populateTree(childList, childPredicateList);
				// A sublist whose rows were all deleted or blank yields an empty node and is left
				// out. For example, an AND list holding one filled row and one group containing
				// only a deleted row produces a list with just the value node.
				if (!childList.isEmpty()) 
				{
					list.addItem(childList);
				}
			}
		}
	}
	
	private static UITitleFilterValueNode createUiPredicate(PredicateRow row)
    {
        String xpath = row.getLhsTreeObject().getField();
        String sectionType = row.getLhsTreeObject().getAssetType();
        SearchOperator op = row.getOperatorList().getSelectedItem();
        UITitleFilterFieldType fieldType = row.getLhsTreeObject().getFieldType();
        List<String> value = row.getValue();
        ParamType paramType = row.getParamType();
        UITitleFilterValueNode valueNode = null;

        // An EVALCHILDFIELDS row carries nested child rows and becomes a complex value built from
        // them. The row's own value list and ignore-case flag are not used here. For the children
        // only the deleted check applies, not hasContents.
        if (op == RulesOperator.EVALCHILDFIELDS) 
        {
             List<UITitleFilterValueNode> children = new ArrayList<UITitleFilterValueNode>(); 
             for( PredicateRowBase childNode : row.getChildRowNodes()) 
             {
                if (childNode instanceof PredicateRow) 
                {
                    PredicateRow ppr = (PredicateRow) childNode;
                    if (!ppr.isDeleted())
                    {
                        children.add( createUiPredicate(ppr));
                    }
                }
             }
             valueNode = new UITitleFilterComplexValue(xpath, sectionType, op, paramType, children, row.isNot(), fieldType);
        } 
        else 
        {
			// A plain row keeps its value list together with its ignore-case and not flags.
			valueNode = new UITitleFilterValueNode(xpath, sectionType,fieldType,op, value, paramType, row.isIgnoreCase(), row.isNot());
        }
        return valueNode;
    }

    public static UITitleFilter getTitleFilterPanel(TitleFilterPanel panelFilter) 
	{
		UITitleFilter filter = new UITitleFilter();
		UITitleFilterListNode tree = new UITitleFilterListNode();
		
		// When the data list is hidden, the root stays an empty list node, but a filter object is
		// still returned.
		if (panelFilter.getDataList().isVisible()) // a list was added
		{
			RulePanelHelper.populateTree(tree, panelFilter.getDataList());
		}
		filter.setRootNode(tree);
		return filter;
	}
}
