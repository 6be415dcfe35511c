/*
 * Leaf of the expression tree that wraps a single TrePredicate. Both conversion methods produce a
 * RetOperand around that predicate. getAsOptimizedTree places it as the root of a fresh RetTree,
 * and TreExpList uses getAsRetOperand directly for its leaves.
 */
package com.sysavio.cms.titlefilter;

import com.sysavio.cms.titlefilter.ret.RetOperand;
import com.sysavio.cms.titlefilter.ret.RetTree;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement( name = "expValue")
public class TreExpValue extends TreExpNode {

	private static final long serialVersionUID = 7915298627908372191L;
	protected TrePredicate predicate;

	public TreExpValue() {

	}

	/**
	 * Uses the no-argument base constructor, so nodeId and both dates stay null until their
	 * setters are called.
	 */
	public TreExpValue(TrePredicate predicate) {
		this.predicate = predicate;
	}

	public TreExpValue(Integer nodeId, Date createDate, Date updateDate, TrePredicate predicate) {
		super(nodeId, createDate, updateDate);
		this.predicate = predicate;
	}

	public void setPredicate(TrePredicate predicate) {
		this.predicate = predicate;
	}

	@XmlElement( nillable = true )
	public TrePredicate getPredicate() {
		return predicate;
	}


	@Override
	public RetTree getAsOptimizedTree()
		{
			RetTree retTree = new RetTree();
			retTree.setRoot(getAsRetOperand());
			return retTree;
		}
	
	/**
	 * 
	 * @return a RetOperand containing the predicate
	 */
	public RetOperand getAsRetOperand()
		{
			return new RetOperand(predicate);
		}

}
