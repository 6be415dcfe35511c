package com.sysavio.watchpoint.pmm.title.conf.jaxb;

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
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "title", "autofillProviders" })
@XmlRootElement(name = "specification")
public class Specification {

	// The generated schema expects at least one title. The list is still null after unmarshalling
	// when none is present, and getTitle replaces that with an empty list.
	@XmlElement(required = true)
	protected List<TitleType> title;
	protected AutofillProviderListType autofillProviders;
	// name and converterClass are required in a generated schema, but reading without schema
	// validation does not check them, so either may be null.
	@XmlAttribute(required = true)
	@XmlSchemaType(name = "anySimpleType")
	protected String name;
	@XmlAttribute(required = true)
	@XmlSchemaType(name = "anySimpleType")
	protected String converterClass;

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
		if (title == null) {
			title = new ArrayList<>();
		}
		return this.title;
	}

	public AutofillProviderListType getAutofillProviders() {
		return autofillProviders;
	}

	public void setAutofillProviders(AutofillProviderListType value) {
		this.autofillProviders = value;
	}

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
	 * Gets the value of the converterClass property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getConverterClass() {
		return converterClass;
	}

	/**
	 * Sets the value of the converterClass property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setConverterClass(String value) {
		this.converterClass = value;
	}

}
