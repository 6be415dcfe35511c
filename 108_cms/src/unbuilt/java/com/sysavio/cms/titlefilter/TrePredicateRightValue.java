/*
 * Predicate that compares the left field with a list of string values, kept in value and extended
 * one at a time through addValue.
 */
package com.sysavio.cms.titlefilter;

import com.sysavio.cms.title.search.entities.TreLogicalOperator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement( name = "predicateRightValue")
public class TrePredicateRightValue extends TrePredicate implements Serializable {


	/**
	 * <field-and-operator-and-value>
	 */
	private static final long serialVersionUID = 8727754133386581018L;
	
	/**
	 * Holds whatever list the caller passes in, null included; it is null after the no-argument
	 * constructor.
	 */
	private List<String> value;
	
	public TrePredicateRightValue() {}
	
	public TrePredicateRightValue(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, List<String> value, TreLogicalOperator operator, Boolean not) {
		super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);
		this.setValue(value);
	}
	
	public TrePredicateRightValue(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, List<String> value, TreLogicalOperator operator, String dataType, Boolean not) {
		// Uses the five-argument superclass constructor, whose setters turn a null left field or
		// section type into an empty string, and then assigns dataType itself.
		super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);
		this.setValue(value);
		this.dataType = dataType;
	}
	
	public TrePredicateRightValue(int predicateId, int version, String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, List<String> value, TreLogicalOperator operator, Boolean not) {
		super(predicateId, version, fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);
		this.setValue(value);
	}	

	public void setValue(List<String> value) {
		this.value = value;
	}

	@XmlElement( nillable = true )
	public List<String> getValue() {
		return value;
	}

	public void addValue(String val) {
		// Starts a new ArrayList on the first call when no list exists; otherwise appends to the
		// list the caller supplied.
		if (value == null)
			value = new ArrayList<String>();
		
		value.add(val);
	}


}
