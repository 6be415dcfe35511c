package com.sysavio.watchpoint.pmm.entities.titlefilter;

import com.sysavio.watchpoint.pmm.entities.titlefilter.ret.RetNode;
import com.sysavio.watchpoint.pmm.entities.titlefilter.ret.RetOperator;
import com.sysavio.watchpoint.pmm.entities.titlefilter.ret.RetTree;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A List of Expressions is used to represent the filter conditions applied to
 * metadata. The expression list can have one of the following operators:
 * <ul>
 * <li>AND</li>
 * <li>OR</li>
 * </ul>
 * <p>
 * The list can contain any number of the following expressions:
 * <ul>
 * <li>TreExpList</li>
 * <li>TreExpValue</li>
 * </ul>
 *
 */
public class TreExpList extends TreExpNode {

    /**
     * Kept fixed so serialized lists stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = -58138914851857917L;

    /**
     * The list operator The AND operator will exclude entities that do not have
     * attributes for ALL criteria in the list. The OR operator will include
     * entities that have attributes for ANY criteria in the list.
     */
    public static final String AND = "AND";

    /**
     * The list operator The AND operator will exclude entities that do not have
     * attributes for ALL criteria in the list. The OR operator will include
     * entities that have attributes for ANY criteria in the list.
     */
    public static final String OR = "OR";

    /**
     * this is the operator for the list
     */
    protected String operator;

    /**
     * this is the list of nodes that belong to the list
     */
    protected List<TreExpNode> nodes;

    /**
     * default constructor
     */
    public TreExpList() {
        // Starts with an empty, growable list so addItem works straight away. A list never given
        // an operator combines its children with AND.
        super();
        nodes = new ArrayList<TreExpNode>();
        operator = TreExpList.AND;
    }

    /**
     * this is the constructor for creating a list with a node id and children
     * nodes
     *
     * @param listId this is the id of the list
     * @param operator this is the operator for the list; the operator can be "OR"
     * or "AND"
     * @param nodes this is the list of children
     */
    public TreExpList(Integer listId, String operator, List<TreExpNode> nodes) {
        // The caller's list and operator are stored as passed, with no copy and no operator check;
        // only setOperator validates. A null list here makes addItem and buildTree throw
        // NullPointerException, while hasCriteria returns false.
        super(listId);
        this.nodes = nodes;
        this.operator = operator;
    }

    /**
     * Constructor used to create the objects from stored data
     *
     * @param listId this is the id of the list
     * @param operator this is the operator for the list; the operator can be "OR"
     * or "AND"
     * @param createDate the date the node was created in the database
     * @param updateDate the date the node was updated in the database
     * @param nodes this is the list of children
     */
    public TreExpList(Integer listId, String operator, Date createDate, Date updateDate, List<TreExpNode> nodes) {
        super(listId, createDate, updateDate);
        this.nodes = nodes;
        this.operator = operator;
    }

    /**
     * Sets the list of nodes that belongs to this list of expressions object
     *
     * @param nodes the list of nodes for this list of expressions object
     */
    public void setNodes(List<TreExpNode> nodes) {
        this.nodes = nodes;
    }

    /**
     * returns the list of nodes that belongs to this list of expressions object
     *
     * @return the list of nodes for this list of expressions object
     */
    public List<TreExpNode> getNodes() {
        return nodes;
    }

    /**
     * Sets the list operator. The AND operator will exclude entities that do not
     * have attributes for ALL criteria in the list. The OR operator will
     * include entities that have attributes for ANY criteria in the list.
     *
     * @param operator the operator for the expression list. The valid inputs are
     * "OR" and "AND" values of the TreExpList class
     */
    public void setOperator(String operator) {
        // The match is case-sensitive, so "and" is rejected. A null operator throws
        // NullPointerException from equals before the IllegalArgumentException branch is reached.
        if (operator.equals(TreExpList.AND) || operator.equals(TreExpList.OR)) {
            this.operator = operator;
        } else {
            throw new IllegalArgumentException("Operator should be \"" + AND + "\" or \"" + OR + "\" the value passed in was: " + operator);
        }
    }

    /**
     * Gets the list operator. The AND operator will exclude entities that do not
     * have attributes for ALL criteria in the list. The OR operator will
     * include entities that have attributes for ANY criteria in the list.
     *
     * @return the operator for this expression list
     */
    public String getOperator() {
        return operator;
    }

    /**
     * adds a node to the list of nodes
     *
     * @param node the TreExpNode to add to this list
     */
    public void addItem(TreExpNode node) {
        // Appends to whatever list is held, including one passed in by a caller. This throws if
        // that list is null or cannot be changed.
        nodes.add(node);
    }

    @Override
    public RetTree getAsOptimizedTree() {
        RetTree tree = new RetTree();
        // The tree is rebuilt from the current children on every call; nothing is cached.
        tree.setRoot(buildTree(this));
        return tree;
    }

    /**
     * This is a recursive function that gets the data needed to build the tree
     * that will be used to perform the search
     *
     * @param currExpList An expression list object that is used for building the
     * search tree nodes
     * @return The search tree node that was built
     */
    protected RetNode buildTree(TreExpList currExpList) {
        // Turns n children into a right-leaning chain of n-1 binary operators that all carry this
        // list's operator. For example, children A, B, C under OR give OR(A, OR(B, C)). Nested
        // lists are built recursively and hang in the slot of their position.
        List<TreExpNode> currList = currExpList.getNodes();

        // An empty list throws, and so does an empty list nested at any depth.
        if (currList.size() == 0) {
            throw new IllegalArgumentException("the size of the currExpList should be greater than zero");
        } else if (currList.size() == 1) {
            // A single child is returned as it is, with no operator node, so the list's operator
            // has no effect. For example, OR(A) becomes just A.
            if (currList.get(0) instanceof TreExpValue) {
                return ((TreExpValue) currList.get(0)).getAsRetOperand();
            } else if (currList.get(0) instanceof TreExpList) {
                return buildTree((TreExpList) currList.get(0));
            }

        }

        RetOperator rootNode = new RetOperator(currExpList.getOperator());
        RetOperator currOper = rootNode;

        for (int i = 0; i < currList.size(); i++) {
            TreExpNode currNode = currList.get(i);
            // Every child but the last goes in the left slot of the current operator.
            if (i < (currList.size() - 1)) {
                if (currNode instanceof TreExpValue) {
                    currOper.setLeft(((TreExpValue) currNode).getAsRetOperand());
                } else if (currNode instanceof TreExpList) {
                    currOper.setLeft(buildTree((TreExpList) currNode));
                }

                // A new operator is chained on only while at least two children remain after this
                // one. The last child then fills the right slot of the final operator. With two
                // children, one operator holds both.
                if (i < (currList.size() - 2)) {
                    // Copies the operator text, so every link in the chain uses the list's own
                    // operator.
                    RetOperator nextOper = new RetOperator(currOper.getOperator());
                    currOper.setRight(nextOper);
                    currOper = nextOper;
                }
            } else if (currNode instanceof TreExpValue) {
                currOper.setRight(((TreExpValue) currNode).getAsRetOperand());
            } else if (currNode instanceof TreExpList) {
                currOper.setRight(buildTree((TreExpList) currNode));
            }
        }

        return rootNode;
    }

    /**
     * Indicates if this expression list has any child.
     *
     * @return true if this expression list has any children
     */
    public boolean hasCriteria() {
        // A null list and an empty list both count as no criteria.
        if (nodes == null) {
            return false;
        }
        return (nodes.size() > 0);
    }
}
