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
 * List of partners, sites and content classes
 *
 */
@Mapped(namespaceMap = @XmlNsMap(jsonName = "", namespace = "http://satv.ericsson.org/cms/services"))
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resourceListType", propOrder = {
        "partners",
        "sites",
        "contentClasses"
})
@XmlRootElement(name = "resourceList")
public class ResourceList {

    // The @Mapped namespace map gives the services namespace an empty JSON prefix, so mapped JSON
    // keys carry no prefix. The three lists have no wrapper: each item is a repeated <partner>,
    // <site> or <contentClass> element, in propOrder order.
    @XmlElement(name = "partner")
    protected List<Partner> partners;
    @XmlElement(name = "site")
    protected List<Site> sites;
    @XmlElement(name = "contentClass")
    protected List<ContentClass> contentClasses;

    // Paging attributes are plain strings, written only when non-null. Nothing here checks that
    // they parse as numbers or agree with one another or with the list sizes.
    @XmlAttribute(name = "start")
    @XmlSchemaType(name = "anySimpleType")
    protected String start;
    @XmlAttribute(name = "count")
    @XmlSchemaType(name = "anySimpleType")
    protected String count;
    @XmlAttribute(name = "total")
    @XmlSchemaType(name = "anySimpleType")
    protected String total;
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
     */
    public List<Partner> getPartners() {
        // Lazily creates and stores the list. The three lists have no setters, so callers fill
        // them through these live lists. A list left unset marshals as no elements.
        if (partners == null) {
            partners = new ArrayList<>();
        }
        return this.partners;
    }

    /**
     * Gets the value of the sites property.
     */
    public List<Site> getSites() {
        // Lazily created and stored; may hold Site subclasses, which are written with xsi:type.
        if (sites == null) {
            sites = new ArrayList<>();
        }
        return this.sites;
    }

    /**
     * Get the value of the {@link ContentClass} property
     * @return list of content class objects
     */
    public List<ContentClass> getContentClasses() {
        // Lazily created and stored; an empty list writes no contentClass elements.
        if (contentClasses == null) {
            contentClasses = new ArrayList<>();
        }
        return this.contentClasses;
    }

    /**
     * Gets the value of the start property.
     */
    public String getStart() {
        return start;
    }

    /**
     * Sets the value of the start property.
     */
    public void setStart(String value) {
        this.start = value;
    }

    /**
     * Gets the value of the count property.
     */
    public String getCount() {
        return count;
    }

    /**
     * Sets the value of the count property.
     */
    public void setCount(String value) {
        this.count = value;
    }

    /**
     * Gets the value of the total property.
     */
    public String getTotal() {
        return total;
    }

    /**
     * Sets the value of the total property.
     */
    public void setTotal(String value) {
        this.total = value;
    }

    /**
     * Gets the value of the first property.
     */
    public String getFirst() {
        return first;
    }

    /**
     * Sets the value of the first property.
     */
    public void setFirst(String value) {
        this.first = value;
    }

    /**
     * Gets the value of the prev property.
     */
    public String getPrev() {
        return prev;
    }

    /**
     * Sets the value of the prev property.
     */
    public void setPrev(String value) {
        this.prev = value;
    }

    /**
     * Gets the value of the next property.
     */
    public String getNext() {
        return next;
    }

    /**
     * Sets the value of the next property.
     */
    public void setNext(String value) {
        this.next = value;
    }

    /**
     * Gets the value of the last property.
     */
    public String getLast() {
        return last;
    }

    /**
     * Sets the value of the last property.
     */
    public void setLast(String value) {
        this.last = value;
    }

}
