package com.sysavio.cms.services.mso.resource;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ResourceListType complex type.
 * 
 * <pre>
 * &lt;complexType name="ResourceListType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://satv.ericsson.org/cms/services}Mso" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{http://satv.ericsson.org/cms/services}Sites" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="start" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="count" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="total" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="first" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="prev" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="next" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="last" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResourceListType", propOrder = {
    "mso",
    "sites"
})
public class ResourceList {

    // Mso entries are written before sites, as propOrder requires. Each entry marshals as a full
    // MsoType under the element name Mso in the package namespace.
    @XmlElement(name = "Mso")
    protected List<Mso> mso;
    // The paging attributes are kept as raw strings and are never parsed as numbers here. Callers
    // must convert them and must handle null when an attribute is absent.
    @XmlAttribute
    @XmlSchemaType(name = "anySimpleType")
    protected String start;
    @XmlAttribute
    @XmlSchemaType(name = "anySimpleType")
    protected String count;
    @XmlAttribute
    @XmlSchemaType(name = "anySimpleType")
    protected String total;
    // As with start, count and total, no format is enforced on first, prev, next and last. Each is
    // null when its attribute is missing.
    @XmlAttribute
    @XmlSchemaType(name = "anySimpleType")
    protected String first;
    @XmlAttribute
    @XmlSchemaType(name = "anySimpleType")
    protected String prev;
    @XmlAttribute
    @XmlSchemaType(name = "anySimpleType")
    protected String next;
    @XmlAttribute
    @XmlSchemaType(name = "anySimpleType")
    protected String last;
    // The XmlElement annotation maps this field to elements named Sites, as in the schema, in the
    // package namespace. Each string becomes one element.
    @XmlElement(name = "Sites")
    @XmlSchemaType(name = "anySimpleType")
    protected List<String> sites;

    /**
     * Gets the value of the mso property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the mso property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMso().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Mso }
     * 
     * 
     * @return
     *     The value of the mso property.
     */
    public List<Mso> getMso() {
        // This uses the same lazy creation as Errors.getError. Callers get a live list that is
        // never null and can add to it directly.
        if (mso == null) {
            mso = new ArrayList<Mso>();
        }
        return this.mso;
    }

    /**
     * Gets the value of the start property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStart() {
        return start;
    }

    /**
     * Sets the value of the start property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStart(String value) {
        this.start = value;
    }

    /**
     * Gets the value of the count property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCount() {
        return count;
    }

    /**
     * Sets the value of the count property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCount(String value) {
        this.count = value;
    }

    /**
     * Gets the value of the total property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotal() {
        return total;
    }

    /**
     * Sets the value of the total property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotal(String value) {
        this.total = value;
    }

    /**
     * Gets the value of the first property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFirst() {
        return first;
    }

    /**
     * Sets the value of the first property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFirst(String value) {
        this.first = value;
    }

    /**
     * Gets the value of the prev property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrev() {
        return prev;
    }

    /**
     * Sets the value of the prev property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrev(String value) {
        this.prev = value;
    }

    /**
     * Gets the value of the next property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNext() {
        return next;
    }

    /**
     * Sets the value of the next property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNext(String value) {
        this.next = value;
    }

    /**
     * Gets the value of the last property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLast() {
        return last;
    }

    /**
     * Sets the value of the last property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLast(String value) {
        this.last = value;
    }

    /**
     * Gets the value of the sites property.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     * @return
     *     The value of the sites property, possibly null.
     */
    public List<String> getSites() {
        // Unlike getMso, this does not create the list. It returns null until setSites is called
        // or a sites element is read, so callers must check for null before adding.
        return sites;
    }

	// This stores the caller's list itself. Later changes to that list show up in this object and
	// in its marshalled output.
	public void setSites(List<String> sites) {
		this.sites = sites;
	}
}
