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

import org.jboss.resteasy.annotations.providers.jaxb.json.Mapped;
import org.jboss.resteasy.annotations.providers.jaxb.json.XmlNsMap;

/**
 * <p>Java Klasse für resourceListType complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="resourceListType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;choice maxOccurs="unbounded" minOccurs="0"&gt;
 *         &lt;element ref="{http://satv.ericsson.org/cms/services}partner"/&gt;
 *         &lt;element ref="{http://satv.ericsson.org/cms/services}site"/&gt;
 *         &lt;element ref="{http://satv.ericsson.org/cms/services}mso"/&gt;
 *       &lt;/choice&gt;
 *       &lt;attGroup ref="{http://satv.ericsson.org/cms/services}listAttributeGroup"/&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@Mapped(namespaceMap = {
    @XmlNsMap(namespace="http://satv.ericsson.org/cms/services",jsonName="")
})
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resourceListType", propOrder = {
    "partners",
    "sites",
    "msos",
    "contentClasses"
})
@XmlRootElement(name = "resourceList")
public class ResourceList {

    // The propOrder above fixes the output order of the lists: every partner, then every site,
    // then every mso, then every contentClass. Elements that arrive interleaved on input are
    // grouped by kind on output. The namespace map with an empty jsonName drops the services
    // namespace prefix from JSON keys.
    @XmlElement(name = "partner")
    protected List<Partner> partners;
    @XmlElement(name = "site")
    protected List<Site> sites;
    @XmlElement(name = "mso")
    protected List<Mso> msos;
    @XmlElement(name = "contentClass")
    protected List<ContentClass> contentClasses;
    // start, count and total are kept as strings (anySimpleType), not numbers. Callers format and
    // parse them, and nothing here checks their range or whether they agree. A null value leaves
    // the attribute out of the output.
    @XmlAttribute(name = "start")
    @XmlSchemaType(name = "anySimpleType")
    protected String start;
    @XmlAttribute(name = "count")
    @XmlSchemaType(name = "anySimpleType")
    protected String count;
    @XmlAttribute(name = "total")
    @XmlSchemaType(name = "anySimpleType")
    protected String total;
    // first, prev, next and last are also plain strings with no checks. A null leaves that
    // attribute out, so a client can only test whether it is present.
    @XmlAttribute(name = "first")
    @XmlSchemaType(name = "anySimpleType")
    protected String first;
    @XmlAttribute(name = "prev")
    @XmlSchemaType(name = "anySimpleType")
    protected String prev;
    @XmlAttribute(name = "next")
    @XmlSchemaType(name = "anySimpleType")
    protected String next;
    @XmlAttribute(name = "last")
    @XmlSchemaType(name = "anySimpleType")
    protected String last;

    /**
     * Gets the value of the partners property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the partners property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getPartners().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Partner }
     * 
     * 
     */
    public List<Partner> getPartners() {
        // This stays null until first access or until unmarshalling finds a partner element.
        // Creating the list here means callers never get null, and an empty list marshals the same
        // as null, with no partner elements.
        if (partners == null) {
            partners = new ArrayList<Partner>();
        }
        return this.partners;
    }

    /**
     * Gets the value of the sites property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the sites property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getSites().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Site }
     * 
     * 
     */
    public List<Site> getSites() {
        // This is lazily created, like partners, so callers can add to it directly without a null
        // check. An empty list produces no site elements.
        if (sites == null) {
            sites = new ArrayList<Site>();
        }
        return this.sites;
    }

    /**
     * Gets the value of the msos property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the msos property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getMsos().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Mso }
     * 
     * 
     */
    public List<Mso> getMsos() {
        // This is lazily created, like partners. Unmarshalling sets the field directly through
        // field access and does not go through this getter.
        if (msos == null) {
            msos = new ArrayList<Mso>();
        }
        return this.msos;
    }

    /**
     * Gets the value of the contentClasses property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the contentClasses property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getContentClasses().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ContentClass }
     * 
     * 
     */
    public List<ContentClass> getContentClasses() {
        // This is lazily created, like partners. Because it is last in propOrder, contentClass
        // elements are always written after all msos.
        if (contentClasses == null) {
            contentClasses = new ArrayList<ContentClass>();
        }
        return this.contentClasses;
    }

    /**
     * Ruft den Wert der start-Eigenschaft ab.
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
     * Legt den Wert der start-Eigenschaft fest.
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
     * Ruft den Wert der count-Eigenschaft ab.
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
     * Legt den Wert der count-Eigenschaft fest.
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
     * Ruft den Wert der total-Eigenschaft ab.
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
     * Legt den Wert der total-Eigenschaft fest.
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
     * Ruft den Wert der first-Eigenschaft ab.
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
     * Legt den Wert der first-Eigenschaft fest.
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
     * Ruft den Wert der prev-Eigenschaft ab.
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
     * Legt den Wert der prev-Eigenschaft fest.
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
     * Ruft den Wert der next-Eigenschaft ab.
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
     * Legt den Wert der next-Eigenschaft fest.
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
     * Ruft den Wert der last-Eigenschaft ab.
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
     * Legt den Wert der last-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLast(String value) {
        this.last = value;
    }

}
