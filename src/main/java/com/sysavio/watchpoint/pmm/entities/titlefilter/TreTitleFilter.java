package com.sysavio.watchpoint.pmm.entities.titlefilter;

import java.io.Serializable;

/**
 * Used for storing Title Asset Filter information to the database.
 *
 */
public class TreTitleFilter implements Serializable {

	/**
	 * Kept fixed so serialized filters stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -7141846923378135851L;

	/**
     * The unique ID for the title Filter.
     */
    protected Integer titleFilterId;

    /**
     * The root node of the filter tree.
     */
    protected TreExpNode rootNode;

    /**
     * Denotes if this is a search target/section field or a metadata field. For
     * example, a search might be targeting the "job" section for its results,
     * or the results field might be for metadata "asset".
     */
    protected Boolean isSearchFieldMetadata;

    /**
     * If it is a field search, this identifies which target is being searched,
     * otherwise this denotes which section of metadata is being searched.
     */
    protected String searchProperty;
    
    /**
     * This is the index of the first result to display when paging
     * the search results.
     */
    private int startIndex;

    /**
     * This is the maximum number of results to display per page when
     * paging the search results.
     */
    private int maxCount;

    /**
     * The name of the column to use for sorting the results of the search.
     */
    protected String sortColumnName;

    /**
     * The section that contains the sort column.
     */
    protected String sortColumnSection;

    /**
     * The order to sort the results in (ASC or DESC)
     */
    protected String sortOrder;

    /**
     * Denotes if this is a sort target/section field or a metadata field. For
     * example, a search might have job or asset as part of the results, and
     * the this denotes if we use match on the job or the asset.
     */
    protected Boolean isSortFieldMetadata;

    /**
     * Is the search to target a PMM or an external system.
     */
    protected Boolean isInternalSearch = true;

    /**
     * Used when the search is to be directed at an external system.
     */
    protected String externalInstanceId;

    /**
     * Does the search have to be case-insensitive.
     */
    protected Boolean ignoreCase;

    /**
     * Default constructor.
     */
    public TreTitleFilter() {
    }

    /**
     * Convenience constructor.
     *
     * @param searchTree - The objects that represents a search tree.
     * @param isSearchFieldMetadata - Does this search target metadata.
     * @param searchProperty - The metadata id of the field to target during a search.
     * @param sortColumnName - The name of the sort column.
     * @param sortColumnSection - The section that contains the sort column.
     * @param sortOrder - The sort order.
     * @param isSortFieldMetadata - Does this search sort on metadata.
     * @param isInternalSearch - Is this an internal search.
     * @param externalInstanceId - The id of the external target for this search.
     */
    public TreTitleFilter(TreExpNode searchTree, boolean isSearchFieldMetadata, String searchProperty, String sortColumnName, String sortColumnSection, String sortOrder, boolean isSortFieldMetadata, boolean isInternalSearch, String externalInstanceId ) {
        // The boolean parameters are boxed, so these three flags are never null from this
        // constructor. ignoreCase stays null and reads as false, startIndex and maxCount stay 0,
        // and titleFilterId stays null.
        this.rootNode = searchTree;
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
     * Gets the search tree for this title filter.
     *
     * @return The root node of the search tree.
     */
    public TreExpNode getRootNode() {
        return rootNode;
    }

    /**
     * Replaces the search tree with a new search tree.
     *
     * @param searchTree The object tree representing the new search tree.
     */
    public void setRootNode(TreExpNode searchTree) {
        // Replaces the tree by reference. Null is accepted and makes hasCriteria return false.
        this.rootNode = searchTree;
    }

    /**
     * Is this search to look at the target of the search result, such as job,
     * or at metadata, such as asset.
     *
     * @return The boolean indicating if it is one of a search or metadata.
     */
    public Boolean getIsSearchFieldMetadata() {
        // May be null after the default constructor, since nothing sets it there. Callers that
        // unbox it must allow for that.
        return isSearchFieldMetadata;
    }

    /**
     * Sets if this is for targeting.
     *
     * @param isFieldMetadata The boolean indicating if it is one of a search or
     * metadata, such as asset.
     */
    public void setIsSearchFieldMetadata(Boolean isFieldMetadata) {
        this.isSearchFieldMetadata = isFieldMetadata;
    }

    /**
     * Used to identify what to search against. If we are targeting a search
     * result, then this will identify that target (ie job), otherwise it
     * identifies the metadata section (ie asset).
     *
     * @return The name of the search or metadata section.
     */
    public String getSearchProperty() {
        return searchProperty;
    }

    /**
     * Sets what to search against. If we are targeting a search result, then
     * this will identify that target (ie job), otherwise it identifies the
     * metadata section (ie asset).
     *
     * @param fieldSection The string identifying what to search against.
     */
    public void setSearchProperty(String fieldSection) {
        this.searchProperty = fieldSection;
    }

    /**
     * Gets the name of the column to use in sorting the resulting set.
     *
     * @return The name of the column
     */
    public String getSortColumnName() {
        return sortColumnName;
    }

    /**
     * Sets the name of the column to use in sorting the resulting set.
     *
     * @param sortColumnName - The name of the column
     */
    public void setSortColumnName(String sortColumnName) {
        this.sortColumnName = sortColumnName;
    }

    /**
     * Gets the name of the section that contains the column to use in sorting
     * the resulting set.
     *
     * @return The name of the section
     */
    public String getSortColumnSection() {
        return sortColumnSection;
    }

    /**
     * Sets the name of the section that contains the column to use in sorting
     * the resulting set.
     *
     * @param sortColumnSection - The name of the section
     */
    public void setSortColumnSection(String sortColumnSection) {
        this.sortColumnSection = sortColumnSection;
    }

    /**
     * Gets the name of the order to use in sorting the resulting set.
     *
     * @return The order (asc or desc)
     */
    public String getSortOrder() {
        return sortOrder;
    }

    /**
     * Sets the name of the order to use in sorting the resulting set.
     *
     * @param sortOrder - The order (asc or desc)
     */
    public void setSortOrder(String sortOrder) {
        // Any string is stored. No check limits it to ASC or DESC.
        this.sortOrder = sortOrder;
    }

    /**
     * Gets whether the search columns are for a metadata section or for a
     * resulting object.
     *
     * @return <code>true</code> if it is ia metadata section.
     * <code>false</code> if it is a resulting object.
     */
    public Boolean getIsSortFieldMetadata() {
        return isSortFieldMetadata;
    }

    /**
     * Sets whether the search columns are for a metadata section or for a
     * resulting object.
     *
     * @param IsSortFieldMetadata <code>true</code> if it is a metadata section.
     */
    public void setIsSortFieldMetadata(Boolean IsSortFieldMetadata) {
        this.isSortFieldMetadata = IsSortFieldMetadata;
    }

    /**
     * Does this search reference an internal PMM or an external instance search.
     *
     * @return <code>True</code> if this is for local system, <code>false</code>
     * if this is for an external system.
     */
    public Boolean getIsInternalSearch() {
        return isInternalSearch;
    }

    /**
     * Sets the search to be internal to the system or reference an external
     * system.
     *
     * @param internalSearch <code>True</code> if this is for local system,
     * <code>false</code> if this is for an external system.
     */
    public void setIsInternalSearch(Boolean internalSearch) {
        // The field starts as true, but this setter can replace that with false or null.
        this.isInternalSearch = internalSearch;
    }

    /**
     * Gets the external system id if the search is not local.
     *
     * @return The id of the external system, <code>null</code> if the search
     * is local.
     */
    public String getExternalInstanceId() {
        return externalInstanceId;
    }

    /**
     * Sets the external system id if the search is not local.
     *
     * @param externalInstanceId The id of the external system, <code>null</code>
     * if the search is local.
     */
    public void setExternalInstanceId(String externalInstanceId) {
        // Independent of isInternalSearch. Neither setter clears or checks the other.
        this.externalInstanceId = externalInstanceId;
    }

    /**
     * Sets the ID of the filter
     *
     * @param titleFilterId The ID for the Title Filter
     */
    public void setTitleFilterId(Integer titleFilterId) {
        this.titleFilterId = titleFilterId;
    }

    /**
     * Gets the ID for this filter
     *
     * @return titleFilterId The ID for the Title Filter
     */
    public Integer getTitleFilterId() {
        return titleFilterId;
    }

    /**
     * @return the startIndex
     */
    public int getStartIndex() {
        return startIndex;
    }

    /**
     * @param startIndex the startIndex to set
     */
    public void setStartIndex(int startIndex) {
        // No range check is made, so negative values are stored as given. The default is 0.
        this.startIndex = startIndex;
    }

    /**
     * @return the maxCount
     */
    public int getMaxCount() {
        return maxCount;
    }

    /**
     * @param maxCount the maxCount to set
     */
    public void setMaxCount(int maxCount) {
        // No range check is made. The default is 0 when never set.
        this.maxCount = maxCount;
    }

    /**
     * Indicates if this title filter has any criteria defined. A root expression
     * list without children counts as no criteria.
     *
     * @return true if there is a root node and, if it is an expression list, it
     * has any children
     */
    public boolean hasCriteria() {
        // Only the root is inspected. A null root gives false, and a root list gives false only
        // when it has no children. Any other root node gives true without looking at its
        // predicate.
        if (rootNode == null) {
            return false;
        }
        if (rootNode instanceof TreExpList) {
            // A root list whose only child is an empty list still reports true here, although
            // building its tree throws.
            return ((TreExpList) rootNode).hasCriteria();

        } else {
            return true;
        }
    }

    /**
     * Should the search be case-insensitive.
     *
     * @return True if not case sensitive, false otherwise.
     */
    public boolean getIgnoreCase() {
        // A null field, as left by either constructor, reads as false rather than failing on
        // unboxing.
        return ignoreCase != null && ignoreCase;
    }

    /**
     * Sets the search to be case sensitive or not.
     *
     * @param ignoreCase  True if not case sensitive, false otherwise.
     */
    public void setIgnoreCase(boolean ignoreCase) {
        // The primitive parameter means this setter can only store true or false.
        this.ignoreCase = ignoreCase;
    }
}
