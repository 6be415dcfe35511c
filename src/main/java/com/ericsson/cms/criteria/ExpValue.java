package com.ericsson.cms.criteria;

import javax.xml.bind.annotation.XmlRootElement;

import com.ericsson.cms.criteria.ret.RetOperand;
import com.ericsson.cms.criteria.ret.RetTree;

import java.util.Date;

/**
 * A ExpValue is a value that is used in or by an expression list. A value
 * can be evaluated by the expression list that it resides in.
 */
@XmlRootElement(name = "expValue")
public class ExpValue extends ExpNode {

    /**
     * Kept fixed so serialized values stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 7915298627908372191L;

    /**
     * The predicate assigned to the Expression value. This expression holds the
     * entity's search criteria.
     */
    protected Predicate predicate;

    /**
     * Leaves the predicate null. getAsRetOperand then wraps null until setPredicate is called.
     */
    public ExpValue() {
        super();
    }

    /**
     * This is the constructor for creating an expression value with a predicate
     *
     * @param predicate The Predicate holding the search criteria for this filter
     */
    public ExpValue(Predicate predicate) {
        super();
        this.predicate = predicate;

    }

    /**
     * Constructor used to create the objects from stored data
     *
     * @param expId The Unique identifier for the expression value which is
     * used to recreate the Expression tree
     * @param createDate The date the node was created in the database
     * @param updateDate The date the node was updated in the database
     * @param predicate The Predicate holding the search criteria for this expression
     * value (filter)
     */
    public ExpValue(Integer expId, Date createDate, Date updateDate, Predicate predicate) {
        super(expId, createDate, updateDate);
        this.predicate = predicate;
    }

    /**
     * Sets the predicate of the expression value. The expression value holds the
     * entity's search criteria.
     *
     * @param predicate The Predicate holding the information for this expression
     * value (filter)
     */
    public void setPredicate(Predicate predicate) {
        this.predicate = predicate;
    }

    /**
     * returns the predicate of the expression value. The expression value holds
     * the entity's search criteria.
     *
     * @return the Predicate holding the information for this expression value
     * (filter)
     */
    public Predicate getPredicate() {
        return predicate;
    }

    /**
     * This method is used to convert the expression value into its node (RetNode)
     * object
     *
     * @return The node object that holds all the information needed to search for
     * the metadata
     */
    public RetOperand getAsRetOperand() {
        // Builds a new operand on every call. Repeated calls give separate operand objects around
        // the same predicate instance.
        return new RetOperand(predicate);
    }

    @Override
    public RetTree getAsOptimizedTree() {
        RetTree tree = new RetTree();
        // A lone value becomes a one-node tree whose root is its operand, with no operator above
        // it.
        tree.setRoot(getAsRetOperand());
        return tree;
    }
}
