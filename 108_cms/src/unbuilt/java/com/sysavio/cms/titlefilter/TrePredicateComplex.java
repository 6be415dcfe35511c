/*
 * Predicate that groups other predicates under its own left field and operator, keeping them in a
 * children list.
 */
package com.sysavio.cms.titlefilter;

import com.sysavio.cms.title.search.entities.TreLogicalOperator;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement( name = "predicateComplex" )
public class TrePredicateComplex extends TrePredicate {

	private static final long serialVersionUID = -6280380400267340277L;
	/**
	 * Stays null after the no-argument constructor and the first two constructors, until addChild
	 * or setChildren supplies a list.
	 */
	private List<TrePredicate> children;

	public TrePredicateComplex()
		{}
	
	public TrePredicateComplex(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, TreLogicalOperator operator, Boolean not) {
		super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);
	}
	
	public TrePredicateComplex(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, TreLogicalOperator operator, String dataType, Boolean not) {
		super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, dataType, not);
	}
	
	/**
	 * Takes fieldTypeLhs before fieldLeftSectionType, the reverse of the superclass order, and
	 * swaps them back in the super call.
	 */
	public TrePredicateComplex(int predicateId, int version, String fieldLeft, FieldType fieldTypeLhs, String fieldLeftSectionType, TreLogicalOperator operator, List<TrePredicate> children, Boolean not) {
		super(predicateId, version, fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);
		this.children = children;
	}

	public void addChild(TrePredicate pred) {
		// Creates the list lazily, so the first child added to a predicate with no list starts a
		// new ArrayList.
		if (children == null)
			children = new ArrayList<TrePredicate>();
		
		children.add(pred);
	}

	public void setChildren(List<TrePredicate> children) {
		this.children = children;
	}

	@XmlElement( nillable = true )
	public List<TrePredicate> getChildren() {
		return children;
	}

}
