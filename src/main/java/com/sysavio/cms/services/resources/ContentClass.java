/*
 * Carries one content class as JAXB field-bound data: five child elements in propOrder sequence
 * plus an href attribute, with pass-through accessors.
 */
package com.sysavio.cms.services.resources;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * The REST view of a content class: its link, type, name, description, special usage and whether
 * it is the default.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contentClassType", propOrder = {
        "type",
        "name",
        "description",
        "specialUsage",
        "isDefault"
})
@XmlRootElement(name = "contentClass")
public class ContentClass {

    protected String type;
    protected String name;
    protected String description;
    protected String specialUsage;
    // Boolean rather than boolean gives three states. Null leaves the element out on writing and
    // is distinct from false, so callers must check for null before unboxing getIsDefault.
    protected Boolean isDefault;
    // href is an attribute, so it stays out of propOrder, which lists only elements. It is typed
    // anyURI in a generated schema but kept as a plain String, and nothing here checks its form.
    @XmlAttribute(name = "href")
    @XmlSchemaType(name = "anyURI")
    protected String href;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSpecialUsage() {
        return specialUsage;
    }

    public void setSpecialUsage(String specialUsage) {
        this.specialUsage = specialUsage;
    }

    // With field access, JAXB ignores this accessor's name, so the element stays isDefault.
    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
