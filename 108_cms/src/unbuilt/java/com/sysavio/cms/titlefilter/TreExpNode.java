/*
 * Abstract base of a filter expression tree whose nodes are either TreExpList groups or
 * TreExpValue leaves. It holds the id and the two dates that both kinds of node share. Each
 * subclass must turn itself into a RetTree through getAsOptimizedTree.
 */
package com.sysavio.cms.titlefilter;

import com.sysavio.cms.titlefilter.ret.RetTree;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Lists the subclasses so that JAXB can bind the concrete node types when it meets a TreExpNode
 * reference.
 */
@XmlSeeAlso({TreExpList.class, TreExpValue.class})
public abstract class TreExpNode implements Serializable {

	private static final long serialVersionUID = 2543973452555336763L;
	private Integer nodeId;
	private Date createDate;
	private Date updateDate;

	public TreExpNode()
		{}
	
	public TreExpNode(Integer nodeId)
		{
		this.nodeId = nodeId;
		}

	public TreExpNode(Integer nodeId, Date createDate, Date updateDate)
		{
		this.nodeId = nodeId;
		this.createDate = createDate;
		this.updateDate = updateDate;
		}

	public void setNodeId(Integer expId) {
		this.nodeId = expId;
	}

	@XmlAttribute
	public Integer getNodeId() {
		return nodeId;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@XmlElement( nillable = true )
	public Date getCreateDate() {
		return this.createDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@XmlElement( nillable = true )
	public Date getUpdateDate() {
		return this.updateDate;
	}

	public abstract RetTree getAsOptimizedTree();

}
