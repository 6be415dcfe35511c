package com.sysavio.cms.portal.ui.title.client.model.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains information about search field used for filter definition.
 * 
 * @see SearchOperator
 */
public class UITitleFilterValueNode implements IUITitleFilterNode {

	/** Field on left hand side used for search. */
	protected String fieldLhs;
	/** List of values (defined as strings for simplicity) for search filter if applicable.  Used for search fields that define a list of possibilities. */
	protected List<String> values = new ArrayList<String>();
	/** Identifies field datatype.  The values values for this field are STRING, INTEGER, etc. */
	protected String dataType;
	/** Search operator. */
	protected SearchOperator searchOperator;
	/** Operand type for field value on right hand side of search operator.  Determines if operand is field or literal. */
	protected ParamType paramType;
	/** Section used in search on left hand side.  The section identifies Technical Data, Editorial Data, etc.*/
	protected String sectionType;
	/** Ignore string case when set. */
	protected boolean ignoreCase;
	/** Negate field. */
	protected boolean not = false;
	/** Field type to be search (PMM_TITLE, ASSET)*/
	private UITitleFilterFieldType fieldType;
	
	
	/**
	 * Leaves values as an empty list and not as false. Every other field stays null until set.
	 */
	public UITitleFilterValueNode(){
	}
	
	/**
	 * Constructor to define search filter used to search for the title.
	 * 
	 * @param fieldLhs Field name used for search on left hand side.
	 * @param sectionType Section used in search on left hand side.  The section identifies Technical Data, Editorial Data, etc.
	 * @param operator Search operator to be used for field comparison.
	 * @param values List of values used for search file if applicable. Used for search fields that define a list of possibilities.  For searches without values provide null.
	 * @param paramType Specifies type for value parameter on right hand side of operator.
	 * @param ignoreCase Ignore case when comparing string data type.
	 * */
	public UITitleFilterValueNode( String fieldLhs, String sectionType, UITitleFilterFieldType fieldType,
			SearchOperator operator, List<String> values, 
			ParamType paramType, boolean ignoreCase, boolean not ) {
		
		// dataType is not a constructor argument and stays null until setDataType is called.
		this.fieldLhs = fieldLhs;
		this.searchOperator = operator;
		this.sectionType = sectionType;
		this.fieldType = fieldType;
		// Stored as given and may be null, as the parameter comment allows. In that case getValues
		// returns null rather than an empty list.
		this.values = values;
		this.paramType = paramType;
		this.ignoreCase = ignoreCase;
		this.not = not;
	}

	/** Returns field name but have the backward nomenclature. * */
	public String getField() {
	    return fieldLhs;
	}
	
	/** Sets field name but have the backward nomenclature. * */
	public void setField(String field) {
	    this.fieldLhs = field;
	}
	
	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}


	public String getDataType() {
		return dataType;
	}


	public void setDataType(String dataType) {
		this.dataType = dataType;
	}


	public SearchOperator getSearchOperator() {
		return searchOperator;
	}


    /** Return the string representation of the operator * */
    public String getSearchOperatorString() {
        // Throws NullPointerException while no operator has been set.
        return searchOperator.toString();
    }
	
	public void setSearchOperator(SearchOperator searchOperator) {
		this.searchOperator = searchOperator;
	}


    /** Give the operator in string representation and it will set the searchOperator***/
    public void setSearchOperator(String searchOperator) {
        // The name is upper-cased before lookup, so lower-case and upper-case spellings of the
        // same name are treated alike. A null argument throws NullPointerException from
        // toUpperCase.
        this.searchOperator = SearchOperator.valueOf(searchOperator.toUpperCase());
    }
    
	public ParamType getParamType() {
		return paramType;
	}

	/** Return the string representation of ParamType */
    public String getParamTypeString() {
        // Throws NullPointerException while paramType is unset.
        return this.paramType.toString();
    }

    /** Give the paramType in string representation and it will set the paramType. */
    public void setParamType(String paramType) {
        // Upper-cased before lookup, as in setSearchOperator(String). A null argument throws
        // NullPointerException.
        this.paramType = ParamType.valueOf(paramType.toUpperCase());
    }
    
	public void setParamType(ParamType paramType) {
		this.paramType = paramType;
	}


	public String getSectionType() {
		return sectionType;
	}


	public void setSectionType(String sectionType) {
		this.sectionType = sectionType;
	}
	
	public boolean isIgnoreCase() {
		return ignoreCase;
	}


	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}


	public void setNot( boolean not ) {
		this.not = not;
	}
	
	public boolean isNot() {
		return not;
	}
	
	/**
	 * Set the search field type for this search node.
	 * 
	 * @param fieldType Search field type to be set. 
	 */
	public void setFieldType( UITitleFilterFieldType fieldType ) {
		this.fieldType = fieldType;
	}
	
	/**
	 * Return the field type for this search node.
	 * 
	 * @return Field that has been set using setFieldType method. 
	 */
	public UITitleFilterFieldType getFieldType() {
		return this.fieldType;
	}
}
