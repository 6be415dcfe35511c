package com.sysavio.workflow.driver.search;

import com.sysavio.workflow.util.SortingOrder;

import org.apache.log4j.Logger;

/**
 * @brief Abstract base class for the base criteria of a search.
 *
 */
public abstract class SearchParameterBase {
    protected final static Logger logger=Logger.getLogger(SearchParameterBase.class);

    /**
	 * Name of the property where the value of an variable is stored.
	 */
    private final static String VALUE_PROPERTY="value";

    /**
     * Alias for use inside of hibernate for the Process Instance object.
     */
    public final static String PROCESS_ALIAS="process";

    /**
     * Alias for use inside of hibernate for the workflow template.
     */
    public final static String WORKFLOW_TEMPLATE_ALIAS="template";

    /**
     * Alias for use inside of hibernate for the Token.
     */
    public final static String TOKEN_ALIAS="token";

    /**
     * Alias for use inside of hibernate for the protection key.
     */
    private final static String PROTECTION_KEY_ALIAS="key";
	
	protected String fieldName=null;
	
	protected SearchType fieldType=null;
	
	protected boolean varInstance=false;
	
	protected String alias=null;
	
	protected int objectCount;

	protected SortingOrder sortingOrder;
	
	public static final String DATE_FORMAT="yyyy-MM-dd";
	public static final String DATE_FORMAT_BETTER="yyyy-MM-dd hh:mm:ss";
	public static final String DATE_FORMAT_BETTER_HQL="yyyy-MM-dd hh:mi:ss";
	
	protected boolean ignoreCase;
	
	protected SearchParameterBase(String name){
		this(name, SearchType.STRING);
	}
	
	protected SearchParameterBase(String name, SearchType fieldType){
		this(name, fieldType, false);
	}
	
	protected SearchParameterBase(String name, SearchType fieldType, boolean varInstance){
		this.fieldName=name;
		this.fieldType=fieldType;
		this.varInstance=varInstance;
	}

	public boolean isVarInstance() {
		return varInstance;
	}

	public void setVarInstance(boolean varInstance) {
		this.varInstance = varInstance;
	}

	public SearchType getFieldType() {
		return fieldType;
	}

	public void setFieldType(SearchType fieldType) {
		this.fieldType = fieldType;
	}
		
	public String getAlias() {
		return alias;
	}

	void setAlias(String alias) {
		this.alias = alias;
	}

	void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}
	
	public SortingOrder getSortingOrder() {
		return sortingOrder;
	}

	public void setSortingOrder(SortingOrder sortingOrder) {
		this.sortingOrder = sortingOrder;
	}

	/**
	 * Generates a portion of the from clause of an HQL query specific to this parameter.
	 *
	 * @param count A number that can be used to generate a unique alias for this parameter's portion of the clause.
	 *
	 * @return The from clause for this parameter, excluding the FROM keyword and TOKEN clause.
	 */
	public String getPartialFromClause(int count){
		objectCount=count;
		String fromClause="";
		if(isVarInstance()){
			String varType=getVariableInstanceType();
			alias=varType.toLowerCase()+objectCount;  //Arbitrary unique string to act as alias in query.
			if(this instanceof SortParameter){
				fromClause=" Left Outer Join "+PROCESS_ALIAS+".variables "+alias + " With " +alias + ".name = '"+fieldName+"' AND "+alias+".tokenVariableMap.id <> 0";
			} else{
				fromClause=varType +" " + alias;
			}	
		} else if(fieldName.equals("tokenstatus")){
			fromClause="CustomToken "+TOKEN_ALIAS+objectCount;
		} else if(fieldName.equals("AccessLevel")){
			alias=PROTECTION_KEY_ALIAS+objectCount;
			fromClause= " ProtectionKey "+alias;
		} else{
			alias=PROCESS_ALIAS;
		}
		return fromClause;
	}
	 
	 protected String getVariableInstanceType(){
		  if(!isVarInstance()){
			   logger.error("Invalid search parameter, cannot return variableInstanceType for non-variableInstances.");
			   return null;
		  }
		  return getVarInstanceTypeFromSearchType();
	 }
	 
	 private String getVarInstanceTypeFromSearchType(){
		  switch(fieldType){
		  case STRING:
			   return "StringInstance";
		  case NUMERIC:
			   return "LongInstance";
		  case DATE:
			   return "DateInstance"; //Variables of type DATE are stored in a DateInstance only.
		  default:
			     return null; //This point should not be reachable.
		  }
	 }

	/**
	 * Gets the column name in the query for sorting on this setParameter.
	 *
	 * Use should be limited to when the parameter is a SortPrameter and thus must provide a sortingOrder
	 *
	 * @return The column name in the query corresponding to where the primary field is stored.
	 */
	public String getSortingColumn(){
		if(sortingOrder == null){
			throw new RuntimeException("Invalid attempt at getting sorting column for not sorting paramter " + fieldName + ".");
		}
		if(!isVarInstance()){
			return fieldName;
		}
		if(!(this instanceof SortParameter))
		{
			return VALUE_PROPERTY;
		}
		switch(fieldType){
			case STRING:
				return "stringVal";
			case NUMERIC:
				return "doubleVal";
			case DATE:
				return "dateVal"; //Variables of type DATE are stored in a DateInstance only.
			default:
				return null; //This point should not be reachable.
		}
	}
	
	public String getPartialWhereClause(){
		String whereClause="";

		if(this instanceof OrParameterMap) // orParameterMap has getPredicate() overridden.
		{
			return getPredicate();
		}
		if(isVarInstance() && !(this instanceof SortParameter)){
			String varType=getVariableInstanceType();			
			String alias=varType.toLowerCase() + objectCount;  //Arbitrary unique string to act as alias in query. 
			whereClause+=PROCESS_ALIAS+" =" +alias+".processInstance";
			whereClause+=" AND "+alias + ".name = '"+fieldName+"'";

			if(this.ignoreCase){
				whereClause+=" AND lower("+alias+".value) " + getPredicate();
			} else {
				whereClause+=" AND "+alias+".value " + getPredicate();
			}

			whereClause+=" AND "+alias+".tokenVariableMap is not null";
		}else if(fieldName.equals("AccessLevel")){
			whereClause+=alias+".id "+getPredicate()+" AND "+alias+" in elements("+WORKFLOW_TEMPLATE_ALIAS+".protectionKeys) ";
		} else if(fieldName.equals("tokenstatus")){
			whereClause+=PROCESS_ALIAS+".id = "+TOKEN_ALIAS+objectCount+".processInstance";;
			whereClause+=" AND "+TOKEN_ALIAS+objectCount+"."+"status"+this.getStatusPredicate();
		} else if(!(this instanceof SortParameter)){
			if(fieldName.equals("status".toString())) //Status requires different handling.
			{
				whereClause+=PROCESS_ALIAS+"." + fieldName+this.getStatusPredicate();
			}else{
				if(this.ignoreCase){
					whereClause+="lower("+PROCESS_ALIAS+"." + fieldName+")"+this.getPredicate();
				} else {
					whereClause+=PROCESS_ALIAS+"." + fieldName+this.getPredicate();
				}
			}
			
		}
		
		return whereClause;
	}
	
	private String getStatusPredicate()
	{
		if(this instanceof RangeParameter){
			throw new RuntimeException("Status cannot be searched using a RangeParameter");
		}else if(this instanceof ListParameter){
			ListParameter listParam= new ListParameter("status");
			for(Object obj: ((ListParameter) this).getValues())
			{
				String status=obj.toString();
				listParam.setFieldType(SearchType.NUMERIC);
				if("ACTIVE".equals(status)){
					listParam.addValue(new Integer(0));
					listParam.addValue(new Integer(1));
					listParam.addValue(new Integer(7));
				}
				else{
					listParam.addValue(new Integer(getOrdinal(status)));
				}
			}
			return listParam.getPredicate();
		} else{
			ListParameter listParam= new ListParameter("status");
			String status=((ValueParameter) this).getValue().toString();
			listParam.setFieldType(SearchType.NUMERIC);
			if("ACTIVE".equals(status)){
				listParam.addValue(new Integer(0));
				listParam.addValue(new Integer(1));
				listParam.addValue(new Integer(7));
			}else
			{
				listParam.addValue(new Integer(getOrdinal(status)));
			}
			return listParam.getPredicate();
		}
		
	}
	
	private int getOrdinal(String status)
	{
                if ("CREATED".equalsIgnoreCase(status)) {
                        return 0;
                }else if ("RUNNING".equalsIgnoreCase(status))
		{
			return 1;
		} else if("ERROR".equalsIgnoreCase(status))
		{
			return 2;
		}else if ("PAUSED".equalsIgnoreCase(status))
		{
			return 3;
		} else if("QUEUED".equalsIgnoreCase(status)){
			return 4;
		} else if("CANCELLED".equalsIgnoreCase(status))
		{
			return 5;
		} else if ("COMPLETED".equalsIgnoreCase(status))
		{
			return 6;
		}else if("BUSY".equalsIgnoreCase(status))
		{
			return 7;
		} else if("BRANCHED".equalsIgnoreCase(status))
		{
			return 8;
		}
		throw new IllegalArgumentException(status);
	}
	
	public abstract String getPredicate();

	@Override
	public int hashCode() {
		return fieldName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		SearchParameterBase other = (SearchParameterBase) obj;
		if (fieldName == null) {
			if (other.fieldName != null) {
				return false;
			}
		} else if (!fieldName.equals(other.fieldName)) {
			return false;
		}
		return true;
	}

	public boolean getIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

}
