package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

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
