/*
 * Handles the search button: it checks that the user has the asset view role, then validates the
 * criteria panel. From the predicate tree it builds a UITitleFilter, or an unfiltered one when the
 * only row has no field picked. It then puts a new TitleListPanel carrying that filter and the
 * view's current settings into the results area. The private methods turn the nested PredicateList
 * and PredicateRow widgets into matching UITitleFilterListNode and UITitleFilterValueNode objects,
 * recursing once for each nested list.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.sysavio.cms.portal.content.client.tab.list.TitleListPanel;
import com.sysavio.cms.portal.ui.title.client.criteria.PredicateList;
import com.sysavio.cms.portal.ui.title.client.criteria.PredicateRow;
import com.sysavio.cms.portal.ui.title.client.criteria.PredicateRowBase;
import com.sysavio.cms.portal.ui.title.client.criteria.XmlTreeObject;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.search.AssetSearchKey;
import com.sysavio.cms.portal.ui.title.client.model.search.SearchOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.TitleFilterOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

import java.util.List;

/**
 * Simple button event listener class for search button click
 *
 */
class SearchClickListener implements ClickHandler{

  /** The view */
  private TitleSearchPanel view;
  
  /**
   * Constructor
   * @param view
   */
  public SearchClickListener(TitleSearchPanel view) {
    super ();
    this.view = view;
  }

  /**
   * Invoked on the button click
   */
  public void onClick(ClickEvent ce){
    //check permissions
 	 NeptuneSecurity security = view.getSecurity();
     // The role check runs before any criteria are read. A user without the role sees an alert,
     // and the click ends in a RuntimeException, so no filter or results panel is built.
     if (!security.isUserInRole("AssetManagement_View")) {
       Window.alert("User is not authorized to search for assets.");
       throw new RuntimeException("User is not authorized to search for assets.");
     }
    
    SearchCriteriaPanel crtiteriaPanel = view.getCriteriaPanel();
    // A null panel means no specification name is set. validate() also returns false while the
    // specification is still loading, so a click before the criteria listing exists does nothing.
    if(crtiteriaPanel == null || !crtiteriaPanel.validate()) {
      return;
    } 
    UITitleFilter filter = new UITitleFilter ();
    filter.setInternalSearch (true);
    UITitleFilterListNode node = new UITitleFilterListNode ();
    
    // a single row without a tree object means there are no criteria: fetch all titles
    boolean getAllTitles = false;
    // With exactly one child that is a PredicateRow, a missing XmlTreeObject means no field was
    // chosen, so all titles are fetched. A single nested PredicateList, or two or more rows, takes
    // the criteria path instead.
    if (crtiteriaPanel.getDataList().getChildRowNodes().size() == 1
        && crtiteriaPanel.getDataList().getChildRowNodes().get(0) instanceof PredicateRow) {
    	
    		PredicateRowBase predRow = view.getCriteriaPanel().getDataList().getChildRowNodes().get(0);
      	PredicateRow aPredRow = (PredicateRow)predRow;
      	
      	XmlTreeObject xmlObj = (XmlTreeObject) aPredRow.getXmlTreeObject();
      	if (xmlObj == null) 
      		getAllTitles = true;

    	}
    if (!getAllTitles) {
    	
    		// If the root list has no children, the filter goes on without a root node or search
    		// property set here.
    		if (view.getCriteriaPanel().getDataList() != null && view.getCriteriaPanel().getDataList().getChildRowNodes().size() > 0) {
        // A hidden root list leaves the node empty, but that empty node is still set as the root
        // below.
        if (view.getCriteriaPanel().getDataList().isVisible()) {
          populateTree (node, view.getCriteriaPanel().getDataList());
        }
        filter.setRootNode (node);
        
        // search on field metadata
        filter.setSearchFieldMetadata(true);
        
        // Filter on current type and all descendants
        filter.setSearchProperty(AssetSearchKey.ALL_DESCENDANT_FIELDS.toString());
      }
    	
    }else {
    	
    		// no criteria: clear the filter
      filter.setSearchFieldMetadata(false);
      filter.setRootNode(null);
      filter.setSearchProperty(null);
    	
    }
    
    
    NeptuneApplication app = NeptuneApplication.getApplication();	
    ServiceLoader serviceLoader = app.getServiceLoader();
    // Besides the filter, the results panel gets the request key, action, asset id list and
    // select-button flag that TitleSearchView sets on the view from the URL anchor.
    TitleListPanel tp =  new TitleListPanel(
                              view.getSecurity(), 
                              view.getSpecificationName(),
                              serviceLoader,
                              view.getAnchorChangeNotifier(),
                              filter, 
                              view.getTitleListViewInput(),
                              view.getRequestKey(),
                              view.getAction(),
                              view.getListOfAssetIds(), 
                              view.isSelectButtonVisible(),
                              null);
    view.setSearchResultsView (tp);
    view.showSearchResultsView ();
    // Reporting the "Results" anchor lets the menu follow the switch from the criteria panel to
    // the results panel.
    view.getAnchorChangeNotifier().anchorChanged("Results");
  }

  /**
   * Populate the tree
   * @param filterList
   * @param node
   */
  private void populateTree (UITitleFilterListNode filterList, PredicateList node) {
    // Operator code 1 maps to OR and any other value maps to AND. The operator is set before the
    // empty check, so an empty list still carries it.
    filterList.setUiRetOperator (node.getOperator () == 1 ? 
                                     TitleFilterOperator.OR : TitleFilterOperator.AND);
    if (node == null || node.getChildRowNodes ().size () <= 0) {
      return;
    }
    
    // A row becomes a value node only when it is visible and tied to a field. A nested list
    // recurses into a fresh list node, which is added only if it ends up non-empty, so a group
    // whose rows were all skipped drops out.
    for (PredicateRowBase predNode : node.getChildRowNodes ()) {
      if (predNode instanceof PredicateRow) {
        PredicateRow valueNode = (PredicateRow)predNode;     
        if (valueNode.isVisible () && valueNode.getXmlTreeObject () != null) {
          UITitleFilterValueNode filterValue = UITitleFilterValueNode (valueNode);
          String sectionType = valueNode.getXmlTreeObject().getAssetType();
          filterValue.setSectionType(sectionType);
          
          UIFieldDataType fieldType = valueNode.getXmlTreeObject().getDataType();
          // The data type is optional, and a field without one leaves the value node's type name
          // unset.
          if (fieldType != null) filterValue.setDataType(fieldType.getName());
          filterList.addItem (filterValue);
        }
      }else if (predNode instanceof PredicateList) {
        UITitleFilterListNode list = new UITitleFilterListNode ();
        populateTree (list, (PredicateList)predNode);
        if (!list.isEmpty ()) {
          filterList.addItem (list);
        }
      }
    }
  }
  
  /**
   * Generate UITitleFilterValueNode 
   * @param valueNode
   * @return
   */
  private UITitleFilterValueNode UITitleFilterValueNode (PredicateRow valueNode) {
    // Gathers the field's xpath and asset type, the operator selected in the row, the entered
    // values, the parameter type name and the ignore-case flag into one value node.
    String xpath = valueNode.getXmlTreeObject ().getXpath ();
    String sectionType = valueNode.getXmlTreeObject ().getAssetType ();
    SearchOperator op = (SearchOperator)valueNode.getOperatorList ().getSelectedItem ();
    List<String> values = valueNode.getValue ();
    String type = valueNode.getParamType ().toString ();
    UITitleFilterValueNode filterValue =
      new UITitleFilterValueNode (xpath, sectionType, op, values, type,
                                  valueNode.isIgnoreCase ());
    return filterValue;
  }
  
  
  
}
