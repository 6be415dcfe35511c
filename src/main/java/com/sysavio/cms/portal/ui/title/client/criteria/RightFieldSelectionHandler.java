/*
 * Decides which field-tree items may fill the right-hand side of a predicate row, and hands a
 * chosen item to that row to update it.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;

public class RightFieldSelectionHandler implements FieldSelectorHandler {
  
	PredicateRow predicateRow;
	
    RightFieldSelectionHandler() {
  }
  
  RightFieldSelectionHandler(PredicateRow predicateRow) {
	  this.predicateRow = predicateRow;
	  
  }
  @Override
  public void onSelection(TreeItem item) {
	  predicateRow.updateFieldRhs(item);  
  }
  
  @Override
  public boolean isSelectable(TreeItem item){
	  // Each item must carry an IFieldTreeObject as its user object, or this cast throws
	  // ClassCastException.
	  IFieldTreeObject tree = (IFieldTreeObject) item.getUserObject();
	  // Only items whose data type is COMPLEX are refused.
	  return !tree.getDataType().equals(UIDataType.COMPLEX);    
  }
}
