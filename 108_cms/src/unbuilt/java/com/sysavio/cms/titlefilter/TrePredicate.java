/*
 * Describes one filter condition: a left-hand field with its section type and FieldType, a
 * TreLogicalOperator, an optional data type, a negation flag and a case flag, plus id, version and
 * dates. Subclasses add what the left field is compared with: another field, a list of values, or
 * child predicates. Enum-valued fields are exposed twice. They appear once as the enum for XML
 * binding and once as a string through the Hibernate-named accessors, which are excluded from XML.
 */
package com.sysavio.cms.titlefilter;

import com.sysavio.cms.title.search.entities.TreLogicalOperator;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The XmlSeeAlso list lets JAXB bind the three subclasses wherever a TrePredicate reference
 * appears.
 */
@XmlRootElement(name = "predicate")
@XmlSeeAlso({TrePredicateComplex.class, TrePredicateRightField.class, TrePredicateRightValue.class})
public class TrePredicate implements Serializable {

	private static final long serialVersionUID = 560513553850166233L;

	protected Integer predicateId;
	protected String fieldLeft;
	protected String fieldLeftSectionType;
	protected FieldType fieldTypeLhs;
	
	protected Integer version;
	protected TreLogicalOperator operator;
	protected Date createDate;
	protected Date updateDate;
	protected String dataType;
	// ignoreCase is a primitive and defaults to false, while not is a Boolean and stays null when
	// no constructor or setter supplies it.
	protected boolean ignoreCase; 
	private Boolean not;

	public TrePredicate() {
	}

	// Goes through the setters for fieldLeft and fieldLeftSectionType, so a null for either is
	// stored as an empty string; dataType stays null.
	public TrePredicate(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, TreLogicalOperator operator, Boolean not) {
		this.setFieldLeft(fieldLeft);
		this.operator = operator;
		this.setFieldLeftSectionType(fieldLeftSectionType);
		this.not = not;
		this.setFieldTypeLhs(fieldTypeLhs);
	}
		
	// Unlike the first constructor, this one assigns fieldLeft and fieldLeftSectionType directly,
	// so a null for either is kept as null.
	public TrePredicate(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, TreLogicalOperator operator, String dataType, Boolean not) {
		this.fieldLeft = fieldLeft;
		this.operator = operator;
		this.fieldLeftSectionType = fieldLeftSectionType;
		this.dataType = dataType;
		this.not = not;
		this.setFieldTypeLhs(fieldTypeLhs);
	}
	
	// Also assigns the left field and section type directly; the int id and version are boxed into
	// the Integer fields.
	public TrePredicate(int predicateId, int version, String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, TreLogicalOperator operator, Boolean not) {
		this.predicateId = predicateId;
		this.version = version;
		this.fieldLeft = fieldLeft;
		this.operator = operator;
		this.fieldLeftSectionType = fieldLeftSectionType;
		this.not = not;
		this.setFieldTypeLhs(fieldTypeLhs);
	}

	public void setPredicateId(Integer predicateId) {
		this.predicateId = predicateId;
	}

	@XmlAttribute
	public Integer getPredicateId() {
		return predicateId;
	}

	public void setFieldLeft(String fieldLeft) {
		this.fieldLeft = (fieldLeft == null) ? "" : fieldLeft;
	}

	@XmlElement(nillable=true)
	public String getFieldLeft() {
		return fieldLeft;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	@XmlElement( nillable = true )
	public Integer getVersion() {
		return version;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@XmlElement( nillable = true )
	public Date getCreateDate() {
		return createDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@XmlElement( nillable = true )
	public Date getUpdateDate() {
		return updateDate;
	}

	public void setOperator(TreLogicalOperator hqlOperator) {
		this.operator = hqlOperator;
	}

	@XmlElement(nillable=true)
	public TreLogicalOperator getOperator() {
		return operator;
	}
	
	// Replaces the operator with whatever TreLogicalOperator.lookUp returns for the given string.
	public void setHibernateOperator(String operator) {
		this.operator = TreLogicalOperator.lookUp(operator);
	}

	// Requires operator to be set; with a null operator the toString call throws
	// NullPointerException.
	@XmlTransient
	public String getHibernateOperator() {
		return operator.toString();
	}


	public void setFieldLeftSectionType(String fieldLeftSectionType) {
		this.fieldLeftSectionType = (fieldLeftSectionType == null) ? "" : fieldLeftSectionType;
	}

	@XmlElement(nillable=true)
	public String getFieldLeftSectionType() {
		return fieldLeftSectionType;
	}

	@XmlElement(nillable = true)
	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	
	

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	@XmlElement(nillable  = true)
	public boolean getIgnoreCase() {
		return ignoreCase;
	}
	
	public void setNot(Boolean not) {
		this.not = not;
	}

	@XmlElement( nillable = true )
	public Boolean getNot() {
		return not;
	}


	@XmlElement(nillable=true)
	public FieldType getFieldTypeLhs() {
		return this.fieldTypeLhs;
	}
	
	@XmlTransient
	public String getFieldTypeLhsHibernate() {
		return this.fieldTypeLhs.name();
	}


	public void setFieldTypeLhs(FieldType lhsFieldType) {
		this.fieldTypeLhs = lhsFieldType;
	}
	
	// Upper-cases the text before the enum lookup, so "asset" and "Asset" both give ASSET. A name
	// that matches no constant makes valueOf throw IllegalArgumentException, and a null argument
	// throws NullPointerException.
	public void setFieldTypeLhsHibernate(String lhsFieldType) {
		this.setFieldTypeLhs(FieldType.valueOf(lhsFieldType.toUpperCase()));
	}



}
