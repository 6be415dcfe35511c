/*
 * Describes a title query that can be serialized and bound to XML as "titleFilter": a root
 * expression node plus sort, paging, site, master-title, count and mode settings. Sort and paging
 * are not stored as objects. setSortInfo and setPageInfo copy their parts into plain fields, and
 * getSortInfo and getPageInfo build new objects from those fields on each call. Those two getters
 * are XmlTransient, so XML binding skips the composite views.
 */
package com.sysavio.cms.titlefilter;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name="titleFilter")
public class TitleFilter implements Serializable  {

	private static final long serialVersionUID = -7141846923378135851L;

	protected Integer titleFilterId;
	protected ExpNode rootNode;
	private int startIndex;
	private int maxCount;
	private String sortColumnName;
	private String sortColumnSection;
	private String sortOrder;
	private FieldType sortFieldType;
	private boolean appliesToGlobalTitles;
	private Collection<Integer> filterSiteIds;
	private boolean countIncluded;
	private CriteriaMode criteriaMode;


	public TitleFilter() { }

	public TitleFilter(ExpNode rootNode, SortingInfo sortInfo, PagingInfo pagingInfo) {
		setRootNode(rootNode);
		setSortInfo(sortInfo);
		setPageInfo(pagingInfo);
		
	}

	public TitleFilter(ExpNode searchCriteria) {		
		// Clears the sort fields so getSortInfo returns null; paging stays 0 so hasPagingInfo is
		// false.
		setSortInfo(null);		
		setRootNode(searchCriteria);		
	}

	@XmlElement(nillable = true)
	public ExpNode getRootNode() {
		return rootNode;
	}
	
	public void setRootNode(ExpNode rootNode) {
		this.rootNode = rootNode;
	}

	@XmlTransient
	public SortingInfo getSortInfo() {
		// Sorting counts as set only when the column name is non-empty. SortOrder.valueOf reads
		// the name that setSortInfo stored and throws if sortOrder is null or not a constant name.
		if (sortColumnName != null && !sortColumnName.isEmpty())
			return new SortingInfo(sortColumnName, SortOrder.valueOf(sortOrder), sortColumnSection, sortFieldType);
		else
			return null;
	}

	public void setSortInfo(SortingInfo sortInfo) {
		if (sortInfo == null) {
			sortColumnName = null;
			sortOrder = null;
			sortColumnSection = null;
			sortFieldType = null;
		} else {
			sortColumnName = sortInfo.getSortItemName();
			// Stores the enum constant's name so getSortInfo can rebuild it with valueOf.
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
		return titleFilterId;
	}


	/**
	 * Paging is active only when maxCount is positive; after setPageInfo(null), maxCount is 0, so
	 * this returns false.
	 */
	public boolean hasPagingInfo() {
		return maxCount > 0;
	}

	@XmlTransient
	public PagingInfo getPageInfo() {
		// Always returns a new object, even without paging, for example (0, 0).
		return new PagingInfo(startIndex, maxCount);
	}

	public void setPageInfo(PagingInfo pagingInfo) {
		if (pagingInfo == null) {
			startIndex = 0;
			maxCount = 0;
		}
		else {
			startIndex = pagingInfo.getStartIndex();
			maxCount = pagingInfo.getMaxRecordCount();
		}

	}


	/**
	 * An ExpList answers for itself, so an empty list counts as no criteria; any other non-null
	 * node counts as criteria.
	 */
	public boolean hasCriteria() {
		if (rootNode == null)
			return false;
		else if (rootNode instanceof ExpList)
			return ((ExpList)rootNode).hasCriteria();
		return true;
	}

	public Collection<Integer> getFilterSiteIds() {
		return filterSiteIds;
	}

	public void setFilterSiteIds(Collection<Integer> siteIds) {
		this.filterSiteIds = siteIds;
	}

	/**
	 * The master-titles accessors read and write the appliesToGlobalTitles field.
	 */
	public boolean isAppliesToMasterTitles() {
		return appliesToGlobalTitles;
	}

	public void setAppliesToMasterTitles(boolean appliesToGlobalTitles) {
		this.appliesToGlobalTitles = appliesToGlobalTitles;
	}

	/**
	 * Changes only the field type; getSortInfo still returns null unless a column name is set.
	 */
	public void setSortFieldType(FieldType sortFieldType) {
		this.sortFieldType = sortFieldType;
	}

	public FieldType getSortFieldType() {
		return sortFieldType;
	}

	public boolean isCountIncluded() {
		return countIncluded;
	}

	public void setCountIncluded(boolean countIncluded) {
		this.countIncluded = countIncluded;
	}

	public CriteriaMode getCriteriaMode() {
		return criteriaMode;
	}

	public void setCriteriaMode(CriteriaMode criteriaMode) {
		this.criteriaMode = criteriaMode;
	}
	
}
