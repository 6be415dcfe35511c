package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.search.FieldInfo;
import com.sysavio.metadatamanager.search.ListFieldInfo;
import com.sysavio.metadatamanager.search.MetadataValueFieldInfo;
import com.sysavio.metadatamanager.search.NodeFieldInfo;
import com.sysavio.metadatamanager.search.RangeFieldInfo;
import com.sysavio.metadatamanager.search.SearchInfo;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.watchpoint.search.SearchParameter;
import com.sysavio.workflow.driver.search.ListParameter;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The Class TitleSearchCriteriaBuilder.
 */
public class TitleSearchCriteriaBuilder
{

    public static int LATEST_REVISION = -1; 
	
    /**
	 * Gets the criteria.
	 *
	 * @param isInternalSearch the is internal search
	 * @param externalSourceId the external source id
	 * @param searchProperty the search property
	 * @param searchFields the search fields
	 * @param startIndex the start index
	 * @param maxRecordCount the max record count
	 * @param sortProperty the sort property
	 * @param order the order
	 * @param sortName the sort name
	 * @return the criteria
	 */
	public static SearchCriteria getCriteria(
												boolean isInternalSearch, 
												String externalSourceId, 
												String searchProperty, 
							                    SearchFieldNode searchFields, 
							                    int startIndex, 
							                    int maxRecordCount, 
							                    String sortProperty, 
							                    SortingOrder order, 
							                    String sortName
							               ) 
	{
	    SearchCriteria criteria = new SearchCriteria();
		
	    //Create root search entity (Title) and add the provider ID to the criteria
	    Entity title = new Entity("title", Title.class, "t");
	    if (isInternalSearch)
		   criteria.addParameter(new ValueParameter(TitleSearchKey.TITLE_PROVIDER_ID.toString(), SearchType.STRING, TitleSearchKey.DEFAULT_SYSTEM_ID));
	    else // external instance 
		   criteria.addParameter(new ValueParameter(TitleSearchKey.TITLE_PROVIDER_ID.toString(), SearchType.STRING, getTitleProviderId(externalSourceId)));	    
	    	    
	    SearchInfo searchInfo = null;
	    //Special metadata related fields search
        if (searchProperty.equals(AssetSearchKey.ALL_DESCENDANT_FIELDS.toString()) || searchProperty.equals(AssetSearchKey.FIELDS.toString())) 
        {
            // Metadata keys go to the asset search. Any other property requires searchFields to be
            // a single SearchField, because a node list fails the cast below.
            searchInfo = getSearchInfo(searchFields, searchProperty);
        } else 
        {         
            title = addSearchFields(title, (SearchField) searchFields);
        }
        
        //Metadata related properties give no sort: asset keys carry none, so the title id sort
        //below orders the rows
        if (sortProperty == null || !(sortProperty.equals(AssetSearchKey.ALL_DESCENDANT_FIELDS.toString()) || sortProperty.equals(AssetSearchKey.FIELDS.toString()))) 
        {
            // Adds a title sort only when sortName is given.
            title = addSortField(title, order, sortName);
	    }
        
        //Check if sortId is already requested in sortName
        boolean weAreAlreadySortingByTitleId = false;
        // A final sort on title id is appended unless one is already present, so rows with equal
        // sort keys keep a fixed order between pages.
        for (SearchParameter sp : title.getSubParameters()) 
        {
          if (sp.getDecoratedParameter() instanceof SortParameter && (sp.getFieldName().equals("id")))
          {
            weAreAlreadySortingByTitleId = true;
            break;
          }
        }
        //Otherwise sort by title id
        if (! weAreAlreadySortingByTitleId) 
        {
        	// With no order given, the id sort is descending.
        	if(order != null)
        		title.addParameter(new SortParameter("id", order));
        	else
        		title.addParameter(new SortParameter("id", SortingOrder.DESCENDING));
        }
        criteria.setStartingRecordNumber(startIndex);
        criteria.setRecordsCount(maxRecordCount);
        
        // The asset fields are matched on the stored asset keys (xpath to value), one search per
        // alternative of the OR nodes; the title's root asset must be one of the matching assets.
        if (searchInfo != null)
        {
            List<com.sysavio.metadatamanager.model.SearchCriteria> assetKeys = new ArrayList<com.sysavio.metadatamanager.model.SearchCriteria>();
            assetKeys.add(new com.sysavio.metadatamanager.model.SearchCriteria());
            addAssetKeys(searchInfo.getFields(), assetKeys);
            AssetSearchService assetSearch = ApplicationContextHelper.getInstance().getAssetSearchService();
            ListParameter assetIds = new ListParameter("documentId", SearchType.NUMERIC, SearchOperator.IN);
            Set<Long> docIds = new LinkedHashSet<Long>();
            for (com.sysavio.metadatamanager.model.SearchCriteria keys : assetKeys)
            {
                docIds.addAll(assetSearch.searchForDocId(keys));
            }
            assetIds.setValues(new ArrayList<Long>(docIds));
            if (assetIds.getValues().isEmpty())
            {
                // An empty IN list adds no predicate: no asset id is negative, so no title matches.
                assetIds.addValue(-1L);
            }
            title.addParameter(assetIds);
        }
	    criteria.addParameter(title);
	
	    return criteria;
	}

	/**
	 * Adds the sort field.
	 *
	 * @param title the title
	 * @param order the order
	 * @param sortName the sort name
	 * @return the entity
	 */
	private static Entity addSortField(Entity title, SortingOrder order, String sortName) 
	{
	    if (sortName != null) {
	        title.addParameter(new SortParameter(sortName, order));
	    }
	    return title;
	}

	/**
	 * Gets the search info.
	 *
	 * @param searchFields the search fields
	 * @param fieldProperty the search property name
	 * @return the search info
	 */
    private static SearchInfo getSearchInfo(SearchFieldNode searchFields, String fieldProperty) 
    {
        if (searchFields != null) 
        {
            // An empty node list gives no SearchInfo, so no field filter applies. A lone
            // SearchField always gives one.
            if (!(searchFields instanceof SearchFieldNodeList)
                    || !((SearchFieldNodeList) searchFields).getNodeList().isEmpty()) 
            {
                SearchInfo info = new SearchInfo();
                info.setProperty(fieldProperty);
                FieldInfo fields = getFields(searchFields);
                info.setFields(fields);
                return info;
            } 
        }
        return null;
    }

	/**
	 * Adds the search fields.
	 *
	 * @param title the title
	 * @param field the field
	 * @return the entity
	 */
	private static Entity addSearchFields(Entity title, SearchField field) 
	{
		// Range needs at least two values and a single value needs at least one; otherwise get
		// throws IndexOutOfBoundsException.
		if (field.isListParameter())
		{
			ListParameter listParam = new ListParameter(field.getName(), field.getSearchType(), field.getSearchOperator());
			listParam.setValues(field.getValues());
		    title.addParameter(listParam);
		} 
		else if (field.isRangeParameter()) 
		{
		    RangeParameter rangeParam = new RangeParameter(field.getName(), field.getSearchType());
		    rangeParam.setFrom(field.getValues().get(0));
		    rangeParam.setTo(field.getValues().get(1));
		    title.addParameter(rangeParam);
		} 
		else if (field.isValueParameter()) 
		{
		    title.addParameter(new ValueParameter(field.getName(), field.getSearchType(), field.getValues().get(0), field.getSearchOperator()));
		}
		return title;
	}
/**
 * Gets the fields.
 * @param searchFields the search fields
 * @return the fields
 */
    private static FieldInfo getFields(SearchFieldNode searchFields) 
    {
		if (searchFields instanceof SearchField) 
		{
			SearchField field = (SearchField) searchFields;
		    FieldInfo finfo = getFieldInfo(field);
		    // The section name becomes the asset type of the leaf; without one, none is set.
		    if (field.getSectionName() != null) 
		    {
		        finfo.setAssetType(field.getSectionName());
		    }
		    return finfo;
			
		} else if (searchFields instanceof SearchFieldNodeList) 
		{
			SearchFieldNodeList sfnl = (SearchFieldNodeList) searchFields;
		    // true for AND. OR or an unset operator gives false.
		    NodeFieldInfo finfo = new NodeFieldInfo(sfnl.getOperator() == SearchFieldNodeList.Operator.AND);
		    for (SearchFieldNode sfn : sfnl.getNodeList()) 
		    {
		        FieldInfo fi = getFields(sfn);
		        finfo.addNode(fi);
		    }
		    return finfo;
		}
		// Node types other than SearchField and SearchFieldNodeList give null.
		return null;
    }
  /**
   * Gets the field info.
   * @param field the field
   * @return the field info
   */
	private static FieldInfo getFieldInfo(SearchField field) 
	{
		// Every field reaching here must have a param type set, or fieldInfo stays null.
		FieldInfo fieldInfo = null;
		if (field.isListParameter()) 
		{
		    fieldInfo = new ListFieldInfo(field.getName(), field.getValues(), field.getTreLogicalOperator());
		} else if (field.isValueParameter()) 
		{
		    String value = "";
		    // A value field with no values list searches for the empty string. An empty list still
		    // throws on get(0).
		    if (field.getValues() != null) {
		        value = field.getValues().get(0);
		    }
		    fieldInfo = new MetadataValueFieldInfo(field.getName(), field.getTreLogicalOperator(), value);
		} else if (field.isRangeParameter()) 
		{
		    fieldInfo = new RangeFieldInfo(field.getName(), field.getValues().get(0), field.getValues().get(1));
		}
		fieldInfo.setIgnoreCase(field.getIgnoreCase());
		return fieldInfo;
	}

  /**
   * Narrows each alternative (asset keys that must all match) by the field tree: a value field puts
   * its xpath and value into each alternative, and drops one that holds another value for that
   * xpath; an OR node with fields gives the alternatives of each of them. A key holds one value, so list
   * and range fields cannot be matched on asset keys.
   */
  private static void addAssetKeys(FieldInfo fields, List<com.sysavio.metadatamanager.model.SearchCriteria> assetKeys)
  {
      if (fields instanceof NodeFieldInfo && !((NodeFieldInfo) fields).isChildrenConjunction()
              && !((NodeFieldInfo) fields).getFields().isEmpty())
      {
          List<com.sysavio.metadatamanager.model.SearchCriteria> alternatives = new ArrayList<com.sysavio.metadatamanager.model.SearchCriteria>();
          for (FieldInfo field : ((NodeFieldInfo) fields).getFields())
          {
              List<com.sysavio.metadatamanager.model.SearchCriteria> branch = new ArrayList<com.sysavio.metadatamanager.model.SearchCriteria>();
              for (com.sysavio.metadatamanager.model.SearchCriteria keys : assetKeys)
              {
                  branch.add((com.sysavio.metadatamanager.model.SearchCriteria) keys.clone());
              }
              addAssetKeys(field, branch);
              alternatives.addAll(branch);
          }
          assetKeys.clear();
          assetKeys.addAll(alternatives);
      } else if (fields instanceof NodeFieldInfo)
      {
          for (FieldInfo field : ((NodeFieldInfo) fields).getFields())
          {
              addAssetKeys(field, assetKeys);
          }
      } else if (fields instanceof MetadataValueFieldInfo)
      {
          String value = ((MetadataValueFieldInfo) fields).getValue();
          for (Iterator<com.sysavio.metadatamanager.model.SearchCriteria> i = assetKeys.iterator(); i.hasNext();)
          {
              String held = i.next().put(fields.getTtvxpath(), value);
              if (held != null && !held.equals(value))
              {
                  i.remove();
              }
          }
      } else if (fields != null)
      {
          throw new UnsupportedOperationException("Asset key search cannot match " + fields.getClass().getSimpleName()
                  + " on " + fields.getTtvxpath());
      }
  }

  /**
   * Gets the provider id, the part of the external source id before the first '-'.
   * @param externalSourceId the external source id
   * @return the provider id, or null if no external source id is given
   */
  private static String getTitleProviderId(String externalSourceId) 
  {
      String providerId = null;
      if (externalSourceId != null) 
      {
          // Keeps the text before the first '-': "ABC-01-7" gives "ABC", and a string without '-'
          // is kept whole.
          String[] values = externalSourceId.split("-");
          providerId = values.length > 0 ? values[0] : "";
      }
      return providerId;
  }
 }
