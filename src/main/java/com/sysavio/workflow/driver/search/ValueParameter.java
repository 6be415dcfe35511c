package com.sysavio.workflow.driver.search;

import java.math.BigDecimal;

/**
 * @brief Parameter class that uses an operator and value to check equality, similiarity etc... of a field
 *
 */
public class ValueParameter extends SearchParameterBase{

	private Object value=null;

	private SearchOperator operator=null;

	/**
	 * Constructor.
	 *
	 * Instantiates a ValueParameter with the searched field name, field type of STRING, and operator type of EQUAL
	 */
	public ValueParameter(String name){
		this(name, SearchType.STRING, SearchOperator.EQUAL);
	}

	/**
	 * Constructor.
	 *
	 * Instantiates a ValueParameter with the searched field name and field type, and operator type of EQUAL
	 *
	 * @param name The searched field name.
	 * @param type The SearchType of the field.
	 */
	public ValueParameter(String name, SearchType type){
		super(name, type);
		this.setOperator(SearchOperator.EQUAL);
	}

	/**
	 * Constructor.
	 *
	 * Instantiates a ValueParameter with the searched field name, field type, and operator type of EQUAL.
	 *
	 * @param name The searched field name.
	 * @param isVariable True if the searched field is a variable, false otherwise
	 */
	public ValueParameter(String name, SearchType type, boolean isVariable){
		super(name, type, isVariable);
		this.setOperator(SearchOperator.EQUAL);
	}

	/**
	 * Constructor.
	 *
	 * Instantiates a ValueParameter with the searched field name, field type, and operator type of EQUAL.
	 *
	 * @param name The searched field name.
	 * @param isVariable True if the searched field is a variable, false otherwise
	 * @param value The value to search for.
	 */
	public ValueParameter(String name, SearchType type, boolean isVariable, Object value){
		super(name, type, isVariable);
		this.setOperator(SearchOperator.EQUAL);
		this.setValue(value);
	}
	
	/**
	 * Constructor.
	 *
	 * Instantiates a ValueParameter with the searched field name, field type, operator 'operator' and no value.
	 *
	 * @param name The searched field name.
	 * @param operator The SearchOperator to use for this field.
	 */
	public ValueParameter(String name, SearchType type, SearchOperator operator){
		this(name, type, null, operator);
	}
	
	/**
	 * Constructor.
	 *
	 * Instantiates a ValueParameter with the searched field name, field type, value of 'value', and operator type of EQUAL.
	 *
	 * @param name The searched field name.
	 * @param type The SearchType of the field.
	 * @param val The value to search for.
	 */
	public ValueParameter(String name, SearchType type, Object val){
		super(name, type);
		this.setValue(val);
		this.setOperator(SearchOperator.EQUAL);
	}
	
	/**
	 * Constructor.
	 *
	 * Instantiates a ValueParameter with the searched field name, field type, and operator 'operator'
	 *
	 * @param name The searched field name.
	 * @param isVariable True if the searched field is a variable, false otherwise
	 * @param operator The SearchOperator to use for the search.
	 */
	public ValueParameter(String name, SearchType type,boolean isVariable, SearchOperator operator){
		super(name, type, isVariable);
		this.setOperator(operator);
	}
	
	/**
	 * Constructor.
	 *
	 * Instantiates a ValueParameter with the searched field name, field type, value of 'value', and operator 'operator'.
	 *
	 * @param name The searched field name.
	 * @param val The value to search for.
	 * @param operator The SearchOperator to use for the search.
	 */
	public ValueParameter(String name, SearchType type, Object val, SearchOperator operator){
		this(name,type,false,val,operator);
	}
	
	/**
	 * Constructor.
	 *
	 * Instantiates a ValueParameter with all parameters.
	 *
	 * @param name The searched field name.
	 * @param val The value to search for.
	 * @param operator The SearchOperator to use for the search.
	 * @param ignoreCase Whether the comparison should ignore case while searching. Only applies to STRING fields and is ignored if the field is a NUMBER.
	 */
	public ValueParameter(String name, SearchType type, Object val, SearchOperator operator, boolean ignoreCase){
		this(name, type, false, val, operator);
		this.setIgnoreCase(ignoreCase);
	}

	/**
	 * Constructor.
	 *
	 * Instantiates a ValueParameter with the searched field name, value, and operator.
	 *
	 * @param name The searched field name.
	 * @param isVariable True if the searched field is a variable, false otherwise
	 * @param val The value to search for.
	 * @param operator The SearchOperator to use for the search.
	 */
	public ValueParameter(String name, SearchType type, boolean isVariable, Object val, SearchOperator operator){
		super(name, type, isVariable);
		this.value=val;
		this.setOperator(operator);
	}

	/**
	 * Returns the value being searched for.
	 *
	 * @return The value being searched for
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Sets the value to search for.
	 *
	 * @param value Sets the value being searched for
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Returns the Operator used to perform the search.
	 *
	 * @return The operator used to compare the value and the searched field.
	 */
	public SearchOperator getOperator() {
		return operator;
	}

	/**
	 * Sets the operator to be used for this particular search.
	 *
	 * @param operator Sets which operator to use for comparing the value and the searched field.
	 */
	public void setOperator(SearchOperator operator) {
		if(operator == SearchOperator.IN || operator ==  SearchOperator.NOTIN
				|| (operator == SearchOperator.LIKE && getFieldType() != SearchType.STRING)){
			throw new RuntimeException("Search operator is invalid: " + operator);
		}
		this.operator = operator;
	}


	/**
	 * Generates the predicate portion of the where clause of an HQL query based on what operator was given.
	 *
	 * @return A String representing the filter being applied to this searchParameter's field of the query being formed.
	 */
	public String getPredicate(){

		if (value == null && getOperator() == SearchOperator.EQUAL){
			return " is null";
		}

		if (value == null && getOperator() == SearchOperator.NOTEQUAL){
			return " is not null";
		}

		String operator = getOperatorString();

		String stringValue = value == null ? "" : value.toString();

		if(getIgnoreCase()){
			stringValue = stringValue.toLowerCase();
		}

		if(getFieldType() == SearchType.NUMERIC){
			new BigDecimal(stringValue.trim());
		} else {
			stringValue = stringValue.replace("'", "''");
		}

		if(SearchOperator.EQUAL == getOperator() && getFieldType() == SearchType.STRING){
			return operator + "'" + stringValue + "'";
		} else if(SearchOperator.NOTEQUAL == getOperator() && getFieldType() == SearchType.STRING){
			return operator + "'" + stringValue + "'";
		} else if(SearchOperator.LIKE == getOperator() && getFieldType() == SearchType.STRING){
			return operator + "'%" + stringValue + "%'";
		} else if(getFieldType() == SearchType.DATE){
			 return operator + "to_date('" + value.toString().replace("'", "''") +"','" + DATE_FORMAT + "' )";
		}else if(SearchOperator.STARTSWITH == getOperator() && getFieldType() == SearchType.STRING){
			return operator + "'" + stringValue + "%'";
		}else if(SearchOperator.ENDSWITH == getOperator() && getFieldType() == SearchType.STRING){
			return operator + "'%" + stringValue + "'";
		}else if(SearchOperator.CONTAINS == getOperator() && getFieldType() == SearchType.STRING){
			return operator + "'%" + stringValue + "%'";
		}else if(SearchOperator.DOESNOTCONTAIN == getOperator() && getFieldType() == SearchType.STRING){
			return " not" + operator + "'%" + stringValue + "%'";
		}else if(SearchOperator.ISEMPTY == getOperator() && getFieldType() == SearchType.STRING){
			return " not" + operator + "'" + stringValue + "%'";
		}else if(SearchOperator.ISNOTEMPTY == getOperator() && getFieldType() == SearchType.STRING){
			return operator + "'" + stringValue + "%'";
		}else if(getFieldType() == SearchType.STRING){
			return operator + "'" + stringValue + "'";
		} else{
			return operator + stringValue;
		}
	}

	/**
	 * Helper method to formulate the string version of the operator being used.
	 *
	 * @return String representing the operator in SQL.
	 */
	private String getOperatorString(){
		switch(operator){
		   case EQUAL:
			   return " = ";
		   case GREATERTHAN:
		   case GREATERTHANTODAY:
		       return " > ";
		   case LESSTHAN:
		   case LESSTHANTODAY:
		       return " < ";
		   case NOTEQUAL:
		       return " != ";
		   case LIKE:
		       return " LIKE ";
		   case GREATERTHANEQUAL:
		       return " >= ";
		   case LESSTHANEQUAL:
		       return " <= ";
		   case STARTSWITH:
		   case ENDSWITH:
		   case CONTAINS:
		   case DOESNOTCONTAIN:
		   case ISEMPTY:
		   case ISNOTEMPTY:
				return " LIKE ";   
		   default:
			   return null; //This point should not be reachable.
		}
	}

	
}
