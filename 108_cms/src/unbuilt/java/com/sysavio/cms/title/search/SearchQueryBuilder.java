package com.sysavio.cms.title.search;

import com.sysavio.cms.title.search.entities.AssetSearchField;
import com.sysavio.cms.title.search.entities.FileSearchField;
import com.sysavio.cms.title.search.entities.ParamType;
import com.sysavio.cms.title.search.entities.SearchField;
import com.sysavio.cms.title.search.entities.SearchFieldNode;
import com.sysavio.cms.title.search.entities.SearchFieldNodeList;
import com.sysavio.cms.title.search.entities.TitleSearchField;
import com.sysavio.cms.title.search.entities.TreLogicalOperator;
import com.sysavio.cms.titlefilter.TreExpList;
import com.sysavio.cms.titlefilter.TreExpNode;
import com.sysavio.cms.titlefilter.TreExpValue;
import com.sysavio.cms.titlefilter.TrePredicate;
import com.sysavio.cms.titlefilter.TrePredicateRightValue;
import com.sysavio.cms.titlefilter.TreTitleFilter;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.search.LogicalOperator;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.driver.search.SearchType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns a TreTitleFilter expression tree into a tree of SearchFieldNode objects, keeping nested
 * lists as SearchFieldNodeList.
 */
public class SearchQueryBuilder {

	/**
	 * Missing-content conditions are expressed as an EQUAL match of this locator description
	 * against ORIGINAL, with the parent asset types carried separately.
	 */
	private static final String FILE_FIELD = "/tns:Fields/tns:Locator/tns:Description/tns:Text";
	private static final List<String> FILE_VALUES = Arrays.asList("ORIGINAL");

	/**
	 * converts the titlefiler to a list of SearchFieldNode; these nodes then are
	 * used to build the search query against the metadata DB
	 * 
	 * @param titleFilter
	 * @return
	 */
	public List<SearchFieldNode> convert(TreTitleFilter titleFilter) {
		TreExpNode root = titleFilter.getRootNode();
		// A root that is a single value node has no operator, so it is treated as a one-element
		// conjunction.
		boolean isConjunction = true;

		List<TreExpNode> expNodes;
		if (root instanceof TreExpList) {
			isConjunction = covertConjunction((TreExpList) root);
			expNodes = ((TreExpList) root).getNodes();
		} else {
			expNodes = new ArrayList<TreExpNode>();
			expNodes.add(root);
		}
		List<SearchFieldNode> result = new ArrayList<SearchFieldNode>();
		convertHelper(expNodes, isConjunction, result);
		return result;
	}

	/**
	 * Only AND, in any letter case, gives a conjunction; every other operator, OR included, is
	 * treated as a disjunction.
	 */
	private boolean covertConjunction(TreExpList list) {
		if (list.getOperator().equalsIgnoreCase("AND")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * convert the expression to list of search nodes.
	 * 
	 * @param nodes
	 * @param isConjunction
	 * @param snfl
	 * @return
	 */
	private Class<?> convertHelper(List<TreExpNode> nodes, boolean isConjunction, List<SearchFieldNode> snfl) {
		// Returns the entity class set by the last value node, Title or Asset, or null when the
		// list holds only nested lists; nested lists never change it.
		Class<?> entityClazz = null;

		// set all file conditions together (cannot break this apart)
		List<String> oredFileCond = new ArrayList<String>();
		// Missing-content asset types under OR are gathered here and emitted after the loop as at
		// most two grouped fields, one plain and one negated.
		List<String> oredFileCondNot = new ArrayList<String>();

		for (TreExpNode node : nodes) {
			if (node instanceof TreExpValue) {
				TreExpValue valNode = (TreExpValue) node;
				// check if missing content
				if (valNode.getPredicate().getOperator().equals(TreLogicalOperator.MISSINGCONTENT)) {
					TrePredicate pred = valNode.getPredicate();
					boolean not = pred.getNot();
					String assetType = pred.getFieldLeftSectionType();
					// intersect and collect all missingcontent node
					if (isConjunction) {
						FileSearchField searchField = covertMissingContentSearchField(Arrays.asList(assetType), not,
								isConjunction);
						snfl.add(searchField);
					} else {
						// collect all ORed fileFields together ("OR" or inverted "AND")
						if (not) {
							oredFileCondNot.add(assetType);
						} else {
							oredFileCond.add(assetType);
						}
					}
					entityClazz = Asset.class;
				} else {
					SearchField searchField = convertNodeToSearchField(valNode, isConjunction);
					snfl.add(searchField);
					// TODO: if there are different entity type assets
					if (searchField instanceof TitleSearchField) {
						entityClazz = Title.class;
					} else if (searchField instanceof AssetSearchField) {
						entityClazz = Asset.class;
					}
				}
			} else if (node instanceof TreExpList) {
				TreExpList expList = (TreExpList) node;
				SearchFieldNodeList childList = new SearchFieldNodeList();

				boolean subConj = covertConjunction(expList);
				// The child is converted with its own operator, and the entity class it returns is
				// recorded on the child list.
				Class<?> childEntityClazz = convertHelper(expList.getNodes(), subConj, childList.getNodeList());
				childList.setEntityClazz(childEntityClazz);
				// This flag is the parent's operator, saying how the list joins its siblings; its
				// own members carry subConj.
				childList.setConjunction(isConjunction);

				snfl.add(childList);
			}
		}
		// group the missingcontent file conditions together
		if (oredFileCond.size() > 0) {
			FileSearchField searchField = covertMissingContentSearchField(oredFileCond, false, false);
			snfl.add(searchField);
		}
		if (oredFileCondNot.size() > 0) {
			FileSearchField searchField = covertMissingContentSearchField(oredFileCondNot, true, false);
			snfl.add(searchField);
		}

		return entityClazz;
	}

	private FileSearchField covertMissingContentSearchField(List<String> assetTypes, boolean not,
			boolean isConjunction) {
		// invert since missingcontent is not available and negation is available
		LogicalOperator lo = LogicalOperator.EQUAL;
		// The operator is always EQUAL and the negation travels as the invert flag, set to the
		// opposite of not: a plain missing-content predicate gives invert=true, a negated one
		// gives false.
		FileSearchField searchField = new FileSearchField(FILE_FIELD, FILE_VALUES, SearchType.STRING, lo,
				ParamType.VALUE, false, isConjunction, assetTypes, !not);
		return searchField;
	}

	/**
	 * Convert the expression node to search field node.
	 * 
	 * @param node
	 * @param isConjunction
	 * @return
	 */
	private SearchField convertNodeToSearchField(TreExpValue node, boolean isConjunction) {
		TrePredicate predicate = node.getPredicate();

		SearchField sf;
		// short cut here but better to save an default option if predicate is missing
		if (predicate.getFieldLeftSectionType().equals("PMM_TITLE")) {
			sf = new TitleSearchField();
		} else {
			sf = new AssetSearchField();
			((AssetSearchField) sf).setSectionName(predicate.getFieldLeftSectionType());
		}
		sf.setName(predicate.getFieldLeft());

		// Predicates without a right value leave the values unset.
		if (predicate instanceof TrePredicateRightValue) {
			sf.setValues(((TrePredicateRightValue) predicate).getValue());
		}

		LogicalOperator tlo = LogicalOperator.lookUp(predicate.getOperator().toString());
		// The predicate's NOT flag is folded into the operator, so the field carries no separate
		// negation.
		if (predicate.getNot()) {
			tlo = tlo.invert();
		}
		sf.setTreLogicalOperator(tlo);

		// TODO: "tier2="(1,2,3)"" -- it seems there brackets return the whole asset
		// list...
		if (tlo.equals(LogicalOperator.IN) || tlo.equals(LogicalOperator.NOTIN)) {
			sf.setParamType(ParamType.LIST);
		} else {
			sf.setParamType(ParamType.VALUE);
		}
		sf.setSearchType(getSearchType(predicate.getDataType()));
		sf.setIgnoreCase(predicate.getIgnoreCase());
		sf.setConjunction(isConjunction);

		return sf;
	}

	/**
	 * Map the data type to the search type supported by search mechanism. Treat
	 * String and Time as String, "NumInstances" is not supported for numeric.
	 *
	 * @param dataType
	 * @return
	 */
	private SearchType getSearchType(String dataType) {
		// A null or unrecognised data type falls back to STRING; BOOLEAN is grouped with INTEGER
		// and FLOAT as numeric.
		if (dataType != null) {
			if (dataType.equalsIgnoreCase("INTEGER") || dataType.equalsIgnoreCase("FLOAT")
					|| dataType.equalsIgnoreCase("BOOLEAN")) {
				return SearchType.NUMERIC;
			} else if (dataType.equalsIgnoreCase("TIME")) {
				return SearchType.STRING;
			} else if (dataType.equalsIgnoreCase("DATE")) {
				return SearchType.DATE;
			}
		}

		return SearchType.STRING;
	}
}
