package com.sysavio.cms.services.resources;

import com.sysavio.cms.services.APIVersion;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a basic site
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "site", propOrder={
        "type",
        "name",
        "externalID",
        "description",
        "activated"
})
@XmlSeeAlso({TrackingSite.class, LogicalSite.class, DistributionSite.class})
public class Site {
    // @XmlSeeAlso registers the subclasses whenever Site is bound. A Site-typed list can then hold
    // and round-trip them, with xsi:type marking the subclass.
    protected String type;
    protected String name;
    protected String externalID;
    protected String description;
    // Wrapper type: stays null when the element is absent, which differs from false.
    protected Boolean activated;
    // An attribute rather than an element, so it is absent from propOrder.
    @XmlAttribute(name = "href")
    @XmlSchemaType(name = "anyURI")
    protected String href;

    // Transient: never read from or written to XML. An unmarshalled Site therefore keeps v2 until
    // setApiVersion is called.
    @XmlTransient
    protected APIVersion apiVersion = APIVersion.v2;

    public APIVersion getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(APIVersion apiVersion) {
        this.apiVersion = apiVersion;
    }

    /**
     * Get name of the Site
     *
     * @return name value
     */
    public String getName() {
        return name;
    }

    /**
     * Set name of the Site
     *
     * @param value name value
     */
    public void setName(String value) {
        this.name = value;
    }


    /**
     * Get site external ID
     *
     * @return site external ID
     */
    public String getExternalID() {
        return externalID;
    }

    /**
     * Set site external ID
     *
     * @param value site external ID
     */
    public void setExternalID(String value) {
        this.externalID = value;
    }


    /**
     * Get site description
     *
     * @return site description string
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set site description string
     *
     * @param value site description
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Get site activated state
     *
     * @return activated
     */
    public Boolean isActivated() {
        // May return null, and unboxing a null result throws NullPointerException.
        return activated;
    }

    /**
     * Set site activated state
     *
     * @param value true if activated; false otherwise.
     */
    public void setActivated(Boolean value) {
        this.activated = value;
    }

    /**
     * Get site resource href location
     *
     * @return href location
     */
    public String getHref() {
        return href;
    }

    /**
     * Set site resource href location
     *
     * @param value href location
     */
    public void setHref(String value) {
        this.href = value;
    }
    
    /**
     * Get site type
     *
     * @return type
     */
    public String getType() {
        return type;
    }

    /**
     * Set site type
     *
     * @param value type
     */
    public void setType(String value) {
        this.type = value;
    }

}
