/*
 * Builds an IN or NOT IN predicate from a list of values for a search field, to be appended after
 * the column expression the base class writes. Values come from setValues, addValue or addValues,
 * and getPredicate formats each one by the field type before joining them with commas.
 */
package com.sysavio.workflow.driver.search;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListParameter extends SearchParameterBase{
	/**
	 * Created lazily by the add methods; setValues may replace it with any list, including null.
	 */
	private List values;
	private SearchOperator operator;
	
	
	public ListParameter(String name) {
		this(name, SearchType.STRING);
	}
	
	public ListParameter(String name, SearchType type) {
		this(name, type, SearchOperator.IN);
	}
	
	public ListParameter(String name, SearchType type, boolean isVariable){
		this(name, type, SearchOperator.IN, isVariable);
	}
	
	public ListParameter(String name, SearchType type, SearchOperator operator){
		this(name, type, operator, false);
	}
	
	public ListParameter(String name, boolean ignoreCase, SearchType type, SearchOperator operator){
		this(name, type, operator, false);
		this.setIgnoreCase(ignoreCase);
	}
	
	public ListParameter(String name, SearchType fieldType,SearchOperator operator, boolean varInstance){
		super(name, fieldType, varInstance);
		setOperator(operator);
	}


	public List getValues() {
		return values;
	}


	public void setValues(List values) {
		this.values = values;
	}


	public SearchOperator getOperator() {
		return operator;
	}


	/**
	 * Every constructor routes through here, so only IN or NOTIN is ever stored; any other
	 * operator throws.
	 */
	public void setOperator(SearchOperator operator) {
		if(operator != SearchOperator.IN && operator != SearchOperator.NOTIN){
			throw new RuntimeException("Search operator is invalid: " + operator);
		}
		this.operator = operator;
	}
	
	public void addValue(Object val){
		if (values == null){
			values = new ArrayList();
		}
		values.add(val);
	}
	
	public void addValues(Object ...values){
		if (this.values == null){
			this.values = new ArrayList();
		}
		for (Object value : values) {
			this.values.add(value);
		}
	}
	
	@Override
	public String getPredicate() {
		String result = null;
		String operatorperfix = operator == SearchOperator.IN? " IN (" : " NOT IN (";		
		// values must be non-null here; an empty list leaves result null, so the method returns
		// null rather than an empty IN ().
		for (Iterator iterator = values.iterator(); iterator.hasNext();) {
			Object val = iterator.next();
			if (result == null){
				result = operatorperfix + getFormattedValue(val);
			}else{
				result = result + "," + getFormattedValue(val);
			}
		}
		if (result != null){
			result = result + ")";
		}
		return result;
	}
	
	/**
	 * For example, STRING values a and b'c under IN give IN ('a','b''c'), lowercased first when
	 * ignoreCase is set; DATE values are wrapped in to_date with DATE_FORMAT.
	 */
	private String getFormattedValue(Object val){
		if(getFieldType() == SearchType.STRING){
			return "'" + escapeLiteral(String.valueOf(this.ignoreCase?val.toString().toLowerCase():val)) + "'";
		}else{
			if(getFieldType() == SearchType.DATE){
				return "to_date('" + escapeLiteral(String.valueOf(val)) +"','" + DATE_FORMAT + "' )";
			}
			String text = val.toString();
			if(getFieldType() == SearchType.NUMERIC){
				// Parsed only to validate, so non-numeric text throws NumberFormatException
				// instead of reaching the query text.
				new BigDecimal(text.trim());
			}
			return text;
		}			
	}
	
	private static String escapeLiteral(String text){
		return text.replace("'", "''");
	}
	
}
