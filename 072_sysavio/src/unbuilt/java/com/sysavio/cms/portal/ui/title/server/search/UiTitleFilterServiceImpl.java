/*
 * Converts title filters in both directions between the UI search model and the watchpoint model.
 * Going to watchpoint, convertTitleFilter copies the scalar fields onto an existing
 * TreTitleFilter, then convertTree reconciles the expression tree against the current root: list
 * nodes are reused position by position, value nodes are rebuilt and surplus trailing nodes are
 * removed. Going to the UI, a new UITitleFilter is built with defaults for null fields, and lists
 * and predicates are converted recursively. Node or predicate types that cannot be handled raise
 * TitleFilterServiceError, and operators travel as the strings "AND" and "OR".
 */
package com.sysavio.cms.portal.ui.title.server.search;

import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.ParamType;
import com.sysavio.cms.portal.ui.title.client.model.search.RulesOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.SearchOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.TitleFilterOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterComplexValue;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.metadatamanager.search.TreLogicalOperator;
import com.sysavio.watchpoint.pmm.entities.titlefilter.FieldType;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreExpList;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreExpNode;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreExpValue;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TrePredicate;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TrePredicateComplex;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TrePredicateRightValue;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreTitleFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of UiTitleFilterService that interacts between ui model and
 * watchpoint model.
 * 
 *
 */
public class UiTitleFilterServiceImpl implements UiTitleFilterService {

	/**
	 * To convert we simply use a recursive approach.  Check if either
	 * ui model or watchpoint model has a node that is not same type,                                       
	 * if so replace with new object.  If both are same, then continue
	 * to iterate
	 */
	public void convertTitleFilter(TreTitleFilter titleFilter, UITitleFilter uiTitleFilter) {
		// simple fields
		titleFilter.setExternalInstanceId(uiTitleFilter.getExternalInstanceId());
		// Flags, sort and paging fields are copied as they are, so they overwrite whatever the
		// existing filter held, nulls included.
		titleFilter.setIsSearchFieldMetadata(uiTitleFilter.isSearchFieldMetadata());
		titleFilter.setIsInternalSearch(uiTitleFilter.isInternalSearch());
		titleFilter.setIsSortFieldMetadata(uiTitleFilter.isSortFieldMetadata());
		titleFilter.setSearchProperty(uiTitleFilter.getSearchProperty());
		titleFilter.setSortColumnName(uiTitleFilter.getSortColumnName());
		titleFilter.setSortColumnSection(uiTitleFilter.getSortColumnSection());
		titleFilter.setSortOrder(uiTitleFilter.getSortOrder());
		titleFilter.setStartIndex(uiTitleFilter.getStartIndex());
		titleFilter.setMaxCount(uiTitleFilter.getMaxCount());
		
		// convert the tree
		titleFilter.setRootNode(convertTree(titleFilter.getRootNode(), uiTitleFilter.getRootNode()));
	}
	
	/**
	 * Convert a TreTitleFilter to a UITitleFilter.
	 * To convert change each children one at a time; by calling a convert function
	 * that takes a starting point and recursively iterates from there
	 **/
	public UITitleFilter convertTitleFilter(TreTitleFilter titleFilter)  throws TitleFilterServiceError{
		// The root is converted first, and a null root gives a null UI root; null text fields
		// default to "", the two metadata flags default to false and internal search defaults to
		// true.
		UITitleFilter uiFilter = new UITitleFilter(convertExpNode(titleFilter.getRootNode())
				,titleFilter.getIsSearchFieldMetadata() != null? titleFilter.getIsSearchFieldMetadata() : false
				,titleFilter.getSearchProperty() != null ? titleFilter.getSearchProperty() : ""
				,titleFilter.getSortColumnName() != null ? titleFilter.getSortColumnName() : ""
				,titleFilter.getSortColumnSection() != null ? titleFilter.getSortColumnSection() : ""
				,titleFilter.getSortOrder() != null ? titleFilter.getSortOrder() : ""
				,titleFilter.getIsSortFieldMetadata() != null ? titleFilter.getIsSortFieldMetadata() : false
				,titleFilter.getIsInternalSearch() != null ? titleFilter.getIsInternalSearch() : true
				,titleFilter.getExternalInstanceId() != null ? titleFilter.getExternalInstanceId() :  ""
		);
		// Start index and max count are passed through without any defaulting.
		uiFilter.setStartIndex(titleFilter.getStartIndex());
		uiFilter.setMaxCount(titleFilter.getMaxCount());
		
		return uiFilter;
	}
	
	/**
	 * @see com.sysavio.cms.portal.ui.title.server.search.UiTitleFilterService#convertExpNode(TreExpNode)
	 */
	public IUITitleFilterNode convertExpNode(TreExpNode rootListNode)  throws TitleFilterServiceError{
		// A missing tree maps to a missing UI tree rather than an empty list node.
		if (rootListNode == null){
			return null;
		} else if (rootListNode instanceof TreExpList){
			return convertListNode((TreExpList)rootListNode);
		}else if (rootListNode instanceof TreExpValue){
			return convertUIPredicate((TreExpValue)rootListNode);
		} else {
			// Any other TreExpNode subtype stops the whole conversion with this error.
			throw new TitleFilterServiceError("Got a TreExpNode that is neither a TreExpList or TreExpValue it is a :" + rootListNode.getClass());
		}
	}
	
	private UITitleFilterListNode convertListNode(TreExpList rootListNode)  throws TitleFilterServiceError{
		UITitleFilterListNode listNode = new UITitleFilterListNode();
		// The operator is set before children are examined, so even a list with no node collection
		// keeps its AND/OR setting.
		listNode.setUiRetOperator(convertOperator(rootListNode.getOperator()));
		if (rootListNode.getNodes() == null){
			return listNode;
		}
		// Child order is kept; nested lists recurse through this method, and children of any other
		// type are dropped.
		for (TreExpNode node : rootListNode.getNodes()){
			if (node instanceof TreExpValue){
				listNode.addItem(convertUIPredicate((TreExpValue)node));
			} else if (node instanceof TreExpList){
				listNode.addItem(convertListNode((TreExpList)node));
			} else{
				// should not reach here
			}
		}
		
		return listNode;
	}
	private TitleFilterOperator convertOperator(String operator) {
		// The match ignores case, so "and" and "And" give AND; every other string, for example
		// "XOR", falls through to OR.
		if (operator.toUpperCase().equals("AND")){
			return TitleFilterOperator.AND;
		} else{
			return TitleFilterOperator.OR;
		}
	}
	
	private UITitleFilterValueNode convertUIPredicate(TreExpValue expVal) throws TitleFilterServiceError{
		return convertUIPredicate(expVal.getPredicate());
	}
	
	private UITitleFilterValueNode convertUIPredicate(TrePredicate predicate) throws TitleFilterServiceError{

		// The operator is looked up by name; multi-valued operators take LIST parameters and all
		// others take VALUE, whether or not they have a right side.
		SearchOperator sop = RulesOperator.lookup(predicate.getOperator().getName());
		ParamType paramType;
		if (sop.multiValued()){
			paramType = ParamType.LIST;
		} else if (sop.hasRightSide()){
			paramType = ParamType.VALUE;
		} else{
			paramType = ParamType.VALUE;
		}
		
		// The UI field type is chosen by enum constant name, so the UI enum needs a constant of
		// the same name or valueOf throws IllegalArgumentException.
		UITitleFilterFieldType fieldType = UITitleFilterFieldType.valueOf(predicate.getFieldTypeLhs().name());
		// Both subclasses are tested before the plain TrePredicate branch, which would otherwise
		// match them as well.
		if (predicate instanceof TrePredicateRightValue){
			TrePredicateRightValue pred = (TrePredicateRightValue)predicate;
			// The values are copied into a new list, so the UI node does not hold the watchpoint
			// predicate's list.
			UITitleFilterValueNode result = new UITitleFilterValueNode(
					pred.getFieldLeft(), pred.getFieldLeftSectionType(), fieldType, sop ,
					copyList(pred.getValue()), paramType, pred.getIgnoreCase(), pred.getNot());
			result.setDataType(pred.getDataType());
			result.setIgnoreCase(pred.getIgnoreCase());
			return result;
		} else if (predicate instanceof TrePredicateComplex){
			TrePredicateComplex pred = (TrePredicateComplex)predicate;
			ArrayList<UITitleFilterValueNode> children = new ArrayList<UITitleFilterValueNode>();
			// Each child goes back through this method, so nested complex predicates become nested
			// complex UI values.
			for (TrePredicate child : pred.getChildren()){
				children.add(convertUIPredicate(child));
			}
			UITitleFilterComplexValue result = new UITitleFilterComplexValue(
					pred.getFieldLeft(), pred.getFieldLeftSectionType(), sop ,
					paramType, children, pred.getNot(), fieldType);
			result.setDataType(pred.getDataType());
			result.setIgnoreCase(pred.getIgnoreCase());
			return result;
		}else if (predicate instanceof TrePredicate){
			TrePredicate pred = (TrePredicate)predicate;
			// A predicate with no right-hand value gets an empty value list in the UI node.
			UITitleFilterValueNode result = new UITitleFilterValueNode(
					pred.getFieldLeft(), pred.getFieldLeftSectionType(), fieldType, sop ,
					new ArrayList<String>(), paramType, pred.getIgnoreCase(), pred.getNot());
			result.setDataType(pred.getDataType());
			result.setIgnoreCase(pred.getIgnoreCase());
			return result;
		}else{
			throw new TitleFilterServiceError("Got a TreExpValue that is neither a TrePredicateRightValue or TrePredicate it is a :" + predicate.getClass());
		}
	}
	
	// ------------------------ FROM ui model to to trexpnode --------------------------

	/**
	 * Need to take the ui tree and convert it to the TreTitleFilter.
	 * When doing this we need to also pass in the current root node because we attempt
	 * to update nodes in place, and only insert new nodes or delete nodes when necessary
	 */
	public TreExpNode convertTree(TreExpNode currRootNode,
			IUITitleFilterNode uiRootNode) {
		// A value node at the root is always built new; the current root, whatever it is, is
		// discarded.
		if (uiRootNode instanceof UITitleFilterValueNode){
			return convertUIPredicate((UITitleFilterValueNode)uiRootNode);
		} else if (uiRootNode instanceof UITitleFilterListNode){
			// reuse the current list if there is one, otherwise create a new one
			// convert the operator and add expression
			TreExpList result = null;
			// A value root cannot hold children, so it is replaced by a fresh list; any other
			// non-null root is assumed to be a TreExpList and is updated in place.
			if (currRootNode == null || currRootNode instanceof TreExpValue){
				 result = new TreExpList();
			} else{
				result = (TreExpList)currRootNode;
			}
			convertListNodeFromUi(result, (UITitleFilterListNode)uiRootNode);
			// A list that ends up with no children after reconciliation makes the whole tree null,
			// for example when the UI list is empty.
			if (result.getNodes().size() == 0){ // no children, so return null
				return null;
			} else{
				return result;
			}
		} else{
			// Null, or any other UI node type, gives a null root.
			return null;
		}
			
	}
	
	private TreExpValue convertUIPredicate(UITitleFilterValueNode node){	
		return new TreExpValue(convertUIPredicateToPred(node));
	}
	
	private TrePredicate convertUIPredicateToPred(UITitleFilterValueNode node){
		// The watchpoint field type is matched by enum constant name, mirroring the reverse
		// conversion.
		FieldType fieldType = FieldType.valueOf(node.getFieldType().name());
		// Complex values are tested first; after that, operators without a right side give a plain
		// TrePredicate and the rest give a TrePredicateRightValue carrying the node's values.
		if (node instanceof UITitleFilterComplexValue){
			TrePredicateComplex result = new TrePredicateComplex(node.getField(), node.getSectionType(), fieldType,
					TreLogicalOperator.lookUp(node.getSearchOperator().toString()),
					node.getDataType(),
					node.isNot());
			UITitleFilterComplexValue complexNode = (UITitleFilterComplexValue)node;
			// Children are converted recursively and added in UI order.
			for (UITitleFilterValueNode child : complexNode.getChildren()){
				result.addChild(convertUIPredicateToPred(child));
			}
			result.setIgnoreCase(node.isIgnoreCase());
			return result;
		} else if (!node.getSearchOperator().hasRightSide()){
			
			TrePredicate result = new TrePredicate(node.getField(), node.getSectionType(), fieldType,
					TreLogicalOperator.lookUp(node.getSearchOperator().toString()),
					node.getDataType(),
					node.isNot());
			result.setIgnoreCase(node.isIgnoreCase());
			return result;
		} else{
			TrePredicateRightValue result = new TrePredicateRightValue(node.getField(), node.getSectionType(), fieldType, node.getValues(),
					TreLogicalOperator.lookUp(node.getSearchOperator().toString()),
				node.getDataType(),
				node.isNot());
			result.setIgnoreCase(node.isIgnoreCase());
			return result;
		}
	}
	
	/**
	 * Makes a shallow copy of the strings in their original order.
	 */
	private ArrayList<String> copyList(List<String> inList){
		ArrayList<String> list = new ArrayList<String>();
		for (String str : inList)
		{
			list.add(str);
		}
		return list;
	}

	
	private void convertListNodeFromUi(TreExpList listNode,
			UITitleFilterListNode uiListNode) {
		// The index is declared outside the loop so that the trimming loop below starts exactly
		// where the UI items ended.
		int i = 0;
		// The size is captured before any appends, so only positions that existed beforehand are
		// overwritten. With 3 existing nodes and 5 UI items, positions 0 to 2 are updated and 3
		// and 4 appended; with 2 UI items, position 2 is removed.
		int expListSize = listNode.getNodes().size();
		listNode.setOperator(convertOperator(uiListNode.getUiRetOperator()));
		for (;i < uiListNode.getList().size(); i++){
			IUITitleFilterNode uinode = (IUITitleFilterNode)uiListNode.getList().get(i);
			if (uinode instanceof UITitleFilterValueNode){
				// need to check if item at this position exists first
				if (expListSize > i){
					// Value positions are always replaced by a new TreExpValue, even when a value
					// already sat there.
					listNode.getNodes().set(i, convertUIPredicate((UITitleFilterValueNode)uinode));
				}  else{ // if not create a new one
					listNode.addItem(convertUIPredicate((UITitleFilterValueNode)uinode));
				}
				
			} else if (uinode instanceof UITitleFilterListNode){
				if (expListSize > i){
					TreExpList list;
					// An existing nested list is reused and reconciled recursively; a value at
					// that position is replaced by an empty list first.
					if (listNode.getNodes().get(i) instanceof TreExpList){
						list = (TreExpList)(listNode.getNodes().get(i));
					} else{
						list = new TreExpList();
						listNode.getNodes().set(i, list);
					}
					convertListNodeFromUi(list, (UITitleFilterListNode)uinode);
				} 
				// if not create a new one
				else{
					// A new nested list is filled before it is appended, so it arrives complete.
					TreExpList list = new TreExpList();
					convertListNodeFromUi(list, (UITitleFilterListNode)uinode);
					listNode.addItem(list);
				}
			}
		}
		// we might have extra nodes in the watchpoint list, if so remove them
		// do this by creating a copy of the nodes and only remove nodes not part of the
		// uiNodes up to this point
		List<TreExpNode> deleteMarker = new ArrayList<TreExpNode>();
		// Trailing nodes are gathered into a separate list and then removed, so the list is not
		// shrunk while it is being indexed.
		for(;i < listNode.getNodes().size(); i++){
			deleteMarker.add(listNode.getNodes().get(i));
		}
		for (TreExpNode node : deleteMarker){
			listNode.getNodes().remove(node);
		}
	}
	

	
	/**
	 * AND maps to "AND" and every other operator to "OR", matching what the string-to-enum
	 * conversion above reads back.
	 */
	private String convertOperator(TitleFilterOperator node) {
	    if (node.equals(TitleFilterOperator.AND)){
	    	return "AND";
	    } else{
	  		return "OR";
	    }
	}
	

	

}
