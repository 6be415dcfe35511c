package com.sysavio.watchpoint.pmm.entities.titlefilter;

import com.sysavio.metadatamanager.search.TreLogicalOperator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A right value is one that holds the comparison between a field and a value.
 *
 */
public class TrePredicateRightValue extends TrePredicate implements Serializable {

	/**
	 * This value matches the one in TrePredicateRightField. Java checks the value per class name,
	 * so the two do not conflict.
	 */
	private static final long serialVersionUID = 8727754133386581018L;

	/**
     * Values associated with this predicate
     */
    private List<String> value;

    /**
     * Hibernate no-arg constructor
     */
    public TrePredicateRightValue() {
    	super();
    }

    /**
     * Creates a predicate comparing a field with a list of values.
     *
     * @param fieldLeft the left hand side field name of the predicate
     * @param fieldLhsSection Identifies the section of the left hand side field
     * @param fieldTypeLhs Denotes if left hand side field is in asset table or if it
     * is a one to one join with pmm_title table
     * @param value A list of values associated with the right hand side of the predicate.
     * @param operator The logical operator to perform on the left and right hand side
     * @param not The not operator being applied to the operator of the predicate
     */
    public TrePredicateRightValue(String fieldLeft, String fieldLhsSection, FieldType fieldTypeLhs,
    		List<String> value, TreLogicalOperator operator, Boolean not) {
        super(fieldLeft, fieldLhsSection, fieldTypeLhs, operator, not);
        // The caller's list is stored by reference, so later calls to addValue also append to that
        // list.
        this.setValue(value);
    }

    /**
     * Creates a predicate comparing a field with a list of values, with a data type.
     *
     * @param fieldLeft the left hand side field name of the predicate
     * @param fieldLhsSection Identifies the section of the left hand side field
     * @param fieldTypeLhs Denotes if left hand side field is in asset table or if it
     * is a one to one join with pmm_title table
     * @param value A list of values associated with the right hand side of the predicate.
     * @param operator The logical operator to perform on the left and right hand side
     * @param not The not operator being applied to the operator of the predicate
     * @param dataType Used to identify the data type of the field
     */
    public TrePredicateRightValue(String fieldLeft, String fieldLhsSection, FieldType fieldTypeLhs,
    		List<String> value, TreLogicalOperator operator, String dataType, Boolean not) {
        super(fieldLeft, fieldLhsSection, fieldTypeLhs, operator, not);
        this.setValue(value);
        // dataType is set after the base constructor, which is the variant without a data type.
        // The result matches passing it through, and null field or section names still become "".
        this.dataType = dataType;
    }

    /**
     * Constructor used to create the objects from stored data
     *
     * @param predicateId Unique ID for the predicate
     * @param version the version of the predicate
     * @param fieldLeft the left hand side field name of the predicate
     * @param fieldLeftSectionType Identifies the section of the left hand side field
     * @param fieldTypeLhs Denotes if left hand side field is in asset table or if it
     * is a one to one join with pmm_title table
     * @param value A list of values associated with the right hand side of the predicate.
     * @param operator The logical operator to perform on the left and right hand
     * sides of the expression
     * @param not The not operator being applied to the operator of the predicate
     */
    public TrePredicateRightValue(int predicateId, int version, String fieldLeft,
    		String fieldLeftSectionType, FieldType fieldTypeLhs, List<String> value, TreLogicalOperator operator, Boolean not) {
        super(predicateId, version, fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);
        // The stored-data form assigns the left side directly, keeping nulls. dataType stays null
        // here.
        this.setValue(value);
    }

    /**
     * Sets the value of the right hand side of the expression.
     *
     * @param value The value for the right hand side of the predicate.
     */
    public void setValue(List<String> value) {
        // Stored by reference with no copy. Null is allowed, and addValue creates a list on first
        // use.
        this.value = value;
    }

    /**
     * Returns the value for the right hand side of the predicate.
     *
     * @return The value for the right hand side of the predicate.
     */
    public List<String> getValue() {
        return value;
    }

    /**
     * Add a value for the right hand side of the expression.
     *
     * @param val The value for the right hand side of the predicate.
     */
    public void addValue(String val) {
        // A list is created on first use. Values keep insertion order and duplicates are kept.
        if (value == null) {
            value = new ArrayList<String>();
        }

        this.value.add(val);
    }
}
