package com.sysavio.watchpoint.pmm.entities.titlefilter;

import com.sysavio.metadatamanager.search.TreLogicalOperator;

import java.io.Serializable;
import java.util.Date;

/**
 * A predicate is a condition on a single entity attribute. All of the
 * predicates presented for an entity will be grouped into an expression that is
 * used to select a collection of entities who satisfy the expression.
 *
 */
public class TrePredicate implements Serializable {

    /**
     * Kept fixed so serialized predicates stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 560513553850166233L;

    /**
     * The unique identifier for the predicate, it is typically used to recreate
     * the expression tree
     */
    protected Integer predicateId;

    /**
     * the field name in the metadata objects that this predicate will use to
     * evaluate the metadata objects
     */
    protected String fieldLeft;

    /**
     * The actual column that the value is stored in. The Lhs value could belong
     * to a different section from the actual value.
     */
    protected String fieldLeftSectionType;

    /**
     * Denotes if the field is in asset table or there is a one to one join with
     * pmm_title table
     */
    protected FieldType fieldTypeLhs;

    /**
     * The version of the predicate
     */
    protected Integer version;

    /**
     * the operation for which this predicate should be evaluated
     */
    protected TreLogicalOperator operator;

    /**
     * This is the create date and time stamp of the predicate. This is used for
     * auditing purposes.
     */
    protected Date createDate;

    /**
     * this is the last update date and time stamp of the predicate. This is
     * used for auditing purposes.
     */
    protected Date updateDate;
    
    /**
     * This is the data type of the field column
     */
    protected String dataType;

    /**
     * Is the search case- insensitive.
     */
    protected boolean ignoreCase;

    /**
     * is the predicate constraint a negative constraint
     */
    private Boolean not;

    /**
     * Hibernate no-arg constructor
     */
    public TrePredicate() {
    }

    /**
     * Creates a predicate on a left hand side field.
     *
     * @param fieldLhs The field value for the left hand side of the expression
     * @param operator The operator for the predicate
     *
     */
    public TrePredicate(String fieldLhs, String fieldLhsSection, FieldType fieldTypeLhs, TreLogicalOperator operator, Boolean not) {
        super();

        // This constructor goes through the setters, so a null field name or section becomes "".
        // The other two constructors assign directly and keep null.
        setFieldLeft(fieldLhs);
        // Assigned with no check. A null operator is accepted here, but getHibernateOperator then
        // throws NullPointerException.
        this.operator = operator;

        setFieldLeftSectionType(fieldLhsSection);

        // Kept as a Boolean, so null is possible and callers that unbox it must allow for that.
        this.not = not;
        setFieldTypeLhs(fieldTypeLhs);
    }

    /**
     * Creates a predicate on a left hand side field with a data type.
     *
     * @param fieldLhs The field value for the left hand side of the expression
     * @param operator The operator for the predicate
     * @param dataType Used to identify the data type of the field
     *
     */
    public TrePredicate(String fieldLhs, String fieldLhsSection, FieldType fieldTypeLhs, TreLogicalOperator operator, String dataType, Boolean not) {
        super();

        // Assigns directly rather than through the setters, so a null field name or section stays
        // null here.
        this.fieldLeft = fieldLhs;
        this.operator = operator;

        fieldLeftSectionType = fieldLhsSection;

        this.dataType = dataType;

        this.not = not;
        setFieldTypeLhs(fieldTypeLhs);
    }

    /**
     * Constructor used to create the objects from stored data
     *
     * @param id The unique identifier for the predicate, it is typically used to
     * recreate the expression tree
     * @param version The version of the predicate
     * @param fieldLhs the field name in the metadata objects that this
     * predicate will use to evaluate the metadata objects
     * @param operator the operation for which this predicate should be
     * evaluated
     * @param fieldLhsSection The actual column that the value is stored in. The
     * Lhs value could belong to a different section from the actual
     * value.
     * @param not The not operator applied to the operator of the predicate
     */
    public TrePredicate(int id, int version, String fieldLhs, String fieldLhsSection, FieldType fieldTypeLhs, TreLogicalOperator operator,
            Boolean not) {
        super();
        // The id and version arrive as int and are boxed, so they are never null from this
        // constructor. dataType stays null and ignoreCase stays false.
        this.predicateId = id;
        this.version = version;
        this.fieldLeft = fieldLhs;
        this.operator = operator;

        this.fieldLeftSectionType = fieldLhsSection;

        this.not = not;
        setFieldTypeLhs(fieldTypeLhs);
    }

    /**
     * Sets the unique predicate id. This id is is typically used to recreate the
     * expression tree
     *
     * @param predicateId The unique identifier for the predicate
     */
    public void setPredicateId(Integer predicateId) {
        this.predicateId = predicateId;
    }

    /**
     * returns the unique predicate id. This id is is typically used to recreate
     * the expression tree
     *
     * @return The unique identifier for the predicate
     */
    public Integer getPredicateId() {
        return predicateId;
    }

    /**
     * sets the left hand side field name in the metadata objects that this
     * predicate will use to evaluate the metadata objects
     *
     * @param fieldLeft the left hand side field name in the metadata objects that
     * this predicate will use to evaluate the metadata objects
     */
    public void setFieldLeft(String fieldLeft) {
        // Null is mapped to "". This holds only for values that come through this setter, not for
        // the constructors that assign the field directly.
        this.fieldLeft = (fieldLeft == null) ? "" : fieldLeft;
    }

    /**
     * returns the field name in the metadata objects that this predicate will use
     * to evaluate the metadata objects
     *
     * @return the field name in the metadata objects that this predicate will use
     * to evaluate the metadata objects
     */
    public String getFieldLeft() {
        return fieldLeft;
    }

    /**
     * sets the version of the predicate for Hibernate
     *
     * @param version the version of the predicate
     */
    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * get the version of the predicate for Hibernate
     *
     * @return the version of the predicate
     */
    public Integer getVersion() {
        return version;
    }

    /**
     * sets the create date and time stamp of the predicate. This is used for
     * auditing purposes.
     *
     * @param createDate The date the node was created in the database
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * returns the create date and time stamp of the predicate. This is used for
     * auditing purposes.
     *
     * @return the create date and time stamp of the predicate. This is used for
     * auditing purposes.
     */
    public Date getCreateDate() {
        return createDate;
    }

    /**
     * sets the last update date and time stamp of the predicate. This is used
     * for auditing purposes.
     *
     * @param updateDate the last update date and time stamp of the predicate. This
     * is used for auditing purposes.
     */
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * gets the last update date and time stamp of the predicate. This is used for
     * auditing purposes.
     *
     * @return The last update date and time stamp of the predicate
     */
    public Date getUpdateDate() {
        return updateDate;
    }

    /**
     * sets the operator for this predicate
     *
     * @param operator The operation for which this predicate should be evaluated
     */
    public void setOperator(TreLogicalOperator operator) {
        this.operator = operator;
    }

    /**
     * returns the operator for this predicate
     *
     * @return the operation for which this predicate should be evaluated
     */
    public TreLogicalOperator getOperator() {
        return operator;
    }

    /**
     * Sets the operator equivalent string value for the Hibernate predicate. This
     * method is used by Hibernate to map the predicates to their corresponding
     * objects
     *
     * @param operator The operation for which this predicate should be evaluated
     */
    public void setHibernateOperator(String operator) {
        // Pairs with getHibernateOperator, which writes operator.toString(). lookUp must therefore
        // accept that form for a stored predicate to read back the same operator.
        this.operator = TreLogicalOperator.lookUp(operator);
    }

    /**
     * returns the operator equivalent string value for the Hibernate predicate.
     * This method is used by Hibernate to map the predicates to their
     * corresponding objects.
     *
     * @return The string equivalent of the operation for which this predicate
     * should be evaluated
     */
    public String getHibernateOperator() {
        // Throws NullPointerException if no operator has been set.
        return operator.toString();
    }

    /**
     * sets the column that this predicate will use to evaluate the metadata
     * objects.
     *
     * @param fieldLeftSectionType the column that this predicate will use to evaluate
     * the metadata objects for the left hand side field
     */
    public void setFieldLeftSectionType(String fieldLeftSectionType) {
        // Null is mapped to "", in the same way as setFieldLeft.
        this.fieldLeftSectionType = (fieldLeftSectionType == null) ? "" : fieldLeftSectionType;
    }

    /**
     * returns the column that this predicate will use to evaluate the metadata
     * objects for the left hand side field.
     *
     * @return the column that this predicate will use to evaluate the
     * metadata objects for the left hand side field
     */
    public String getFieldLeftSectionType() {
        return fieldLeftSectionType;
    }

    /**
     * Returns the data type of the fields being compared.
     * @return the data type of the fields being compared
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * sets the data type of the fields being compared.
     * @param dataType The data type of the fields being compared
     */
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * Sets the search to be case insensitive
     *
     * @param ignoreCase the ignoreCase to set
     */
    public void setIgnoreCase(boolean ignoreCase) {
        // A primitive that defaults to false. It is held per predicate, separately from the
        // filter-wide ignoreCase on TreTitleFilter.
        this.ignoreCase = ignoreCase;
    }

    /**
     * The predicate should perform case insensitive search
     *
     * @return the ignoreCase
     */
    public boolean getIgnoreCase() {
        return ignoreCase;
    }

    /**
     * Sets the NOT modifier for the predicate.
     *
     * @param not Is this predicate constraint negative.
     */
    public void setNot(Boolean not) {
        this.not = not;
    }

    /**
     * Provides a negative constraint modifier for the predicate.
     *
     * @return true if the predicate should be applied as a negative modifier, false
     * otherwise.
     */
    public Boolean getNot() {
        // Can return null if the predicate was built with a null flag or has never been given one.
        return not;
    }

    /**
     * Indicates the type of field that was used on the left hand side of a predicate.
     *
     * @return What type of field was used on the left hand side of the predicate.
     */
    public FieldType getFieldTypeLhs() {
        return fieldTypeLhs;
    }

    /**
     * Indicates the type of field that was used on the left hand side of a predicate.
     *
     * @return The name of the field type used on the left hand side of the predicate.
     */
    public String getFieldTypeLhsHibernate() {
        // Writes the enum constant name, such as "PMM_TITLE". Throws NullPointerException if no
        // field type has been set.
        return fieldTypeLhs.name();
    }

    /**
     * Sets the Field Type used on the left hand side of a predicate.
     *
     * @param fieldTypeLhs - Field type used on the left hand side of a predicate.
     */
    public void setFieldTypeLhs(FieldType fieldTypeLhs) {
        this.fieldTypeLhs = fieldTypeLhs;
    }

    /**
     * Sets the Field Type used on the left hand side of a predicate.
     *
     * @param fieldTypeLhs - Name of the field type used on the left hand side of a predicate.
     */
    public void setFieldTypeLhsHibernate(String fieldTypeLhs) {
        // The name is upper-cased before valueOf, so "pmm_title" and "Asset" both read back. An
        // unknown name throws IllegalArgumentException, and null throws NullPointerException.
        this.setFieldTypeLhs(FieldType.valueOf(fieldTypeLhs.toUpperCase()));
    }
}
