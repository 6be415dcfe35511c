package com.ericsson.cms.criteria;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;


import java.io.Serializable;

/**
 * A right field is one that holds the comparison between two fields.
 *
 */
@XmlRootElement(name = "predicateRightField")
public class PredicateRightField extends Predicate implements Serializable {

	/**
	 * This value matches the one in PredicateRightValue. Java checks the value per class name,
	 * so the two do not conflict.
	 */
	private static final long serialVersionUID = 8727754133386581018L;

	/**
     * the right hand side of the expression. this is a field name to be used for
     * the comparison
     */
    private String fieldRight;

    /**
     * the section that the right field belongs to
     */
    private String fieldRightSectionType;

    /**
     * Denotes if the field is in asset table or there is a one to one join with
     * pmm_title table
     */
    private FieldType fieldTypeRhs;

    /**
     * Hibernate no-arg constructor
     */
    public PredicateRightField() {
    	// The right-hand field, section and field type stay null until their setters run.
    	super();
    }

    /**
     * Creates a predicate comparing two fields.
     *
     * @param fieldLeft The left hand side field name of the predicate
     * @param fieldLeftSectionType The section of the left hand side field
     * @param fieldTypeLhs The field type of the left hand side field
     * @param fieldRight The right hand side field in the predicate
     * @param fieldRightSectionType The section of the right hand side field
     * @param fieldTypeRhs The field type of the right hand side field
     * @param operator The operator being used for this expression
     * @param not The not operator being applied to the operator
     */
    public PredicateRightField(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs,
    		String fieldRight, String fieldRightSectionType, FieldType fieldTypeRhs, LogicalOperator operator, Boolean not) {
        // The left side goes through the base setters and the right side through this class's
        // setters. A null field or section on either side therefore becomes "".
        super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);

        this.setFieldRight(fieldRight);
        this.setFieldRightSectionType(fieldRightSectionType);
        this.setFieldTypeRhs(fieldTypeRhs);
    }

    /**
     * Creates a predicate comparing two fields, with a data type and case sensitivity.
     *
     * @param fieldLeft The left hand side field name of the predicate
     * @param fieldLeftSectionType The section of the left hand side field
     * @param fieldTypeLhs The field type of the left hand side field
     * @param fieldRight The right hand side field in the predicate
     * @param fieldRightSectionType The section of the right hand side field
     * @param fieldTypeRhs The field type of the right hand side field
     * @param operator The operator being used for this expression
     * @param dataType The data type of the fields being compared
     * @param not The not operator being applied to the operator
     * @param ignoreCase Whether the comparison ignores case
     */
    public PredicateRightField(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs,
    		String fieldRight, String fieldRightSectionType, FieldType fieldTypeRhs, LogicalOperator operator,
    		String dataType, Boolean not, boolean ignoreCase) {
        super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, dataType, not);

        this.setFieldRight(fieldRight);
        this.setFieldRightSectionType(fieldRightSectionType);
        this.setFieldTypeRhs(fieldTypeRhs);
        this.setIgnoreCase(ignoreCase);
    }

    /**
     * Constructor used to create the objects from stored data
     *
     * @param predicateId Unique ID for the predicate
     * @param version The version of the predicate
     * @param fieldLeft The left hand side field name of the predicate
     * @param fieldLeftSectionType The section of the left hand side field
     * @param fieldTypeLhs The field type of the left hand side field
     * @param fieldRight The right hand side field in the predicate
     * @param fieldRightSectionType The section of the right hand side field
     * @param fieldTypeRhs The field type of the right hand side field
     * @param operator The operator being used for this expression
     * @param not The not operator being applied to the operator
     */
    public PredicateRightField(int predicateId, int version, String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs,
    		String fieldRight, String fieldRightSectionType, FieldType fieldTypeRhs, LogicalOperator operator, Boolean not) {
        // The base stored-data constructor assigns the left side directly and keeps nulls. The
        // right side still goes through the setters, so its nulls become "".
        super(predicateId, version, fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);

        this.setFieldRight(fieldRight);
        this.setFieldRightSectionType(fieldRightSectionType);
        this.setFieldTypeRhs(fieldTypeRhs);
    }

    /**
     * sets the right hand side field name in the metadata objects that this
     * predicate will use for the expression
     *
     * @param fieldRight the right hand side field name in the metadata objects that
     * this predicate will use for the expression
     */
    public void setFieldRight(String fieldRight) {
        // Null is mapped to "", in the same way as the left-hand field.
        this.fieldRight = (fieldRight == null) ? "" : fieldRight;
    }

    /**
     * returns the field value of the right hand side of the constraint
     *
     * @return the value of the right hand side field
     */
    public String getFieldRight() {
        return fieldRight;
    }

    /**
     * returns the section identifier of the right hand side object
     *
     * @return the section identifier of the right hand side object
     */
    public String getFieldRightSectionType() {
        return fieldRightSectionType;
    }

    /**
     * sets the section identifier of the right hand side object
     *
     * @param fieldRightSectionType the section identifier of the right hand side
     * object
     */
    public void setFieldRightSectionType(String fieldRightSectionType) {
        // Null is mapped to "", in the same way as the left-hand section.
        this.fieldRightSectionType = (fieldRightSectionType == null) ? "" : fieldRightSectionType;
    }

    /**
     * Denotes if the field is in asset table or there is a one to one join with
     * the pmm_title table.
     *
     * @param fieldTypeRhs The field type of the right hand side field
     */
    public void setFieldTypeRhs(FieldType fieldTypeRhs) {
        // There is no null mapping here. A null field type makes getFieldTypeRhsHibernate throw
        // NullPointerException.
        this.fieldTypeRhs = fieldTypeRhs;
    }

    /**
     * Denotes if the field is in asset table or there is a one to one join with
     * the pmm_title table. Used for Hibernate
     *
     * @param fieldTypeRhs The name of the field type of the right hand side field
     */
    public void setFieldTypeRhsHibernate(String fieldTypeRhs) {
        // Follows the same upper-casing rule as the left side. An unknown name throws
        // IllegalArgumentException, and null throws NullPointerException.
        this.fieldTypeRhs = FieldType.valueOf(fieldTypeRhs.toUpperCase());
    }

    /**
     * Denotes if the field is in asset table or there is a one to one join with
     * the pmm_title table.
     *
     * @return fieldTypeRhs - The field type of the right hand side field
     */
    public FieldType getFieldTypeRhs() {
        return fieldTypeRhs;
    }

    /**
     * Denotes if the field is in asset table or there is a one to one join with
     * the pmm_title table. Used for Hibernate.
     *
     * @return fieldTypeRhs - The name of the field type of the right hand side field
     */
    @XmlTransient
    public String getFieldTypeRhsHibernate() {
        return fieldTypeRhs.name();
    }
}
