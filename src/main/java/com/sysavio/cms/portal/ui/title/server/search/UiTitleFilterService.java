/*
 * Converts title filters in both directions between the GWT-serializable UI model and the server
 * criteria model. Going to the UI, convertTitleFilter(TitleFilter) maps sort, paging, count and
 * criteria mode. It then walks the ExpNode tree through convertExpNode, convertListNode and the
 * Predicate overload of convertUIPredicate, enriching each field with its display name, data type
 * and deleted flag from FieldLookupService. Going to the server, convertTitleFilter(TitleFilter,
 * UITitleFilter) mutates an existing server filter: convertTree updates the current root ExpList
 * in place where it can, reusing nodes by position, and builds predicates through
 * convertUIPredicateToPred. The only shared state is the static message helper used for error
 * texts.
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
import com.sysavio.cms.portal.ui.title.client.model.search.RhsType;
import com.sysavio.cms.portal.ui.title.client.model.search.TitleFilterOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UIParamType;
import com.sysavio.cms.portal.ui.title.client.model.search.UISortOrder;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterComplexValue;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterConditionNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterQuickSearchListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterRHSFieldNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UiPageInfo;
import com.sysavio.cms.portal.ui.title.client.model.search.UiSortInfo;
import com.sysavio.cms.portal.ui.title.server.specification.FieldLookupService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Convert between UI TitleFilter client classes and Server TitleFilter
 * objects.
 * <p>
 * This will necessarily contain a lot of if-else statement on the
 * instanceof of the class types to be serialized, and since the GWT
 * serialization forces these classes to implement GWT Serializable, this service will allow us
 * to convert these data objects to objects that can be consumed elsewhere, 
 * (where the classes don't need to be specifically GWT Serializable).
 */
public class UiTitleFilterService {

	/**
	 * Message lookup on the "content" bundle, used only to build the TitleFilterServiceError texts
	 * for unsupported node or predicate classes.
	 */
	private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("content");
	
	/**
	 * Modify an existing title filter using the specified UITitleFilter.
	 * @param titleFilter the server filter to modify
	 * @param uiTitleFilter the UI filter to take the values from
	 */
	public void convertTitleFilter(TitleFilter titleFilter, UITitleFilter uiTitleFilter) {
		
		// When the UI sort is absent or empty this sets null, so any earlier server sort is
		// dropped rather than kept.
		titleFilter.setSortInfo(convertSortInfo(uiTitleFilter.getSortInfo()));		
		// The UI page info must be non-null; its start index and max count are copied unchanged.
		titleFilter.setPageInfo(new PagingInfo(uiTitleFilter.getPageInfo()
				.getStartIndex(), uiTitleFilter.getPageInfo().getMaxCount()));
		titleFilter.setCountIncluded(uiTitleFilter.isCountIncluded());
		// The current server root is passed in so convertTree can reuse its ExpList; the result is
		// null when the UI tree converts to nothing.
		titleFilter.setRootNode(convertTree(titleFilter.getRootNode(),
				uiTitleFilter.getRootNode()));
		// Site ids are reset to an empty list first, so a filter switched away from SITE does not
		// keep ids from an earlier use; only the SITE branch below replaces them.
		titleFilter.setFilterSiteIds(new ArrayList<Integer>());	
		
		
		// Any UI mode other than SERIES or SITE, such as EPISODE, maps to MASTER; a mode equals at
		// most one constant, so at most one of the two ifs applies.
		CriteriaMode criteriaMode = CriteriaMode.MASTER;
		if (uiTitleFilter.getCriteriaMode().equals(UiCriteriaMode.SERIES )) {
			criteriaMode = CriteriaMode.SERIES;
		}
		if (uiTitleFilter.getCriteriaMode().equals(UiCriteriaMode.SITE )) {
			criteriaMode = CriteriaMode.SITE;
			// In SITE mode the server filter takes the UI filter's site id list.
			titleFilter.setFilterSiteIds(uiTitleFilter.getFilterSiteIds());
		}
		titleFilter.setCriteriaMode(criteriaMode);
		
	}
	
	
	/**
	 * convert a UI SortInfo object to server SortingInfo 
	 */
	public  SortingInfo convertSortInfo(UiSortInfo sortInfo) {
		// A null or empty UI sort yields null, meaning no sorting.
		if (sortInfo != null && !sortInfo.isEmpty()) {
			String colName = sortInfo.getSortColumnName();
			String colSection = sortInfo.getSortColumnSection();
			// Both enum conversions go by name, so the UI and server enums must use matching
			// constant names; valueOf throws IllegalArgumentException for a name the target enum
			// lacks.
			SortOrder sortOrder = SortOrder.valueOf(sortInfo.getSortOrder().name());
			FieldType fieldType = FieldType.valueOf(sortInfo.getSortFieldType().name());
			return  new SortingInfo(colName, sortOrder, colSection, fieldType);
		} else
			return null;

	}

	/**
	 * Builds a fresh UI filter from a server filter. Without server sort info the UI gets an empty
	 * column name and asset type, a null order and the ASSET field type.
	 */
	public UITitleFilter convertTitleFilter(TitleFilter titleFilter) throws TitleFilterServiceError {
		String sortColName = "";
		String SortColAssetType = "";
		UISortOrder sortOrder = null;
		UIFieldType sortFieldType = UIFieldType.ASSET;
		// MASTER returns as EPISODE; SITE keeps its site ids, copied to the UI filter below.
		UiCriteriaMode criteriaMode = UiCriteriaMode.EPISODE;
		
		if (titleFilter.getCriteriaMode().equals(CriteriaMode.SERIES )) {
			criteriaMode = UiCriteriaMode.SERIES;
		}
		if (titleFilter.getCriteriaMode().equals(CriteriaMode.SITE )) {
			criteriaMode = UiCriteriaMode.SITE;
		}


		if(titleFilter.getSortInfo() != null){
			sortColName = titleFilter.getSortInfo().getSortItemName();
			SortColAssetType = titleFilter.getSortInfo().getAssetType();
			// Same name-based mapping as in convertSortInfo, in the reverse direction.
			sortOrder = UISortOrder.valueOf(titleFilter.getSortInfo().getOrder().name());
			sortFieldType = UIFieldType.valueOf(titleFilter.getSortInfo().getFieldType().name());
		}

		// The whole criteria tree is converted before the filter is built, so a
		// TitleFilterServiceError from any node aborts the conversion.
		UITitleFilter uiFilter = new UITitleFilter(
				convertExpNode(titleFilter.getRootNode()),
				sortColName,
				SortColAssetType,
				sortOrder,
				sortFieldType,
				criteriaMode);
		// The server filter's page info must be non-null here.
		uiFilter.setPageInfo((new UiPageInfo(
				titleFilter.getPageInfo().getStartIndex(),
				titleFilter.getPageInfo().getMaxRecordCount()))
				);
		uiFilter.setIncludeCount(titleFilter.isCountIncluded());
		// Site ids are copied into a new list, and only for SITE mode with non-null ids; other
		// modes leave the UI filter's ids untouched.
		if (criteriaMode == UiCriteriaMode.SITE && titleFilter.getFilterSiteIds() != null) {
			uiFilter.setFilterSiteIds(new ArrayList<Integer>(titleFilter.getFilterSiteIds()));
		}
		return uiFilter;
	}

	/**
	 * Dispatches on node class: null gives null, ExpList becomes a list node (recursively),
	 * ExpValue becomes a condition node, and any other ExpNode subclass raises
	 * TitleFilterServiceError.
	 */
	public IUITitleFilterNode convertExpNode(ExpNode rootListNode)  throws TitleFilterServiceError  {
		if (rootListNode == null) { return null; }
		if (rootListNode instanceof ExpList) {
			return convertListNode(  (ExpList) rootListNode);
		} else if (rootListNode instanceof ExpValue) {
			return convertUIPredicate(  (ExpValue) rootListNode);
		} else {
			throw new TitleFilterServiceError(messageUtil.getMessageValue(
					"errorNeitherTreExpListOrTreExpValue",
					new Object[]{rootListNode.getClass()}));
		}
	}


	/**
	 * The operator is set before the children are read, so an ExpList whose node list is null
	 * still yields an empty list node carrying its operator. Here children that are neither
	 * ExpValue nor ExpList are passed over, whereas convertExpNode throws for them.
	 */
	private  UITitleFilterListNode convertListNode(ExpList rootListNode) throws TitleFilterServiceError {
		UITitleFilterListNode listNode = new UITitleFilterListNode();
		listNode.setUiRetOperator(convertOperator(rootListNode.getOperator()  ));
		if (rootListNode.getNodes() == null) {
			return listNode;
		}
		for (ExpNode node : rootListNode.getNodes() ) {
			if (node instanceof ExpValue) {
				listNode.addItem(convertUIPredicate((ExpValue)node ));
			} else if (node instanceof ExpList) {				
				listNode.addItem(convertListNode( (ExpList) node)
				
						);
			}
		}
		return listNode;
	}

	/**
	 * Case-insensitive: "and" or "AND" gives AND, and any other string, for example "or", gives
	 * OR.
	 */
	private  TitleFilterOperator convertOperator(String operator) {
		if (operator.toUpperCase().equals("AND")) {
			return TitleFilterOperator.AND;
		} else {
			return TitleFilterOperator.OR;
		}

	}




	private UITitleFilterConditionNode convertUIPredicate(ExpValue expVal) throws TitleFilterServiceError {	
		return convertUIPredicate(expVal.getPredicate());

	}

	/**
	 * Gathers the left-field attributes first, because every branch shares them; the predicate's
	 * concrete class then decides the node type. The final check against plain Predicate matches
	 * any predicate that is none of the three specific forms, so it must stay after them.
	 */
	private UITitleFilterConditionNode convertUIPredicate(Predicate predicate) throws TitleFilterServiceError {

		String fieldLhs = predicate.getFieldLeft();
		String sectionTypeLhs = predicate.getFieldLeftSectionType();
		boolean ignoreCase = predicate.getIgnoreCase();
		boolean not = predicate.getNot();
		// BaseOperator is found by the server operator's enum name. Multi-valued operators get
		// LIST and all others get VALUE.
		BaseOperator sop = BaseOperator.lookup(predicate.getOperator().name());
		UIParamType paramType ;
		if (sop.multiValued()) {
			paramType = UIParamType.LIST;
		} else if (sop.hasRightSide()) {
			paramType = UIParamType.VALUE;
		} else {
			paramType = UIParamType.VALUE;
		}


		UIFieldType fieldTypeLhs = UIFieldType.valueOf(predicate.getFieldTypeLhs().name());
		// The lookup may return null for an unknown field; the display name, data type, complex
		// type and extended name then stay null and the deleted flag stays false.
		FieldLookupService.FieldInfo fieldLeftInfo = FieldLookupService.getInstance().getDisplayName(
				predicate.getFieldTypeLhs(), 
				predicate.getFieldLeftSectionType(),
				predicate.getFieldLeft());

		String extendDisplayNameLhs = null;
		String fieldLeftDisplayName = null;
		UIDataType dataType = null;
		String complexType = null;
		boolean leftFieldDeleted = false;
		
		if( fieldLeftInfo != null){
			fieldLeftDisplayName = fieldLeftInfo.getDisplayName();
			dataType = fieldLeftInfo.getDataType();
			complexType = fieldLeftInfo.getComplexType();
			extendDisplayNameLhs = fieldLeftInfo.getFullDisplayName();
			leftFieldDeleted = fieldLeftInfo.isDeleted();
		}

		if (predicate instanceof PredicateRightValue ) {
			PredicateRightValue pred = (PredicateRightValue) predicate;
			// The values go through copyList, so the UI node gets its own ArrayList rather than
			// the server predicate's list.
			UITitleFilterValueNode result = 
					new UITitleFilterValueNode(fieldLhs, 
							sectionTypeLhs,
							fieldTypeLhs,
							sop, 
							this.copyList(pred.getValue()),
							paramType,
							ignoreCase,
							not,
							dataType,
							fieldLeftDisplayName,
							complexType,
							extendDisplayNameLhs);
			result.setLeftFieldDeleted(leftFieldDeleted);
			return result;
		} else if (predicate instanceof PredicateRightField ) {
			PredicateRightField prf  = (PredicateRightField) predicate;


			// The right field is looked up on its own; null info gives null display names and a
			// not-deleted right field.
			FieldLookupService.FieldInfo fieldRightInfo = 
					FieldLookupService.getInstance().getDisplayName(prf.getFieldTypeRhs(),
							prf.getFieldRightSectionType(), 
							prf.getFieldRight());

			String fieldRightDisplayName = fieldRightInfo == null ? null : fieldRightInfo.getDisplayName();
			String extendedDisplayNameRhs = fieldRightInfo == null ? null : fieldRightInfo.getFullDisplayName();


			String fieldRhs = prf.getFieldRight();
			String sectionTypeRhs = prf.getFieldRightSectionType();
			boolean rightFieldDeleted = fieldRightInfo == null ? false:fieldRightInfo.isDeleted();

			UIFieldType fieldTypeRhs = UIFieldType.valueOf(prf.getFieldTypeRhs().name());
			UITitleFilterRHSFieldNode result =  new UITitleFilterRHSFieldNode(
					fieldLhs, 
					sectionTypeLhs, 
					fieldTypeLhs,
					fieldLeftDisplayName,
					sop, 
					paramType, 
					ignoreCase, 
					not,
					dataType,
					fieldRhs, 
					sectionTypeRhs,
					fieldTypeRhs,
					fieldRightDisplayName,
					complexType, 
					extendDisplayNameLhs, 
					extendedDisplayNameRhs);
			result.setLeftFieldDeleted(leftFieldDeleted);
			result.setRightFieldDeleted(rightFieldDeleted);

			return result;
		} else if (predicate instanceof PredicateComplex ) {
			PredicateComplex pred = (PredicateComplex) predicate;
			ArrayList<UITitleFilterConditionNode> children =  
					new ArrayList<UITitleFilterConditionNode>();

			// Children are converted by this same method, so nested complex predicates become
			// nested UITitleFilterComplexValue nodes, and a failing child aborts the whole
			// conversion.
			for (Predicate child : pred.getChildren()) {
				children.add(  convertUIPredicate(child));
			}

			UITitleFilterComplexValue result = 
					new UITitleFilterComplexValue(fieldLhs, 
							sectionTypeLhs,
							sop, 
							paramType,
							children,
							not,
							fieldTypeLhs,
							fieldLeftDisplayName,
							complexType,
							extendDisplayNameLhs);
			// Data type and ignore-case are set after construction because this constructor takes
			// neither.
			result.setDataType(dataType);
			result.setIgnoreCase(ignoreCase);
			result.setLeftFieldDeleted(leftFieldDeleted);
			return result;
		} else if (predicate instanceof Predicate  ) {
			// A predicate with no right-hand side becomes a value node with an empty value list.
			UITitleFilterValueNode result = 
					new UITitleFilterValueNode(fieldLhs, 
							sectionTypeLhs,
							fieldTypeLhs,
							sop, 
							new ArrayList(),
							paramType,
							ignoreCase,
							not,
							dataType,
							fieldLeftDisplayName,
							complexType,
							extendDisplayNameLhs);
			result.setLeftFieldDeleted(leftFieldDeleted);
			return result;
		} else {
			throw new TitleFilterServiceError(messageUtil.getMessageValue(
					"errorNeitherTrePredicateRightValueOrTrePredicate",
					new Object[]{predicate.getClass()}));
		}
	}


	/**
	 * Convert UITitleFilterListNOde and UITitleFilterConditionNode back to 
	 * {@link ExpNode}. We need to know if the rootNode is a leaf node or a
	 * list node. 
	 * 1. Default (currRootNode == null) - use UI version 
	 * 2. Leaf Node - Use UI version (No ExpValue, no way to serialize) 
	 * 3. ExpList - re-use the existing ExpList and update it from the UI list.
	 * @param currRootNode The rootNode that initialised this filter (or search).
	 * @param uiRootNode The rootNode, as modified on the client side.
	 * @return Can return null
	 */
	public ExpNode convertTree(ExpNode currRootNode, IUITitleFilterNode uiRootNode) {
		// A condition root becomes a single ExpValue and ignores currRootNode. A list or
		// quick-search list reuses the current root when it is not an ExpValue and otherwise
		// starts a new ExpList. Any other node, including null, gives null.
		if (uiRootNode instanceof UITitleFilterConditionNode) {
			return convertUIPredicate((UITitleFilterConditionNode) uiRootNode);
		} else if (uiRootNode instanceof UITitleFilterListNode)  {
			ExpList result = null;
			if (currRootNode != null && !(currRootNode instanceof ExpValue)) {
				result = (ExpList ) currRootNode;
			} else {
				result = new ExpList();
			}
			convertListNodeFromUi(result, (UITitleFilterListNode) uiRootNode);
			// A list that converts to zero nodes returns null rather than an empty ExpList,
			// leaving the server filter without a root.
			if (result.getNodes().size() == 0) {

				return null;
			} else {

				return result;
			}
		}
		else if (uiRootNode instanceof UITitleFilterQuickSearchListNode) {
			ExpList result = null;
			if (currRootNode != null && !(currRootNode instanceof ExpValue)) {
				result = (ExpList ) currRootNode;
			} else {
				result = new ExpList();
			}
			// The quick-search list is first rewrapped as a plain list node, then merged by the
			// same routine.
			convertListNodeFromUi(result, (UITitleFilterQuickSearchListNode) uiRootNode);
			if (result.getNodes().size() == 0) {

				return null;
			} else {

				return result;
			}
		} 
		else {
			return null;
		}
	}


	private  ExpValue convertUIPredicate(UITitleFilterConditionNode node) {
		return new ExpValue( 
				convertUIPredicateToPred(node));
	}

	/**
	 * RhsType chooses the predicate class: COMPLEX builds PredicateComplex with recursively
	 * converted children, FIELD builds PredicateRightField, operators without a right side build a
	 * bare Predicate, and all others build PredicateRightValue. The casts rely on RhsType matching
	 * the node's class; for instance, COMPLEX must come from a UITitleFilterComplexValue, or a
	 * ClassCastException follows.
	 */
	private Predicate convertUIPredicateToPred(UITitleFilterConditionNode node) {
		FieldType fieldTypeLhs = FieldType.valueOf(node.getFieldType().name());
		String fieldLhs = node.getField();
		String assetTypeLhs = node.getSectionType();
		// The operator is looked up by the UI operator's toString, while the reverse direction
		// uses the server enum's name, so both must agree for a filter to round-trip.
		LogicalOperator operator = LogicalOperator.lookUp(node.getSearchOperator().toString());
		// A missing UI data type is sent as an empty string rather than null.
		String dataType = "";
		if (node.getDataType() != null) {
			dataType = node.getDataType().getDataTypeName();
		}
		boolean not = node.isNot();

		if(node.getRhsType().equals(RhsType.COMPLEX)){
			PredicateComplex result = new PredicateComplex(fieldLhs,
					assetTypeLhs,
					fieldTypeLhs, operator, dataType, not);
			UITitleFilterComplexValue complexNode = (UITitleFilterComplexValue) node;
			for (UITitleFilterConditionNode child : complexNode.getChildren()) {
				result.addChild( this.convertUIPredicateToPred(child));
			}
			return result;
		} else if (node.getRhsType().equals(RhsType.FIELD)) {
			UITitleFilterRHSFieldNode rhsField = (UITitleFilterRHSFieldNode) node;
			String fieldRight = rhsField.getFieldRhs();
			String fieldRightSectionType = rhsField.getSectionTypeRhs();
			FieldType fieldTypeRhs = FieldType.valueOf(rhsField.getFieldTypeRhs().name());
			PredicateRightField result = new PredicateRightField(fieldLhs,   
					assetTypeLhs,
					fieldTypeLhs ,
					fieldRight,
					fieldRightSectionType,
					fieldTypeRhs ,
					operator,
					not);
			// Data type and ignore-case are applied after construction for right-field predicates.
			result.setDataType(dataType);
			result.setIgnoreCase(rhsField.isIgnoreCase());
			return result;
		} else if (!node.getSearchOperator().hasRightSide()) {
			Predicate result =  new Predicate(fieldLhs,   
					assetTypeLhs,
					fieldTypeLhs ,
					operator,
					dataType,
					not);
			result.setIgnoreCase(node.isIgnoreCase());
			return result;

		}
		else {
			UITitleFilterValueNode valueNode = (UITitleFilterValueNode) node;
			
					
			// The UI node's values list is passed straight in, with no copy.
			PredicateRightValue  result = new PredicateRightValue( fieldLhs,   
					assetTypeLhs,
					fieldTypeLhs ,
					valueNode.getValues(),					
					operator,
					dataType,
					not);
			result.setIgnoreCase(node.isIgnoreCase());
			return result;
		}
	}



	/**
	 * Shallow copy that keeps order and duplicates; inList must be non-null.
	 */
	private ArrayList<String> copyList(List<String> inList) {
		ArrayList<String> list = new ArrayList<String>();
		for (String value : inList) {
			list.add(value);
		}
		return list;
	}

	/**
	 * Copies the quick-search node's child list and operator into a plain UITitleFilterListNode,
	 * so one merge routine serves both list kinds.
	 */
	private void convertListNodeFromUi(ExpList listNode, UITitleFilterQuickSearchListNode uiQuickListNode) {

		UITitleFilterListNode uiListNode = new UITitleFilterListNode();

		uiListNode.setList(uiQuickListNode.getList());
		uiListNode.setUiRetOperator(uiQuickListNode.getUiRetOperator());
		convertListNodeFromUi(listNode, uiListNode);

	}

	/**
	 * Merges a UI list into an ExpList by position. Slot i is reused while the original list had
	 * more than i nodes, and later UI items are appended. For example, 3 existing nodes and 2 UI
	 * items overwrite slots 0 and 1 and drop the third; 1 existing node and 3 UI items replace
	 * slot 0 and append two.
	 */
	private void convertListNodeFromUi(ExpList listNode,
			UITitleFilterListNode uiListNode) {
		int i =0;
		// The size is taken before the loop, so nodes appended during the loop are never treated
		// as reusable slots.
		int expListSize = listNode.getNodes().size();
		// The operator is always overwritten from the UI, even when the node list is reused.
		listNode.setOperator(convertOperator(uiListNode.getUiRetOperator()));
		for (i = 0; i < uiListNode.getList().size(); i++) {
			IUITitleFilterNode uinode = uiListNode.getList().get(i);
			
			if (uinode instanceof UITitleFilterConditionNode) {
				// A condition item always puts a newly built ExpValue into the slot, whatever was
				// there before.
				if (expListSize > i) { // can re-use an existing space.
					listNode.getNodes().set(i, 
							convertUIPredicate((UITitleFilterConditionNode) uinode)
							);
				} else {
					listNode.addItem(convertUIPredicate(
							(UITitleFilterConditionNode) uinode));
				}
			} else if (uinode instanceof UITitleFilterListNode) {
				if (expListSize > i) { // can re-use an existing 
					ExpList list = null;
					// An existing nested ExpList is updated recursively in place and keeps its
					// identity; a non-list node in that slot is replaced by a new ExpList.
					if (listNode.getNodes().get(i) instanceof ExpList) {
						list = (ExpList ) listNode.getNodes().get(i);
					} else { // create the object
						list = new ExpList();
						listNode.getNodes().set(i, list);
					}
					convertListNodeFromUi(list, 
							(UITitleFilterListNode)uinode);
					
				} else {
					ExpList list = new ExpList();
					convertListNodeFromUi(list, 
							(UITitleFilterListNode)uinode);
					listNode.addItem(list);
					
				}
			}
		}
		
		
		// remove the nodes beyond the size of the UI list
		List<ExpNode> deleteMarker = new ArrayList<ExpNode>();
		// After the main loop, i equals the UI list size. Every node from there on is collected
		// first and removed in a second pass, so the list is not shrunk while it is still being
		// indexed.
		for (; i < listNode.getNodes().size(); i++) {		
			deleteMarker.add(listNode.getNodes().get(i));			
		}
		for (ExpNode node : deleteMarker) {
			listNode.getNodes().remove(node);
		}
	}


	
	/**
	 * AND gives "AND"; any other operator, including OR, gives "OR", matching the string form read
	 * back by the other convertOperator.
	 */
	private String convertOperator(TitleFilterOperator node) {
		if (node.equals(TitleFilterOperator.AND)) {
			return "AND";					
		} else {
			return "OR";
		}
	}
	
}
