package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Serializable description of one title search: filter tree, keyword, paging window, sort settings
 * and the choice between internal and external search.
 */
public class UITitleFilter implements IsSerializable {
	
	/** Filter Root When empty use value */
	public IUITitleFilterNode rootNode;
	private boolean isSearchFieldMetadata;
	 /** Search keyword to by applied to PMM title asset. Allows wildcard (*).*/
	private String searchProperty;
	/**
	 * Paging fields are not constructor arguments; both stay 0 until their setters are called.
	 */
	private int startIndex;
	private int maxCount;
	
	private String sortColumnName;
	private String sortColumnSection;
	private String sortOrder;
	private boolean isSortFieldMetadata;
	  /** Flag to perform internal search. When true data contained in the database is used. When false external service response is used. */
  private boolean isInternalSearch = true;
  
  /** Contains information on external search service. */
  private String externalInstanceId;

	/** The sort column and order; never null. */
	private UiSortInfo sortInfo = new UiSortInfo();
	private UiPageInfo pageInfo = new UiPageInfo();
	private boolean countIncluded;
	private UiCriteriaMode criteriaMode = UiCriteriaMode.EPISODE;
	private List<Integer> filterSiteIds = new ArrayList<Integer>();
	
	/**
	 * No-argument constructor required by GWT RPC. It leaves isInternalSearch true and every other
	 * field at its Java default: null, 0 or false.
	 */
	public UITitleFilter() {}
	
	/**
	 * Sets everything except paging, so startIndex and maxCount are still 0 afterwards. Passing
	 * false for isInternalSearch overrides the field's default of true.
	 */
	public UITitleFilter(IUITitleFilterNode rootNode,
			boolean isSearchFieldMetadata, String searchProperty,
			String sortColumnName, String sortColumnSection,
			String sortOrder, boolean isSortFieldMetadata, boolean isInternalSearch, String externalInstanceId) {
		super();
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
	
	/**
	 * A filter sorted by the given column, of the given mode; paging starts at 0 with no maximum
	 * count and the count is not included.
	 */
	public UITitleFilter(IUITitleFilterNode rootNode, String sortColumnName, String sortColumnSection,
			UISortOrder sortOrder, UIFieldType sortFieldType, UiCriteriaMode criteriaMode) {
		this.rootNode = rootNode;
		sortInfo.setSortColumnName(sortColumnName);
		sortInfo.setSortColumnSection(sortColumnSection);
		sortInfo.setSortOrder(sortOrder);
		sortInfo.setSortFieldType(sortFieldType);
		this.criteriaMode = criteriaMode;
	}

	public UiSortInfo getSortInfo() {
		return sortInfo;
	}

	public void setSortInfo(UiSortInfo sortInfo) {
		this.sortInfo = sortInfo;
	}

	public UiPageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(UiPageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	/**
	 * Whether the total number of matching titles is counted along with the page.
	 */
	public boolean isCountIncluded() {
		return countIncluded;
	}

	public void setIncludeCount(boolean countIncluded) {
		this.countIncluded = countIncluded;
	}

	public UiCriteriaMode getCriteriaMode() {
		return criteriaMode;
	}

	public void setCriteriaMode(UiCriteriaMode criteriaMode) {
		this.criteriaMode = criteriaMode;
	}

	/**
	 * The sites whose titles a SITE mode search covers.
	 */
	public List<Integer> getFilterSiteIds() {
		return filterSiteIds;
	}

	public void setFilterSiteIds(List<Integer> filterSiteIds) {
		this.filterSiteIds = filterSiteIds;
	}

	public IUITitleFilterNode getRootNode() {
		return rootNode;
	}
	public boolean isSearchFieldMetadata() {
		return isSearchFieldMetadata;
	}
	public void setSearchFieldMetadata(boolean isSearchFieldMetadata) {
		this.isSearchFieldMetadata = isSearchFieldMetadata;
	}
	public String getSearchProperty() {
		return searchProperty;
	}
	public void setSearchProperty(String searchProperty) {
		this.searchProperty = searchProperty;
	}
	public int getStartIndex() {
		return startIndex;
	}
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	public void setRootNode(IUITitleFilterNode rootNode) {
		this.rootNode = rootNode;
	}
	public int getMaxCount() {
		return maxCount;
	}
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
	public String getSortColumnName() {
		return sortColumnName;
	}
	public void setSortColumnName(String sortColumnName) {
		this.sortColumnName = sortColumnName;
	}
	public String getSortColumnSection() {
		return sortColumnSection;
	}
	public void setSortColumnSection(String sortColumnSection) {
		this.sortColumnSection = sortColumnSection;
	}
	public String getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
	public boolean isSortFieldMetadata() {
		return isSortFieldMetadata;
	}
	public void setSortFieldMetadata(boolean isSortFieldMetadata) {
		this.isSortFieldMetadata = isSortFieldMetadata;
	}

  /**
   * @return the isInternalSearch
   */
  public boolean isInternalSearch() {
    return isInternalSearch;
  }

  /**
   * @param isInternalSearch the isInternalSearch to set
   */
  public void setInternalSearch(boolean isInternalSearch) {
    this.isInternalSearch = isInternalSearch;
  }

  /**
   * @return the externalInstanceId
   */
  public String getExternalInstanceId() {
    return externalInstanceId;
  }

  /**
   * @param externalInstanceId the externalInstanceId to set
   */
  public void setExternalInstanceId( String externalInstanceId ) {
    this.externalInstanceId = externalInstanceId;
  }
	
	

	
}
