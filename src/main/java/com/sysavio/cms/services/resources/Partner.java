package com.sysavio.cms.services.resources;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access: JAXB uses the fields, so the accessor names isIsTenant and getIsEmailNotify have
 * no effect on the XML. Element names come from the field names. Every element field is listed in
 * propOrder, while href, an attribute, is not. The root element name lets a Partner stand alone as
 * partner. Where another class holds one in a field, the element takes that field's name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "partnerType", propOrder = { "type", "isTenant", "name",
		"contextId", "providerId", "lookupKey", "firstName", "lastName",
		"email", "isEmailNotify", "isSuccessNotify", "properties", "childPartners" })
@XmlRootElement(name = "partner")
public class Partner {

	protected String type;
	// Boolean rather than boolean gives three states. Null omits the element when writing and is
	// distinct from false, so callers must check for null before unboxing.
	protected Boolean isTenant;
	protected String name;
	protected String contextId;
	protected String providerId;
	protected String lookupKey;
	protected String firstName;
	protected String lastName;
	protected String email;
	// Same three-state rule as isTenant.
	protected Boolean isEmailNotify;
	// Same three-state rule as isTenant.
	protected Boolean isSuccessNotify;

	// required only marks the element in a generated schema. If the properties element is absent,
	// reading leaves this null.
	@XmlElement(required = true)
	protected Properties properties;

	// Also null when absent. ChildPartners holds Partner objects, so partners nest to any depth.
	// The nesting must stay a tree, because an object graph that reaches itself cannot be
	// marshalled.
	@XmlElement(required = true)
	protected ChildPartners childPartners;

	// Typed anyURI in a generated schema but kept as a plain String. Nothing here checks its form.
	@XmlAttribute(name = "href")
	@XmlSchemaType(name = "anyURI")
	protected String href;

	/**
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setType(String value) {
		this.type = value;
	}

	/**
	 * Gets the value of the isTenant property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isIsTenant() {
		return isTenant;
	}

	/**
	 * Sets the value of the isTenant property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setIsTenant(Boolean value) {
		this.isTenant = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the contextId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getContextId() {
		return contextId;
	}

	/**
	 * Sets the value of the contextId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setContextId(String value) {
		this.contextId = value;
	}

	/**
	 * Gets the value of the providerId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getProviderId() {
		return providerId;
	}

	/**
	 * Sets the value of the providerId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setProviderId(String value) {
		this.providerId = value;
	}

	/**
	 * Gets the value of the lookupKey property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLookupKey() {
		return lookupKey;
	}

	/**
	 * Sets the value of the lookupKey property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLookupKey(String value) {
		this.lookupKey = value;
	}

	/**
	 * Gets the value of the firstName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * Sets the value of the firstName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFirstName(String value) {
		this.firstName = value;
	}

	/**
	 * Gets the value of the lastName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * Sets the value of the lastName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLastName(String value) {
		this.lastName = value;
	}

	/**
	 * Gets the value of the email property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Sets the value of the email property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEmail(String value) {
		this.email = value;
	}

	/**
	 * Gets the value of the properties property.
	 * 
	 * @return possible object is {@link Properties }
	 * 
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Sets the value of the properties property.
	 * 
	 * @param value
	 *            allowed object is {@link Properties }
	 * 
	 */
	public void setProperties(Properties value) {
		this.properties = value;
	}

	/**
	 * Gets the value of the childPartners property.
	 * 
	 * @return possible object is {@link ChildPartners }
	 * 
	 */
	public ChildPartners getChildPartners() {
		return childPartners;
	}

	/**
	 * Sets the value of the childPartners property.
	 * 
	 * @param value
	 *            allowed object is {@link ChildPartners }
	 * 
	 */
	public void setChildPartners(ChildPartners value) {
		this.childPartners = value;
	}

	/**
	 * Gets the value of the href property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getHref() {
		return href;
	}

	/**
	 * Sets the value of the href property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setHref(String value) {
		this.href = value;
	}

	/**
	 * Gets the value of the isEmailNotify property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean getIsEmailNotify() {
		return isEmailNotify;
	}

	/**
	 * Sets the value of the isEmailNotify property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setIsEmailNotify(Boolean value) {
		this.isEmailNotify = value;
	}

	public Boolean getIsSuccessNotify() {
		return isSuccessNotify;
	}

	public void setIsSuccessNotify(Boolean value) {
		this.isSuccessNotify = value;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "childPartners" })
	public static class ChildPartners {

		// Each child is written as a repeated childPartner element inside childPartners. Each
		// child is a full Partner with its own properties and children.
		@XmlElement(name = "childPartner")
		protected List<Partner> childPartners;

		/**
		 * Gets the value of the childPartners property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the childPartners property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getChildPartners().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link Partner }
		 * 
		 * 
		 */
		public List<Partner> getChildPartners() {
			// Created on first call; the returned list is the live field.
			if (childPartners == null) {
				childPartners = new ArrayList<Partner>();
			}
			return this.childPartners;
		}

	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "entries" })
	public static class Properties {

		// Entries keep document order, and repeated keys are kept, not merged.
		@XmlElement(name = "entry")
		protected List<Entry> entries;

		/**
		 * Gets the value of the entries property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the entries property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getEntries().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link Entry }
		 * 
		 * 
		 */
		public List<Entry> getEntries() {
			// Created on first call; the returned list is the live field.
			if (entries == null) {
				entries = new ArrayList<Entry>();
			}
			return this.entries;
		}

		/**
		 * <p>
		 * Java class for anonymous complex type.
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "key", "value" })
		public static class Entry {

			// A separate type from the Entry classes in DistributionSite, despite the same key and
			// value layout.
			protected String key;
			protected String value;

			/**
			 * Gets the value of the key property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getKey() {
				return key;
			}

			/**
			 * Sets the value of the key property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setKey(String value) {
				this.key = value;
			}

			/**
			 * Gets the value of the value property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getValue() {
				return value;
			}

			/**
			 * Sets the value of the value property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setValue(String value) {
				this.value = value;
			}

		}

	}

}
