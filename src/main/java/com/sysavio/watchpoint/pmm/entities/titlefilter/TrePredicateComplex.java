package com.sysavio.watchpoint.pmm.entities.titlefilter;

import com.sysavio.metadatamanager.search.TreLogicalOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * A complex predicate is one that groups several simple or complex predicates
 * under a common operation. For example, the predicate (is in...) expects that
 * some subset of its children (the list) will contain the detail value.
 *
 */
public class TrePredicateComplex extends TrePredicate {

    /**
     * Kept fixed so serialized complex predicates stay readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -6280380400267340277L;

    /**
     * List related to complex operation
     */
    private List<TrePredicate> children;

    /**
     * Hibernate no-arg constructor
     */
    public TrePredicateComplex() {
    }

    /**
     * Creates a complex predicate on a field.
     *
     * @param field The field name for the expression
     * @param operator The operator for the predicate
     * @param fieldSection The section type used for the field
     */
    public TrePredicateComplex(String field, String fieldSection, FieldType fieldTypeLhs, TreLogicalOperator operator, Boolean not) {
        // The children list stays null until addChild or setChildren is called.
        super(field, fieldSection, fieldTypeLhs, operator, not);
    }

    /**
     * Creates a complex predicate on a field with a data type.
     *
     * @param field The field value for the left hand side of the expression
     * @param operator The operator for the predicate
     * @param fieldSection The section type used for the field
     * @param dataType Used to identify the data type of the field
     *
     */
    public TrePredicateComplex(String field, String fieldSection, FieldType fieldTypeLhs, TreLogicalOperator operator, String dataType, Boolean not) {
        super(field, fieldSection, fieldTypeLhs, operator, dataType, not);
    }

    /**
     * Constructor used to create the objects from stored data
     *
     * @param predicateId The unique identifier for the predicate, it is typically used
     * to recreate the expression tree
     * @param version the version of the predicate
     * @param fieldLeft the field name in the metadata objects that this
     * predicate will use to evaluate the metadata objects
     * @param operator the operation for which this predicate will be evaluated
     * @param fieldLeftSectionType The column that this predicate will use to evaluate
     * the metadata objects for the left hand side field
     * @param children This is the list of predicate children
     * @param not The not operator applied to the operator of the predicate
     */
    public TrePredicateComplex(int predicateId, int version, String fieldLeft, FieldType fieldTypLhs, String fieldLeftSectionType, TreLogicalOperator operator, List<TrePredicate> children, Boolean not) {
        // The parameter order differs from the superclass constructor, where the section comes
        // before the field type. This call reorders them, so keep the two in step when either
        // changes.
        super(predicateId, version, fieldLeft, fieldLeftSectionType, fieldTypLhs, operator, not);
        // Stored by reference with no copy. Null is allowed, and addChild creates a list on first
        // use.
        this.children = children;
    }

    /**
     * adds a simple expression predicate as a child to the complex predicate.
     *
     * @param pred The TrePredicate to add to the list
     */
    public void addChild(TrePredicate pred) {
        // A list is created on first use, so a predicate built with no children can still take
        // them. A list passed in must allow add, or this call throws.
        if (children == null) {
            children = new ArrayList<TrePredicate>();
        }
        children.add(pred);
    }

    /**
     * Sets the list of children
     *
     * @param children This is the list of predicate children
     */
    public void setChildren(List<TrePredicate> children) {
        this.children = children;
    }

    /**
     * returns the list of children
     *
     * @return This is the list of predicate children
     */
    public List<TrePredicate> getChildren() {
        return children;
    }
}
