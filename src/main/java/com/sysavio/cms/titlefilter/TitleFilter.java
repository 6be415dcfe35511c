package com.sysavio.cms.titlefilter;

import com.ericsson.cms.criteria.ChangesBuilder;
import com.ericsson.cms.criteria.EntityChangeRecord;
import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * TitleFilter contains the search criteria as well as other related information
 * to search for titles in the database - such as the current paging and sorting
 * settings.
 */

@XmlRootElement(name = "titleFilter")
public class TitleFilter implements Serializable, EntityChangeRecord<TitleFilter> {

    /**
     * Fixed so serialised filters stay readable after compatible class changes; changing it makes
     * existing serialised forms fail to load.
     */
    private static final long serialVersionUID = -7141846923378135851L;

    protected Integer titleFilterId;
    /**
     * Specifies all the criteria fields in the filter.
     */
    protected ExpNode rootNode;

    /**
     * Specifies the starting zero-based index that the current request should
     * start from in order to fulfill the paging parameters.
     */
    private int startIndex;
    /**
     * Specifies the maximum number of records to return per page. If set to 0,
     * then return all.
     */
    private int maxCount;

    /**
     * Name of the column that recs should be sorted by
     */
    private String sortColumnName;
    /**
     * The "section" (asset type) that the sort applies to.
     */
    private String sortColumnSection;
    /**
     * Order to sort by
     */
    private String sortOrder;
    
    private FieldType sortFieldType;

    /**
     * Exposed through isAppliesToMasterTitles and setAppliesToMasterTitles, not through methods
     * carrying this field's name.
     */
    private boolean appliesToGlobalTitles;


    /**
     * If null, filtering is not used. If empty list are provided, there are no
     * filtered sites. If provided list has values, titles associated to these
     * sites will be filtered out from search criteria.
     */
    private Collection<Integer> filterSiteIds;

    /**
     * Flag indicates whether the count of the query should be taken in
     * consideration when the query is processed
     */
    private boolean countIncluded;

    /**
     * The mode that the criteria is currently applicable for.
     */
    private CriteriaMode criteriaMode = CriteriaMode.MASTER;


    /**
     * Creates an empty title filter.
     */
    public TitleFilter() {
    }

    /**
     * Creates a new title filter.
     * 
     * @param rootNode
     *            The criteria to include.
     * @param sortInfo
     *            The sorting settings.
     * @param pagingInfo
     *            The paging settings.
     */
    public TitleFilter(ExpNode rootNode, SortingInfo sortInfo, PagingInfo pagingInfo) {
    	// A null sortInfo or pagingInfo clears the matching fields, so either may be omitted.
    	setRootNode(rootNode);
        setSortInfo(sortInfo);
        setPageInfo(pagingInfo);
    }
    
    /**
     * Creates a new title filter with only a rootNode and no paging or sorting information.  
     */
    public TitleFilter(ExpNode searchCriteria) {
    	// Clears all four sort fields; paging keeps startIndex 0 and maxCount 0, which
    	// hasPagingInfo reports as no paging.
    	setSortInfo(null);
    	setRootNode(searchCriteria);
    }

	@XmlElement(nillable=true)
    public ExpNode getRootNode() {
        return rootNode;
    }

    public void setRootNode(ExpNode rootNode) {
        this.rootNode = rootNode;
    }

    @JsonIgnore
    @XmlTransient
    public SortingInfo getSortInfo() {
        SortingInfo sort = null;
        // Sorting exists only when a non-empty column name is set; otherwise null is returned.
        if (sortColumnName != null && !sortColumnName.isEmpty()) {
            // SortOrder.valueOf throws when sortOrder is null or is not a constant name, so the
            // order must be stored by name() as setSortInfo does.
            sort = new SortingInfo(sortColumnName, SortOrder.valueOf(sortOrder), sortColumnSection, sortFieldType);
        }
        return sort;
    }

    /**
     * Flattens SortingInfo into four fields; getSortInfo builds a new object from them on each
     * call, so edits to a returned object are not kept.
     */
    public void setSortInfo(SortingInfo sortInfo) {
        if (sortInfo == null) {
            sortColumnName = null;
            sortOrder = null;
            sortColumnSection = null;
            sortFieldType = null;
        } else {
            sortColumnName = sortInfo.getSortItemName();
            sortOrder = sortInfo.getOrder().name();
            sortColumnSection = sortInfo.getAssetType();
            sortFieldType = sortInfo.getFieldType();
        }
    }

    public void setTitleFilterId(Integer titleFilterId) {
        this.titleFilterId = titleFilterId;
    }

    @XmlAttribute
    public Integer getTitleFilterId() {
        return this.titleFilterId;
    }

    /**
     * Indicates if the object has any paging information or not.
     * 
     * @return true if the object contains paging information, false if not.
     */
    public boolean hasPagingInfo() {
        // maxCount 0 means return all records, so only a positive count counts as paging; a
        // negative count also counts as none.
        return maxCount > 0;
    }

    /**
     * Gets the paging parameters to use for this request.
     * 
     * @return The paging info.
     */
    @JsonIgnore
    @XmlTransient
    public PagingInfo getPageInfo() {
        // Always returns an object, even with no paging set, so callers must check hasPagingInfo
        // instead of testing for null.
        return new PagingInfo(startIndex, maxCount);
    }

    public void setPageInfo(PagingInfo pagingInfo) {
        // Null resets to startIndex 0 and maxCount 0, the same state as an empty filter.
        if (pagingInfo == null) {
            startIndex = 0;
            maxCount = 0;
        } else {
            this.startIndex = pagingInfo.getStartIndex();
            this.maxCount = pagingInfo.getMaxRecordCount();
        }
    }

    /**
     * Indicates whether this filter has any criteria specified.
     * 
     * @return true if it is not empty.
     */
    public boolean hasCriteria() {
        if (this.rootNode == null) {
            return false;
        }

        // An ExpList can exist yet hold no criteria, so it decides for itself; any other non-null
        // node counts as criteria.
        if (this.rootNode instanceof ExpList) {
            return ((ExpList) this.rootNode).hasCriteria();
        }

        return true;
    }

    public Collection<Integer> getFilterSiteIds() {
        return filterSiteIds;
    }

    /**
     * The collection is kept as given, so null and empty keep the distinct meanings described on
     * the field.
     */
    public void setFilterSiteIds(Collection<Integer> filterSiteIds) {
        this.filterSiteIds = filterSiteIds;
    }

    /**
     * Reads appliesToGlobalTitles; the master and global naming refer to the same flag.
     */
    public boolean isAppliesToMasterTitles() {
        return appliesToGlobalTitles;
    }

    public void setAppliesToMasterTitles(boolean appliesToGlobalTitles) {
        this.appliesToGlobalTitles = appliesToGlobalTitles;
    }

    public void setSortFieldType(FieldType sortFieldType) {
        this.sortFieldType = sortFieldType;
    }

    public FieldType getSortFieldType() {
        return sortFieldType;
    }

    public boolean isCountIncluded() {
        return countIncluded;
    }

    /**
     * Set this flag to <code>true</code> to indicate that count of titles
     * should be returned by the query.
     */
    public void setCountIncluded(boolean countIncluded) {
        this.countIncluded = countIncluded;
    }

    /**
     * Gets the criteria mode that this title filter is currently applicable
     * for.
     * 
     * @return the criteria mode
     */
    public CriteriaMode getCriteriaMode() {
        return criteriaMode;
    }

    /**
     * Accepts null, which replaces the MASTER default.
     */
    public void setCriteriaMode(CriteriaMode criteriaMode) {
        this.criteriaMode = criteriaMode;
    }


	@Override
	public boolean hasChanges(TitleFilter other) {
		// A missing filter to compare against always counts as a change.
		if (other == null) {
			return true;
		}
		
		// Only these four fields are compared; differences in paging, sorting, the count flag or
		// the filter id are not reported as changes.
		ChangesBuilder cb = new ChangesBuilder()
				.appendFields(this.isAppliesToMasterTitles(), other.isAppliesToMasterTitles())
				.appendFields(this.getCriteriaMode(), other.getCriteriaMode())
				.appendFields(this.getRootNode(), other.getRootNode())
				.appendFields(this.getFilterSiteIds(), other.getFilterSiteIds());
		
		return (cb.build());
	}

	/**
	 * A deep copy of the filter and its criteria, so that changing the copy leaves this filter
	 * (for instance one held by the rule cache) as it is.
	 */
	@Override
	public TitleFilter clone() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			return (TitleFilter) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Cannot copy the title filter " + titleFilterId, e);
		}
	}

}
