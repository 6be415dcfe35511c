/*
 * JAXB-mapped MSO element with a name, a description, nested sites and an href attribute; the
 * fields are bound directly.
 */
package com.sysavio.cms.services.resources;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty propOrder leaves the order of child elements unconstrained (an xs:all group in a
 * generated schema), so name, description and sites may come in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "msoType", propOrder = {

})
@XmlRootElement(name = "mso")
public class Mso {

    protected String name;
    protected String description;
    protected SitesType sites;
    // Written as an attribute; anyURI only affects a generated schema, and the string is not
    // checked.
    @XmlAttribute(name = "href")
    @XmlSchemaType(name = "anyURI")
    protected String href;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public SitesType getSites() {
        return sites;
    }

    public void setSites(SitesType value) {
        this.sites = value;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String value) {
        this.href = value;
    }

}
