package com.ericsson.cms.criteria.ret;

/**
 * An inner node of the tree: joins its left and right nodes with AND or OR.
 */
public class RetOperator extends RetNode {

    private String operator;

    public RetOperator() {
        super();
    }

    public RetOperator(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    @Override
    public String toString() {
        return "(" + getLeft() + " " + operator + " " + getRight() + ")";
    }
}
