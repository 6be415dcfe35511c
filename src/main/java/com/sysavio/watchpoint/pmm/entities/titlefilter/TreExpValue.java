package com.sysavio.watchpoint.pmm.entities.titlefilter;

import com.sysavio.watchpoint.pmm.entities.titlefilter.ret.RetOperand;
import com.sysavio.watchpoint.pmm.entities.titlefilter.ret.RetTree;

import java.util.Date;

/**
 * A TreExpValue is a value that is used in or by an expression list. A value
 * can be evaluated by the expression list that it resides in.
 */
public class TreExpValue extends TreExpNode {

    /**
     * Kept fixed so serialized values stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 7915298627908372191L;

    /**
     * The predicate assigned to the Expression value. This expression holds the
     * entity's search criteria.
     */
    protected TrePredicate predicate;

    /**
     * Leaves the predicate null. getAsRetOperand then wraps null until setPredicate is called.
     */
    public TreExpValue() {
        super();
    }

    /**
     * This is the constructor for creating an expression value with a predicate
     *
     * @param predicate The TrePredicate holding the search criteria for this filter
     */
    public TreExpValue(TrePredicate predicate) {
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
     * @param predicate The TrePredicate holding the search criteria for this expression
     * value (filter)
     */
    public TreExpValue(Integer expId, Date createDate, Date updateDate, TrePredicate predicate) {
        super(expId, createDate, updateDate);
        this.predicate = predicate;
    }

    /**
     * Sets the predicate of the expression value. The expression value holds the
     * entity's search criteria.
     *
     * @param predicate The TrePredicate holding the information for this expression
     * value (filter)
     */
    public void setPredicate(TrePredicate predicate) {
        this.predicate = predicate;
    }

    /**
     * returns the predicate of the expression value. The expression value holds
     * the entity's search criteria.
     *
     * @return the TrePredicate holding the information for this expression value
     * (filter)
     */
    public TrePredicate getPredicate() {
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
