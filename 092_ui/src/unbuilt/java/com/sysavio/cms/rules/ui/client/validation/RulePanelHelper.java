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
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.cms.rules.ui.client.common.TitleFilterPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to assist in the creation of UITitleFilters.  Generates a UITitleFilter from 
 * a PredicateList.
 */
public class RulePanelHelper
{
  /**
   * Populates a UITitleFilter tree from the rows of the given predicate list.  Deleted and
   * empty rows are skipped, as are nested lists that end up empty.
   * @param list the tree node to fill
   * @param row the predicate list shown on the screen
   */
  public static void populateTree(UITitleFilterListNode list, PredicateList row)
  {
    // Any operator other than PredicateList.OP_AND becomes OR, so the node always gets one of the
    // two.
    TitleFilterOperator op = row.getOperator() == PredicateList.OP_AND ? 
        TitleFilterOperator.AND : TitleFilterOperator.OR;
    list.setUiRetOperator(op);

    for (Object predNode : row.getChildRowNodes()) 
    {
      if (predNode instanceof PredicateRow)
      {
        PredicateRow validationRow = (PredicateRow)predNode;
        // Rows that are deleted or have no contents add nothing to the tree.
        if (!validationRow.isDeleted() && validationRow.hasContents())
        {
          UITitleFilterValueNode valueNode = createUiPredicate(validationRow);
          String sectionType = validationRow.getXmlTreeObject().getAssetType();
          valueNode.setSectionType(sectionType);
          list.addItem(valueNode);
        }

      }
      else if (predNode instanceof PredicateList)
      {
        PredicateList childRow = (PredicateList)predNode;

        UITitleFilterListNode childList = new UITitleFilterListNode();
        // The child node is filled before it is attached, so its emptiness can be checked first.
        populateTree(childList, childRow);

        // A nested group left with no items, such as one whose rows were all deleted, is dropped
        // rather than added as an empty list.
        if (!childList.isEmpty())
        {
          list.addItem(childList);
        }
      }
    }
  }
  
  /**
   * Builds the value node for one row. For EVALCHILDFIELDS the row's own child rows become
   * children of the node, built by recursion.
   */
  private static UITitleFilterValueNode createUiPredicate(PredicateRow row)
  {
    String xml = row.getXmlTreeObject().getXpath();
    String sectionType = row.getXmlTreeObject().getAssetType(); 
    SearchOperator op = (SearchOperator) row.getOperatorList().getSelectedItem();
    List<String> value = row.getValue();
    ParamType paramType = row.getParamType();
    
    UITitleFilterValueNode pred = null;
    if (op == RulesOperator.EVALCHILDFIELDS)
    {
      List<UITitleFilterValueNode> children = new ArrayList<UITitleFilterValueNode>();
      for (PredicateRowBase childNode : row.getChildRowNodes())
      {
        if (childNode instanceof PredicateRow)
        {
          PredicateRow evalRow = (PredicateRow)childNode;
          // Only deleted child rows are skipped here. Unlike populateTree, child rows without
          // contents are still included.
          if (!evalRow.isDeleted())
          {
            children.add(createUiPredicate(evalRow));
          }
        }

      }
      pred = new UITitleFilterComplexValue(xml, sectionType, op, value, paramType, children);
    }
    else
    {
      // Only plain value nodes carry the ignore-case flag.
      pred = new UITitleFilterValueNode(xml, sectionType, op, value, paramType, row.isIgnoreCase());
    }
    return pred;
  }



  
  /**
   * Generates a UITitleFilter from a panel filter that represents information on the screen.
   * @param panelFilter the panel holding the filter rows
   * @return the filter built from the panel
   */
  public static UITitleFilter getTitleFilterPanel(TitleFilterPanel panelFilter)
  {
    UITitleFilter filter = new UITitleFilter();
    UITitleFilterListNode tree = new UITitleFilterListNode();
    // A hidden data list yields a filter whose root is an empty list node, not a null root.
    if (panelFilter.getDataList().isVisible())
    {
      populateTree(tree, panelFilter.getDataList());
    }
    filter.setRootNode(tree);
    return filter;
  }
}
