package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.metadatamanager.search.TreLogicalOperator;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchType;

import java.util.List;

/**
 * The Class SearchField encapsulates the details about the various search fields coming from WatchPoint.
 */
public class SearchField extends SearchFieldNode 
{
    
    /** The name. */
    private String name;

    /** The values. */
    private List<String> values;

    /** The search type. */
    private SearchType searchType;

    /** The tre logical operator. */
    private TreLogicalOperator treLogicalOperator;

    /** The param type. */
    private ParamType paramType;
    
    /** The section name **/
    private String sectionName;
    
    /** ignore case **/
    private boolean ignoreCase;

    /**
     * Gets the name.
     * @return the name
     */
    public String getName() 
    {
        return name;
    }

    /**
     * Sets the name.
     * @param name the new name
     */
    public void setName(String name) 
    {
        this.name = name;
    }

    /**
     * Gets the values.
     * @return the values
     */
    public List<String> getValues() 
    {
        // The list is held by reference. RANGE reads entries 0 and 1 as from and to, VALUE reads
        // entry 0, and LIST uses all of them.
        return values;
    }

    /**
     * Sets the values.
     * @param values the new values
     */
    public void setValues(List<String> values) 
    {
        this.values = values;
    }

    /**
     * Gets the tre logical operator.
     * @return the tre logical operator
     */
    public TreLogicalOperator getTreLogicalOperator()
    {
        return treLogicalOperator;
    }

    /**
     * Sets the tre logical operator.
     * @param treLogicalOperator the new tre logical operator
     */
    public void setTreLogicalOperator(TreLogicalOperator treLogicalOperator) 
    {
        this.treLogicalOperator = treLogicalOperator;
    }
    

    /**
     * Gets the search operator.
     * @return the search operator
     */
    public SearchOperator getSearchOperator() {
        // Converted by constant name, so a SearchOperator with the same name must exist or valueOf
        // throws. An unset operator throws NullPointerException.
        return SearchOperator.valueOf(treLogicalOperator.toString());
    }

    /**
     * Sets the search operator.
     * @param searchOperator the new search operator
     */
    public void setSearchOperator(SearchOperator searchOperator) {
        // Writes the same field that getTreLogicalOperator reads, so both views always show one
        // operator.
        treLogicalOperator = TreLogicalOperator.valueOf(searchOperator.toString());
    }

    /**
     * Gets the param type.
     * @return the param type
     */
    public ParamType getParamType() {
        return paramType;
    }

    /**
     * Sets the param type.
     * @param paramType the new param type
     */
    public void setParamType(ParamType paramType) {
        this.paramType = paramType;
    }

    /**
     * Gets the search type.
     * @return the search type
     */
    public SearchType getSearchType() {
        return searchType;
    }

    /**
     * Sets the search type.
     * @param searchType the new search type
     */
    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }

    /**
     * Checks if is list parameter.
     * @return true, if is list parameter
     */
    public boolean isListParameter() {
        // With no param type set, all three isXxxParameter checks return false.
        return getParamType() == ParamType.LIST;
    }

    /**
     * Checks if is range parameter.
     * @return true, if is range parameter
     */
    public boolean isRangeParameter() {
        return getParamType() == ParamType.RANGE;
    }

    /**
     * Checks if is value parameter.
     * @return true, if is value parameter
     */
    public boolean isValueParameter() {
        return getParamType() == ParamType.VALUE;
    }

	/**
	 * Get the section name, which identifies the group the field name belongs to.
	 *
	 * @return the sectionName
	 */
	public String getSectionName() {
		return sectionName;
	}

	/**
	 * Set the section name, which identifies the group the field name belongs to.
	 *
	 * @param mdName the sectionName to set
	 */
	public void setSectionName(String mdName) {
		this.sectionName = mdName;
	}

	/**
	 * Defaults to false when never set.
	 */
	public boolean getIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}
   
    
}
