/*
 * Converts title filters between the server criteria model (a TitleFilter whose root is a tree of
 * ExpList and ExpValue nodes holding Predicates) and the UI model (a UITitleFilter whose root is a
 * tree of IUITitleFilterNode). Toward the UI, the one-argument convertTitleFilter copies sort,
 * paging, count flag and criteria mode, then convertExpNode walks the tree recursively and adds
 * display names, data type and complex type from FieldLookupService to each condition. Toward the
 * server, the two-argument convertTitleFilter writes into an existing filter. convertTree reuses
 * that filter's ExpList, updating children by position and removing leftovers. Enums cross between
 * the models by constant name through valueOf, and list operators travel as the strings "AND" and
 * "OR".
 */
package com.sysavio.cms.portal.ui.title.server.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateComplex;
import com.ericsson.cms.criteria.PredicateRightField;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.ParamType;
import com.sysavio.cms.portal.ui.title.client.model.search.RhsType;
import com.sysavio.cms.portal.ui.title.client.model.search.TitleFilterOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UISortOrder;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterComplexValue;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterConditionNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterRHSFieldNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UiPageInfo;
import com.sysavio.cms.portal.ui.title.client.model.search.UiSortInfo;
import com.sysavio.cms.portal.ui.title.server.specification.FieldLookupService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, so any instance can be used for any conversion.
 */
public class UiTitleFilterService {

	/**
	 * Overwrites sort, paging, count flag, root and criteria mode on filterToUpdate. The UI page
	 * info is dereferenced, so it must be non-null. Any UI criteria mode other than SERIES becomes
	 * EPISODE.
	 */
	public void convertTitleFilter(TitleFilter filterToUpdate, UITitleFilter uiTitleFilter) {
		filterToUpdate.setSortInfo(convertSortInfo(uiTitleFilter.getSortInfo()));
		filterToUpdate.setPageInfo(new PagingInfo(uiTitleFilter.getPageInfo().getStartIndex(), uiTitleFilter.getPageInfo().getMaxCount()));
		filterToUpdate.setCountIncluded(uiTitleFilter.isCountIncluded());
		// The current root is passed in so convertTree can update an existing ExpList in place. A
		// null return, for an empty UI list or an unrecognised node type, clears the root.
		filterToUpdate.setRootNode(convertTree(filterToUpdate.getRootNode(), uiTitleFilter.getRootNode()));	
		CriteriaMode criteriaMode = CriteriaMode.EPISODE;
		if( uiTitleFilter.getCriteriaMode().equals(UiCriteriaMode.SERIES)) {
			criteriaMode = CriteriaMode.SERIES;
		}
		filterToUpdate.setCriteriaMode(criteriaMode);
	}
	
	
	/**
	 * Returns null for absent or empty sort info, which the reverse conversion reads as no sort.
	 * Order and field type are mapped by constant name, so each UI constant needs a server
	 * constant of the same name or valueOf throws IllegalArgumentException.
	 */
	public SortingInfo convertSortInfo(UiSortInfo sortInfo) {
		if( (sortInfo == null) || sortInfo.isEmpty())
			return null;
		
		final String colName = sortInfo.getSortColumnName();
		final String colSection = sortInfo.getSortColumnSection();
		final SortOrder sortOrder = SortOrder.valueOf(sortInfo.getSortOrder().name());
		final FieldType fieldType = FieldType.valueOf(sortInfo.getSortFieldType().name());	
		return new SortingInfo(colName, sortOrder, colSection, fieldType);
	}
	
	/**
	 * Without sort info, the UI filter gets an empty column name and asset type, a null order and
	 * the ASSET field type. The criteria mode is SERIES only when the server mode is SERIES,
	 * otherwise EPISODE.
	 */
	public UITitleFilter convertTitleFilter(TitleFilter titleFilter) throws TitleFilterServiceError {
		String sortColName = "";
		String SortColAssetType = "";
		UISortOrder sortOrder = null;
		UIFieldType sortFieldType = UIFieldType.ASSET;
		UiCriteriaMode criteriaMode = UiCriteriaMode.EPISODE;
		
		if( titleFilter.getCriteriaMode().equals(CriteriaMode.SERIES)) {
			criteriaMode = UiCriteriaMode.SERIES;
		}
		
		if( titleFilter.getSortInfo() !=null) {
			sortColName = titleFilter.getSortInfo().getSortItemName();
			SortColAssetType = titleFilter.getSortInfo().getAssetType();
			sortOrder = UISortOrder.valueOf(titleFilter.getSortInfo().getOrder().name());
			sortFieldType = UIFieldType.valueOf(titleFilter.getSortInfo().getFieldType().name());
		}
		
		// The root tree is converted first; a null server root gives a null UI root.
		final UITitleFilter uiFilter = new UITitleFilter(convertExpNode(titleFilter.getRootNode()), sortColName, SortColAssetType,
				                                      sortOrder, sortFieldType, criteriaMode);
		uiFilter.setPageInfo(new UiPageInfo(titleFilter.getPageInfo().getStartIndex(),
				                                                  titleFilter.getPageInfo().getMaxRecordCount()) );
		uiFilter.setIncludeCount(titleFilter.isCountIncluded());
		return uiFilter;
	}
	
	/**
	 * Dispatches on the runtime node type: lists recurse through convertListNode and values become
	 * single conditions. Any other ExpNode subclass raises TitleFilterServiceError rather than
	 * being dropped.
	 */
	public IUITitleFilterNode convertExpNode(ExpNode rootListNode)
			throws TitleFilterServiceError {
		if( rootListNode == null ) {
			return null;
		}
		
		if( rootListNode instanceof ExpList) {
			return convertListNode( (ExpList) rootListNode);
		} else if( rootListNode instanceof ExpValue ) {
			return convertUIPredicate((ExpValue) rootListNode);
		} else {
			throw new TitleFilterServiceError("Got a TreExpNode that is neither a TreExpList or TreExpValue it is a :" + rootListNode.getClass());
		}
	}
	
	/**
	 * The operator is converted even when there are no children, so a null node list still yields
	 * a list node carrying AND or OR. Children that are neither ExpValue nor ExpList add nothing
	 * here, unlike the top-level dispatch, which throws.
	 */
	private UITitleFilterListNode convertListNode(ExpList rootListNode) throws TitleFilterServiceError {
		final UITitleFilterListNode listNode = new UITitleFilterListNode();
		listNode.setUiRetOperator(convertOperator(rootListNode.getOperator()));
		if( rootListNode.getNodes() == null) {
			return listNode;
		}
		for( ExpNode node: rootListNode.getNodes()) {
			if( node instanceof ExpValue) {
				listNode.addItem(convertUIPredicate((ExpValue)node));
			} else if( node instanceof ExpList ) {
				listNode.addItem(convertListNode((ExpList)node));
			}
		}
		return listNode;
	}

	/**
	 * Compared case-insensitively, so "and" and "And" both give AND. Every other string gives OR.
	 */
	private TitleFilterOperator convertOperator(String operator) {
		if( operator.toUpperCase().equals("AND")) {
			return TitleFilterOperator.AND;
		}
		return TitleFilterOperator.OR;
	}

	private UITitleFilterConditionNode convertUIPredicate(ExpValue expVal)
			throws TitleFilterServiceError {
		return convertUIPredicate(expVal.getPredicate());
	}
	
	/**
	 * Builds one UI condition from a predicate of any kind. The parameter type is LIST for
	 * multi-valued operators and VALUE for all others. The left-hand display lookup happens once
	 * here and is shared by every branch.
	 */
	private UITitleFilterConditionNode convertUIPredicate(Predicate predicate) throws TitleFilterServiceError {
		final String fieldLhs = predicate.getFieldLeft();
		final String sectionTypeLhs = predicate.getFieldLeftSectionType();
		final boolean ignoreCase = predicate.getIgnoreCase();
		final boolean not = predicate.getNot();
		final BaseOperator sop = BaseOperator.lookup(predicate.getOperator().name());
		final ParamType paramType;
		if( sop.multiValued()) {
			paramType = ParamType.LIST; 
		} else {
			if (sop.hasRightSide()) {
				paramType = ParamType.VALUE;
			} else {
				paramType = ParamType.VALUE;
			}
		}
		
		final UIFieldType fieldTypeLhs = UIFieldType.valueOf(predicate.getFieldTypeLhs().name());
		
		// If the lookup returns null, the display names, data type and complex type stay null and
		// the node is still built.
		FieldLookupService.FieldInfo fieldLeftInfo = FieldLookupService.getInstance().getDisplayName(predicate.getFieldTypeLhs(),predicate.getFieldLeftSectionType(), predicate.getFieldLeft());
		String extendDisplayNameLhs = null;
		String fieldLeftDisplayName = null;
		UIDataType dataType = null;
		String complexType = null;
		if(fieldLeftInfo!=null){
			fieldLeftDisplayName = fieldLeftInfo.getDisplayName();
			dataType = fieldLeftInfo.getDataType();
			complexType = fieldLeftInfo.getComplexType();
			extendDisplayNameLhs = fieldLeftInfo.getFullDisplayName();
		}
		// Branches are tested from specific to general. A predicate that is not a right-value,
		// right-field or complex predicate falls through to the plain Predicate branch and gets an
		// empty value list.
		if( predicate instanceof PredicateRightValue ) {
			final PredicateRightValue pred = (PredicateRightValue) predicate;
			// The values go into a fresh ArrayList, so later edits to the UI node's list do not
			// touch the predicate's list.
			UITitleFilterValueNode result = new UITitleFilterValueNode(fieldLhs, sectionTypeLhs, fieldTypeLhs, sop,
					copyList(pred.getValue()), paramType, ignoreCase, not, dataType, fieldLeftDisplayName, complexType, extendDisplayNameLhs);
			return result;
		} else if( predicate instanceof PredicateRightField) {
			final PredicateRightField prf = (PredicateRightField) predicate;
			// The right-hand field gets its own lookup. When that lookup is null, only the
			// right-side display names are null, and the field name, section and type are still
			// copied.
			FieldLookupService.FieldInfo fieldRightInfo = FieldLookupService.getInstance().getDisplayName(prf.getFieldTypeRhs(),prf.getFieldRightSectionType(), prf.getFieldRight());
			final String fieldRightDisplayName = (fieldRightInfo==null)?null:fieldRightInfo.getDisplayName();
			final String extendedDisplayNameRhs = (fieldRightInfo==null)?null:fieldRightInfo.getFullDisplayName();
			final String fieldRhs = prf.getFieldRight();
			final String sectionTypeRhs = prf.getFieldRightSectionType(); 
			final UIFieldType fieldTypeRhs = UIFieldType.valueOf(prf.getFieldTypeRhs().name());
			UITitleFilterRHSFieldNode result = new UITitleFilterRHSFieldNode(fieldLhs, sectionTypeLhs, fieldTypeLhs, fieldLeftDisplayName, sop, paramType, ignoreCase, not, dataType, 
					fieldRhs, sectionTypeRhs, fieldTypeRhs, fieldRightDisplayName, complexType, extendDisplayNameLhs, extendedDisplayNameRhs);	
			return result;
		} else if( predicate instanceof PredicateComplex) {
			PredicateComplex pred = (PredicateComplex) predicate;
			ArrayList<UITitleFilterConditionNode> children = new ArrayList<>();
			// Each child predicate is converted recursively with its own field lookup, in the same
			// order.
			for(Predicate child: pred.getChildren()) {
				children.add(convertUIPredicate(child));
			}
			final UITitleFilterComplexValue result = new UITitleFilterComplexValue(fieldLhs, sectionTypeLhs, sop, paramType, children, not, fieldTypeLhs, fieldLeftDisplayName, complexType, extendDisplayNameLhs);
			result.setDataType(dataType);
			result.setIgnoreCase(ignoreCase);
			return result;
		} else if (predicate instanceof Predicate){
			final UITitleFilterValueNode result = new UITitleFilterValueNode(fieldLhs, sectionTypeLhs, fieldTypeLhs , sop,       
										  new ArrayList(), paramType, ignoreCase, not, dataType, fieldLeftDisplayName, complexType, extendDisplayNameLhs);
			return result;
		}
		
		throw new TitleFilterServiceError("Got a TreExpValue that is neither a TrePredicateRightValue or TrePredicate it is a :" + predicate.getClass());
	}
		
	
	
	/**
	 * A condition root always becomes a new ExpValue, and currRootNode is ignored. A list root
	 * reuses currRootNode when it is an ExpList, is built fresh when currRootNode is null or an
	 * ExpValue, and is then filled in place. The method returns null when the filled list has no
	 * children, or when uiRootNode is null or of another type.
	 */
	public ExpNode convertTree(ExpNode currRootNode,
			                   IUITitleFilterNode uiRootNode) {
		if( uiRootNode instanceof UITitleFilterConditionNode ) {
			return convertUIPredicate((UITitleFilterConditionNode) uiRootNode);
		} else if( uiRootNode instanceof UITitleFilterListNode ) {
			ExpList result = null;
			
			if( (currRootNode == null) || (currRootNode instanceof ExpValue ) ) {
				result = new ExpList();
			} else {
				result = (ExpList) currRootNode;
			}
			
			convertListNodeFromUi(result, (UITitleFilterListNode) uiRootNode);
			
			if( result.getNodes().size() == 0) {
				return null;
			}
			return result;
		}
		return null;
	}
	
	private ExpValue convertUIPredicate(UITitleFilterConditionNode node) {
		return new ExpValue(convertUIPredicateToPred(node));
	}
	
	/**
	 * Chooses the predicate class from the right-hand-side type and the operator. COMPLEX gives
	 * PredicateComplex with children converted recursively, and FIELD gives PredicateRightField.
	 * An operator with no right side gives a plain Predicate, and anything else gives
	 * PredicateRightValue with the node's values. The casts rely on the UI node's class matching
	 * its RhsType.
	 */
	private Predicate convertUIPredicateToPred(UITitleFilterConditionNode node) {
		final FieldType fieldTypeLhs = FieldType.valueOf(node.getFieldType().name());
		final String fieldLhs =  node.getField();
		final String assetTypeLhs  = node.getSectionType();
		final LogicalOperator operator = LogicalOperator.lookUp(node.getSearchOperator().toString());
		// Passes the data type's name, or null when the UI node has no data type.
		final String dataType = (node.getDataType() == null) ? null : node.getDataType().getDataTypeName();
		final boolean not = node.isNot();
		
		if( node.getRhsType().equals(RhsType.COMPLEX)) {
			final PredicateComplex result = new PredicateComplex(fieldLhs, assetTypeLhs, fieldTypeLhs, operator, dataType, not);
			final UITitleFilterComplexValue complexNode  = (UITitleFilterComplexValue) node;
			for( final UITitleFilterConditionNode child: complexNode.getChildren()) {
				result.addChild(convertUIPredicateToPred(child));
			}
			return result;
		} else  if( node.getRhsType().equals(RhsType.FIELD)) {
			final UITitleFilterRHSFieldNode rhsField = (UITitleFilterRHSFieldNode) node;
			final String fieldRight = rhsField.getFieldRhs();
			final String fieldRightSectionType = rhsField.getSectionTypeRhs();
			final FieldType fieldTypeRhs = FieldType.valueOf(rhsField.getFieldTypeRhs().name());
			return new PredicateRightField(fieldLhs, assetTypeLhs, fieldTypeLhs, 
					fieldRight, fieldRightSectionType, fieldTypeRhs , operator, dataType, not, rhsField.isIgnoreCase());
		}
		
		// This check comes after the COMPLEX and FIELD checks. A value node whose operator takes
		// no operand therefore becomes a plain Predicate and carries no values.
		if( !node.getSearchOperator().hasRightSide()) {
			Predicate result = new Predicate(fieldLhs, assetTypeLhs,fieldTypeLhs, operator, dataType, not);
			result.setIgnoreCase(node.isIgnoreCase());
			return result;
		}
		
		final UITitleFilterValueNode valueNode = (UITitleFilterValueNode) node;
		PredicateRightValue result = new PredicateRightValue(fieldLhs, assetTypeLhs, fieldTypeLhs, valueNode.getValues(), operator, dataType, not);
		result.setIgnoreCase(node.isIgnoreCase());
		return result;
	}

	
	/**
	 * Makes a shallow copy that keeps the order of the strings.
	 */
	private ArrayList<String> copyList(List<String> inList) {
		final ArrayList<String> list = new ArrayList<>();
		for( final String str: inList) {
			list.add(str);
		}
		return list;
	}
	
	/**
	 * Updates the existing list in place, reusing nodes by position.
	 */
	private void convertListNodeFromUi(ExpList listNode,
			                                   UITitleFilterListNode uiListNode) {
		// The index is shared by both loops, so trimming starts right after the last UI position.
		// The size is taken before any items are appended, so appended nodes are never treated as
		// existing ones. Example: 3 old nodes and 2 UI items means positions 0 and 1 are updated
		// and the node at 2 is removed. 1 old node and 3 UI items means position 0 is replaced,
		// two are appended and none is removed.
		int i =0;
		final int expListSize = listNode.getNodes().size();
		
		listNode.setOperator(convertOperator(uiListNode.getUiRetOperator()));
		
		for( ; i < uiListNode.getList().size(); i++) {
			IUITitleFilterNode uinode = uiListNode.getList().get(i);			
			if( uinode instanceof UITitleFilterConditionNode ) {
				// A condition at an existing position always replaces the old node with a new
				// ExpValue; it is never merged into it.
				if( expListSize > i) {
					listNode.getNodes().set(i, convertUIPredicate((UITitleFilterConditionNode)uinode));
				} else {
					listNode.addItem(convertUIPredicate((UITitleFilterConditionNode)uinode));
				}
			} else if(uinode instanceof UITitleFilterListNode) {
				if( expListSize > i) {
					ExpList list;
					// A nested list is reused only when the old node at that position is already
					// an ExpList. Otherwise a new ExpList takes its place before being filled.
					if( listNode.getNodes().get(i) instanceof ExpList) {
						list = (ExpList) listNode.getNodes().get(i);
					} else {
						list =  new ExpList();
						listNode.getNodes().set(i, list);
					}
					convertListNodeFromUi(list, (UITitleFilterListNode) uinode);
				} else {
					// New nested lists are filled completely before being appended.
					final ExpList list =  new ExpList();
					convertListNodeFromUi(list, (UITitleFilterListNode) uinode);
					listNode.addItem(list);
				}
			}
		}
		
		// Surplus nodes are gathered first and removed afterwards, because removing while indexing
		// forward would shift later positions and skip nodes.
		final List<ExpNode> deleteMarker = new ArrayList<>();
		//Run out of UI nodes, now just delete old nodes
		for( ; i < listNode.getNodes().size(); i++) {
			deleteMarker.add(listNode.getNodes().get(i));
		}
		
		for( final ExpNode node: deleteMarker) {
			listNode.getNodes().remove(node);
		}
		
	}

	/**
	 * Mirrors the string-to-enum convertOperator: AND gives "AND", and every other operator gives
	 * "OR".
	 */
	private String convertOperator(TitleFilterOperator node) {
		if( node.equals(TitleFilterOperator.AND )) {
			return "AND";
		}
		return "OR";
	}
	
	
}
