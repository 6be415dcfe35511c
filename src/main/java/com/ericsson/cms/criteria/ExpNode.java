package com.ericsson.cms.criteria;

import javax.xml.bind.annotation.XmlSeeAlso;

import com.ericsson.cms.criteria.ret.RetTree;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * This class is the base class for all expression objects. This base class is
 * used to establish the hierarchy of expressions and provide the expression id.
 *
 */
@XmlSeeAlso({ExpList.class, ExpValue.class})
public abstract class ExpNode implements Serializable, Cloneable {

	/**
	 * Kept fixed so serialized nodes stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 2543973452555336763L;

    /**
     * The Unique identifier for a node which is used to recreate the
     * Expression tree
     */
    private Integer nodeId;

    /**
     * The create date of this node.
     */
    private Date createDate;

    /**
     * The update date of this node.
     */
    private Date updateDate;

    /**
     * default constructor
     */
    public ExpNode() {

    }

    /**
     * Constructor for a node with a given id
     *
     * @param nodeId A unique identifier for the node
     */
    public ExpNode(Integer nodeId) {
        // Only the id is set. The create and update dates stay null until they are set, as for a
        // node not yet stored.
        this.nodeId = nodeId;
    }

    /**
     * Constructor used to create the objects from stored data
     *
     * @param nodeId The Unique identifier for a node which is used to recreate the
     *               Expression tree
     * @param createDate The date the node was created in the database
     * @param updateDate The date the node was updated in the database
     */
    public ExpNode(Integer nodeId, Date createDate, Date updateDate) {
        // Used when rebuilding from stored data. The Date references are kept, not copied, so
        // later changes to those Date objects show here.
        this.nodeId = nodeId;
        this.createDate = createDate;
        this.updateDate = updateDate;
    }

    /**
     * Sets the id of the expression
     *
     * @param expId the id of the expression
     */
    public void setNodeId(Integer expId) {
        this.nodeId = expId;
    }

    /**
     * Get the id of the expression
     *
     * @return the id of the expression
     */
    public Integer getNodeId() {
        return nodeId;
    }

    /**
     * Sets the create date of this node.
     *
     * @param createDate the date the node was created in the database
     */
    public void setCreateDate(Date createDate) {
        // Stores the reference as passed. Null is accepted.
        this.createDate = createDate;
    }

    /**
     * Gets the date the node was created in the database
     *
     * @return the date the node was created in the database
     */
    public Date getCreateDate() {
        return createDate;
    }

    /**
     * sets the date the node was updated in the database
     *
     * @param updateDate the date the node was updated in the database
     */
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Gets the date the node was updated in the database
     *
     * @return the date the node was updated in the database
     */
    public Date getUpdateDate() {
        return updateDate;
    }

    /**
     * Generates a search tree based on the expression information
     *
     * @return the search tree object that contains the information needed to execute a search
     * based on the expressions
     */
    public abstract RetTree getAsOptimizedTree();

    /**
     * A deep copy of the node and everything under it.
     */
    @Override
    public ExpNode clone() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (ExpNode) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot copy the expression " + this, e);
        }
    }
}
