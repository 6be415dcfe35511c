package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for simpleVariableType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "simpleVariableType", propOrder = { "searchInfo" })
@XmlSeeAlso({
	// Listing the subclasses here brings them into any JAXB context that knows SimpleVariableType,
	// so an xsi:type naming one of them can be read. The class is abstract, so JAXB can only
	// create these subclasses. A new subclass must be added to this list.
	StringVariableType.class,
	FloatVariableType.class,
	DateVariableType.class,
	IntegerVariableType.class,
	BooleanVariableType.class,
	TimeVariableType.class })
public abstract class SimpleVariableType
	extends VariableType {

	// Optional element. It is null when absent and left out when marshalling.
	protected SearchInfo searchInfo;
	// Every flag below is Boolean so that an absent attribute stays null and is not written back.
	// Each isX getter reads null as false.
	@XmlAttribute
	protected Boolean key;
	@XmlAttribute
	protected Boolean required;
	@XmlAttribute
	protected Boolean filePath;
	@XmlAttribute
	protected Boolean searchField;
	@XmlAttribute
	protected Boolean externalSearchField;
	@XmlAttribute
	protected Boolean attribute;
	@XmlAttribute
	protected Boolean jobParameter;
	@XmlAttribute
	protected Boolean jobRuleParameter;

	/**
	 * Gets the value of the searchInfo property.
	 *
	 * @return possible object is
	 * {@link SimpleVariableType.SearchInfo }
	 */
	public SearchInfo getSearchInfo() {
		return searchInfo;
	}

	/**
	 * Sets the value of the searchInfo property.
	 *
	 * @param value allowed object is
	 *              {@link SimpleVariableType.SearchInfo }
	 */
	public void setSearchInfo(SearchInfo value) {
		this.searchInfo = value;
	}

	public boolean isKey() {
		if (key == null) {
			return false;
		} else {
			return key;
		}
	}

	// Passing null removes the attribute from marshalled output, and isKey then reads it as false.
	// The other setters below behave the same way.
	public void setKey(Boolean value) {
		this.key = value;
	}

	public boolean isRequired() {
		if (required == null) {
			return false;
		} else {
			return required;
		}
	}

	public void setRequired(Boolean value) {
		this.required = value;
	}

	public boolean isFilePath() {
		if (filePath == null) {
			return false;
		} else {
			return filePath;
		}
	}

	public void setFilePath(Boolean value) {
		this.filePath = value;
	}

	public boolean isSearchField() {
		if (searchField == null) {
			return false;
		} else {
			return searchField;
		}
	}

	public void setSearchField(Boolean value) {
		this.searchField = value;
	}

	public boolean isExternalSearchField() {
		if (externalSearchField == null) {
			return false;
		} else {
			return externalSearchField;
		}
	}

	public void setExternalSearchField(Boolean value) {
		this.externalSearchField = value;
	}

	public boolean isAttribute() {
		if (attribute == null) {
			return false;
		} else {
			return attribute;
		}
	}

	public void setAttribute(Boolean value) {
		this.attribute = value;
	}

	public boolean isJobParameter() {
		if (jobParameter == null) {
			return false;
		} else {
			return jobParameter;
		}
	}

	public void setJobParameter(Boolean value) {
		this.jobParameter = value;
	}

	public boolean isJobRuleParameter() {
		if (jobRuleParameter == null) {
			return false;
		} else {
			return jobRuleParameter;
		}
	}

	public void setJobRuleParameter(Boolean value) {
		this.jobRuleParameter = value;
	}

	/**
	 * <p>Java class for anonymous complex type.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "dataProvider", "constant" })
	public static class SearchInfo {

		// Written before the constant entries, as propOrder fixes.
		protected String dataProvider;
		protected List<ParamType> constant;

		/**
		 * Gets the value of the dataProvider property.
		 *
		 * @return possible object is
		 * {@link String }
		 */
		public String getDataProvider() {
			return dataProvider;
		}

		/**
		 * Sets the value of the dataProvider property.
		 *
		 * @param value allowed object is
		 *              {@link String }
		 */
		public void setDataProvider(String value) {
			this.dataProvider = value;
		}

		/**
		 * Gets the value of the constant property.
		 * <p/>
		 * <p>
		 * This accessor method returns a reference to the live list,
		 * not a snapshot. Therefore any modification you make to the
		 * returned list will be present inside the JAXB object.
		 * This is why there is not a <CODE>set</CODE> method for the constant property.
		 * <p/>
		 * <p>
		 * For example, to add a new item, do as follows:
		 * <pre>
		 *    getConstant().add(newItem);
		 * </pre>
		 * <p/>
		 * <p/>
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link ParamType }
		 */
		public List<ParamType> getConstant() {
			// JAXB leaves this null when no constant element was read. Creating it here means
			// callers always get a list, and added ParamType entries are marshalled.
			if (constant == null) {
				constant = new ArrayList<>();
			}
			return this.constant;
		}

	}

}
