package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.search.TreLogicalOperator;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreExpList;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreExpNode;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreExpValue;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TrePredicate;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TrePredicateRightValue;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreTitleFilter;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;

/**
 * The Class SearchCriteriaBuilder implements method to build Search Criteria for a Search.
 */
public class SearchCriteriaBuilder implements ISearchCriteriaBuilder
 {
    
    /** The necessary search properties for title */
    private static String TITLE_SEARCH_PROPERTIES = "Title";

    /** The sorting property */
    private static String TITLE_SORT_PROPERTIES = "Title";

    /* (non-Javadoc)
 * @see com.sysavio.watchpoint.pmm.title.search.ISearchCriteriaBuilder#buildCriteria(TreTitleFilter)
 */
@Override
    public SearchCriteria buildCriteria(TreTitleFilter titleFilter) 
    {
        String searchProperty = "";
        SearchFieldNode searchFields = new SearchFieldNodeList();
        //Asset search
        if (titleFilter.getIsSearchFieldMetadata())
        {
            searchProperty = titleFilter.getSearchProperty();
        }
        else
        {
            searchProperty = TITLE_SEARCH_PROPERTIES;
        }
		//The search always runs over all descendant fields
        searchProperty = AssetSearchKey.ALL_DESCENDANT_FIELDS.toString();
        // Without criteria, searchFields stays an empty node list, and getSearchInfo turns that
        // into no metadata filter at all.
        if (titleFilter.hasCriteria())
        {
            // A root that is a single predicate becomes a lone SearchField. Any other root is
            // treated as a TreExpList, and a different node type fails the cast.
            if (titleFilter.getRootNode() instanceof TreExpValue) {
                searchFields = convertNodeToSearchField((TreExpValue) titleFilter.getRootNode());
            } else {
                TreExpList listNode = (TreExpList) titleFilter.getRootNode();
                populateSearchFields((SearchFieldNodeList) searchFields, listNode);
            }

        }
        //sorting property
        String sortProperty = null;
        // A metadata sort uses the FIELDS key and is handed to the asset search as SortInfo.
        // Otherwise the property is not an asset key, so the sort goes onto the title entity.
        if (titleFilter.getIsSortFieldMetadata()) 
        {
            sortProperty = AssetSearchKey.FIELDS.toString();
        } 
        else
        { 
        	sortProperty = TITLE_SORT_PROPERTIES;
        }
        //sort order
        SortingOrder order = null;
        if (titleFilter.getSortOrder() != null) 
        {
            // A null order is passed on as null and later becomes a descending sort by id. A name
            // that is not a SortingOrder constant throws IllegalArgumentException.
            order = SortingOrder.valueOf(titleFilter.getSortOrder());
        }
        //return the criteria
        SearchCriteria criteria = TitleSearchCriteriaBuilder.getCriteria(titleFilter.getIsInternalSearch(), 
                                                                         titleFilter.getExternalInstanceId(), 
                                                                         searchProperty, 
                                                                         searchFields, 
                                                                         titleFilter.getStartIndex(), 
                                                                         titleFilter.getMaxCount(), 
                                                                         sortProperty, 
                                                                         order, 
                                                                         titleFilter.getSortColumnName());
        return criteria;
    }
    
    /**
     * Populate search fields into a SearchFieldNodeList. The SearchFieldNodeList 
     * may contain nodes that are either SearchField (leaf nodes) or other SearchFieldNodeList
     * (branch node). It is recursive, so can handle boolean expressions of arbitrary depth.
     * @param searchFields the search fields
     * @param listNode the list node
     */
    private void populateSearchFields(SearchFieldNodeList searchFields, TreExpList listNode)
    {
    	// A list with no nodes leaves searchFields empty, with no operator set.
    	if(listNode.getNodes() != null)
    	{
	        // Matching is case-sensitive. Any other string leaves the operator null, which
	        // getFields then treats like OR.
	        if (listNode.getOperator().equals("AND")) {
	            searchFields.setOperator(SearchFieldNodeList.Operator.AND);
	        } else if (listNode.getOperator().equals("OR")) {
	            searchFields.setOperator(SearchFieldNodeList.Operator.OR);
	        }
	        for (TreExpNode node : listNode.getNodes()) {
	        	// Starts as an empty list so that nested lists can be filled in place. A node that
	        	// is neither a value nor a list is added as an empty branch.
	        	SearchFieldNode sfn = new SearchFieldNodeList();
	            if (node instanceof TreExpValue) {
	            	sfn = convertNodeToSearchField((TreExpValue) node);
	            } else if (node instanceof TreExpList) {
	                populateSearchFields((SearchFieldNodeList) sfn, (TreExpList) node);
	            }
	            //sfn is either a SearchField or a SearchFieldNodeList
	            searchFields.addNode(sfn);
	        }
    	}

    }

    /**
     * Convert a TreExpValue node into a SearchField (leaf node)
     * @param node the node
     * @return the search field
     */
    private SearchField convertNodeToSearchField(TreExpValue node)
    {
        SearchField sf = new SearchField();
        TrePredicate predicate = node.getPredicate();
        
        sf.setName(predicate.getFieldLeft());
        sf.setSectionName(predicate.getFieldLeftSectionType());

        // Only right-value predicates carry values; for the others values stays null.
        if(predicate instanceof TrePredicateRightValue) 
            sf.setValues(((TrePredicateRightValue) predicate).getValue());
        TreLogicalOperator tlo = predicate.getOperator();
        // Negation is folded into the operator, so the field carries a single operator and no
        // separate NOT flag.
        if (predicate.getNot())
            tlo = tlo.invert();
        
        sf.setTreLogicalOperator(tlo);
        
        // Only IN and NOTIN produce list parameters; every other operator is a single value, and
        // RANGE is never set here.
        if (tlo.equals(TreLogicalOperator.IN) || tlo.equals(TreLogicalOperator.NOTIN)) 
        {
            sf.setParamType(ParamType.LIST);
        } 
        else 
        {
            sf.setParamType(ParamType.VALUE);
        }
        sf.setSearchType(getSearchType(predicate.getDataType()));
        sf.setIgnoreCase(predicate.getIgnoreCase());
        return sf;
    }

    /**
     * Gets the search type.
     * @param dataType the data type
     * @return the search type
     */
    private SearchType getSearchType(String dataType) 
    {
        // Matching is case-insensitive. INTEGER, FLOAT and BOOLEAN map to NUMERIC, DATE maps to
        // DATE, and TIME, null or any other type searches as STRING.
        if (dataType != null) 
        {
            if (dataType.equalsIgnoreCase("INTEGER") || dataType.equalsIgnoreCase("FLOAT")
                    || dataType.equalsIgnoreCase("BOOLEAN")) {
                return SearchType.NUMERIC;
            } else if (dataType.equalsIgnoreCase("TIME")){
                return SearchType.STRING;
            } else if (dataType.equalsIgnoreCase("DATE")) {
                return SearchType.DATE;
            }
        }
        return SearchType.STRING;
    }

}
