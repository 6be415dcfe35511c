package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for titleType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "titleType", propOrder = { })
public class TitleType {

	// An empty propOrder lets the child elements appear in any order. name and alias are required
	// in a generated schema, but they are null if missing when read without validation.
	@XmlElement(required = true)
	protected String name;
	@XmlElement(required = true)
	protected String alias;
	// Primitive, so it is false when the element is absent, and it is always written when
	// marshalling.
	protected boolean hasAsset;
	// defaultValue only applies when a min element is present but empty. When the element is
	// absent, min stays 0, not 1. Being primitive, min is always written.
	@XmlElement(defaultValue = "1")
	protected int min;
	// Same as min: an absent max element leaves 0, and max is always written.
	@XmlElement(defaultValue = "1")
	protected int max;
	// Required in a generated schema, but null if the element is missing when read without
	// validation.
	@XmlElement(required = true)
	protected Metadata metadata;
	// Optional. Null means the title has no childTitles element. Each child is itself a TitleType,
	// so titles form a tree of any depth.
	protected ChildTitles childTitles;

	/**
	 * Gets the value of the name property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the alias property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * Sets the value of the alias property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setAlias(String value) {
		this.alias = value;
	}

	/**
	 * Gets the value of the hasAsset property.
	 */
	public boolean isHasAsset() {
		return hasAsset;
	}

	/**
	 * Sets the value of the hasAsset property.
	 */
	public void setHasAsset(boolean value) {
		this.hasAsset = value;
	}

	/**
	 * Gets the value of the min property.
	 */
	public int getMin() {
		return min;
	}

	/**
	 * Sets the value of the min property.
	 */
	public void setMin(int value) {
		this.min = value;
	}

	/**
	 * Gets the value of the max property.
	 */
	public int getMax() {
		return max;
	}

	/**
	 * Sets the value of the max property.
	 */
	public void setMax(int value) {
		this.max = value;
	}

	/**
	 * Gets the value of the metadata property.
	 *
	 * @return possible object is
	 * {@link TitleType.Metadata }
	 */
	public Metadata getMetadata() {
		return metadata;
	}

	/**
	 * Sets the value of the metadata property.
	 *
	 * @param value allowed object is
	 *              {@link TitleType.Metadata }
	 */
	public void setMetadata(Metadata value) {
		this.metadata = value;
	}

	/**
	 * Gets the value of the childTitles property.
	 *
	 * @return possible object is
	 * {@link TitleType.ChildTitles }
	 */
	public ChildTitles getChildTitles() {
		return childTitles;
	}

	/**
	 * Sets the value of the childTitles property.
	 *
	 * @param value allowed object is
	 *              {@link TitleType.ChildTitles }
	 */
	public void setChildTitles(ChildTitles value) {
		this.childTitles = value;
	}

	/**
	 * <p>Java class for anonymous complex type.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "title" })
	public static class ChildTitles {

		// The generated schema expects at least one title inside childTitles. The list is still
		// null after reading when none is present.
		@XmlElement(required = true)
		protected List<TitleType> title;

		/**
		 * Gets the value of the title property.
		 * <p/>
		 * <p>
		 * This accessor method returns a reference to the live list,
		 * not a snapshot. Therefore any modification you make to the
		 * returned list will be present inside the JAXB object.
		 * This is why there is not a <CODE>set</CODE> method for the title property.
		 * <p/>
		 * <p>
		 * For example, to add a new item, do as follows:
		 * <pre>
		 *    getTitle().add(newItem);
		 * </pre>
		 * <p/>
		 * <p/>
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link TitleType }
		 */
		public List<TitleType> getTitle() {
			// Created on first read so callers always get a list. Titles added to it are
			// marshalled as children of this element.
			if (title == null) {
				title = new ArrayList<>();
			}
			return this.title;
		}

	}

	/**
	 * <p>Java class for anonymous complex type.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "variable" })
	public static class Metadata {

		// The generated schema expects at least one variable. Entries may be any VariableType
		// subclass and are told apart by xsi:type.
		@XmlElement(required = true)
		protected List<VariableType> variable;

		/**
		 * Gets the value of the variable property.
		 * <p/>
		 * <p>
		 * This accessor method returns a reference to the live list,
		 * not a snapshot. Therefore any modification you make to the
		 * returned list will be present inside the JAXB object.
		 * This is why there is not a <CODE>set</CODE> method for the variable property.
		 * <p/>
		 * <p>
		 * For example, to add a new item, do as follows:
		 * <pre>
		 *    getVariable().add(newItem);
		 * </pre>
		 * <p/>
		 * <p/>
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link VariableType }
		 */
		public List<VariableType> getVariable() {
			// Null after unmarshalling when no variable element was present. It is created here so
			// callers always get a list.
			if (variable == null) {
				variable = new ArrayList<>();
			}
			return this.variable;
		}

	}

}
