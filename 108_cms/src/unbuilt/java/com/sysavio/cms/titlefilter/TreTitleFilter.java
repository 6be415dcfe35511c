/*
 * Holds one title search request, bound to XML as a titleFilter element and also
 * Java-serializable. It carries a criteria expression tree, search and sort settings, a paging
 * window, an external instance id and site ids. Getters marked nillable write null values as nil
 * elements instead of dropping them. hasCriteria inspects the expression root to tell whether the
 * filter restricts anything.
 */
package com.sysavio.cms.titlefilter;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "titleFilter")
public class TreTitleFilter implements Serializable {
	
	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -7141846923378135851L;

	/**
	 * Neither constructor sets the id, so it stays null until setTitleFilterId is called.
	 */
	protected Integer titleFilterId;
	
	/**
	 * May be a TreExpList, which hasCriteria treats differently from any other node type.
	 */
	protected TreExpNode rootNode;

	/**
	 * A Boolean wrapper, so null is distinct from false; the full constructor always stores a
	 * non-null value.
	 */
	protected Boolean isSearchFieldMetadata;
	
	protected String searchProperty;
	
	/**
	 * Both paging fields are primitives, so they default to 0 and are never nil in XML; neither
	 * constructor sets them.
	 */
	private int startIndex;

	private int maxCount;
	
	protected String sortColumnName;
	
	protected String sortColumnSection;

	protected String sortOrder;
	
	protected Boolean isSortFieldMetadata;
	
	/**
	 * Defaults to true for the no-arg constructor, which is the path XML unmarshalling takes; the
	 * full constructor overwrites it.
	 */
	protected Boolean isInternalSearch = true;

	protected String externalInstanceId;

	/**
	 * Exposed through isAppliesToMasterTitles and setAppliesToMasterTitles, whose names differ
	 * from the field's; defaults to false.
	 */
	private boolean appliesToGlobalTitles;

	/**
	 * The setter stores the given collection reference as is, so later changes by the caller show
	 * through here.
	 */
	private Collection<Integer> filterSiteIds;

	/**
	 * Constructor
	 **/
	public TreTitleFilter() {
	}
	
	/**
	 * Constructor
	 **/
	public TreTitleFilter(TreExpNode rootNode, boolean isSearchFieldMetadata, String searchProperty,
			String sortColumnName, String sortColumnSection, String sortOrder, boolean isSortFieldMetadata, 
			boolean isInternalSearch, String externalInstanceId) {
		// The primitive boolean arguments are autoboxed, so these Boolean fields are non-null
		// after this constructor.
		this.rootNode = rootNode;
		this.isSearchFieldMetadata = isSearchFieldMetadata;
    	this.searchProperty = searchProperty;
    	this.sortColumnName = sortColumnName;
		this.sortColumnSection = sortColumnSection;
    	this.sortOrder = sortOrder;
    	this.isSortFieldMetadata = isSortFieldMetadata;
		this.isInternalSearch = isInternalSearch;
		this.externalInstanceId = externalInstanceId;
	}
		
	@XmlElement(nillable = true)
	public TreExpNode getRootNode() {
		return rootNode;
	}
	public void setRootNode(TreExpNode rootNode) {
		this.rootNode = rootNode;
	}
	
	@XmlElement(nillable = true)
	public Boolean getIsSearchFieldMetadata() {
		return isSearchFieldMetadata;
	}
	public void setIsSearchFieldMetadata(Boolean isSearchFieldMetadata) {
		this.isSearchFieldMetadata = isSearchFieldMetadata;
	}

	@XmlElement(nillable = true)
	public String getSearchProperty() {
		return searchProperty;
	}
	public void setSearchProperty(String searchProperty) {
		this.searchProperty = searchProperty;
	}

	@XmlElement(nillable = true)
	public String getSortColumnName() {
		return sortColumnName;
	}
	public void setSortColumnName(String sortColumnName) {
		this.sortColumnName = sortColumnName;
	}

	@XmlElement(nillable = true)
	public String getSortColumnSection() {
		return sortColumnSection;
	}

	public void setSortColumnSection(String sortColumnSection) {
		this.sortColumnSection = sortColumnSection;
	}

	@XmlElement(nillable = true)
	public String getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	@XmlElement(nillable = true)
	public Boolean getIsSortFieldMetadata() {
		return isSortFieldMetadata;
	}
	public void setIsSortFieldMetadata(Boolean isSortFieldMetadata) {
		this.isSortFieldMetadata = isSortFieldMetadata;
	}

	@XmlElement(nillable = true)
	public Boolean getIsInternalSearch() {
		return isInternalSearch;
	}
	
	public void setIsInternalSearch(Boolean isInternalSearch) {
		this.isInternalSearch = isInternalSearch;
	}

	@XmlElement(nillable = true)
	public String getExternalInstanceId() {
		return externalInstanceId;
	}
	
	public void setExternalInstanceId(String externalInstanceId) {
		this.externalInstanceId = externalInstanceId;
	}

	public void setTitleFilterId(Integer titleFilterId) {
		this.titleFilterId = titleFilterId;
	}
	
	/**
	 * Written as an attribute of the titleFilter element rather than as a child element.
	 */
	@XmlAttribute
	public Integer getTitleFilterId() {
		return this.titleFilterId;
	}

    @XmlElement(nillable = true)
    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    @XmlElement(nillable = true)
    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
    
    /**
     * Returns false with no root, defers to the list's own hasCriteria when the root is a
     * TreExpList, and returns true for any other node; a single predicate root therefore counts as
     * criteria.
     */
    public boolean hasCriteria() {
    	
    	if (rootNode == null) {
    		
    		return false;
    		
    	}
    	else if (rootNode instanceof TreExpList) {
    		
    		return ((TreExpList)rootNode).hasCriteria();
    		
    	}
    	
    	return true; 
    	
    }

	public Collection<Integer> getFilterSiteIds() {
		return filterSiteIds;
	}

	public void setFilterSiteIds(Collection<Integer> filterSiteIds) {
		this.filterSiteIds = filterSiteIds;
	}

	/**
	 * Reads appliesToGlobalTitles despite the different name in the accessor.
	 */
	public boolean isAppliesToMasterTitles() {
		return appliesToGlobalTitles;
	}

	public void setAppliesToMasterTitles(boolean appliesToGlobalTitles) {
		this.appliesToGlobalTitles = appliesToGlobalTitles;
	}

}
