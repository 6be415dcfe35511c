/*
 * Predicate that compares the left field with a second field, adding the right field's name,
 * section type and FieldType to those kept by TrePredicate. Both constructors pass the left side
 * and operator to the superclass and set the right side through the setters. The right type also
 * has a string form for the Hibernate-named accessors.
 */
package com.sysavio.cms.titlefilter;

import com.sysavio.cms.title.search.entities.TreLogicalOperator;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement( name = "predicateRightField" )
public class TrePredicateRightField extends TrePredicate  implements Serializable {

	/**
	 * <field-and-operator-and-field>
	 */
	private static final long serialVersionUID = 8727754133386581018L;
	private String fieldRight;
	private String fieldRightSectionType;
	private FieldType fieldTypeRhs;
	
	public TrePredicateRightField()
		{}
	
	public TrePredicateRightField(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, String fieldRight, String fieldRightSectionType, FieldType fieldTypeRhs, TreLogicalOperator operator, Boolean not) {
		// Goes through the five-argument superclass constructor, so dataType stays null and a null
		// left field or section type becomes an empty string.
		super(fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);
		this.setFieldRight(fieldRight);
		this.setFieldRightSectionType(fieldRightSectionType);
		this.setFieldTypeRhs(fieldTypeRhs);
	}
	
	public TrePredicateRightField(int predicateId, int version, String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, String fieldRight, String fieldRightSectionType, FieldType fieldTypeRhs, TreLogicalOperator operator, Boolean not) {
		// The id-and-version superclass constructor keeps null left values as null, while the
		// right-side setters still turn null into an empty string.
		super(predicateId, version, fieldLeft, fieldLeftSectionType, fieldTypeLhs, operator, not);
		this.setFieldRight(fieldRight);
		this.setFieldRightSectionType(fieldRightSectionType);
		this.setFieldTypeRhs(fieldTypeRhs);
	}	

	public void setFieldRight(String fieldRight) {
		this.fieldRight = (fieldRight == null) ? "" : fieldRight;
	}

	@XmlElement( nillable = true )
	public String getFieldRight() {
		return fieldRight;
	}

	@XmlElement( nillable = true )
	public String getFieldRightSectionType() {
		return fieldRightSectionType;
	}

	public void setFieldRightSectionType(String fieldRightSectionType) {
		this.fieldRightSectionType = (fieldRightSectionType == null) ? "" : fieldRightSectionType;
	}
	
	public void setFieldTypeRhs(FieldType fieldType) {
		this.fieldTypeRhs = fieldType;
	}

	public void setFieldTypeRhsHibernate(String fieldType) {
		// Upper-cases the text before the enum lookup, so "pmm_title" gives PMM_TITLE; a name that
		// matches no constant makes valueOf throw IllegalArgumentException.
		this.fieldTypeRhs = FieldType.valueOf(fieldType.toUpperCase());
	}

	@XmlElement( nillable = true )
	public FieldType getFieldTypeRhs() {
		return this.fieldTypeRhs;
	}
	
	/**
	 * Like the left-side string form, this one is XmlTransient: fieldTypeRhs carries the type in XML.
	 */
	@XmlTransient
	public String getFieldTypeRhsHibernate() {
		return this.fieldTypeRhs.name();
	}


	
}
